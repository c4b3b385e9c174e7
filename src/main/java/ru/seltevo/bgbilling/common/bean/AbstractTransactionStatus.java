/*
 * Contract for transaction status values: a code, a display title, and lookup by code.
 */
package ru.seltevo.bgbilling.common.bean;

public interface AbstractTransactionStatus
{
	String getCode();

	String getTitle();

	String toString();

	AbstractTransactionStatus getStatusByCode( String code );
}
