/*
 * Loads a key=value text resource into a hash table and answers lookups from it, returning the key
 * itself when no value is found. The constructor reads the whole stream, decodes it as UTF-8 and
 * passes it to parseEntries. A failure leaves the table null, so every lookup then echoes its key.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public final class PropertyTable {
	private Hashtable entries = null;

	public PropertyTable(String filename) {
		InputStream ioInput = null;
		if (null != filename) {
			try {
				ioInput = PropertyTable.class.getResourceAsStream(filename);
				int size = ioInput.available();
				// Read to the end in chunks of this size; when available() reports 0, 10240 bytes.
				if (size == 0) {
					size = 10240;
				}
				byte[] buffer = new byte[size];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				for (int count; (count = ioInput.read(buffer)) != -1; ) {
					bytes.write(buffer, 0, count);
				}
				String fileEntries = new String(bytes.toByteArray(), "UTF-8");
				this.entries = parseEntries(fileEntries);
			} catch (Exception e) {
				// A missing resource also ends here, since getResourceAsStream returns null and
				// available() then throws.
				System.out.println("Exception");
			} finally {
				if (ioInput != null) {
					try {
						ioInput.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

	public final String lookup(String key) {
		String value = null;
		return this.entries != null && (value = (String) this.entries.get(key)) != null ? value : key;
	}

	private static Hashtable parseEntries(String fileEntries) throws Exception {
		String line = null;
		Hashtable table = new Hashtable();
		int start = 0;

		try {
			int index;
			while ((index = fileEntries.indexOf("\n", start)) > -1) {
				line = fileEntries.substring(start, index).trim();
				start = index + 1;
				// Blank lines, lines starting with '#' and lines without '=' are skipped. Only the
				// first '=' splits, so "a = b=c" maps a to "b=c", and a repeated key keeps its
				// last value.
				if (line.length() != 0 && line.charAt(0) != '#' && (index = line.indexOf("=")) != -1) {
					table.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
				}
			}

			// The text after the last newline has no terminator, so it is parsed here.
			if ((line = fileEntries.substring(start).trim()).length() > 0 && line.charAt(0) != '#'
					&& (index = line.indexOf("=")) > -1) {
				table.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
			}

			return table;
		} catch (Exception e) {
			throw new Exception(e.toString() + "\n" + line);
		}
	}
}
