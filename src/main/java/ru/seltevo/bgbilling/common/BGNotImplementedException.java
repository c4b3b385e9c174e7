/*
 * A BGException subclass without a @WebFault annotation, built from an optional message.
 */
package ru.seltevo.bgbilling.common;

public class BGNotImplementedException extends BGException
{
	public BGNotImplementedException()
	{
	}

	public BGNotImplementedException(String message)
	{
		super(message);
	}
}
