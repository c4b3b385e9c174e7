/*
 * Carries the old and new EntitySpecAttrMultiListItem of a directory change, with module and user
 * ids, through DirectoryItemModifiedEvent. The JAXB annotations make the event an XML root element
 * and add the item class to the binding context.
 */
package ru.seltevo.oss.kernel.entity.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrMultiListItem;

@XmlRootElement
@XmlSeeAlso(EntitySpecAttrMultiListItem.class)
public class EntitySpecAttrMultiListItemModifiedEvent extends DirectoryItemModifiedEvent<EntitySpecAttrMultiListItem> {
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(EntitySpecAttrMultiListItemModifiedEvent.class);

	/**
	 * No-argument constructor that JAXB uses; both ids are set to -1 and both values to null.
	 */
	protected EntitySpecAttrMultiListItemModifiedEvent() {
		super(-1, -1, null, null);
	}

	public EntitySpecAttrMultiListItemModifiedEvent(int moduleId, int userId, EntitySpecAttrMultiListItem oldValue, EntitySpecAttrMultiListItem newValue) {
		super(moduleId, userId, oldValue, newValue);
	}
}
