/*
 * Builds one SNMP context from the NAS parameters and keeps the check and kill OIDs for
 * subclasses, which send the actual requests. The context is destroyed in preDestroy.
 */
package ru.seltevo.bgbilling.kernel.network.radius.inspectors;

import seltevo.billing.server.radius.RadiusSetup;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnection;
import ru.seltevo.bgbilling.kernel.network.radius.nas.NasConnectionInspector;
import ru.seltevo.common.ParameterMap;

import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.SnmpContextv2c;

/**
 * Основа инспекторов, проверяющих и сбрасывающих сессии по SNMP. Параметры NAS: snmp.host (адрес
 * NAS), snmp.port (161), snmp.version (1 или 2 - v2c), snmp.community (public), snmp.oid.check и
 * snmp.oid.kill - OID проверки и сброса сессии.
 */
public abstract class SNMPNasConnectionInspector
	extends NasConnectionInspector
{
	protected final SnmpContext context;
	/**
	 * These fields are not final, so subclasses can replace the OIDs after construction. Both
	 * default to empty.
	 */
	protected String snmp_oid_check;
	protected String snmp_oid_kill;

	public SNMPNasConnectionInspector( RadiusSetup setup, InetAddress nasIPAddress, byte[] secret, Map<String, ? extends NasConnection<?>> connections,
									   ParameterMap params, NasConnectionInspector old )
		throws IOException
	{
		super( setup, nasIPAddress, secret, connections, params, old );
		String host = params.get( "snmp.host", nasIPAddress.getHostAddress() );
		int port = params.getInt( "snmp.port", 161 );
		// Only version 2 selects v2c. A value of 1 or any other number gives a v1 context.
		context = params.getInt( "snmp.version", 1 ) == 2 ? new SnmpContextv2c( host, port ) : new SnmpContext( host, port );
		context.setCommunity( params.get( "snmp.community", "public" ) );
		snmp_oid_check = params.get( "snmp.oid.check", "" );
		snmp_oid_kill = params.get( "snmp.oid.kill", "" );
	}

	/**
	 * Шестнадцатеричный Acct-Session-Id в десятичном виде; не шестнадцатеричный возвращается как есть.
	 */
	protected String getDecSessionId( String hexSessionId )
	{
		try
		{
			// For example, "1A" gives "26" and "-ff" gives "-255", while "12G" fails to parse and
			// comes back unchanged. hexSessionId must not be null, because only
			// NumberFormatException is caught.
			return new BigInteger( hexSessionId, 16 ).toString();
		}
		catch( NumberFormatException e )
		{
			return hexSessionId;
		}
	}

	@Override
	protected void preDestroy()
	{
		// The context is released before the base teardown.
		context.destroy();
		super.preDestroy();
	}
}
