/*
 * Holds one transaction's data for a contract, with JAXB attribute annotations on most getters.
 * Fields start at fixed defaults: -1 for both ints, null dates and strings, zero sum, no
 * autopayment, CARD type and empty parameters. Extra key/value data lives in the newline-separated
 * parameters string, which getParameter reads line by line. getPan and getCardholderName return
 * empty text at this level. toString extends the parent's JSON-like text with this class's fields.
 */
package ru.seltevo.bgbilling.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.math.BigDecimal;
import java.util.Date;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;

public class BGAbstractTransaction extends Id
{
	private int paymentId = -1;
	private int contractId = -1;
	private Date createDate = null;
	private Date transactionDate = null;
	private String status = null;
	private String transactionId = null;
	private String contractTitle = null;
	private String contractComment = null;
	private BigDecimal sum = BigDecimal.ZERO;
	private boolean autopayment = false;
	private BGTransactionType transactionType = BGTransactionType.CARD;
	private String parameters = "";

	public BGAbstractTransaction()
	{
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	public void setContractId( int contractId )
	{
		this.contractId = contractId;
	}

	@XmlAttribute
	public int getPaymentId()
	{
		return paymentId;
	}

	public void setPaymentId( int paymentId )
	{
		this.paymentId = paymentId;
	}

	@XmlAttribute
	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate( Date createDate )
	{
		// A non-null date is stored as returned by TimeUtils.clear_MILLISECOND rather than as
		// passed, and null is kept as null; setTransactionDate does the same.
		this.createDate = (createDate != null) ? TimeUtils.clear_MILLISECOND( createDate ) : null;
	}

	@XmlAttribute
	public Date getTransactionDate()
	{
		return transactionDate;
	}

	public void setTransactionDate( Date transactionDate )
	{
		this.transactionDate = (transactionDate != null) ? TimeUtils.clear_MILLISECOND( transactionDate ) : null;
	}

	@XmlAttribute
	public String getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId( String transactionId )
	{
		this.transactionId = transactionId;
	}

	@XmlAttribute
	public String getContractTitle()
	{
		return contractTitle;
	}

	public void setContractTitle( String contractTitle )
	{
		this.contractTitle = contractTitle;
	}

	public String getContractComment()
	{
		return contractComment;
	}

	public void setContractComment( String contractComment )
	{
		this.contractComment = contractComment;
	}

	@XmlAttribute
	public BigDecimal getSum()
	{
		return sum;
	}

	public void setSum( BigDecimal sum )
	{
		this.sum = sum;
	}

	@XmlAttribute
	public String getStatus()
	{
		return status;
	}

	public void setStatus( String status )
	{
		this.status = status;
	}

	@XmlAttribute
	public boolean isAutopayment()
	{
		return autopayment;
	}

	public void setAutopayment( boolean autopayment )
	{
		this.autopayment = autopayment;
	}

	@XmlAttribute
	public BGTransactionType getTransactionType()
	{
		return transactionType;
	}

	public void setTransactionType( BGTransactionType transactionType )
	{
		this.transactionType = transactionType;
	}

	@XmlAttribute
	public String getParameters()
	{
		return parameters;
	}

	public void setParameters( String parameters )
	{
		this.parameters = parameters;
	}

	/**
	 * Takes the first line that starts with key and returns the rest of that line after one
	 * skipped separator character, trimmed. For example, "pan=1234\nname=X" with key "pan" gives
	 * "1234". A line is matched by prefix alone, so an earlier line beginning "panel" would win
	 * for key "pan". Returns "" when parameters is null or no line matches.
	 */
	protected String getParameter( String parameters, String key )
	{
		String value = "";
		if( parameters != null )
		{
			for( String pair : parameters.split( "\n" ) )
			{
				if( pair.startsWith( key ) )
				{
					value = pair.substring( key.length() + 1 ).trim();
					break;
				}
			}
		}
		return value;
	}

	public String getPan()
	{
		return "";
	}

	public String getCardholderName()
	{
		return "";
	}

	@Override
	public String toString()
	{
		// The last two characters of the parent's text are cut off so that more fields can be
		// inserted before the closing " }" appended at the end. This relies on the parent's string
		// ending in exactly two closing characters.
		StringBuilder buf = new StringBuilder( super.toString() );
		buf.setLength( buf.length() - 2 );
		buf.append( ", \"paymentId\" : " );
		buf.append( getPaymentId() );
		buf.append( ", \"contractId\" : " );
		buf.append( getContractId() );
		buf.append( ", \"contractTitle\" : " );
		buf.append( contractTitle == null ? "null" : "\"" + contractTitle  + "\"" );
		buf.append( ", \"createDate\" : " );
		buf.append( createDate == null ? "null" : "\"" + createDate  + "\"" );
		buf.append( ", \"transactionId\" : " );
		buf.append( getTransactionId() );
		buf.append( ", \"transactionDate\" : " );
		buf.append( transactionDate == null ? "null" : "\"" + transactionDate  + "\"" );
		buf.append( ", \"sum\" : " );
		buf.append( sum == null ? "null" : "\"" + sum  + "\"" );
		buf.append( ", \"status\" : " );
		buf.append( status == null ? "null" : "\"" + status  + "\"" );
		buf.append( " }" );
		return buf.toString();
	}
}
