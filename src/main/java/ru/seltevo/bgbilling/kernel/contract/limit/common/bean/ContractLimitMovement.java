/*
 * Carries one limit movement for a contract: an amount, the date range it covers and a numeric
 * status, with every property mapped to an XML attribute through its getter.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

public class ContractLimitMovement extends Id
{
	/**
	 * BigDecimal keeps the exact decimal scale of money amounts.
	 */
	private BigDecimal amount;
	private Date dateFrom;
	private Date dateTo;
	private int status;
	
	@XmlAttribute
	public BigDecimal getAmount() {
		return amount;
	}
	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
	
	@XmlAttribute
	public Date getDateFrom() {
		return dateFrom;
	}
	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}
	
	@XmlAttribute
	public Date getDateTo() {
		return dateTo;
	}
	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}
	
	@XmlAttribute
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
}
