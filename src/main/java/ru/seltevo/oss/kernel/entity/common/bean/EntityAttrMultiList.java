/*
 * Multi-select list attribute. It holds a display title and a list of id/title pairs, and both
 * constructors fix type MULTILIST.
 */
package ru.seltevo.oss.kernel.entity.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class EntityAttrMultiList extends EntityAttr {

	private String title;
	/**
	 * Starts as an empty list; the full constructor and setValueList replace it with the caller's
	 * reference, which may be null.
	 */
	private List<IdTitle> valueList = new ArrayList<>();

	protected EntityAttrMultiList() {
		super(EntitySpecAttrType.MULTILIST);
	}

	public EntityAttrMultiList(int entityId, int entitySpecAttrId, String title, List<IdTitle> valueList) {
		super(EntitySpecAttrType.MULTILIST, entityId, entitySpecAttrId);
		this.title = title;
		this.valueList = valueList;
	}

	@XmlAttribute
	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public List<IdTitle> getValueList() {
		return valueList;
	}

	public void setValueList(List<IdTitle> valueList) {
		this.valueList = valueList;
	}

	@Override
	public String toString()
	{
		// Shows only the title, not the selected values.
		return title;
	}

}
