/*
 * Carries the old and new EntitySpecAttr of a directory change, with module and user ids, through
 * DirectoryItemModifiedEvent. The JAXB annotations make it an XML root element and register
 * EntitySpecAttr with the binding context.
 */
package ru.seltevo.oss.kernel.entity.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;

@XmlRootElement
@XmlSeeAlso(EntitySpecAttr.class)
public class EntitySpecAttrModifiedEvent extends DirectoryItemModifiedEvent<EntitySpecAttr> {
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(EntitySpecAttrModifiedEvent.class);

	/**
	 * No-argument constructor for JAXB; both ids are -1 and both values null.
	 */
	protected EntitySpecAttrModifiedEvent() {
		super(-1, -1, null, null);
	}

	public EntitySpecAttrModifiedEvent(int moduleId, int userId, EntitySpecAttr oldValue, EntitySpecAttr newValue) {
		super(moduleId, userId, oldValue, newValue);
	}
}
