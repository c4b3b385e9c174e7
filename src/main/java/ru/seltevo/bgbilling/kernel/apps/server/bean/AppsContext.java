/*
 * Immutable holder for one call to an extra action: contract id, servlet request, shared data map,
 * database connection and request parameter map. All are set once by the constructor and read back
 * by AppsAbstractAction.setContext; AppsManager builds a new one on each doExecute call.
 */
package ru.seltevo.bgbilling.kernel.apps.server.bean;

import jakarta.servlet.http.HttpServletRequest;

import java.sql.Connection;
import java.util.Map;

public class AppsContext
{

	private final Connection con;
	private final int contractId;
	private final HttpServletRequest request;
	private final Map<String, Object> dataMap;
	private final Map<String, String> requestParamsMap;

	public AppsContext(int contractId, HttpServletRequest request, Map<String, Object> dataMap, Connection con, Map<String, String> requestParamsMap)
	{
		this.contractId = contractId;
		this.request = request;
		this.dataMap = dataMap;
		this.con = con;
		this.requestParamsMap = requestParamsMap;
	}

	public Connection getConnection()
	{
		return con;
	}

	public int getContractId()
	{
		return contractId;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public Map<String, Object> getDataMap()
	{
		return dataMap;
	}

	public Map<String, String> getRequestParamsMap()
	{
		return this.requestParamsMap;
	}
}
