/*
 * Network and mask pair; equality needs both to match, while the hash uses only net's low 32 bits.
 */
package ru.seltevo.bgbilling.common.bean;

import java.io.Serializable;

public class IpNet implements Serializable
{
	public long net;
	public long mask;

	public int hashCode()
	{
		return (int) net;
	}

	public boolean equals( Object obj )
	{
		boolean rv = false;
		if( obj instanceof IpNet )
			rv = (net == ((IpNet) obj).net) && (mask == ((IpNet) obj).mask);

		return rv;
	}
}
