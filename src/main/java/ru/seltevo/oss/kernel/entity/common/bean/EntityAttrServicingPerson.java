/*
 * Attribute of type SERVICING_PERSON holding a map from Integer keys to lists of Integer values.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.xml.MapAdapters;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrServicingPerson extends EntityAttr
{

	/**
	 * The adapter converts the map to and from a form JAXB can bind; the field is declared as
	 * HashMap, and the setter takes a HashMap to match.
	 */
	@XmlJavaTypeAdapter(MapAdapters.MapAdapter.class)
	private HashMap<Integer, List<Integer>> value;

	/**
	 * Public no-argument constructor that leaves value null until setValue is called.
	 */
	public EntityAttrServicingPerson() {
		super(EntitySpecAttrType.SERVICING_PERSON);
	}

	public EntityAttrServicingPerson(int entityId, int entitySpecAttrId, HashMap<Integer, List<Integer>> value) {
		super(EntitySpecAttrType.SERVICING_PERSON, entityId, entitySpecAttrId);
		this.value = value;
	}

	public Map<Integer, List<Integer>> getValue() {
		return value;
	}

	public void setValue(HashMap<Integer, List<Integer>> value) {
		this.value = value;
	}
}
