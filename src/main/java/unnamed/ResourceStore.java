/*
 * Loads the resource index from /resources.dat once in init, then resolves integer resource ids to
 * bytes or streams. Ids below the number of named resources map to plain classpath files, which
 * are tried first under language-specific names. Larger ids address numbered entries inside pack
 * files, read through one cached forward-only stream per pack and language slot. Overlay ids may
 * instead be served from, and written to, record stores named from the id and language.
 * openPackEntry leaves the entry length in pendingLength and a slot to close in pendingStreamSlot,
 * and readResourceBytes consumes both right after the open that set them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import portinglib.Framework;

public final class ResourceStore {
    /**
     * Per-overlay flag bits: the top bit (32768) says a name follows in the index, and the two low
     * bits make the id overlay-backed in isOverlayResource.
     */
    private static short[] overlayFlags;
    private static String[] overlayNames;
    /**
     * File path of each pack; openPackStream prefixes "/" plus a language code when reading a
     * localized section.
     */
    private static String[] packNames;
    /**
     * Cached pack streams, one slot per pack for the default section plus one per language; see
     * openPackEntry for the slot formula.
     */
    private static DataInputStream[] openStreams;
    /**
     * Number of entries already consumed from the stream in the same slot, so a later request for
     * a further entry skips only the gap.
     */
    private static short[] streamSkipCounts;
    private static short[] overlayIds;
    /**
     * Per pack, entry keys grouped into a default section followed by one section per language,
     * each section ended by -1.
     */
    private static short[][] packEntries;
    private static String[] languageCodes;
    private static String[] languageNames;
    /**
     * Indexed by id minus resourceNames.length; holds the pack index, read back as unsigned.
     */
    private static byte[] resourceData;
    /**
     * Same indexing as resourceData; holds the entry key searched for in that pack's sections.
     */
    private static short[] resourceOffsets;
    private static String[] resourceNames;

    private static int overlayCount = 0;
    private static int languageIndex = 0;
    /**
     * Slot that releasePendingStream closes, or -1 for none.
     */
    private static int pendingStreamSlot = -1;
    /**
     * Byte length of the pack entry most recently opened, or -1 once readStreamBytes has taken it.
     */
    private static int pendingLength = -1;

    public static final void init(MIDlet midlet) {
        Browser.enterSection();
        InputStream stream = ResourceStore.getResourceStream("/resources.dat");
        DataInputStream reader = new DataInputStream(stream);
        try {
            try {
                // The three leading bytes are read and discarded.
                reader.readUnsignedByte();
                reader.readUnsignedByte();
                reader.readUnsignedByte();
                int nameCount = reader.readUnsignedShort();
                resourceNames = new String[nameCount];
                int nameIndex = 0;
                while (nameIndex < nameCount) {
                    resourceNames[nameIndex] = ResourceStore.readString(reader);
                    ++nameIndex;
                }
                // The stored value is halved to give the record count, each record being a
                // pack-index byte and an entry-key short; for example a stored 10 gives 5 records.
                int dataCount = reader.readUnsignedShort() / 2;
                resourceData = new byte[dataCount];
                resourceOffsets = new short[dataCount];
                int dataIndex = 0;
                while (dataIndex < dataCount) {
                    resourceData[dataIndex] = reader.readByte();
                    resourceOffsets[dataIndex] = reader.readShort();
                    ++dataIndex;
                }
                int packCount = reader.readUnsignedByte();
                ResourceStore.packNames = new String[packCount];
                ResourceStore.packEntries = new short[packCount][];
                int packIndex = 0;
                while (packIndex < packCount) {
                    ResourceStore.packNames[packIndex] = ResourceStore.readString(reader);
                    int entryCount = reader.readUnsignedShort();
                    ResourceStore.packEntries[packIndex] = new short[entryCount];
                    int entryIndex = 0;
                    while (entryIndex < entryCount) {
                        ResourceStore.packEntries[packIndex][entryIndex] = reader.readShort();
                        ++entryIndex;
                    }
                    ++packIndex;
                }
                // These three classes read their own sections from this same reader, so the call
                // order must match the file layout.
                BitmapFont.load(reader);
                SoundManager.load(reader);
                StringTable.load(reader);
                // A two-byte value is skipped before the language table.
                reader.readUnsignedShort();
                int languageCount = reader.readUnsignedByte();
                languageCodes = new String[languageCount];
                languageNames = new String[languageCount];
                int languageIndex2 = 0;
                while (languageIndex2 < languageCount) {
                    ResourceStore.languageCodes[languageIndex2] = ResourceStore.readString(reader);
                    ResourceStore.languageNames[languageIndex2] = reader.readUTF();
                    ++languageIndex2;
                }
                // The overlay table is optional: with no bytes left the count is zero and the
                // overlay arrays stay null, which findOverlayIndex tolerates because it loops up
                // to overlayCount.
                overlayCount = reader.available() <= 0 ? 0 : reader.readShort();
                if (overlayCount > 0) {
                    overlayIds = new short[overlayCount];
                    overlayFlags = new short[overlayCount];
                    overlayNames = new String[overlayCount];
                    int overlayIndex = 0;
                    while (overlayIndex < overlayCount) {
                        overlayIds[overlayIndex] = reader.readShort();
                        overlayFlags[overlayIndex] = reader.readShort();
                        // Only overlays with the top flag bit set carry a name; the others keep a
                        // null entry.
                        if ((overlayFlags[overlayIndex] & 32768) != 0) {
                            overlayNames[overlayIndex] = ResourceStore.readString(reader);
                        }
                        ++overlayIndex;
                    }
                }
            }
            finally {
                ResourceStore.closeQuietly((InputStream)reader);
            }
        }
        catch (Exception ex) {}
        // One slot per pack for the default section plus one per language, for example 3 packs and
        // 2 languages give 9 slots.
        openStreams = new DataInputStream[ResourceStore.packNames.length * (ResourceStore.languageCodes.length + 1)];
        ResourceStore.streamSkipCounts = new short[openStreams.length];
        // If "en" is not among the codes, setLanguage returns false and languageIndex stays 0, the
        // first language.
        ResourceStore.setLanguage("en");
        Browser.leaveSection();
    }

    public static final boolean isExternal() {
        return false;
    }

    /**
     * Returns false and keeps the current language when the code is unknown; codes are compared
     * with equals, so case matters.
     */
    public static final boolean setLanguage(String language) {
        int newIndex = ResourceStore.indexOfLanguage(language);
        if (newIndex >= 0) {
            languageIndex = newIndex;
            return true;
        }
        return false;
    }

    public static final String currentLanguage() {
        return languageCodes[languageIndex];
    }

    /**
     * Ids at or above the named-resource count address pack entries.
     */
    public static final boolean isPackResource(int id) {
        return id - resourceNames.length >= 0;
    }

    /**
     * True only for ids in the overlay table whose flags have either of the two low bits set.
     */
    public static final boolean isOverlayResource(int id) {
        int overlayIndex2 = ResourceStore.findOverlayIndex(id);
        if (overlayIndex2 < 0) {
            return false;
        }
        return (overlayFlags[overlayIndex2] & 3) != 0;
    }

    private static int findOverlayIndex(int id) {
        int overlayIndex2 = 0;
        while (overlayIndex2 < overlayCount) {
            if (overlayIds[overlayIndex2] == id) {
                return overlayIndex2;
            }
            ++overlayIndex2;
        }
        return -1;
    }

    public static final void closeQuietly(InputStream stream) {
        try {
            stream.close();
        }
        catch (Exception ex) {}
    }

    /**
     * Turns the id into a pack index and entry key, then finds the key's position within the
     * section for the explicit language, or for the current one when language is null. Only a null
     * language falls back to the default section when the key is absent. An unknown explicit code
     * gives index -1, so the loop starts in the default section at once.
     */
    private static final DataInputStream openPackStream(int id, String language) {
        int packIndex = (id -= resourceNames.length) >= 0 ? resourceData[id] & 255 : -1;
        if (packIndex < 0) {
            return null;
        }
        int entryIndex = resourceOffsets[id];
        int langSection = 0;
        int entryPos = -1;
        int realIndex = -1;
        int requestedLang = language == null ? languageIndex : ResourceStore.indexOfLanguage(language);
        // Entries hold a default section followed by one section per language, each ended by -1.
        while (langSection <= requestedLang + 1) {
            // When section requestedLang + 1 is reached, entryPos sits on the -1 that ends the
            // previous section, or at -1 for section 0, which is where findEntryIndex starts
            // scanning.
            if (langSection == requestedLang + 1) {
                realIndex = ResourceStore.findEntryIndex(entryPos, packEntries[packIndex], (short)entryIndex);
                break;
            }
            // Steps through entries until the next -1 terminator, which moves the walk into the
            // next section.
            if (packEntries[packIndex][++entryPos] != -1) continue;
            ++langSection;
        }
        if (realIndex == -1 && language == null) {
            requestedLang = -1;
            realIndex = findEntryIndex(-1, packEntries[packIndex], (short)entryIndex);
        }
        if (realIndex == -1) {
            return null;
        }
        // A localized section is read from "/" plus the language code plus the pack name, for
        // example "/fr" followed by the name; the default section uses the pack name alone.
        return ResourceStore.openPackEntry(new StringBuffer().append(requestedLang != -1 ? new StringBuffer().append("/").append(languageCodes[requestedLang]).toString() : "").append(packNames[packIndex]).toString(), packIndex, requestedLang, realIndex);
    }

    /**
     * Scans from position start+1 and returns the target's zero-based position counted from there.
     * It stops after the -1 that ends the section or at the array's last element, returning -1
     * when the target is absent. Example: entries {4,7,-1,9,-1}, start 2, target 9 matches at
     * position 3 and returns 0.
     */
    private static final int findEntryIndex(int start, short[] entries, int target) {
        int index = 0;
        do {
            ++start;
            if (entries[start] == target) {
                return index;
            }
            ++index;
        } while (entries[start] != -1 && start < entries.length - 1);
        return -1;
    }

    private static final DataInputStream openPackEntry(String file, int packIndex, int languageIndex, int entryIndex) {
        Browser.enterSection();
        try {
            boolean needsReset = false;
            DataInputStream stream = null;
            // languageIndex is shifted by one so the default section (-1) lands on offset 0; with
            // 3 languages, pack 2 and language 1 map to slot 2*4+2 = 10.
            int slot = packIndex * (languageCodes.length + 1) + ++languageIndex;
            // The cached stream only moves forward, so it is reopened when absent or already past
            // the requested entry, including a repeat of the last entry read.
            needsReset = openStreams[slot] == null || streamSkipCounts[slot] > entryIndex;
            pendingStreamSlot = -1;
            // Flags the slot for releasePendingStream when the array element after position
            // entryIndex is the -1 terminator.
            if (packEntries[packIndex][entryIndex + 1] == -1) {
                pendingStreamSlot = slot;
            }
            if (openStreams[slot] != null) {
                if (needsReset) {
                    ResourceStore.closeQuietly((InputStream)openStreams[slot]);
                } else {
                    stream = openStreams[slot];
                }
            }
            if (needsReset) {
                openStreams[slot] = stream = new DataInputStream(getResourceStream(file));
                streamSkipCounts[slot] = 0;
            } else {
                // On reuse only the entries between the last read and the request remain to be
                // skipped; with 3 consumed and entry 5 requested, 2 are skipped.
                entryIndex -= streamSkipCounts[slot];
            }
            // In both branches the count now equals the requested entry's position plus one;
            // continuing the example, 3 + 2 + 1 = 6.
            streamSkipCounts[slot] += entryIndex + 1;
            // Each entry is prefixed by its length; skip the ones before the requested entry.
            int skipCounter = 0;
            while (skipCounter < entryIndex) {
                int remaining = stream.readInt();
                while (remaining > 0) {
                    // skip may move fewer bytes than asked, so it repeats until the whole length
                    // of the entry is passed.
                    remaining -= (int)stream.skip(remaining);
                }
                ++skipCounter;
            }
            // Leaves the stream positioned at the entry's data, with its length in pendingLength
            // for readStreamBytes.
            pendingLength = stream.readInt();
            Browser.leaveSection();
            return stream;
        }
        catch (Exception e) {
            Browser.leaveSection();
            return null;
        }
    }

    /**
     * Closes and clears the slot flagged by openPackEntry; does nothing when no slot is flagged.
     */
    public static final void releasePendingStream() {
        if (pendingStreamSlot >= 0) {
            ResourceStore.closeQuietly((InputStream)openStreams[pendingStreamSlot]);
            openStreams[pendingStreamSlot] = null;
            pendingStreamSlot = -1;
        }
    }

    /**
     * Resolves the path against the class of Framework.instance, so it returns null when the file
     * is absent.
     */
    public static final InputStream getResourceStream(String file) {
        return Framework.instance.getClass().getResourceAsStream(file);
    }

    private static int indexOfLanguage(String code) {
        int langCounter = 0;
        while (langCounter < languageCodes.length) {
            if (languageCodes[langCounter].equals(code)) {
                return langCounter;
            }
            ++langCounter;
        }
        return -1;
    }

    /**
     * Reads a one-byte length and then that many bytes, decoded with the platform default charset,
     * so a name is at most 255 bytes.
     */
    private static String readString(DataInputStream stream) throws IOException {
        Browser.enterSection();
        byte[] buffer = new byte[stream.readUnsignedByte()];
        stream.readFully(buffer);
        Browser.leaveSection();
        return new String(buffer);
    }

    /**
     * Tries the language-specific store first, for example "rs12fr" for id 12 and language "fr",
     * then the unsuffixed "rs12"; returns null when neither exists.
     */
    private static Object openRecordStoreFor(int index, String language) {
        Browser.enterSection();
        RecordStore store = ResourceStore.openRecordStore(ResourceStore.recordStoreName(index, language == null ? ResourceStore.currentLanguage() : language));
        if (store == null) {
            store = ResourceStore.openRecordStore(ResourceStore.recordStoreName(index, null));
        }
        Browser.leaveSection();
        return store;
    }

    /**
     * Tries the localized file name first, so "/img/a.png" in "fr" becomes "/img/a_fr.png", then
     * the localized directory "/img/fr/a.png".
     */
    private static Object openResourceStream(int index, String language) {
        String name = resourceNames[index];
        InputStream stream = ResourceStore.getResourceStream(ResourceStore.localizedName(name, language));
        if (stream == null) {
            name = ResourceStore.localizedPath(resourceNames[index], language);
            stream = ResourceStore.getResourceStream(name);
        }
        return stream;
    }

    private static Object openDefaultStream(int index) {
        return ResourceStore.getResourceStream(resourceNames[index]);
    }

    /**
     * Returns a RecordStore, an InputStream or null. Overlay ids prefer a record store and fall
     * through to files when none exists. For named ids the unlocalized file is tried only when
     * language is null, meaning the current language.
     */
    private static Object openResource(int index, String language) {
        Object stream = null;
        if (ResourceStore.isOverlayResource(index)) {
            stream = ResourceStore.openRecordStoreFor(index, language);
            if (stream != null) {
                return stream;
            }
        }
        int packOffset = index - resourceNames.length;
        if (packOffset >= 0) {
            stream = ResourceStore.openPackStream(index, language);
        } else if (((stream = ResourceStore.openResourceStream(index, language)) == null) && (language == null)) {
            stream = ResourceStore.openDefaultStream(index);
        }
        return stream;
    }

    /**
     * Pack streams come back still cached in their slot and positioned at the entry; record-store
     * content is copied into memory and the store is closed.
     */
    public static final InputStream openStream(int index) {
        Object source = ResourceStore.openResource(index, null);
        if (source != null) {
            if (source instanceof InputStream) {
                return (InputStream)source;
            }
            if (source instanceof RecordStore) {
                Browser.enterSection();
                byte[] bytes = ResourceStore.readRecord((RecordStore)source);
                ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
                Browser.leaveSection();
                return stream;
            }
        }
        return null;
    }

    public static final byte[] readResourceBytes(int index) {
        Object source = ResourceStore.openResource(index, null);
        if (source != null) {
            if (source instanceof InputStream) {
                // Pack ids are read using the length left in pendingLength; other streams are read
                // to their end.
                return ResourceStore.readStreamBytes((InputStream)source, index - resourceNames.length >= 0);
            }
            if (source instanceof RecordStore) {
                return ResourceStore.readRecord((RecordStore)source);
            }
        }
        return null;
    }

    /**
     * Builds "rs" plus the id plus the language code, with no suffix for null, for example "rs7"
     * or "rs7en".
     */
    private static String recordStoreName(int index, String language) {
        return new StringBuffer().append("rs").append(index).append(language == null ? "" : language).toString();
    }

    private static RecordStore openRecordStore(String name) {
        Browser.enterSection();
        RecordStore store = null;
        try {
            // With false the store is not created, so a missing store throws and yields null here.
            store = RecordStore.openRecordStore(name, false);
        }
        catch (Exception e) {
            store = null;
        }
        Browser.leaveSection();
        return store;
    }

    private static void closeRecordStore2(Object record) {
        try {
            if (record instanceof RecordStore) {
                ((RecordStore)record).closeRecordStore();
            }
        }
        catch (Exception ex) {}
    }

    /**
     * The content always lives in record 1; the store is closed whether or not the read succeeds.
     */
    private static byte[] readRecord(RecordStore store) {
        Browser.enterSection();
        byte[] bytes = null;
        try {
            bytes = store.getRecord(1);
        }
        catch (Exception e) {
            bytes = null;
        }
        finally {
            ResourceStore.closeRecordStore2((Object)store);
        }
        Browser.leaveSection();
        return bytes;
    }

    /**
     * For a known length, fills an array of pendingLength bytes and then releases only the flagged
     * pack stream, leaving other pack streams cached. Otherwise reads 1000-byte chunks, growing
     * the result by copying, and closes the stream. Any exception yields null; an empty stream
     * does too, since the first read returns -1 and the array size is negative.
     */
    private static byte[] readStreamBytes(InputStream stream, boolean knownLength) {
        Browser.enterSection();
        byte[] output = null;
        if (knownLength) {
            output = new byte[pendingLength];
        }
        // Cleared before reading so the same length is never used for a second read.
        pendingLength = -1;
        DataInputStream reader = new DataInputStream(stream);
        byte[] buffer = new byte[1000];
        try {
            try {
                int readCount;
                if (!knownLength) {
                    output = new byte[reader.read(buffer)];
                    System.arraycopy(buffer, 0, output, 0, output.length);
                    while ((readCount = reader.read(buffer)) != -1) {
                        byte[] partial = new byte[output.length + readCount];
                        System.arraycopy(output, 0, partial, 0, output.length);
                        System.arraycopy(buffer, 0, partial, output.length, readCount);
                        output = partial;
                    }
                } else {
                    reader.readFully(output);
                }
            }
            finally {
                if (!knownLength) {
                    ResourceStore.closeQuietly((InputStream)reader);
                } else {
                    ResourceStore.releasePendingStream();
                }
            }
        }
        catch (Exception ex) {
            output = null;
        }
        Browser.leaveSection();
        return output;
    }

    /**
     * Inserts the language as a directory before the last path part, so "/img/a.png" with "fr"
     * gives "/img/fr/a.png"; a path without "/" gets "fr/" prepended.
     */
    private static String localizedPath(String path, String language) {
        String currentLanguage = language == null ? ResourceStore.currentLanguage() : language;
        int separatorIndex = path.lastIndexOf('/');
        if (separatorIndex != -1) {
            return new StringBuffer().append(path.substring(0, separatorIndex + 1)).append(currentLanguage).append(path.substring(separatorIndex)).toString();
        }
        return new StringBuffer().append(currentLanguage).append("/").append(path).toString();
    }

    /**
     * Inserts "_" and the language before the last dot, so "a.png" gives "a_fr.png"; a name
     * without a dot gets the suffix at its end.
     */
    private static String localizedName(String name, String language) {
        String currentLanguage = language == null ? ResourceStore.currentLanguage() : language;
        int dotIndex = name.lastIndexOf('.');
        if (dotIndex != -1) {
            return new StringBuffer().append(name.substring(0, dotIndex)).append("_").append(currentLanguage).append(name.substring(dotIndex)).toString();
        }
        return new StringBuffer().append(name).append("_").append(currentLanguage).toString();
    }

    /**
     * Only overlay ids can be written; others throw. Creates the store when missing, replaces
     * record 1 when any record exists, and otherwise adds the first record, keeping the content in
     * record 1 for readRecord. Returns false on any failure.
     */
    public static final boolean writeRecord(int index, byte[] payload, String language) {
        Browser.enterSection();
        if (!ResourceStore.isOverlayResource(index)) {
            throw new IllegalArgumentException(new StringBuffer().append("Attempt to overwrite a read only resource ").append(index).toString());
        }
        boolean success = true;
        String storeName = ResourceStore.recordStoreName(index, language);
        RecordStore store = null;
        try {
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0) {
                store.setRecord(1, payload, 0, payload.length);
            } else {
                store.addRecord(payload, 0, payload.length);
            }
        }
        catch (Throwable t) {
            success = false;
        }
        finally {
            ResourceStore.closeRecordStore2((Object)store);
        }
        Browser.leaveSection();
        return success;
    }
}
