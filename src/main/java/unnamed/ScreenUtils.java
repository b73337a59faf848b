/*
 * Shared helpers for drawing, random numbers, time formatting and key mapping. They also track a
 * five-step key sequence. `keyToCode` turns raw key values into the bit codes the screens test,
 * such as 512 for confirm and 256 for back. `checkCheatKey` matches those codes against the
 * sequence; once it is complete, `activateCheat` can set the active flag.
 */
package unnamed;

import java.util.Random;

// --- Screen utils ---
public final class ScreenUtils {
    private static final Random random = new Random();
    public static boolean cheatEnabled = false; // disabled by default
    // Sequence of mapped key codes that unlocks the cheat
    private static final int[] cheatCodes = {4, 2, 4096, 4, 4096};
    private static int cheatIndex = 0;
    private static boolean cheatUnlocked = false;
    private static boolean cheatTriggered = false;

    /**
     * The result runs from 0 to max-1 because the remainder's magnitude is below `max`; for
     * example, with max 6 a draw of -13 gives -1, then 1. A max of 0 throws.
     */
    public static final int randomInt(int max) {
        return Math.abs(random.nextInt() % max);
    }

    public static final void clearScreen(BitmapFont g, int color) {
        g.setClip(0, 0, LayoutConfig.originX, LayoutConfig.originY);
        g.background = color;
        g.drawFlags = 1;
        g.drawBox(0, 0, LayoutConfig.originX, LayoutConfig.originY);
    }

    /**
     * Breaks the text into lines that fit `maxWidth` and draws each one. It returns the y after
     * the last line, which callers can use to stack further text.
     */
    public static final int drawWrappedText(BitmapFont g, String text, int fontIndex, int maxWidth, int x, int startY, int flags) {
        int y = startY;
        g.setFontIndex(fontIndex);
        int lineH = BitmapFont.getFontHeight(fontIndex);
        int pos = 0;
        while (pos < text.length()) {
            int breakAt = BitmapFont.breakLine(text, pos, fontIndex, maxWidth);
            g.drawTextRange(text, pos, breakAt - pos, x, y, flags);
            // Flags 0x10 or 2 move each line down, 0x20 moves up, and with none of them every line
            // is drawn at the same y.
            if ((flags & 0x10) != 0 || (flags & 2) != 0) {
                y += lineH;
            } else if ((flags & 0x20) != 0) {
                y -= lineH;
            }
            pos = StringTable.skipSeparators(text, breakAt);
        }
        return y;
    }

    /**
     * Only types 1 and 4 produce a layer; any other type returns null.
     */
    public static final LaneGameBase createLayer(int type) {
        switch (type) {
            case 1:
                return new GameScreen2();
            case 4:
                return new ImageEffect();
            default:
                return null;
        }
    }

    /**
     * For example, 125000 ms gives 125 s, which is 2 min 5 s, shown as "02:05"; minutes are not
     * capped, so 6000000 gives "100:00".
     */
    public static final String formatTime(int ms) {
        int secs = ms / 1000;
        int mins = secs / 60;
        secs = secs % 60;
        return new StringBuffer().append(padTwoDigits(mins)).append(":").append(padTwoDigits(secs)).toString();
    }

    public static final String padTwoDigits(int n) {
        if (n < 10) {
            return new StringBuffer().append("0").append(Integer.toString(n)).toString();
        }
        return Integer.toString(n);
    }

    public static final boolean isCheatUnlocked() {
        return cheatUnlocked;
    }

    /**
     * Does nothing but reset progress unless `cheatEnabled` is set. After the sequence completes,
     * the next key resets the index but `cheatUnlocked` stays true.
     */
    public static final void checkCheatKey(int key) {
        if (cheatEnabled) {
            if (cheatIndex < cheatCodes.length && cheatCodes[cheatIndex] == key) {
                cheatIndex++;
                if (cheatIndex == cheatCodes.length) {
                    cheatUnlocked = true;
                    SoundManager.stopAll();
                    SoundManager.playWhenUnmuted(2, false);
                }
            } else {
                cheatIndex = 0;
            }
        } else {
            cheatIndex = 0;
        }
    }

    public static final boolean isCheatActive() {
        return cheatTriggered;
    }

    /**
     * Has an effect only after the sequence has unlocked it.
     */
    public static final void activateCheat() {
        if (isCheatUnlocked()) {
            cheatTriggered = true;
            SoundManager.stopAll();
            SoundManager.playWhenUnmuted(2, false);
        }
    }

    public static final void deactivateCheat() {
        cheatTriggered = false;
    }

    /**
     * Keys '*', '#' and '0' to '9' (character codes 42, 35, 48 to 57) and values -1 to -5 map to
     * codes. For example, '2' and -1 both give 4, and '5' and -5 both give 512, the confirm code.
     */
    public static final int keyToCode(int key) {
        if (key == 42) {
            return 64;
        } else if (key == 35) {
            return 128;
        } else if (key == 48) {
            return 32;
        } else if (key == 49) {
            return 2048;
        } else if (key == 50) {
            return 4;
        } else if (key == 51) {
            return 4096;
        } else if (key == 52) {
            return 1;
        } else if (key == 53) {
            return 512;
        } else if (key == 54) {
            return 2;
        } else if (key == 55) {
            return 8192;
        } else if (key == 56) {
            return 8;
        } else if (key == 57) {
            return 16384;
        } else if (key == -1) {
            return 4;
        } else if (key == -2) {
            return 8;
        } else if (key == -3) {
            return 1;
        } else if (key == -4) {
            return 2;
        } else if (key == -5) {
            return 512;
        } else if (key == KeyCodes.selectKey) {
            return 256;
        } else {
            return 0;
        }
    }
}
