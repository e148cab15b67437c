/*
 * Loads a property table from a fixed language resource on first use and returns its text for a
 * key.
 */
package unnamed;

public final class Strings {
    private static PropertyTable bundle;

    public static void load() {
        bundle = new PropertyTable("/language/chs.rc");
    }

    public static String lookup(String key) {
        if (bundle == null) {
            load();
        }
        return bundle.lookup(key);
    }
}
