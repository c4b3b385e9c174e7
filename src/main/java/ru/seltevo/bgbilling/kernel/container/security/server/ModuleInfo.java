/*
 * Holds one module's actions and resolves a call to the action that governs it. Service calls are
 * matched by service name, operation and arguments; HTTP requests and parameter maps are matched
 * by the first mask that fits. Lists are searched in the order they were built, so earlier entries
 * win.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Map;

class ModuleInfo {
	final Map<String, ModuleAction> moduleActionMap;
	private final List<HttpAction> httpActionList;
	private final Map<String, List<ServiceAction>> serviceActionMap;

	public ModuleInfo(Map<String, ModuleAction> moduleActionMap, List<HttpAction> webActionList, Map<String, List<ServiceAction>> serviceActionMap) {
		super();
		this.moduleActionMap = moduleActionMap;
		this.httpActionList = webActionList;
		this.serviceActionMap = serviceActionMap;
	}

	/**
	 * Returns null when the service has no actions or when none of its actions accepts the
	 * operation and arguments.
	 */
	ModuleAction findAction(String service, String operation, Map<String, Object> args) {
		List<ServiceAction> actions = serviceActionMap.get(service);
		if (actions == null) {
			return null;
		}
		for (int i = 0; i < actions.size(); i++) {
			ServiceAction action = actions.get(i);
			if (action.isCoincide(operation, args)) {
				return action;
			}
		}
		return null;
	}

	public ModuleAction findAction(HttpServletRequest request) {
		// Both HTTP lookups return the first action, in XML document order, whose mask matches, or
		// null if none does.
		return (ModuleAction)httpActionList.stream().filter(httpAction -> httpAction.isCoincide(request)).findFirst().orElse(null);
	}

	public ModuleAction findAction(Map<String, String> requestMap) {
		return (ModuleAction)httpActionList.stream().filter(httpAction -> httpAction.isCoincide(requestMap)).findFirst().orElse(null);
	}
}
