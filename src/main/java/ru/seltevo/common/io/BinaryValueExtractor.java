/*
 * Pulls a single value out of a byte array using a list of regex entries read from a ParameterMap,
 * then converts it with caller-supplied string-to-value functions. Each entry may hold a pattern
 * over the text produced by Utils.bytesToString, a pattern over UTF-8 text, or both chained.
 * extract tries the entries in list order and the first one that yields a value wins. newInstance
 * builds instances from configuration keys, and the nested factory caches them per parameter map
 * and prefix. The static convertTo helpers are separate and normalise loosely typed values.
 */
package ru.seltevo.common.io;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.ref.ConcurrentWeakHashMap;

public class BinaryValueExtractor {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Compiled patterns are shared by every instance and keyed only by regex text. The same text
     * therefore always maps to the same case-insensitive Pattern, whichever entry asks for it.
     */
    private static final ConcurrentWeakHashMap<String, Pattern> patternCache = new ConcurrentWeakHashMap<>();

    /**
     * At least one of the two patterns is non-null, because newEntry adds an entry only when one
     * of them compiled.
     */
    private static class Entry {
        private final Pattern hex;
        private final Pattern string;

        public Entry(Pattern hex, Pattern string) {
            this.hex = hex;
            this.string = string;
        }
    }

    private final Entry[] entries;

    private BinaryValueExtractor(Entry[] entries) {
        this.entries = entries;
    }

    /**
     * Both text forms of the input are built lazily, at most once per call, and reused across
     * entries. A failed match moves on to the next entry. Returns null when no entry produces a
     * value.
     */
    public <V> V extract(final byte[] bytes, final Function<String, V> binaryConverter, final Function<String, V> stringConverter) {
        String hex = null;
        String string = null;
        for (int i = 0; i < entries.length; i++) {
            final Entry e = entries[i];
            String s;
            if (e.hex != null) {
                if (hex == null) {
                    hex = Utils.bytesToString(bytes, false, null);
                }
                s = hex;
                // A hex pattern of exactly ".*" skips matching, so the whole converted text is
                // used.
                if (!".*".equals(e.hex.pattern())) {
                    Matcher m = e.hex.matcher(s);
                    if (!m.find()) {
                        continue;
                    }
                    // The first capturing group is preferred over the whole match. For example,
                    // "id=(\d+)" on "id=42;" yields "42".
                    if (m.groupCount() > 0) {
                        s = m.group(1);
                    } else {
                        s = m.group();
                    }
                }
            } else {
                s = null;
            }
            // When a string pattern follows a hex pattern, the hex match is turned back into bytes
            // and decoded as UTF-8, so the string pattern sees only the selected part.
            if (e.string != null) {
                if (s == null) {
                    if (string == null) {
                        string = new String(bytes, StandardCharsets.UTF_8);
                    }
                    s = string;
                } else {
                    final byte[] bytes2  = Utils.stringToBytes(s, null);
                    s = new String(bytes2, StandardCharsets.UTF_8);
                }
                // ".*" accepts the whole text without matching, so this entry always returns a
                // value.
                if (".*".equals(e.string.pattern())) {
                    return stringConverter.apply(s);
                }
                final Matcher m = e.string.matcher(s);
                if (m.find()) {
                    if (m.groupCount() > 0) {
                        s = m.group(1);
                    } else {
                        s = m.group();
                    }
                    return stringConverter.apply(s);
                }
            } else {
                // With no string pattern, the hex match itself goes to binaryConverter.
                assert s != null;
                if (s != null) {
                    return binaryConverter.apply(s);
                }
            }
        }
        return null;
    }

    public String extractString(final byte[] bytes, final String def) {
        // Identity converters return the matched text unchanged, and def is used only when no
        // entry matched.
        String result = extract(bytes, b -> b, s -> s);
        if (result != null) {
            return result;
        }
        return def;
    }

    public int extractInt(final byte[] bytes, final int def) {
        // Any boxed result counts as a value, so def applies only when extract returns null. A
        // string that does not parse still returns whatever Utils.parseInt yields with -1 as its
        // second argument.
        Integer result = extract(bytes, this::parseInt, s -> Utils.parseInt(s, -1));
        if (result != null) {
            return result;
        }
        return def;
    }

    /**
     * Converts matched hex-side text back to bytes, then reads them as an int through Utils.
     */
    private int parseInt(final String bytes) {
        return Utils.bytesToInt(Utils.stringToBytes(bytes, null));
    }

    public long extractLong(final byte[] bytes, final long def) {
        Long result = extract(bytes, this::parseLong, s -> Utils.parseLong(s, -1L));
        if (result != null) {
            return result;
        }
        return def;
    }

    private long parseLong(final String bytes) {
        return Utils.bytesToLong(Utils.stringToBytes(bytes, null));
    }


    /**
     * The unindexed keys prefix+"hex" and prefix+"string" form the first entry. Indexed entries
     * from subIndexed are read only when an entry numbered 1 exists. Returns null when no pattern
     * compiled, so callers must check for it.
     */
    public static BinaryValueExtractor newInstance(final ParameterMap params, final String prefix) {
        final List<Entry> list = new ArrayList<>();
        final String hex = params.get(prefix + "hex", null);
        final String string = params.get(prefix + "string", null);
        if (hex != null || string != null) {
            newEntry(list, prefix, null, hex, string);
        }
        if ((params.get(prefix + "1.hex", null) != null) || (params.get(prefix + "1.string", null) != null)) {
            for (final Map.Entry<Integer, ParameterMap> e : params.subIndexed(prefix).entrySet()) {
                final ParameterMap p = e.getValue();
                final String hex1 = p.get("hex", null);
                final String string1 = p.get("string", null);
                newEntry(list, prefix, e.getKey(), hex1, string1);
            }
        }
        if (list.size() > 0) {
            return new BinaryValueExtractor(list.toArray(new Entry[list.size()]));
        } else {
            return null;
        }
    }

    /**
     * A regex that fails to compile is logged and left null. The entry is still added if the other
     * pattern compiled, so it then runs with only that one.
     */
    private static void newEntry(final List<Entry> list, final String prefix, final Object key, final String hex, final String string) {
        Pattern hexPattern = null;
        Pattern stringPattern = null;
        if (hex != null) {
            try {
                hexPattern = patternCache.computeIfAbsent(hex, k -> Pattern.compile(hex, Pattern.CASE_INSENSITIVE));
            } catch (final Exception ex) {
                logger.error("Error parsing regex: " + hex + " on entry " + prefix + (key != null ? (" " + key) : "") + ".hex. " + ex.getMessage(), ex);
            }
        }
        if (string != null) {
            try {
                stringPattern = patternCache.computeIfAbsent(string, k -> Pattern.compile(string, Pattern.CASE_INSENSITIVE));
            } catch (final Exception ex) {
                logger.error("Error parsing regex: " + string + " on entry " + prefix + (key != null ? (" " + key) : "") + ".string. " + ex.getMessage(), ex);
            }
        }
        if ((hexPattern != null) || (stringPattern != null)) {
            list.add(new Entry(hexPattern, stringPattern));
        }
    }


    public static class BinaryValueExtractorFactory {
        /**
         * Stands in the cache for "no extractor", so a prefix with no usable configuration is
         * remembered instead of rebuilt on every call. getExtractor maps it back to null.
         */
        private static final BinaryValueExtractor EMPTY = new BinaryValueExtractor(new Entry[0]);
        private final ConcurrentWeakHashMap<ParameterMap, ConcurrentWeakHashMap<String, BinaryValueExtractor>> cache = new ConcurrentWeakHashMap<>();

        /**
         * The cache is two-level: first by parameter map, then by prefix. newInstance runs once
         * per pair.
         */
        public BinaryValueExtractor getExtractor(final ParameterMap params, final String prefix) {
            final BinaryValueExtractor result =
                cache.computeIfAbsent(params, k -> new ConcurrentWeakHashMap<>(8))
                    .computeIfAbsent(prefix, k -> {
                        final BinaryValueExtractor n = newInstance(params, prefix);
                        return (n != null) ? n : EMPTY;
                    });
            return result != EMPTY ? result : null;
        }
    }


    /**
     * Returns def for null and for unsupported types. A Long keeps only its low 32 bits, so
     * 4294967301L (0x100000005) becomes 5. A byte[] or ByteBuffer is read over its whole length
     * through Utils.bytesToInt.
     */
    public static int convertToInt(final Object value, final int def) {
        if (value == null) {
            return def;
        } else if (value instanceof Integer) {
            return (int) value;
        } else if (value instanceof Long) {
            return (int) ((long) value & 0xFFFFFFFFL);
        } else if (value instanceof String) {
            return Utils.parseInt((String) value, def);
        } else if (value instanceof byte[]) {
            final byte[] data = (byte[]) value;
            return Utils.bytesToInt(data, 0, data.length);
        } else if (value instanceof ByteBuffer) {
            final byte[] array = Utils.byteBufferAsArray((ByteBuffer) value);
            return Utils.bytesToInt(array, 0, array.length);
        }
        return def;
    }

    /**
     * A byte[] is returned as the same array. A String goes through Utils.stringToBytes. Any other
     * type gives null.
     */
    public static byte[] convertToBytes(final Object data) {
        if (data == null) {
            return null;
        } else if (data instanceof byte[]) {
            return (byte[]) data;
        } else if (data instanceof ByteBuffer) {
            return Utils.byteBufferAsArray((ByteBuffer) data);
        } else if (data instanceof String) {
            return Utils.stringToBytes((String) data, null);
        }
        return null;
    }

}
