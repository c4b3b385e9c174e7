/*
 * Transaction kinds; BGAbstractTransaction defaults to CARD.
 */
package ru.seltevo.bgbilling.common.bean;

public enum BGTransactionType
{
	CARD,
	QR_SBP,
	OTHER,
}
