/*
 * Plays MIDI tracks from resources through one shared instance returned by getInstance(). Players
 * are created once per resource path, realized and prefetched, and kept in parallel arrays for
 * reuse. play() starts a track directly only when none has been started; otherwise it caches the
 * new track, stores its index in pendingIndex and stops the current player, without starting the
 * new one itself. The enabled flag and volume are saved as a two-byte record by saveSettings and
 * read back by loadSettings, which applies them to the current player.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class SynchroAudio {
    /**
     * Parallel to sourceNames; only the first count entries are valid.
     */
    private Player[] players;
    private String[] sourceNames;
    private int count;
    Player currentPlayer;
    /**
     * Index of the track requested by play() while another was current; -1 until then.
     */
    int pendingIndex = -1;
    /**
     * Index of the player last started by startAt; -1 until then and again after releaseAll.
     */
    int currentIndex = -1;
    /**
     * Copied into startCount on every startAt call.
     */
    private int loopCount = -1;
    /**
     * Kept in 0 to 100 by loadSettings, so it always fits the single byte that saveSettings
     * writes.
     */
    private int volume = 50;
    private boolean enabled;
    int startCount;
    /**
     * While true, start, stop and resume calls are skipped with a log message.
     */
    boolean deviceUnavailable;
    private static SynchroAudio instance;
    private final PlayerListener playerListener;

    /**
     * Private so the only instance comes from getInstance(); the same listener is attached to
     * every player this instance creates.
     */
    private SynchroAudio() {
        this.enabled = true;
        this.playerListener = new MediaPlayerListener(this);
        this.players = null;
        this.sourceNames = null;
        this.count = 0;
    }

    /**
     * The first call allocates room for 3; later calls return early for a path already cached and
     * grow both arrays by 3 when full. If creating the player fails, count stays the same, so
     * lookups by name never find that path.
     */
    private void addSource(String source) {
        if (this.players == null || this.sourceNames == null) {
            this.players = new Player[3];
            this.sourceNames = new String[3];
            this.count = 0;
        } else {
            for (int i = 0; i < this.count; ++i) {
                if (this.sourceNames[i].equals(source)) return;
            }
            if (this.count >= this.players.length) {
                Player[] newPlayers = new Player[this.count + 3];
                System.arraycopy(this.players, 0, newPlayers, 0, this.count);
                this.players = newPlayers;
                String[] newNames = new String[this.count + 3];
                System.arraycopy(this.sourceNames, 0, newNames, 0, this.count);
                this.sourceNames = newNames;
            }
        }
        try {
            this.players[this.count] = this.createPlayer(source);
            this.sourceNames[this.count] = source;
            ++this.count;
            return;
        }
        catch (Exception exception) {
            return;
        }
    }

    /**
     * Realizing and prefetching here moves loading work out of the later start() call; the player
     * takes the resource stream as MIDI.
     */
    private Player createPlayer(String source) throws IOException, MediaException {
        InputStream stream = this.getClass().getResourceAsStream(source);
        Player mediaPlayer = Manager.createPlayer(stream, "audio/midi");
        mediaPlayer.addPlayerListener(this.playerListener);
        if (mediaPlayer.getState() == Player.UNREALIZED) {
            mediaPlayer.realize();
        }
        if (mediaPlayer.getState() == Player.REALIZED) {
            mediaPlayer.prefetch();
        }
        return mediaPlayer;
    }

    /**
     * The current track is left playing if requested again. Otherwise, with something current, the
     * new track is cached, marked pending and the current one stopped; with nothing current, it
     * starts at once.
     */
    public final void play(String source) {
        if (this.currentIndex >= 0) {
            if (this.sourceNames[this.currentIndex].equals(source)) return;
            this.addSource(source);
            for (int i = 0; i < this.count; ++i) {
                if (!this.sourceNames[i].equals(source)) continue;
                this.pendingIndex = i;
                break;
            }
            this.pause();
        } else {
            this.addSource(source);
            for (int i = 0; i < this.count; ++i) {
                if (!this.sourceNames[i].equals(source)) continue;
                try {
                    this.startAt(i);
                } catch (MediaException e) {
                    e.printStackTrace();
                }
                return;
            }
        }
    }

    /**
     * Stops the current player and then sleeps in 10 ms steps until it leaves STARTED, so play()
     * does not return while the old track is still running.
     */
    public final void pause() {
        if (this.currentPlayer != null) {
            try {
                if (this.deviceUnavailable) {
                    System.out.println("[SynchroAudio.pause()] Audio Device Unavailable!");
                    return;
                } else {
                    this.currentPlayer.stop();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
            while (this.currentPlayer.getState() == Player.STARTED) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Walks the player up through realize and prefetch as needed and starts it only from
     * PREFETCHED; nothing happens while disabled.
     */
    public final void resume() {
        if (this.deviceUnavailable) {
            System.out.println("[SynchroAudio.resume()] Audio Device Unavailable!");
            return;
        }
        if (this.currentPlayer != null && this.enabled) {
            try {
                if (this.currentPlayer.getState() == Player.UNREALIZED) {
                    this.currentPlayer.realize();
                }
                if (this.currentPlayer.getState() == Player.REALIZED) {
                    this.currentPlayer.prefetch();
                }
                if (this.currentPlayer.getState() == Player.PREFETCHED) {
                    this.currentPlayer.start();
                }
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes players from last to first; the finally block clears each slot even if close throws.
     * The arrays themselves are kept and refilled by later addSource calls.
     */
    public final void releaseAll() {
        for (int i = this.count; i > 0; ) {
            try {
                this.players[--i].close();
            } catch (Exception exception) {
            } finally {
                this.players[i] = null;
                this.sourceNames[i] = null;
            }
        }
        this.count = 0;
        this.currentIndex = -1;
        this.currentPlayer = null;
    }

    /**
     * Does nothing while disabled. A player found CLOSED is recreated from its stored path before
     * it starts.
     */
    void startAt(int index) throws MediaException {
        if (this.enabled) {
            this.currentIndex = index;
            this.currentPlayer = this.players[this.currentIndex];
            if (this.currentPlayer.getState() == Player.CLOSED) {
                try {
                    this.currentPlayer = (this.players[this.currentIndex] = this.createPlayer(this.sourceNames[this.currentIndex]));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // startCount is reloaded from loopCount on every start. MediaPlayerListener counts it
            // down.
            this.startCount = this.loopCount;
            if (this.deviceUnavailable) {
                System.out.println("[SynchroAudio.start()] Audio Device Unavailable!");
                return;
            } else {
                this.currentPlayer.start();
            }
        }
    }

    /**
     * Enabling resumes the current player and disabling stops it, so the flag takes effect
     * immediately.
     */
    public final void setEnabled(boolean value) {
        this.enabled = value;
        if (value) {
            this.resume();
        } else {
            this.pause();
        }
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Reads record 1, where byte 0 is the enabled flag and byte 1 the volume. Returns true only
     * when a record existed; a missing store returns false without creating one.
     */
    public final boolean loadSettings(String name) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, false);
            if (recordStore.getNumRecords() > 0) {
                byte[] buffer = recordStore.getRecord(1);
                this.setEnabled(buffer[0] != 0);
                // Clamps to 0 to 100, so a stored 120 becomes 100 and a negative byte becomes 0.
                if (buffer[1] <= 0) {
                    this.volume = 0;
                } else if (buffer[1] > 100) {
                    this.volume = 100;
                } else {
                    this.volume = buffer[1];
                }
                if (this.currentPlayer != null) {
                    VolumeControl volumeControl = null;
                    Control[] controls = this.currentPlayer.getControls();
                    // Scans controls from last to first; the first one that casts to VolumeControl
                    // is used. A player may offer no controls at all (null).
                    for (int i = controls == null ? 0 : controls.length; i > 0; ) {
                        try {
                            volumeControl = (VolumeControl)controls[--i];
                            break;
                        } catch (ClassCastException classCastException) {
                            continue;
                        }
                    }
                    if (volumeControl != null) {
                        // Volume 0 mutes instead of setting level 0; any other volume unmutes
                        // first and then sets the level.
                        if (this.volume == 0) {
                            volumeControl.setMute(true);
                        } else {
                            if (volumeControl.isMuted()) {
                                volumeControl.setMute(false);
                            }
                            volumeControl.setLevel(this.volume);
                        }
                    }
                }
                recordStore.closeRecordStore();
                return true;
            }
            recordStore.closeRecordStore();
            return false;
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            return false;
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates the store if needed and writes the two bytes as record 1, overwriting it when one
     * already exists.
     */
    public final void saveSettings(String name) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(name, true);
            byte[] buffer = new byte[]{(byte)(this.enabled ? 1 : 0), (byte)this.volume};
            if (recordStore.getNumRecords() > 0) {
                recordStore.setRecord(1, buffer, 0, 2);
            } else {
                recordStore.addRecord(buffer, 0, 2);
            }
            recordStore.closeRecordStore();
        } catch (RecordStoreFullException e) {
            e.printStackTrace();
        } catch (RecordStoreNotFoundException e) {
            e.printStackTrace();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the instance on first use; every later call returns that same object.
     */
    public static SynchroAudio getInstance() {
        if (instance == null) {
            instance = new SynchroAudio();
        }
        return instance;
    }
}
