/*
 * Describes a reserved sum on a contract: its type, the time period it covers, an optional close
 * date, the sum and a comment, with the id inherited from Id. The getters are exposed to JAXB as
 * attributes, and the period is turned into a single attribute value by
 * JAXBUtils.PeriodWithTimeAdapter.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.xml.JAXBUtils;

public class Reserve extends Id {

	private int contractId;
	private int typeId;
	private PeriodWithTime period;
	private Date dateClose;
	private BigDecimal sum;
	private String comment;
	
	public Reserve() {
	}
	
	/**
	 * Shortcut for a new reserve: id 0, a period with no start and dateTo as its end, and no close
	 * date.
	 */
	public Reserve( int contractId, int idType, Date dateTo, BigDecimal sum, String comment ) {
		this( 0, contractId, idType, new PeriodWithTime( null, dateTo ), null, sum, comment );
	}

	public Reserve( int id, int contractId, int idType, PeriodWithTime period, Date dateClose, BigDecimal sum,
			String comment ) {
		// id is the field inherited from Id and is assigned directly.
		this.id = id;
		this.contractId = contractId;
		this.typeId = idType;
		this.period = period;
		this.dateClose = dateClose;
		this.sum = sum;
		this.comment = comment;
	}

	@XmlAttribute
	public int getContractId() {
		return contractId;
	}

	public void setContractId( int contractId ) {
		this.contractId = contractId;
	}

	/**
	 * The adapter turns the PeriodWithTime into the attribute's text and back, because an
	 * attribute can only hold a simple value.
	 */
	@XmlAttribute
	@XmlJavaTypeAdapter( JAXBUtils.PeriodWithTimeAdapter.class )
	public PeriodWithTime getPeriod() {
		return period;
	}

	public void setPeriod( PeriodWithTime period ) {
		this.period = period;
	}

	@XmlAttribute
	public Date getDateClose() {
		return dateClose;
	}

	public void setDateClose( Date dateClose ) {
		this.dateClose = dateClose;
	}

	@XmlAttribute
	public BigDecimal getSum() {
		return sum;
	}

	public void setSum( BigDecimal sum ) {
		this.sum = sum;
	}

	@XmlAttribute
	public String getComment() {
		return comment;
	}

	public void setComment( String comment ) {
		this.comment = comment;
	}

	@XmlAttribute
	public int getTypeId() {
		return typeId;
	}

	public void setTypeId( int typeId ) {
		this.typeId = typeId;
	}

}
