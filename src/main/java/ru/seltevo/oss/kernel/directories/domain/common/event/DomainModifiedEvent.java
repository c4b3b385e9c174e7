/*
 * Carries the before and after Domain values of one change together with a module id and a user
 * id, and can be bound to XML as a root element. The @XmlSeeAlso entry registers Domain so the
 * generic old and new values can be bound.
 */
package ru.seltevo.oss.kernel.directories.domain.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.directories.domain.common.bean.Domain;

@XmlRootElement
@XmlSeeAlso({
	Domain.class
})
public class DomainModifiedEvent extends DirectoryItemModifiedEvent<Domain>
{
	// Computed from the class object by SerialUtils rather than written as a literal.
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(DomainModifiedEvent.class);

    @SuppressWarnings("unused")
    protected DomainModifiedEvent() { // for JAXB
    	// Both ids are -1 and both values are null on this no-argument path.
    	super(-1, -1, null, null);
    }

    public DomainModifiedEvent(final int moduleId, final int userId, final Domain oldValue, final Domain newValue) {
    	super(moduleId, userId, oldValue, newValue);
    }
}
