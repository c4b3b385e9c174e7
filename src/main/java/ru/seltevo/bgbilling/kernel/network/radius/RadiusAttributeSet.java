/*
 * Holds RADIUS attributes grouped by type. Attributes with a negative vendor go in one type-keyed
 * map, and the others go in a vendor-to-type map; each key holds a list in insertion order. Static
 * factories parse attribute strings through RadiusDictionary, or merge sets chosen by id. Their
 * get variants intern the result in a weak cache, so equal sets resolve to one instance. Adding or
 * setting whole sets clones each source attribute. equals and hashCode compare contents, so sets
 * can serve as cache keys.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.ref.ConcurrentReferenceHashMap;

public class RadiusAttributeSet implements Cloneable
{
	/**
	 * Standard attributes keyed by attribute type; used for every attribute whose vendor is
	 * negative.
	 */
	protected final Map<Integer, List<RadiusAttribute<?>>> standartAttributes;

	/**
	 * Vendor attributes keyed first by vendor id, then by type. Inner maps are created on first
	 * use, and removeAttributes can leave them empty.
	 */
	protected final Map<Integer, Map<Integer, List<RadiusAttribute<?>>>> vendorAttributes;

	/**
	 * Uses the given maps directly without copying, so the new set shares them with the caller.
	 */
	protected RadiusAttributeSet( Map<Integer, List<RadiusAttribute<?>>> standartAttributes, Map<Integer, Map<Integer, List<RadiusAttribute<?>>>> vendorAttributes )
	{
		this.standartAttributes = standartAttributes;
		this.vendorAttributes = vendorAttributes;
	}

	/**
	 * Типовой конструктор
	 */
	public RadiusAttributeSet()
	{
		this.standartAttributes = new HashMap<>();
		this.vendorAttributes = new HashMap<>( 4 );
	}

	/**
	 * Создает новый набор, разобрав атрибуты в заданой строке.
	 * Строка атрибутов состоит из списка разделенных пробелом атрибутов.<br>
	 * Пример: <pre>Acct-Interim-Interval=200 Example-InWeight=0</pre>
	 * @param attributes строка с разделенными пробелами атрибутами для разбора
	 * @return набор атрибутов, разобранных из строки
	 */
	public static RadiusAttributeSet newRadiusAttributeSet( String attributes )
	{
		RadiusAttributeSet result = new RadiusAttributeSet();
		for(RadiusAttribute<?> ra : RadiusDictionary.parseAttributes( attributes ))
			result.addAttribute( ra );
		return result;
	}
	/**
	 * Returns the interned instance rather than the new set when an equal one is already cached,
	 * so the result may be shared with every caller that built an equal set.
	 */
	public static RadiusAttributeSet getRadiusAttributeSet( String attributes )
	{
		RadiusAttributeSet result = newRadiusAttributeSet( attributes );
		return intern( result );
	}

	/**
	 * Merges the sets found under ids into a new set, in the iteration order of ids. Ids missing
	 * from setMap are skipped, and each attribute is cloned into fresh lists.
	 */
	public static RadiusAttributeSet newRadiusAttributeSet( Map<Integer, RadiusAttributeSet> setMap, Set<Integer> ids )
	{
		RadiusAttributeSet result = new RadiusAttributeSet();
		for(Integer id : ids)
		{
			RadiusAttributeSet set = setMap.get( id );
			if(set != null)
				result.addAttributes( set );
		}
		return result;
	}

	public static RadiusAttributeSet getRadiusAttributeSet( Map<Integer, RadiusAttributeSet> setMap, Set<Integer> ids )
	{
		RadiusAttributeSet result = newRadiusAttributeSet( setMap, ids );
		return intern( result );
	}

	/**
	 * Weak keys and weak values let a cached set be reclaimed once nothing else references it;
	 * lookups rely on equals and hashCode below.
	 */
	private static ConcurrentReferenceHashMap<RadiusAttributeSet, RadiusAttributeSet> attributeSetCache = new ConcurrentReferenceHashMap<>( ConcurrentReferenceHashMap.ReferenceType.WEAK, ConcurrentReferenceHashMap.ReferenceType.WEAK );

	@SuppressWarnings( "null" )
	private static RadiusAttributeSet intern( RadiusAttributeSet attributeSet )
	{
		if(attributeSet == null)
			return attributeSet;
		// This is the fast path. If another thread caches an equal set between get and
		// putIfAbsent, putIfAbsent returns that thread's instance, and it is used instead.
		RadiusAttributeSet result = attributeSetCache.get( attributeSet );
		if(result != null)
			return result;
		result = attributeSetCache.putIfAbsent( attributeSet, attributeSet );
		if(result == null)
			result = attributeSet;
		return result;
	}

	public static Map<Integer, RadiusAttributeSet> newRadiusAttributeSetMap( final ParameterMap params, String prefix, String param )
	{
		Map<Integer, RadiusAttributeSet> result = new HashMap<>();
		// Builds one interned set per index under prefix, read from that index's param value.
		for(Entry<Integer, ParameterMap> e : params.subIndexed( prefix ).entrySet())
			result.put( e.getKey(), RadiusAttributeSet.getRadiusAttributeSet( e.getValue().get( param, null ) ) );
		return result;
	}

	public static RadiusAttributeSetRealmMap newRadiusAttributeSetRealmMap( final ParameterMap params, String prefix, String param )
	{
		Map<String, Map<Integer, RadiusAttributeSet>> result = new HashMap<>( 8 );
		Map<Integer, RadiusAttributeSet> defaultRealmMap = new HashMap<>();
		result.put( "default", defaultRealmMap );
		for(Entry<Integer, ParameterMap> e : params.subIndexed( prefix ).entrySet())
		{
			Integer key = e.getKey();
			// Within each index, a sub-key equal to param feeds the default realm, with its value
			// read under an empty key. Any other sub-key is taken as a realm name, whose own param
			// value is read; realm maps are created on first sight.
			for(Entry<String, ParameterMap> ee : e.getValue().subKeyed( "" ).entrySet())
			{
				String key2 = ee.getKey();
				if(param.equals( key2 ))
					defaultRealmMap.put( key, RadiusAttributeSet.getRadiusAttributeSet( ee.getValue().get( "", (String)null ) ) );
				else
				{
					Map<Integer, RadiusAttributeSet> map = result.get( key2 );
					if(map == null)
						result.put( key2, map = new HashMap<>() );
					map.put( key, RadiusAttributeSet.getRadiusAttributeSet( ee.getValue().get( param, (String)null ) ) );
				}
			}
		}
		return new RadiusAttributeSetRealmMap( result );
	}

	public static Map<String, RadiusAttributeSet> newRadiusAttributeRealmMap( final ParameterMap params, String prefix, String param )
	{
		Map<String, RadiusAttributeSet> result = new HashMap<>();
		// Keyed by the sub-key names under prefix instead of indexes, each mapped to the interned
		// set built from its param value.
		for(Entry<String, ParameterMap> e : params.subKeyed( prefix ).entrySet())
			result.put( e.getKey(), RadiusAttributeSet.getRadiusAttributeSet( e.getValue().get( param, (String)null ) ) );
		return result;
	}

	@SuppressWarnings( { "null", "unchecked" } )
	private void addAttributes( final int vendor, final int type, final List<RadiusAttribute<?>> attributes )
	{
		// If no list exists for the type, the given list is stored as is, so it must be one the
		// set may own; both public callers pass fresh clones.
		if(vendor < 0)
		{
			List<RadiusAttribute<?>> list = standartAttributes.get( type );
			if(list == null)
				standartAttributes.put( type, attributes );
			else
				list.addAll( attributes );
		}
		else
		{
			Map<Integer, List<RadiusAttribute<?>>> attributeMap = vendorAttributes.get( vendor );
			if(attributeMap == null)
				vendorAttributes.put( vendor, attributeMap = new HashMap<>() );
			List<RadiusAttribute<?>> list = attributeMap.get( type );
			if(list == null)
				attributeMap.put( type, attributes );
			else
				list.addAll( attributes );
		}
	}

	/**
	 * Returns a new list holding each attribute's clone rather than the source objects.
	 */
	private List<RadiusAttribute<?>> clone( final List<RadiusAttribute<?>> ras)
	{
		List<RadiusAttribute<?>> result = new ArrayList<>( ras.size() );
		for(RadiusAttribute<?> ra : ras)
			result.add( ra.clone() );
		return result;
	}

	/**
	 * Appends clones of every list in set to this set's list for the same vendor and type.
	 * Existing attributes are kept, so repeats can accumulate.
	 */
	public void addAttributes( RadiusAttributeSet set )
	{
		for(Map.Entry<Integer, List<RadiusAttribute<?>>> elist : set.standartAttributes.entrySet())
		{
			int type = elist.getKey();
			addAttributes( -1, type, clone( elist.getValue() ) );
		}
		for(Map.Entry<Integer, Map<Integer, List<RadiusAttribute<?>>>> emap : set.vendorAttributes.entrySet())
		{
			int vendor = emap.getKey();
			for(Map.Entry<Integer, List<RadiusAttribute<?>>> elist : emap.getValue().entrySet())
			{
				int type = elist.getKey();
				addAttributes( vendor, type, clone( elist.getValue() ) );
			}
		}
	}

	/**
	 * For each vendor and type present in set, replaces this set's list with clones of set's list;
	 * types that only this set has are left untouched.
	 */
	public void setAttributes( RadiusAttributeSet set )
	{
		for(Map.Entry<Integer, List<RadiusAttribute<?>>> elist : set.standartAttributes.entrySet())
		{
			int type = elist.getKey();
			setAttributes( -1, type, clone( elist.getValue() ) );
		}
		for(Map.Entry<Integer, Map<Integer, List<RadiusAttribute<?>>>> emap : set.vendorAttributes.entrySet())
		{
			int vendor = emap.getKey();
			for(Map.Entry<Integer, List<RadiusAttribute<?>>> elist : emap.getValue().entrySet())
			{
				int type = elist.getKey();
				setAttributes( vendor, type, clone( elist.getValue() ) );
			}
		}
	}

	@SuppressWarnings( "null" )
	public void addAttribute( RadiusAttribute<?> attribute )
	{
		// A negative vendor marks a standard attribute; the vendor's inner map is created lazily.
		if(attribute.info.vendor < 0)
			addAttribute( standartAttributes, attribute );
		else
		{
			Map<Integer, List<RadiusAttribute<?>>> attributeMap = vendorAttributes.get( attribute.info.vendor );
			if(attributeMap == null)
				vendorAttributes.put( attribute.info.vendor, attributeMap = new HashMap<>() );
			addAttribute( attributeMap, attribute );
		}
	}

	private void addAttribute( Map<Integer, List<RadiusAttribute<?>>> attributeMap, RadiusAttribute<?> attribute )
	{
		List<RadiusAttribute<?>> list = attributeMap.get( attribute.info.type );
		if(list == null)
		{
			List<RadiusAttribute<?>> attributes = new ArrayList<>( 3 );
			attributes.add( attribute );
			attributeMap.put( attribute.info.type, attributes );
		}
		else
			list.add( attribute );
	}

	@SuppressWarnings( "null" )
	public void setAttributes( int vendor, int type, List<RadiusAttribute<?>> attributes )
	{
		// Every attribute must match the given vendor and type, otherwise IllegalArgumentException
		// is thrown. The list is stored without copying, so later changes to it show in this set.
		for(RadiusAttribute<?> ra : attributes)
			if(ra.info.vendor != vendor || ra.info.type != type)
				throw new IllegalArgumentException();
		setAttributes0( vendor, type, attributes );
	}

	@SuppressWarnings( { "null", "unchecked" } )
	private void setAttributes0( int vendor, int type, List<RadiusAttribute<?>> attributes )
	{
		// The assertion is checked only when assertions are enabled. Any existing list for the key
		// is replaced.
		assert( attributes.size() > 0 );
		if(vendor < 0)
			standartAttributes.put( type, attributes );
		else
		{
			Map<Integer, List<RadiusAttribute<?>>> attributeMap = vendorAttributes.get( vendor );
			if(attributeMap == null)
				vendorAttributes.put( vendor, attributeMap = new HashMap<>() );
			attributeMap.put( type, attributes );
		}
	}

	@SuppressWarnings( { "null", "unchecked" } )
	public void setAttribute( RadiusAttribute<?> attribute )
	{
		// Replaces all attributes of this vendor and type with this single one.
		List<RadiusAttribute<?>> attributes = new ArrayList<>( 1 );
		attributes.add( attribute );
		setAttributes0( attribute.info.vendor, attribute.info.type, attributes );
	}

	public List<RadiusAttribute<?>> getAttributes( int vendor, int type )
	{
		// Returns the stored list itself, not a copy, or null when the vendor or type has none.
		if(vendor < 0)
			return standartAttributes.get( type );
		else
		{
			Map<Integer, List<RadiusAttribute<?>>> attributes = vendorAttributes.get( vendor );
			if(attributes != null)
				return attributes.get( type );
		}
		return null;
	}

	@SuppressWarnings( { "unchecked", "rawtypes" } )
	public <A extends RadiusAttribute> A getAttribute( int vendor, int type )
	{
		// Only the first attribute of a multi-valued type is returned, and the cast to A is
		// unchecked.
		List<RadiusAttribute<?>> result = getAttributes( vendor, type );
		if(result != null)
			return (A)result.get( 0 );
		return null;
	}

	public Integer getIntAttribute( int vendor, int type, Integer def )
	{
		RadiusAttribute<Integer> result = getAttribute( vendor, type );
		if(result != null)
			return result.getValue();
		return def;
	}

	public String getStringAttribute( int vendor, int type, String def )
	{
		RadiusAttribute<String> result = getAttribute( vendor, type );
		if(result != null)
			return result.getValue();
		return def;
	}

	public byte[] getByteAttribute( int vendor, int type, byte[] def )
	{
		RadiusAttribute<?> result = getAttribute( vendor, type );
		if(result != null)
			return result.getDataAsByteArray();
		return def;
	}

	public void setIntAttribute( int vendor, int type, int value )
	{
		setAttribute( new RadiusAttribute.RadiusAttributeInteger( vendor, type, value ) );
	}

	public void setStringAttribute( int vendor, int type, String value )
	{
		setAttribute( new RadiusAttribute.RadiusAttributeString( vendor, type, value ) );
	}

	public void setByteAttribute( int vendor, int type, byte[] value )
	{
		setAttribute( new RadiusAttribute<>( vendor, type, 0, ByteBuffer.wrap( value ) ) );
	}

	@SuppressWarnings( "null" )
	public void removeAttributes( int vendor, int type )
	{
		// Removing a vendor's last type leaves an empty inner map behind; isEmpty and hashCode
		// skip it.
		if(vendor < 0)
			standartAttributes.remove( type );
		else
		{
			Map<Integer, List<RadiusAttribute<?>>> attributeMap = vendorAttributes.get( vendor );
			if(attributeMap != null)
				attributeMap.remove( type );
		}
	}

	public boolean contains( RadiusAttributeSet attributeSet )
	{
		// True when every non-empty list in attributeSet is covered by this set's list for the
		// same key. The check uses containsAll, so order and repeat counts are ignored.
		for(Entry<Integer, List<RadiusAttribute<?>>> e : attributeSet.standartAttributes.entrySet())
		{
			List<RadiusAttribute<?>> other = e.getValue();
			if(other == null || other.size() == 0)
				continue;
			List<RadiusAttribute<?>> list = standartAttributes.get( e.getKey() );
			if(list == null)
				return false;
			if(!list.containsAll( other ))
				return false;
		}
		for(Entry<Integer, Map<Integer, List<RadiusAttribute<?>>>> ee : attributeSet.vendorAttributes.entrySet())
		{
			Map<Integer, List<RadiusAttribute<?>>> thisMap = vendorAttributes.get( ee.getKey() );
			for(Entry<Integer, List<RadiusAttribute<?>>> e : ee.getValue().entrySet())
			{
				List<RadiusAttribute<?>> other = e.getValue();
				if(other == null || other.size() == 0)
					continue;
				if(thisMap == null)
					return false;
				List<RadiusAttribute<?>> list = thisMap.get( e.getKey() );
				if(list == null)
					return false;
				if(!list.containsAll( other ))
					return false;
			}
		}
		return true;
	}

	/**
	 * Built only from the vendor and type keys that hold attributes, so sets that are equal share
	 * a hash code.
	 */
	@Override
	public int hashCode()
	{
		// Example: standard type 27 plus vendor 9 type 1 gives 27 + (31*9 + 1 + 1) = 308. Empty
		// lists add nothing, so they hash like absent keys.
		int result = 0;
		for(Entry<Integer, List<RadiusAttribute<?>>> e : standartAttributes.entrySet())
			if(e.getValue() != null && e.getValue().size() != 0)
				result += e.getKey();
		for(Entry<Integer, Map<Integer, List<RadiusAttribute<?>>>> ee : vendorAttributes.entrySet())
			for(Entry<Integer, List<RadiusAttribute<?>>> e : ee.getValue().entrySet())
				if(e.getValue() != null && e.getValue().size() != 0)
					result += 31 * ee.getKey() + e.getKey() + 1;
		return result;
	}

	/**
	 * hashCode is overridden to agree with this method, as instances are used as keys in the
	 * intern cache. Any non-RadiusAttributeSet argument causes a ClassCastException.
	 */
	@Override
	public boolean equals( Object o )
	{
		if(o == this)
			return true;
		if(o == null)
			return false;
		RadiusAttributeSet attributeSet = (RadiusAttributeSet)o;
		// eq only walks the keys of its argument, so it runs in both directions. Lists are
		// compared with List.equals, which is sensitive to order.
		boolean result = eq( attributeSet ) && attributeSet.eq( this );
		assert( result == (contains( attributeSet ) && attributeSet.contains( this )) );
		return result;
	}

	private boolean eq( final RadiusAttributeSet attributeSet )
	{
		// Each key present in attributeSet must map to an equal non-empty list here, unless both
		// sides are empty or absent; null and empty lists are treated alike.
		for(Entry<Integer, List<RadiusAttribute<?>>> e : attributeSet.standartAttributes.entrySet())
		{
			List<RadiusAttribute<?>> other = e.getValue();
			List<RadiusAttribute<?>> list = standartAttributes.get( e.getKey() );
			if(other == null || other.size() == 0)
			{
				if(list != null && list.size() != 0)
					return false;
			}
			else
			{
				if(list == null)
					return false;
				if(!list.equals( other ))
					return false;
			}
		}
		for(Entry<Integer, Map<Integer, List<RadiusAttribute<?>>>> ee : attributeSet.vendorAttributes.entrySet())
		{
			Map<Integer, List<RadiusAttribute<?>>> thisMap = vendorAttributes.get( ee.getKey() );
			for(Entry<Integer, List<RadiusAttribute<?>>> e : ee.getValue().entrySet())
			{
				List<RadiusAttribute<?>> other = e.getValue();
				if(other == null || other.size() == 0)
				{
					// An empty list on the other side matches a vendor that is missing here.
					if(thisMap == null)
						continue;
					List<RadiusAttribute<?>> list = thisMap.get( e.getKey() );
					if(list != null && list.size() != 0)
						return false;
				}
				else
				{
					if(thisMap == null)
						return false;
					List<RadiusAttribute<?>> list = thisMap.get( e.getKey() );
					if(list == null || list.size() == 0)
						return false;
					if(!list.equals( other ))
						return false;
				}
			}
		}
		return true;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder( 50 );
		// Starts with Object's identity string, then one indented line per attribute; vendor ids
		// are not printed separately.
		sb.append( super.toString() ).append( ":\n" );
		toString( standartAttributes.entrySet(), sb );
		for(Map<Integer, List<RadiusAttribute<?>>> map : vendorAttributes.values())
			toString( map.entrySet(), sb );
		return sb.toString();
	}

	protected final void toString( Set<Entry<Integer, List<RadiusAttribute<?>>>> entrySet, StringBuilder sb )
	{
		for(Entry<Integer, List<RadiusAttribute<?>>> e : entrySet)
			for(RadiusAttribute<?> ra : e.getValue())
				sb.append( "  " ).append( ra.toString( true ) ).append( '\n' );
	}

	public boolean isEmpty()
	{
		// A standard type key counts as content even if its list is empty, while vendor maps count
		// only when they hold at least one type.
		if(standartAttributes.size() > 0)
			return false;
		if(vendorAttributes.size() == 0)
			return true;
		for(Map<Integer, List<RadiusAttribute<?>>> map : vendorAttributes.values())
			if(map.size() > 0)
				return false;
		return true;
	}

	public String getStringAttribute( final int vendor, final int type, final String prefix, final String def )
	{
		// Any vendor of -1 or above is accepted; a type of zero or less returns def at once.
		if(vendor < -1 || type <= 0)
			return def;
		if(Utils.isBlankString( prefix ))
			return getStringAttribute( vendor, type, def );
		List<RadiusAttribute<?>> ras = getAttributes( vendor, type );
		if(ras == null)
			return def;
		for(int i = 0, size = ras.size(); i < size; i++)
		{
			RadiusAttribute<?> ra = ras.get( i );
			Object value = ra.getValue();
			if(value instanceof String)
			{
				String stringValue = (String)value;
				if(stringValue.startsWith( prefix ))
					return stringValue.substring( prefix.length() );
			}
		}
		return def;
	}

	public Object getAttributeValue( final int vendor, final int type, final String prefix, final Object def )
	{
		return getAttributeValue( vendor, type, prefix, null, def );
	}

	public Object getAttributeValue( final int vendor, final int type, final String prefix, final Pattern regex, final Object def )
	{
		if(vendor < -1 || type <= 0)
			return def;
		// With a blank prefix only the first attribute is used. A non-String value or a null regex
		// returns the value as is, and an absent attribute falls through to def.
		if(Utils.isBlankString( prefix ))
		{
			RadiusAttribute<?> ra = getAttribute( vendor, type );
			if(ra != null)
			{
				Object result = ra.getValue();
				if(regex == null || !(result instanceof String))
					return result;
				String resultString = (String)result;
				Matcher m = regex.matcher( resultString );
				if(m.find())
					return m.groupCount() > 0 ? m.group( 1 ) : m.group();
				return def;
			}
		}
		else
		{
			List<RadiusAttribute<?>> ras = getAttributes( vendor, type );
			if(ras == null)
				return def;
			// Scanning continues past a prefixed value whose remainder fails the regex. For
			// example, prefix "rate=" with values "rate=abc" then "rate=100" and regex \d+ returns
			// "100".
			for(int i = 0, size = ras.size(); i < size; i++)
			{
				RadiusAttribute<?> ra = ras.get( i );
				Object value = ra.getValue();
				if(value instanceof String)
				{
					String stringValue = (String)value;
					if(stringValue.startsWith( prefix ))
					{
						String result = stringValue.substring( prefix.length() );
						if(regex == null)
							return result;
						Matcher m = regex.matcher( result );
						if(m.find())
							return m.groupCount() > 0 ? m.group( 1 ) : m.group();
					}
				}
			}
		}
		return def;
	}
}
