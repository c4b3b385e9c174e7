/*
 * Carries a contract id and an HTTP request to handlers that build a list of extra web actions,
 * and exposes the request's parameters as a ParameterMap. getParams builds that map lazily on its
 * first call and caches it: it wraps the live request, then combines it through inherit with a
 * one-entry map holding remoteAddr. setParams replaces the cached map outright. The constructor
 * passes -1 as the first argument to the parent event.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.server.util.ServletUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.common.Utils;

@XmlRootElement
public class GetAdditionalWebActionListEvent
	extends GetAdditionalActionListEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(GetAdditionalWebActionListEvent.class);

	private HttpServletRequest request;
	private ParameterMap params;

	protected GetAdditionalWebActionListEvent()
	{

	}

	/**
	 * params stays null here, so the first getParams call builds it from this request.
	 */
	public GetAdditionalWebActionListEvent(int cid, HttpServletRequest request)
	{
		super(-1, cid);
		this.request = request;
	}

	public HttpServletRequest getRequest()
	{
		return request;
	}

	public void setRequest(HttpServletRequest request)
	{
		this.request = request;
	}

	public ParameterMap getParams()
	{
		// The map is built only while nothing is cached and a request exists. With no request and
		// no setParams call, this returns null.
		if (params == null && request != null) {
			params = new ParameterMap() {
				@Override
				public String get(String key, String def) {
					String result = request.getParameter(key);
					// A blank value falls back to def, so "?x=" is treated the same as a missing
					// x.
					if (Utils.isBlankString(result))
						return def;
					return result;
				}

				@Override
				public Set<Map.Entry<String, String>> entrySet() {
					// A parameter with several values keeps only its first value. Entries whose
					// value array is null or empty are dropped.
					return request.getParameterMap().entrySet().stream()
							.filter(e -> e.getValue() != null && e.getValue().length > 0)
							.<Map.Entry<String, String>>map(e -> new AbstractMap.SimpleEntry<>(e.getKey(), e.getValue()[0]))
							.collect(Collectors.toSet());
				}
			};

			Map<String, String> add = new HashMap<String, String>();
			// Computed once, when the map is first built, and stored under the key remoteAddr.
			add.put("remoteAddr", ServletUtils.getIpFromHeader(request, Setup.getSetup()));

			params = params.inherit(new ParameterMap.DefaultParameterMap(add));
		}
		return params;
	}

	public void setParams(ParameterMap params)
	{
		this.params = params;
	}
}
