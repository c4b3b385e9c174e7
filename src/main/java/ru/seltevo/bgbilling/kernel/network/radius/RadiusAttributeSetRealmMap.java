/*
 * Resolves attribute sets by realm name and numeric id. A "default" realm is always present, and
 * lookups fall back to it. Other realms are filled by merging whole realm maps, or by add, which
 * merges into a set already stored under the same id.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class RadiusAttributeSetRealmMap
{
	private final Map<String, Map<Integer, RadiusAttributeSet>> realmMap;
	private final Map<Integer, RadiusAttributeSet> defaultRealmMap;

	public RadiusAttributeSetRealmMap( final Map<String, Map<Integer, RadiusAttributeSet>> realmMap )
	{
		this.realmMap = realmMap;
		// The default realm is inserted into the caller's map when absent, so that map is changed
		// and stays shared with this object.
		Map<Integer, RadiusAttributeSet> defaultRealmMap = realmMap.get( "default" );
		if(defaultRealmMap == null)
			realmMap.put( "default", this.defaultRealmMap = new HashMap<Integer, RadiusAttributeSet>() );
		else	
			this.defaultRealmMap = defaultRealmMap; 
	}

	public RadiusAttributeSet get( final Integer id )
	{
		return defaultRealmMap.get( id );
	}

	public RadiusAttributeSet get( final String realm, final Integer id )
	{
		// A null, empty or "default" realm, an unknown realm, or an id the realm lacks all fall
		// back to the default realm's set.
		if(realm == null || realm.length() == 0 || "default".equals( realm ))
			return defaultRealmMap.get( id );
		Map<Integer, RadiusAttributeSet> map = realmMap.get( realm );
		if(map == null)
			return defaultRealmMap.get( id );
		RadiusAttributeSet result = map.get( id );
		if(result != null)
			return result;
		return defaultRealmMap.get( id );
	}

	public void putAll( Map<Integer, RadiusAttributeSet> map )
	{
		defaultRealmMap.putAll( map );
	}

	public void putAll( RadiusAttributeSetRealmMap realmMap )
	{
		// Realms new to this map get a copy of the other id map, though the sets are shared;
		// existing ids are overwritten.
		for(Entry<String, Map<Integer, RadiusAttributeSet>> e : realmMap.realmMap.entrySet())
		{
			String key = e.getKey();
			Map<Integer, RadiusAttributeSet> map = e.getValue();
			Map<Integer, RadiusAttributeSet> thisMap = this.realmMap.get( key );
			if(thisMap == null)
				this.realmMap.put( key, new HashMap<>( map ) );
			else
				thisMap.putAll( map );
		}
	}

	public void add( String realm, Integer id, RadiusAttributeSet set, boolean replace )
	{
		Map<Integer, RadiusAttributeSet> thisMap = realmMap.get( realm );
		if(thisMap == null)
		{
			thisMap = new HashMap<>();
			thisMap.put( id, set );
			realmMap.put( realm, thisMap );
		}
		else
		{
			RadiusAttributeSet thisSet = thisMap.get( id );
			if(thisSet == null)
				thisMap.put( id, set );
			else
			{
				// An existing set is changed in place.
				if(replace)
					thisSet.setAttributes( set );
				else
					thisSet.addAttributes( set );
			}
		}
	}

	public void add( String realm, Integer id, RadiusAttributeSet set )
	{
		add( realm, id, set, false );
	}

	public Map<String, Map<Integer, RadiusAttributeSet>> getRealmMap()
	{
		return realmMap;
	}
}
