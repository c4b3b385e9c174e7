/*
 * Carries one month's balance figures (year, month, incoming balance, accounts, payments, charges,
 * reserve and a timestamp) as JAXB attributes, and derives the resulting balance from them.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;

public class ContractBalance {

	private int year;
    private int month;
	private BigDecimal incomingSaldo;
	private BigDecimal accounts;
	private BigDecimal payments;
	private BigDecimal charges;
	/**
	 * Defaults to zero so toBalance works when no reserve is set. The other BigDecimal fields
	 * start null, and toSaldo, toBalance and toBalanceWithoutReserves throw NullPointerException
	 * unless the fields they use have been set.
	 */
	private BigDecimal reserve = BigDecimal.ZERO;
	private long timestamp;

	@XmlAttribute
    public int getYear() {
        return year;
    }

    public void setYear( int year ) {
        this.year = year;
    }

    @XmlAttribute
    public int getMonth() {
        return month;
    }

    public void setMonth( int month ) {
        this.month = month;
    }

    @XmlAttribute
	public BigDecimal getIncomingSaldo() {
		return incomingSaldo;
	}

	public void setIncomingSaldo( BigDecimal incomingSaldo ) {
		this.incomingSaldo = incomingSaldo;
	}

	@XmlAttribute
	public BigDecimal getAccounts() {
		return accounts;
	}

	public void setAccounts( BigDecimal accounts ) {
		this.accounts = accounts;
	}

	@XmlAttribute
	public BigDecimal getPayments() {
		return payments;
	}

	public void setPayments( BigDecimal payments ) {
		this.payments = payments;
	}

	@XmlAttribute
	public BigDecimal getCharges() {
		return charges;
	}

	public void setCharges( BigDecimal charges ) {
		this.charges = charges;
	}

	@XmlAttribute
	public BigDecimal getReserve() {
		return reserve;
	}

	public void setReserve( BigDecimal reserve ) {
		this.reserve = reserve;
	}

	@XmlAttribute
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp( long timestamp ) {
		this.timestamp = timestamp;
	}

	/**
	 * Incoming balance plus payments only, ignoring accounts, charges and reserve.
	 */
	public BigDecimal toSaldo() {
		return incomingSaldo.add( payments );
	}
	
	/**
	 * Example: incoming 100, payments 50, accounts 30 and charges 20 give 100 without reserves;
	 * with a reserve of 10 the result is 90.
	 */
	public BigDecimal toBalance() {
		BigDecimal bigDecimal = toBalanceWithoutReserves();
		if( reserve != BigDecimal.ZERO ) {
			return bigDecimal.subtract( reserve );
		} else {
			return bigDecimal;
		}
	}

	public BigDecimal toBalanceWithoutReserves() {
		return incomingSaldo.add( payments ).subtract( accounts ).subtract( charges );
	}
}
