/*
 * A read-only view of string parameters keyed by string. Subclasses supply single-key lookup and
 * the full entry set, and this class builds everything else on those two operations. Typed getters
 * fetch the raw string, trim it before parsing numbers, and fall back to the caller's default on
 * absent, empty or unparsable values. Prefix-based methods copy matching entries into new
 * DefaultParameterMap instances and can split keys into nested groups by index or name. The
 * inherit method layers two maps so that the second overrides the first, and subclasses can notify
 * registered ActionListeners through throwActionEvent.
 */
package ru.seltevo.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.naming.Reference;
import javax.naming.StringRefAddr;

public abstract class ParameterMap
{
    /**
     * Created on first registration and excluded from Java serialization; null means no listeners.
     */
    private transient List<ActionListener> actionListeners;

    /**
     * Holds the given map itself rather than a copy, so changes to that map show through.
     * subIndexed and subKeyed rely on this by filling maps after wrapping them.
     */
    public static class DefaultParameterMap extends ParameterMap
    {
	protected Map<String, String> data;

	public DefaultParameterMap(final Map<String, String> data)
	{
	    this.data = data;
	}

	@Override
	public String get(final String key, String def)
	{
	    final String result = data.get(key);
	    return result != null ? result : def;
	}

	@Override
	public Set<Entry<String, String>> entrySet()
	{
	    return data.entrySet();
	}

	@Override
	protected void extract(Map<String, String> data)
	{
	    data.putAll(this.data);
	}
    }//class DefaultParameterMap

    
    public void addActionListener(ActionListener al) {
	if (actionListeners==null)
	    actionListeners = new ArrayList<>();
	actionListeners.add(al);
    }

    
    /**
     * Listeners run in registration order on the calling thread; with none registered, nothing
     * happens.
     */
    protected void throwActionEvent(ActionEvent e) {
	if (actionListeners!=null) {
	    for(ActionListener al : actionListeners)
		al.actionPerformed(e);
	}
    }

    
    protected String mapPrint = null;
    
    public String get(final String key)
    {
	return get(key, null);
    }

    public abstract String get(final String key, String def);

    public int getInt(final String key, final int def)
    {
	try {
	    final String value = get(key, null);
	    // Surrounding whitespace is ignored, so " 42 " gives 42. Input such as "4.2" or an
	    // out-of-range number throws and yields def, and exceptions from get are swallowed too.
	    return Utils.isEmptyString(value) ? def : Integer.parseInt(value.trim());
	} catch (final Exception ex) {
	    return def;
	}
    }

    public float getFloat(String key, float def)
    {
	try {
	    final String value = get(key, null);
	    if (Utils.isEmptyString(value)) {
		return def;
	    }
	    return Float.parseFloat(value.trim());
	} catch (Exception ex) {
	    return def;
	}
    }

    public long getLong(final String key, final long def)
    {
	try {
	    final String value = get(key, null);
	    if (Utils.isEmptyString(value)) {
		return def;
	    }
	    return Long.parseLong(value.trim());
	} catch (final Exception ex) {
	    return def;
	}
    }

    public double getDouble(final String key, final double def)
    {
	try {
	    final String value = get(key, null);
	    if (Utils.isEmptyString(value)) {
		return def;
	    }
	    return Double.parseDouble(value.trim());
	} catch (final Exception ex) {
	    return def;
	}
    }

    public BigDecimal getBigDecimal(final String key, final BigDecimal def)
    {
	BigDecimal result = def;
	try {
	    final String value = get(key, null);
	    // A decimal comma is accepted, so "1,5" becomes 1.5. Any parse error leaves result at def.
	    result = Utils.isEmptyString(value) ? def : new BigDecimal(value.trim().replace(',', '.'));	
	} catch (final Exception e) {
	}
	return result;
    }
    
    public boolean getBoolean(final String key, final boolean def)
    {
	try {
	    final String value = get(key, null);
	    if (Utils.isEmptyString(value)) {
		return def;
	    }
	    return Utils.parseBoolean(value.trim(), def);
	} catch (final Exception ex) {
	    return def;
	}
    }

    public char getChar(final String key, final char def)
    {
	try {
	    final String value = get(key, null);
	    if (Utils.isEmptyString(value)) {
		return def;
	    }
	    // The value is not trimmed, so " x" returns a space.
	    return value.charAt(0);
	} catch (final Exception ex) {
	    return def;
	}
    }

    public LocalDate getLocalDate(final String key, final LocalDate def)
    {
	try {
	    final String value = get(key, null);
	    if (Utils.isEmptyString(value)) {
		return def;
	    }
	    // The raw value is parsed with a day.month.year pattern and is not trimmed; any failure
	    // gives def.
	    return TimeUtils.parseLocalDate(value, "dd.MM.yyyy");
	} catch (final Exception ex) {
	    return def;
	}
    }

    public <T extends Enum<T>> T getEnum(final Class<T> enumType, final String key, final T def)
    {
	try {
	    final String value = get(key, null);
	    if (Utils.isEmptyString(value)) {
		return def;
	    }
	    return Utils.parseEnum(enumType, value.trim(), def);
	} catch (final Exception ex) {
	    return def;
	}
    }

    public List<Integer> getIntegerList(final String key,
	    final List<Integer> defList)
    {
	List<Integer> list = null;
	final String str = get(key, null);
	// Only a missing key falls back to defList. An empty string still goes to Utils.toIntegerList,
	// and its exceptions are not caught here.
	if (str == null) {
	    list = defList;
	} else {
	    list = Utils.toIntegerList(str);
	}
	return list;
    }

    public abstract Set<Entry<String, String>> entrySet();

    /**
     * Later puts overwrite earlier ones, which is how inherit lets its second map win for shared
     * keys.
     */
    protected void extract(final Map<String, String> data)
    {
	for (final Entry<String, String> e : entrySet()) {
	    data.put(e.getKey(), e.getValue());
	}
    }

    public Map<String, String> getMap()
    {
	return entrySet().stream().collect(Collectors.toMap(Entry::getKey, Entry::getValue));
    }
    
    public String fingerprint()
    {
	throw new UnsupportedOperationException();
    }

    /**
     * Cuts the prefix off each matching key. With prefix "db.", the key "db.url" becomes "url",
     * and a key equal to the prefix becomes the empty key. Keys without the prefix are dropped.
     */
    public ParameterMap sub(final String prefix)
    {
	final Map<String, String> result = new HashMap<>();
	for (final Entry<String, String> e : entrySet()) {
	    final String paramKey = e.getKey();
	    if (paramKey.startsWith(prefix)) {
		final String suffix = paramKey.substring(prefix.length(), paramKey.length());
		result.put(suffix, e.getValue());
	    }
	}
	return new DefaultParameterMap(result);
    }

    /**
     * Like sub, but keeps the full keys of the matching entries.
     */
    public ParameterMap filter(final String prefix)
    {
	final Map<String, String> result = new HashMap<>();
	for (final Entry<String, String> e : entrySet()) {
	    final String paramKey = e.getKey();
	    if (paramKey.startsWith(prefix)) {
		result.put(paramKey, e.getValue());
	    }
	}
	return new DefaultParameterMap(result);
    }

    /**
     * patternDot splits at the first dot. patternDot2 splits only at a dot not preceded by a
     * backslash, so an escaped dot can appear inside a key segment.
     */
    private static final Pattern patternDot = Pattern.compile("\\.");
    private static final Pattern patternDot2 = Pattern.compile("(?<!\\\\)\\.");

    /**
     * Groups entries by the number right after the prefix, sorted by that number. With prefix
     * "item.", the keys item.1.name=a, item.1=b and item.2.x=c give {1: {name=a, ""=b}, 2: {x=c}}.
     * A key with nothing after the number lands under the empty key.
     */
    public SortedMap<Integer, ParameterMap> subIndexed(final String prefix)
    {
	final SortedMap<Integer, ParameterMap> result = new TreeMap<>();
	final Map<Integer, Map<String, String>> resultMap = new HashMap<>();
	for (final Entry<String, String> e : entrySet()) {
	    final String paramKey = e.getKey();
	    if (paramKey.startsWith(prefix)) {
		final String suffix = paramKey.substring(prefix.length(), paramKey.length());
		final String[] pref = patternDot.split(suffix, 2);
		final Integer id = Utils.parseInt(pref[0]);
		Map<String, String> map = resultMap.get(id);
		if (map == null) {
		    resultMap.put(id, map = new HashMap<>());
		    result.put(id, new DefaultParameterMap(map));
		}
		if (pref.length == 2)
		    map.put(pref[1], e.getValue());
		else
		    map.put("", e.getValue());
	    }
	}
	return result;
    }

    public Map<String, ParameterMap> subKeyed(final String prefix)
    {
	final Map<String, ParameterMap> result = new HashMap<>();
	final Map<String, Map<String, String>> resultMap = new HashMap<>();
	for (final Entry<String, String> e : entrySet()) {
	    final String paramKey = e.getKey();
	    if (paramKey.startsWith(prefix)) {
		final String suffix = paramKey.substring(prefix.length(), paramKey.length());
		// Only the first segment is unescaped. With prefix "host.", the key host.a\.b.port splits
		// into a\.b and port, giving group "a.b" with key "port"; backslashes in the rest stay as
		// they are.
		final String[] pref = patternDot2.split(suffix, 2);
		pref[0] = pref[0].replace("\\.", ".");
		Map<String, String> map = resultMap.get(pref[0]);
		if (map == null) {
		    resultMap.put(pref[0], map = new HashMap<>());
		    result.put(pref[0], new DefaultParameterMap(map));
		}
		if (pref.length == 2)
		    map.put(pref[1], e.getValue());
		else
		    map.put("", e.getValue());
	    }
	}
	return result;
    }

    public void toReference(final Reference ref)
    {
	for (final Entry<String, String> e : entrySet()) {
	    // Each entry becomes a StringRefAddr whose address type is the key, added in entrySet
	    // order.
	    ref.add(new StringRefAddr(e.getKey(), e.getValue()));
	}
    }

    /**
     * Layers parameterMap over this map: lookups ask parameterMap first and fall back to this map
     * with def. With this {a=1, b=2} and parameterMap {b=3}, get("b") is 3, get("a") is 1 and
     * entrySet is {a=1, b=3}.
     */
    public ParameterMap inherit(final ParameterMap parameterMap)
    {
	return new ParameterMap() {
	    @Override
	    protected void extract(final Map<String, String> data)
	    {
		ParameterMap.this.extract(data);
		parameterMap.extract(data);
	    }

	    @Override
	    public Set<Entry<String, String>> entrySet()
	    {
		// A fresh map is built on every call, so the entry set is a snapshot, and edits to it do
		// not reach either source map.
		final Map<String, String> data = new HashMap<>();
		extract(data);
		return data.entrySet();
	    }

	    @Override
	    public String get(final String key, final String def)
	    {
		final String result = parameterMap.get(key, null);
		if (result != null) {
		    return result;
		}
		return ParameterMap.this.get(key, def);
	    }
	};
    }

    /**
     * Case-sensitive natural order of keys, which gives toString the same output whatever order
     * the underlying map uses.
     */
    private static final Comparator<Entry<String, String>> comparator = new Comparator<Entry<String, String>>() {
	@Override
	public int compare(final Entry<String, String> o1, final Entry<String, String> o2) {
	    return o1.getKey().compareTo(o2.getKey());
	}
    };

    @Override
    public String toString()
    {
	final StringBuilder sb = new StringBuilder(128);
	final List<Entry<String, String>> list = new ArrayList<>(entrySet());
	Collections.sort(list, comparator);
	for (final Entry<String, String> e : list) {
	    sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
	}
	return sb.toString();
    }

    /**
     * Parses the value of key, or defValue, as ';'-separated name:value pairs and keeps their
     * order. For example, "a:1;b:2;c;x:1:2" gives {a=1, b=2}, because tokens without exactly one
     * colon are skipped. A repeated name keeps its last value, and a null value gives an empty
     * map.
     */
    public ParameterMap subLined(final String key, String defValue) {
	final Map<String, String> result = new LinkedHashMap<>();
	final String str = get(key, defValue);
	if (str!=null) {
	    StringTokenizer st = new StringTokenizer(str, ";");
	    while(st.hasMoreTokens()) {
		String[] m_t= st.nextToken().split(":");
		if(m_t.length==2) {
		    result.put(m_t[0], m_t[1]);
		}
	    }
	}
	return new DefaultParameterMap(result);
    }
}//class ParameterMap
