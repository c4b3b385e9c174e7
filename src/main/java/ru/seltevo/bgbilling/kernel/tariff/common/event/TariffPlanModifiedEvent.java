/*
 * Event holding the previous and new TariffPlan for a given module and user, built on the generic
 * directory-item change event. The XML root annotation lets JAXB marshal it, and XmlSeeAlso adds
 * TariffPlan to the same JAXB context.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItemModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
@XmlSeeAlso(TariffPlan.class)
public class TariffPlanModifiedEvent 
	extends DirectoryItemModifiedEvent<TariffPlan>
{
	/**
	 * Computed from the class by SerialUtils rather than written as a literal.
	 */
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( TariffPlanModifiedEvent.class );
	
	/**
	 * JAXB needs a no-argument constructor to create the event when reading XML. This one passes
	 * -1 for both ids and null for both values.
	 */
	protected TariffPlanModifiedEvent()
	{
		super( -1, -1, null, null );
	}

	public TariffPlanModifiedEvent( final int moduleId, final int userId, final TariffPlan oldValue, final TariffPlan newValue )
	{
		super( moduleId, userId, oldValue, newValue );
	}					
}
