/*
 * Static audio playback through a single MMAPI Player, with each change wrapped in
 * Browser.enterSection and leaveSection. load reads a table that maps sound numbers to entry
 * indexes. It then reads a resource offset and a format code for each entry; the code indexes
 * mimeTypes. play stops any current sound, builds a new player through prepare and createPlayer,
 * and starts it once or looping. setMuted stops the current sound on mute and keeps its number in
 * pendingSound, then replays it on unmute. playWhenUnmuted sets playState to 1, and
 * endInterruption stops that sound and sets it back to 0.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundManager {
    /**
     * -1 means no sound is current.
     */
    public static int currentSound;

    public static int playState;

    /**
     * The sound to replay when unmuting; -1 when none is waiting.
     */
    public static int pendingSound;
    
    private static short[] soundKeys;
    
    private static Player player;
    
    /**
     * Read by load. Each entry pairs a resource offset here with a format code in soundFormats at
     * the same index.
     */
    private static int[] soundOffsets;
    
    private static short[] soundFormats;
    
    private static short soundCount;
    
    private static boolean muted;
    
    private static final String[] mimeTypes;
    
    private static long[] lastPlayed;
    
    static {
        SoundManager.currentSound = -1;
        SoundManager.playState = 0;
        SoundManager.pendingSound = -1;
        SoundManager.muted = false;
        // Format codes read by load index this table, so they must be 0 to 8.
        mimeTypes = new String[] { "audio/x-wav", "audio/basic", "audio/mpeg", "audio/midi", "audio/x-tone-seq", "audio/amr", "audio/x-smaf", "audio/qcelp", "audio/x-pmd" };
    }
    
    private SoundManager() {
    }
    
    public static final void stopPlayer() {
        Browser.enterSection();
        // The player reference is dropped even if stop or close throws.
        if (SoundManager.player != null) {
            try {
                SoundManager.player.stop();
                SoundManager.player.close();
                SoundManager.currentSound = -1;
            }
            catch (Exception ex) {}
            SoundManager.player = null;
        }
        Browser.leaveSection();
    }
    
    public static final void play(final int n, final boolean b) {
        Browser.enterSection();
        // A sound in progress is stopped here; prepare calls stopPlayer again.
        if (SoundManager.currentSound != -1) {
            stopPlayer();
        }
        prepare(n);
        SoundManager.currentSound = n;
        try {
            // In MMAPI a loop count of -1 repeats indefinitely and 1 plays once. If the player
            // could not be built, the resulting exception is swallowed here.
            SoundManager.player.setLoopCount((b ? -1 : 1));
            SoundManager.player.start();
        }
        catch (Exception ex) {}
        Browser.leaveSection();
    }
    
    public static final void stopAll() {
        Browser.enterSection();
        stopPlayer();
        Browser.leaveSection();
    }
    
    public static final void setMuted(final boolean b) {
        Browser.enterSection();
        // Only acts when playState is 0 or 1 and the mute setting actually changes; otherwise it
        // just stores the flag.
        if ((SoundManager.playState == 1 || SoundManager.playState == 0) && SoundManager.muted != b) {
            restoreAfterMute(b, (byte)2);
        }
        SoundManager.muted = b;
        Browser.leaveSection();
    }
    
    public static final boolean isMuted() {
        return SoundManager.muted;
    }
    
    /**
     * Does nothing while muted; otherwise marks playState 1 before playing.
     */
    public static final void playWhenUnmuted(final int currentSound, final boolean b) {
        Browser.enterSection();
        if (!isMuted()) {
            SoundManager.playState = 1;
            play(currentSound, b);
        }
        Browser.leaveSection();
    }
    
    public static final void endInterruption() {
        Browser.enterSection();
        if (SoundManager.playState == 1) {
            stopPlayer();
            SoundManager.playState = 0;
        }
        Browser.leaveSection();
    }
    
    /**
     * Apart from rejecting negatives, n is ignored. The answer describes whichever player is
     * current.
     */
    public static final boolean isReady(final int n) {
        if (n < 0) {
            return false;
        }
        boolean b = false;
        // 400 is the player's STARTED state
        if (SoundManager.player != null && SoundManager.player.getState() == 400) {
            b = true;
        }
        return b;
    }
    
    public static final void prepare(final int n) {
        Browser.enterSection();
        stopPlayer();
        createPlayer(n);
        try {
            // The player is created and prefetched before play starts it, so start does not wait
            // on resource loading.
            SoundManager.player.prefetch();
            SoundManager.player.realize();
        }
        catch (Exception ex) {}
        Browser.leaveSection();
    }
    
    public static final void load(final DataInputStream dataInputStream) throws IOException {
        Browser.enterSection();
        // The stream holds an unsigned short count, that many shorts of keys, and an unsigned
        // short entry count. Each entry is then an unsigned short offset followed by an unsigned
        // byte format code.
        SoundManager.soundCount = (short)dataInputStream.readUnsignedShort();
        SoundManager.soundKeys = new short[SoundManager.soundCount];
        SoundManager.lastPlayed = new long[SoundManager.soundCount];
        for (int i = 0; i < SoundManager.soundCount; ++i) {
            SoundManager.soundKeys[i] = dataInputStream.readShort();
            SoundManager.lastPlayed[i] = 0L;
        }
        SoundManager.soundOffsets = new int[dataInputStream.readUnsignedShort()];
        SoundManager.soundFormats = new short[SoundManager.soundOffsets.length];
        for (int j = 0; j < SoundManager.soundOffsets.length; ++j) {
            SoundManager.soundOffsets[j] = dataInputStream.readUnsignedShort();
            SoundManager.soundFormats[j] = (short)dataInputStream.readUnsignedByte();
        }
        new SoundManager();
        Browser.leaveSection();
    }
    
    public static final void pauseAll() {
        stopAll();
    }
    
    public static final void onStateChanged(final boolean b) {
        stopAll();
    }
    
    private static void restoreAfterMute(final boolean b, final byte b2) {
        // On mute, the current sound is remembered and stopped. On unmute, the remembered sound is
        // replayed, looping only when it is sound 0, and the memory is cleared.
        if (b) {
            SoundManager.pendingSound = SoundManager.currentSound;
            stopPlayer();
        }
        else {
            if (SoundManager.pendingSound == 0) {
                play(SoundManager.pendingSound, true);
            }
            else {
                play(SoundManager.pendingSound, false);
            }
            SoundManager.pendingSound = -1;
        }
    }
    
    private static final void createPlayer(final int n) {
        Browser.enterSection();
        final int soundIndex = getSoundIndex(n);
        try {
            // Pack resources are read fully into memory and wrapped in a byte stream; other
            // resources are streamed directly.
            if (!ResourceStore.isPackResource(SoundManager.soundOffsets[soundIndex])) {
                SoundManager.player = Manager.createPlayer(ResourceStore.openStream(SoundManager.soundOffsets[soundIndex]), SoundManager.mimeTypes[SoundManager.soundFormats[soundIndex]]);
            }
            else {
                SoundManager.player = Manager.createPlayer(new ByteArrayInputStream(ResourceStore.readResourceBytes(SoundManager.soundOffsets[soundIndex])), SoundManager.mimeTypes[SoundManager.soundFormats[soundIndex]]);
            }
        }
        catch (Exception ex) {}
        Browser.leaveSection();
    }
    
    private static final int getSoundIndex(int n) {
        if (n < 0) {
            return -1;
        }
        // Maps a sound number through soundKeys to an entry index; negative numbers give -1.
        n = SoundManager.soundKeys[n];
        return n;
    }
}
