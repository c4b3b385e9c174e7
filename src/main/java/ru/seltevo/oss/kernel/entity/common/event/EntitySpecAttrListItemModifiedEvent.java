/*
 * Carries the old and new EntitySpecAttrListItem of a directory change, with module and user ids,
 * through DirectoryItemModifiedEvent. The JAXB annotations make it an XML root element and add the
 * item class to the binding context.
 */
package ru.seltevo.oss.kernel.entity.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;

@XmlRootElement
@XmlSeeAlso(EntitySpecAttrListItem.class)
public class EntitySpecAttrListItemModifiedEvent extends DirectoryItemModifiedEvent<EntitySpecAttrListItem> {
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(EntitySpecAttrListItemModifiedEvent.class);

	/**
	 * JAXB needs a no-argument constructor; here both ids start at -1 and both values at null.
	 */
	protected EntitySpecAttrListItemModifiedEvent() {
		super(-1, -1, null, null);
	}

	public EntitySpecAttrListItemModifiedEvent(int moduleId, int userId, EntitySpecAttrListItem oldValue, EntitySpecAttrListItem newValue) {
		super(moduleId, userId, oldValue, newValue);
	}
}
