/*
 * Wraps a string, and toString returns it unchanged, null included.
 */
package ru.seltevo.bgbilling.common.bean;

public class CDATA
{
	private String cdata = null;

	public CDATA( String cdata )
	{
		this.cdata = cdata;
	}

	public String toString()
	{
		return cdata;
	}
}
