/*
 * Settings of the DHCP server, read through ExtSetup under the name dhcp.
 */
package seltevo.billing.server.ext.dhcp;

import seltevo.billing.server.ext.ExtSetup;

/**
 * Настройки DHCP-сервера (набор dhcp).
 */
public class DHCPSetup
	extends ExtSetup
{
	public DHCPSetup()
	{
		super( "dhcp" );
	}
}
