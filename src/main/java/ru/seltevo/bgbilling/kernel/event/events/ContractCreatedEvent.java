/*
 * Local event announcing a new contract, optionally with the creating user and the pattern id it
 * was built from.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractCreatedEvent
	extends LocalEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ContractCreatedEvent.class );

	private Contract	contract;
	/**
	 * Stays -1 unless the three-argument constructor is used; new ContractCreatedEvent(c) gives
	 * userId 0 and patternId -1.
	 */
	private int			patternId	= -1;

	public ContractCreatedEvent( Contract contract )
	{
		this( contract, 0 );
	}

	public ContractCreatedEvent( Contract contract, int userId )
	{
		// The contract id is read from contract, so it must be non-null.
		super( 0, contract.getId(), userId );

		this.contract = contract;
	}

	public ContractCreatedEvent( Contract contract, int userId, int patternId )
	{
		this( contract, userId );

		this.patternId = patternId;
	}

	public Contract getContract()
	{
		return contract;
	}

	public int getPatternId()
	{
		return patternId;
	}
}
