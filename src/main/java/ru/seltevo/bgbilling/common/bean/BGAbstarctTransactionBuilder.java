/*
 * Fluent builder base that passes each setter call on to a transaction object and returns the
 * builder reference, so calls can be chained. The constructor leaves both fields null. A subclass
 * must assign transaction and builder before any setter runs, because every setter dereferences
 * transaction. build returns that same instance, not a copy.
 */
package ru.seltevo.bgbilling.common.bean;

import java.math.BigDecimal;
import java.util.Date;

public abstract class BGAbstarctTransactionBuilder<B, T extends BGAbstractTransaction>
{
	protected T    transaction;
	/**
	 * Typed as B so that a chained call keeps the concrete builder type and its own methods.
	 */
	protected B    builder;

	protected BGAbstarctTransactionBuilder()
	{
	}

	public B setId( int id )
	{
		transaction.setId( id );
		return builder;
	}

	public B setContractId( int contractId )
	{
		transaction.setContractId( contractId );
		return builder;
	}

	public B setContractTitle( String contractTitle )
	{
		transaction.setContractTitle( contractTitle );
		return builder;
	}

	public B setSum( BigDecimal sum )
	{
		transaction.setSum( sum );
		return builder;
	}

	public B setCreateDate( Date createDate )
	{
		transaction.setCreateDate( createDate );
		return builder;
	}

	public B setTransactionDate( Date transactionDate )
	{
		transaction.setTransactionDate( transactionDate );
		return builder;
	}

	public B setStatus( String status )
	{
		transaction.setStatus( status );
		return builder;
	}

	public B setTransactionId( String transactionId )
	{
		transaction.setTransactionId( transactionId );
		return builder;
	}

	public B setAutopayment( boolean autopayment )
	{
		transaction.setAutopayment( autopayment );
		return builder;
	}

	public B setPaymentId( int paymentId )
	{
		transaction.setPaymentId( paymentId );
		return builder;
	}

	public B setParameters( String parameters )
	{
		transaction.setParameters( parameters );
		return builder;
	}

	public B setContractComment( String contractComment )
	{
		transaction.setContractComment( contractComment );
		return builder;
	}

	public B setTransactionType( BGTransactionType transactionType )
	{
		transaction.setTransactionType( transactionType );
		return builder;
	}

	/**
	 * Hands out the live object, so later setter calls on this builder still change what was
	 * returned.
	 */
	public T build()
	{
		return transaction;
	}
}
