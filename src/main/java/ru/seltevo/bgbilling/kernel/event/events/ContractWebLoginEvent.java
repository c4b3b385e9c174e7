/*
 * Local event for a contract web login that exposes the login parameters, taken either from a
 * given ParameterMap or, lazily, from the HTTP request. On its first call with a request and no
 * map, getParams builds a request-backed map and caches it in params. Later calls and setParams
 * share that one field.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.server.util.ServletUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

@XmlRootElement
public class ContractWebLoginEvent extends LocalEvent {

	private HttpServletRequest request;
	private ParameterMap params;

	protected ContractWebLoginEvent() {
		super();
	}

	public ContractWebLoginEvent(HttpServletRequest request, int contactId) {
		// Passes 0 where the other events pass the user id, and contactId fills the contract id
		// position.
		super(0, contactId, 0);
		this.request = request;
	}

	public ContractWebLoginEvent(int contactId, ParameterMap params) {
		super(0, contactId, 0);
		this.params = params;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public ParameterMap getParams() {
		// Builds the map only when none was given and a request exists; if both are null it
		// returns null.
		if (params == null && request != null) {

			params = new ParameterMap() {
				@Override
				public String get(String key, String def) {
					// Keys starting with authenticationMode. are never read from the request:
					// get("authenticationMode.mode", "x") returns "x" even if the request carries
					// that parameter.
					if (key.startsWith("authenticationMode.")) {
						// параметры authenticationMode.* из запроса не берутся
						return def;
					}
					String result = request.getParameter(key);
					// A blank request value counts as absent and yields def.
					if (Utils.isBlankString(result)) {
						return def;
					}
					return result;
				}
				@Override
				public Set<Map.Entry<String, String>> entrySet() {
					// Keeps the first value of each parameter and drops parameters that have no
					// values or an authenticationMode. key.
					return request.getParameterMap().entrySet().stream()
							.filter(entry -> entry.getValue() != null && entry.getValue().length != 0)
							.filter(entry -> entry.getKey() != null && !entry.getKey().startsWith("authenticationMode."))
							.map(entry -> new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue()[0]))
							.collect(Collectors.toSet());
				}
			};
			// Client address, request URI and empty authenticationMode.* values are attached to
			// the request-backed map through inherit.
			Map<String, String> add = new HashMap<>();
			add.put("remoteAddr", ServletUtils.getIpFromHeader(request, Setup.getSetup()));
			add.put("requestURI", request.getRequestURI());

			// пустые значения authenticationMode.* по умолчанию
			add.put("authenticationMode.mode", "");
			add.put("authenticationMode.module", "");
			add.put("authenticationMode.moduleId", "");
			add.put("authenticationMode.parameterId", "");
			add.put("authenticationMode.role", "");
			params = params.inherit(new ParameterMap.DefaultParameterMap(add));
		}
		return params;
	}

	public void setParams(ParameterMap params) {
		this.params = params;
	}
}
