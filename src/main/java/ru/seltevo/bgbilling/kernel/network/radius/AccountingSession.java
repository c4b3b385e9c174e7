/*
 * Declares the single accessor an accounting session offers: its user name.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

public interface AccountingSession
{
	String getUserName();
}
