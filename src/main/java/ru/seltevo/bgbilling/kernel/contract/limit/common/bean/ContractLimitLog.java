/*
 * Holds one entry of a contract's limit change log: who set which limit value, when, for how many
 * days and with what comment. It is exposed over XML with the comment as a child element and the
 * other properties as attributes. Instances come either from the no-arg constructor plus setters
 * or from the nested Builder, which fills one private instance field by field and hands it over
 * once.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;

public class ContractLimitLog extends Id
{
	/**
	 * Numeric fields default to zero and object fields to null, so an unset number serializes as 0
	 * while an unset object is left out.
	 */
	private int contractId = 0;
	private Date date = null;
	private int userId = 0;
	private String userName = null;
	private BigDecimal limitValue = null;
	private String comment = null;
	private int days = 0;
	
	@XmlAttribute
	public int getContractId() {
		return contractId;
	}
	
	@XmlAttribute
	public Date getDate() {
		return date;
	}
	
	@XmlAttribute
	public int getUserId() {
		return userId;
	}
	
	@XmlAttribute
	public String getUserName() {
		return userName;
	}
	
	@XmlAttribute
	public BigDecimal getLimitValue() {
		return limitValue;
	}
	
	@XmlElement
	public String getComment() {
		return comment;
	}
	
	@XmlAttribute
	public int getDays() {
		return days;
	}
	
	public void setContractId(int contractId) {
		this.contractId = contractId;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public void setUserId(int userId) {
		this.userId = userId;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public void setLimitValue(BigDecimal limitValue) {
		this.limitValue = limitValue;
	}
	
	public void setComment(String comment) {
		this.comment = comment;
	}
	
	public void setDays(int days) {
		this.days = days;
	}
	
	public static Builder builder() {
		return new Builder();
	}
	
	public static class Builder {
		private ContractLimitLog log = new ContractLimitLog();
		
		private Builder() {}
		
		public Builder setId(int id) {
			// Writes the id field inherited from Id directly, since this class declares no id
			// setter of its own.
			log.id = id;
			return this;
		}
		
		public Builder setContractId(int contractId) {
			log.contractId = contractId;
			return this;
		}
		
		public Builder setDate(Date date) {
			log.date = date;
			return this;
		}
		
		public Builder setUserId(int userId) {
			log.userId = userId;
			return this;
		}
		
		public Builder setUserName(String userName) {
			log.userName = userName;
			return this;
		}
		
		public Builder setLimitValue(BigDecimal limitValue) {
			log.limitValue = limitValue;
			return this;
		}
		
		public Builder setComment(String comment) {
			log.comment = comment;
			return this;
		}
		
		public Builder setDays(int days) {
			log.days = days;
			return this;
		}
		
		/**
		 * Returns the built object and then clears the reference in finally, so the Builder is
		 * single-use: a second build returns null and any setter called afterwards throws
		 * NullPointerException.
		 */
		public ContractLimitLog build() {
			try {
				return log;
			} finally {
				log = null;
			}
		}
	}
}
