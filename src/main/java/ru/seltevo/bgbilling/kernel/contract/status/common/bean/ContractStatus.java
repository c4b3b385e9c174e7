/*
 * Mutable bean for one contract status period: a status code applied to a contract, and optionally
 * an object (0 by default), from dateFrom to dateTo with a comment. Setters return the instance so
 * calls chain, and the nested Builder fills the same fields directly, including the inherited id.
 * toJson and fromJson turn the bean into and out of a flat JSON object whose dates are
 * day-precision strings in dd.MM.yyyy, so any time of day is lost on a round trip.
 */
package ru.seltevo.bgbilling.kernel.contract.status.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

import org.json.JSONObject;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.util.DebugUtils;

public class ContractStatus
    extends Id
{
	private int contractId;
	private int objectId = 0;
	private int status;
	private Date dateFrom;
	private Date dateTo;
	private String comment = "";

	public String getComment()
	{
		return comment;
	}

	public ContractStatus setComment( String comment )
	{
		this.comment = comment;
		return this;
	}

	@XmlAttribute
	public int getContractId()
	{
		return contractId;
	}

	public ContractStatus setContractId( int contractId )
	{
		this.contractId = contractId;
		return this;
	}

	@XmlAttribute
	public int getObjectId()
	{
		return objectId;
	}

	public ContractStatus setObjectId( int objectId )
	{
		this.objectId = objectId;
		return this;
	}

	@XmlAttribute
	public Date getDateFrom()
	{
		return dateFrom;
	}

	public ContractStatus setDateFrom( Date dateFrom )
	{
		this.dateFrom = dateFrom;
		return this;
	}

	@XmlAttribute
	public Date getDateTo()
	{
		return dateTo;
	}

	public ContractStatus setDateTo( Date dateTo )
	{
		this.dateTo = dateTo;
		return this;
	}

	@XmlAttribute
	public int getStatus()
	{
		return status;
	}

	public ContractStatus setStatus( int status )
	{
		this.status = status;
		return this;
	}

	/**
	 * Copies every field except id, which is set to 0, so the copy reads as a new, unsaved record;
	 * the Date objects are shared with the original, not duplicated.
	 */
	@Override
	public ContractStatus clone()
	{
		return builder().setContractId( contractId ).setObjectId( objectId )
				.setStatus( status ).setDateFrom( dateFrom )
				.setDateTo( dateTo ).setComment( comment )
				.setId( 0 ).build();
	}

	@Override
	public String toString()
	{
		return DebugUtils.dumpObject( this );
	}

	public JSONObject toJson()
	{
		return new JSONObject()
				.put( "id", id )
				.put( "contractId", contractId )
				.put( "objectId", objectId )
				.put( "status", status )
				.put( "dateFrom", TimeUtils.format( dateFrom, "dd.MM.yyyy" ) )
				.put( "dateTo", TimeUtils.format( dateTo, "dd.MM.yyyy" ) )
				.put( "comment", comment );
	}

	/**
	 * Missing keys do not fail: optInt yields 0 and optString yields an empty string, so an absent
	 * id, contractId, objectId or status becomes 0 and an absent comment becomes empty.
	 */
	public static ContractStatus fromJson( JSONObject json )
	{
		return builder()
				.setId( json.optInt( "id" ) )
				.setContractId( json.optInt( "contractId" ) )
				.setObjectId( json.optInt( "objectId" ) )
				.setStatus( json.optInt( "status" ) )
				.setDateFrom( TimeUtils.parseDate( json.optString( "dateFrom" ), "dd.MM.yyyy" ) )
				.setDateTo( TimeUtils.parseDate( json.optString( "dateTo" ), "dd.MM.yyyy" ) )
				.setComment( json.optString( "comment" ) )
				.build();
	}

	public static Builder builder()
	{
		return new Builder();
	}

	public static class Builder
	{
		/**
		 * Created once per Builder; build hands back this same object without resetting it, so
		 * setter calls made on the builder after build change the instance already returned.
		 */
		private ContractStatus contractStatus = new ContractStatus();

		private Builder()
		{
		}

		public Builder setId( int id )
		{
			contractStatus.id = id;
			return this;
		}

		public Builder setContractId( int contractId )
		{
			contractStatus.contractId = contractId;
			return this;
		}

		public Builder setObjectId( int objectId )
		{
			contractStatus.objectId = objectId;
			return this;
		}

		public Builder setComment( String comment )
		{
			contractStatus.comment = comment;
			return this;
		}

		public Builder setDateFrom( Date dateFrom )
		{
			contractStatus.dateFrom = dateFrom;
			return this;
		}

		public Builder setDateTo( Date dateTo )
		{
			contractStatus.dateTo = dateTo;
			return this;
		}

		public Builder setStatus( int status )
		{
			contractStatus.status = status;
			return this;
		}

		public ContractStatus build()
		{
			return contractStatus;
		}
	}
}
