/*
 * Builds and caches JAX-WS client ports for service interfaces that carry @WebService. getService
 * builds an endpoint address from the base URL, a module name derived from the interface name, an
 * optional module id and the interface's simple name. It then creates a Service from a WSDL
 * bundled next to the interface or fetched from the endpoint. Results are cached per WSKey, either
 * in a map shared across all instances or in one map per instance. getPort takes a port from the
 * cached Service and sets the session, endpoint and gzip request header. If port creation throws
 * WebServiceException, it evicts the entry and rebuilds it from the server's WSDL.
 */
package ru.seltevo.bgbilling.kernel.container.ws.common;

import jakarta.jws.WebService;
import jakarta.xml.ws.BindingProvider;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.handler.HandlerResolver;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.soap.MTOM;
import jakarta.xml.ws.soap.MTOMFeature;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

import ru.seltevo.common.Utils;

public abstract class WSClient {
	static {
		// Runs once, before any instance exists, and names the SAAJ meta-factory implementation
		// through a system property.
		System.setProperty("jakarta.xml.soap.SAAJMetaFactory", "com.sun.xml.messaging.saaj.soap.SAAJMetaFactoryImpl");
	}
	
	/**
	 * Shared by every instance built with staticCache true.
	 */
	private static final Map<WSKey, WSService> SERVICE_MAP = new ConcurrentHashMap<>();
	
	/**
	 * Cache key equal on all four fields; module is the caller's argument, while getService
	 * replaces it with a name derived from the interface, so here it only separates cache entries.
	 */
	public class WSKey {
		final String url;
		final Class<?> iface;
		final String module;
		final int mid;

		public WSKey(String url, Class<?> iface, String module, int mid) {
			this.url = url;
			this.iface = iface;
			this.module = module;
			this.mid = mid;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((iface == null) ? 0 : iface.hashCode());
			result = prime * result + mid;
			result = prime * result + ((module == null) ? 0 : module.hashCode());
			result = prime * result + ((url == null) ? 0 : url.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			WSKey other = (WSKey) obj;
			if (iface == null) {
				if (other.iface != null)
					return false;
			} else if (!iface.equals(other.iface))
				return false;
			if (mid != other.mid)
				return false;
			if (module == null) {
				if (other.module != null)
					return false;
			} else if (!module.equals(other.module))
				return false;
			if (url == null) {
				if (other.url != null)
					return false;
			} else if (!url.equals(other.url))
				return false;
			return true;
		}
	}

	/**
	 * Pairs a created Service with the endpoint address computed for it, which getPort applies to
	 * each port.
	 */
	public class WSService {
		final Service service;
		final String endpointAddress;

		public WSService(Service service, String endpointAddress) {
			this.service = service;
			this.endpointAddress = endpointAddress;
		}
	}
	
	private final Map<WSKey, WSService> serviceMap;
	
	protected <T> T getPort(final String url, Class<T> iface, int mid) {
		return getPort(url, iface, null, mid);
	}
	
	public abstract HandlerResolver newHandlerResolver(Service service);
	
	protected WSClient() {
		this(false);
	}
	
	/**
	 * true shares SERVICE_MAP across instances; false gives this instance its own map.
	 */
	protected WSClient(boolean staticCache) {
		if(staticCache)
			serviceMap = SERVICE_MAP;
		else
			serviceMap = new ConcurrentHashMap<>();
	}

	protected WSService getService(WSKey key) {
		return serviceMap.get(key);
	}

	protected void putService(WSKey key, WSService service) {
		serviceMap.put(key, service);
	}

	protected WSService getService(final String url, Class<?> iface, String module, int mid)
			throws MalformedURLException {
		return getService(new WSKey(url, iface, module, mid), url, iface, module, mid);
	}

	public static String getNamespace(String packageName) {
		if (packageName.length() == 0)
			return null;

		StringTokenizer tokenizer = new StringTokenizer(packageName, ".");

		String[] tokens;
		if (tokenizer.countTokens() == 0) {
			tokens = new String[0];
		} else {
			tokens = new String[tokenizer.countTokens()];

			// The start value is read once, so filling from the end reverses the order even though
			// countTokens shrinks as tokens are read.
			for (int i = tokenizer.countTokens() - 1; i >= 0; i--) {
				tokens[i] = tokenizer.nextToken();
			}
		}

		StringBuilder namespace = new StringBuilder("http://");
		for (int i = 0; i < tokens.length; i++) {
			if (i != 0)
				namespace.append('.');
			namespace.append(tokens[i]);
		}
		namespace.append('/');

		return namespace.toString();
	}

	protected WSService getService(final WSKey key, final String url, Class<?> iface, String module, int moduleId)
			throws MalformedURLException {
		return getService(key, url, iface, module, moduleId, false);
	}

	/**
	 * Returns the cached entry if present; otherwise it derives the namespace, service name and
	 * module, creates the Service and caches it under key.
	 */
	protected WSService getService(final WSKey key, String url, Class<?> iface, String module, int mid, boolean forceServerWsdl) throws MalformedURLException {
		WSService result = getService(key);
		if (result != null)
			return result;

		WebService service = iface.getAnnotation(WebService.class);
		if (service == null)
			throw new IllegalArgumentException("WebService annotation not found!");

		// Falls back to the namespace built from the interface's package, and to the simple name
		// for the service name.
		String n = service.targetNamespace();
		if (Utils.isEmptyString(n))
			n = WSClient.getNamespace(iface.getPackage().getName());
		String s = service.serviceName();
		if (Utils.isEmptyString(s))
			s = iface.getSimpleName();

		String name = iface.getSimpleName();
		// bgbilling
		String ifaceName = iface.getName();
		if (ifaceName.startsWith("ru.seltevo.bgbilling.")) {
			// 15 and 7 are the lengths of ".common.service" and ".common". For example,
			// "ru.seltevo.bgbilling.kernel.contract.common.service.X" gives
			// "ru.seltevo.bgbilling.kernel.contract".
			module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1);
			if (module.endsWith(".common.service")) {
				module = module.substring(0, module.length() - 15);
			} else if (module.endsWith(".common")) {
				module = module.substring(0, module.length() - 7);
			}
		} else if (ifaceName.startsWith("ru.seltevo.oss.")) {
			module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1);
			if (module.endsWith(".common.service")) {
				module = module.substring(0, module.length() - 15);
			} else if (module.endsWith(".common")) {
				module = module.substring(0, module.length() - 7);
			}
		} else if (ifaceName.startsWith("api.")) {
			module = ifaceName.substring(4, ifaceName.length() - iface.getSimpleName().length() - 1);
			url = url.replaceFirst("/executer\\z", "/api");
		} else {
			module = ifaceName.substring(0, ifaceName.length() - iface.getSimpleName().length() - 1);
		}

		String endpointAddress = url + "/" + module + "/" + (mid > 0 ? (mid + "/") : "") + name;

		// Looks for "<SimpleName>.wsdl" as a resource next to the interface class.
		URL wsdlURL = iface.getResource(iface.getSimpleName() + ".wsdl");

		Service webService;
		// A bundled WSDL that fails to load falls back to the endpoint's "?wsdl"; forceServerWsdl
		// skips the bundled file entirely.
		if (wsdlURL != null && !forceServerWsdl) {
			try {
				webService = Service.create(wsdlURL, new QName(n, s));
			} catch (WebServiceException ex) {
				ex.printStackTrace();
				wsdlURL = new URL(endpointAddress + "?wsdl");
				webService = Service.create(wsdlURL, new QName(n, s));
			}
		} else {
			wsdlURL = new URL(endpointAddress + "?wsdl");
			webService = Service.create(wsdlURL, new QName(n, s));
		}
		
		webService.setHandlerResolver(newHandlerResolver(webService));

		result = new WSService(webService, endpointAddress);
		// Also replaces the entry evicted by getPort's retry with the one built from the server
		// WSDL.
		putService(key, result);

		return result;
	}

	protected <T> T getPort(final String url, Class<T> iface, String module, int moduleId) {
		try {
			WSKey key = new WSKey(url, iface, module, moduleId);
			
			T port;
			WSService service;
			
			try {
				service = getService(key, url, iface, module, moduleId);

				Service webService = service.service;
				
				MTOMFeature mtomFeature = null;
				// An @MTOM annotation on the interface turns into a feature with the same enabled
				// flag and threshold.
				MTOM mtom = iface.getAnnotation(MTOM.class);
				if(mtom != null)
					mtomFeature = new MTOMFeature(mtom.enabled(), mtom.threshold());

				if(mtomFeature != null)
					port = webService.getPort(iface, mtomFeature);
				else
					port = webService.getPort(iface);
			} catch(WebServiceException ex) {
				// Evicts the cached entry and rebuilds it from the server WSDL; a second
				// WebServiceException propagates to the caller.
				serviceMap.remove(key);

				service = getService(key, url, iface, module, moduleId, true);

				Service webService = service.service;
				
				MTOMFeature mtomFeature = null;
				MTOM mtom = iface.getAnnotation(MTOM.class);
				if(mtom != null)
					mtomFeature = new MTOMFeature(mtom.enabled(), mtom.threshold());

				if(mtomFeature != null)
					port = webService.getPort(iface, mtomFeature);
				else
					port = webService.getPort(iface);
			}

			Map<String, Object> requestContext = ((BindingProvider) port).getRequestContext();
			// Keeps the HTTP session across calls and forces the computed endpoint, which
			// overrides any address given in the WSDL.
			requestContext.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
			requestContext.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, service.endpointAddress);
			
			Map<String, List<String>> httpHeaders = new HashMap<String, List<String>>();
			httpHeaders.put("Accept-Encoding", Collections.singletonList("gzip"));
			requestContext.put(MessageContext.HTTP_REQUEST_HEADERS, httpHeaders);
			
			return port;
		} catch(MalformedURLException ex) {
			// A malformed URL is only printed, and the method then returns null.
			ex.printStackTrace();
		}

		return null;
	}
}
