/*
 * Carries the old and new EntitySpec of a directory change, with module and user ids, through
 * DirectoryItemModifiedEvent. The JAXB annotations make it an XML root element and register
 * EntitySpec for binding.
 */
package ru.seltevo.oss.kernel.entity.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;

@XmlRootElement
@XmlSeeAlso(EntitySpec.class)
public class EntitySpecModifiedEvent extends DirectoryItemModifiedEvent<EntitySpec> {
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(EntitySpecModifiedEvent.class);

	/**
	 * No-argument constructor for JAXB; ids are -1 and values null.
	 */
	protected EntitySpecModifiedEvent() {
		super(-1, -1, null, null);
	}

	public EntitySpecModifiedEvent(int moduleId, int userId, EntitySpec oldValue, EntitySpec newValue) {
		super(moduleId, userId, oldValue, newValue);
	}
}
