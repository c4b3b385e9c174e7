/*
 * Wraps a list of items with optional paging info and a free-form attribute map for XML output.
 * The list is written as item elements inside a data wrapper, and the map through
 * MapAdapters.StringMapAdapter.
 */
package ru.seltevo.common.model;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlTransient;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.xml.MapAdapters;

@XmlRootElement
public class Result<L>
{


	/** Коллекция возвращаемых значений */
	@XmlElementWrapper(name="data")
	@XmlElements(
			{
					@XmlElement(name="item")
			}
	)
	protected List<L> list;

	@XmlElement
	protected Page page;

	@XmlElement
	@XmlJavaTypeAdapter(MapAdapters.StringMapAdapter.class)
	protected HashMap<String,Object> attributes = new HashMap<>();

	public Result()
	{
	}

	public Result(List<L> list)
	{
		this.list = list;
	}

	public Result(List<L> list, Page page)
	{
		this.list = list;
		this.page = page;
	}

	/**
	 * The getters are marked transient so only the annotated fields are bound, avoiding a second
	 * mapping of the same data.
	 */
	@XmlTransient
	public List<L> getList() {
		return list;
	}

	public void setList(List<L> list) {
		this.list = list;
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}

	public <K> K getAttribute(String key, Class<K> clazz) {
		// Returns null for a missing key; a value of another type makes clazz.cast throw
		// ClassCastException.
		return clazz.cast(attributes.get(key));
	}

	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}

	@XmlTransient
	public Map<String, Object> getAttributes() {
		return attributes;
	}

	@XmlTransient
	public Page getPage()
	{
		return page;
	}

	public void setPage(Page page)
	{
		this.page = page;
	}
}
