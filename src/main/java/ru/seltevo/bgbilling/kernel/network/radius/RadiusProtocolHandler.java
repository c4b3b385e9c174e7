/*
 * Defines the four hooks run before and after access and accounting processing. Each hook receives
 * the request, the response and a connection set, and may throw any exception. A default method
 * lets an implementation replace the NAS identifier.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import ru.seltevo.common.sql.ConnectionSet;

public interface RadiusProtocolHandler {

	/**
	 * @return если встретили маппинг по id, то возвращаем другой id
	 */
	default String overrideNasIdentifier(final RadiusPacket request) throws Exception {
		return null;
	}

	public void preprocessAccessRequest(RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet) throws Exception;

	public void postprocessAccessRequest(RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet) throws Exception;

	public void preprocessAccountingRequest(RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet) throws Exception;

	public void postprocessAccountingRequest(RadiusPacket request, RadiusPacket response, ConnectionSet connectionSet) throws Exception;	
}
