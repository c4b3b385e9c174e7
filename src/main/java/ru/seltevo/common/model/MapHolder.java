/*
 * Wraps a Map so JAXB can marshal it: the map is written as a "data" element through
 * MapAdapters.MapAdapter.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.HashMap;
import java.util.Map;

import ru.seltevo.common.xml.MapAdapters;

/**
 * Контейнер для реализации возможности JAX-B работать с Map.
 * 
 */
@XmlType(name="mapHolder")
public class MapHolder<K, V> 
{
	private Map<K, V> map;
	
	public MapHolder()
	{
		this.map = new HashMap<K, V>();
	}
	
	public MapHolder(Map<K, V> map)
	{
		// Keeps the given map itself, so later changes to it show through the holder.
		this.map = map;
	}
	
	@XmlElement(name="data")
	@XmlJavaTypeAdapter(MapAdapters.MapAdapter.class)
	public Map<K, V> getMap() {
		return map;
	}

	public void setMap(final Map<K, V> map) {
		this.map = map;
	}
}
