/*
 * Carries only a module id and a user id, with CONTRACT_GLOBAL in place of a contract id, so the
 * event concerns no single contract.
 */
package ru.seltevo.bgbilling.modules.call.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class NasListModifiedEvent
	extends Event
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( NasListModifiedEvent.class );

	/**
	 * Public no-argument constructor for JAXB binding.
	 */
	public NasListModifiedEvent()
	{
	}

	public NasListModifiedEvent( final int moduleId, final int userId )
	{
		super( moduleId, CONTRACT_GLOBAL, userId );
	}
}
