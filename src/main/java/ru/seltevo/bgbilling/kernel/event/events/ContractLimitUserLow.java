/*
 * Queue event carrying an amount summa and a day count for a contract, both stored exactly as
 * given, together with the contract and user ids.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ContractLimitUserLow
	extends QueueEvent
{
	private static final long	serialVersionUID	= SerialUtils.generateSerialVersionUID( ContractLimitUserLow.class );

	private BigDecimal	summa;
	private int			days;

	/**
	 * Create instance only to resolve events class references.
	 */
	protected ContractLimitUserLow()
	{
	}

	public ContractLimitUserLow( int userId, int contractId, BigDecimal summa, int days )
	{
		// The contract id comes straight from the argument, with 0 as the first argument.
		super( 0, contractId, userId );

		this.summa = summa;
		this.days = days;
	}

	public BigDecimal getSumma()
	{
		return this.summa;
	}

	public int getDays()
	{
		return this.days;
	}

}
