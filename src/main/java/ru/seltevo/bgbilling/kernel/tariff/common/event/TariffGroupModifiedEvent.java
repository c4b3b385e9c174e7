/*
 * Event holding the previous and new TariffGroup for a given module and user, built on the generic
 * directory-item change event. The XML root annotation lets JAXB marshal it, and XmlSeeAlso adds
 * TariffGroup to the same JAXB context.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(TariffGroup.class)
public class TariffGroupModifiedEvent 
	extends DirectoryItemModifiedEvent<TariffGroup>
{
	/**
	 * Computed from the class by SerialUtils rather than written as a literal.
	 */
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( TariffGroupModifiedEvent.class );
	
	/**
	 * JAXB needs a no-argument constructor to create the event when reading XML. This one passes
	 * -1 for both ids and null for both values.
	 */
	protected TariffGroupModifiedEvent()
	{
		super(-1, -1, null, null);
	}

	public TariffGroupModifiedEvent( final int moduleId, final int userId, final TariffGroup oldValue, final TariffGroup newValue )
	{
		super( moduleId, userId, oldValue, newValue );
	}					
}
