package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

// --- Texts of the chosen language ---
// resources.dat names the resource that holds them; ResourceStore finds its file for the
// current language (name_lang.ext, /lang/name, name). The file: u16 count, then count UTF strings.
public final class StringTable {
    private static int resourceId = -1;
    private static String[] strings = null;
    private static String language = null; // the language of strings

    public static final void load(DataInputStream in) throws IOException {
        // Clearing the table makes the next get read the file of this resource.
        resourceId = in.readUnsignedShort();
        strings = null;
    }

    // Drops the table; the next get reads the file of the language chosen since.
    public static final synchronized void reload() {
        strings = null;
    }

    // Synchronized and keyed on the language: the phone paints (and reads texts) from its own thread while
    // applyLanguage runs reload() before setLanguage(); a table read in between must not stay.
    public static final synchronized String get(int id) {
        if (strings == null || !ResourceStore.currentLanguage().equals(language)) {
            // The language is recorded before the read, so the table built below counts as this
            // language's until reload or a language change.
            language = ResourceStore.currentLanguage();
            DataInputStream in = new DataInputStream(ResourceStore.openStream(resourceId));
            try {
                strings = new String[in.readUnsignedShort()];
                for (int i = 0; i < strings.length; ++i) {
                    strings[i] = in.readUTF();
                }
            } catch (IOException e) {
            }
            // Closed whether the read succeeded or not.
            ResourceStore.closeQuietly(in);
        }
        // id must be below the count read from the file.
        return strings[id];
    }

    // Puts args[i] in place of {i}.
    public static final String format(int id, String[] args) {
        String text = get(id);
        for (int i = 0; i < args.length; ++i) {
            String key = new StringBuffer().append("{").append(i).append("}").toString();
            // Only the first {i} is replaced, in order of i. For example "{0} OF {1}" with ["3",
            // "5"] gives "3 OF 5".
            int pos = text.indexOf(key);
            if (pos >= 0) {
                text = new StringBuffer().append(text.substring(0, pos)).append(args[i]).append(text.substring(pos + key.length())).toString();
            }
        }
        return text;
    }

    // After a line break found by BitmapFont.breakLine: skips the spaces and one line feed.
    public static final int skipSeparators(String text, int pos) {
        while (pos < text.length() && text.charAt(pos) == ' ') {
            ++pos;
        }
        // A "\r\n" pair counts as one line break, and so does a lone '\r' or '\n'.
        if (pos < text.length() && text.charAt(pos) == '\r') {
            ++pos;
        }
        if (pos < text.length() && text.charAt(pos) == '\n') {
            ++pos;
        }
        return pos;
    }
}
