/*
 * Holds one plugin's parsed descriptor. setDocument reads id, name and version from the root
 * element, indexes extension elements by their point attribute, and creates the listener class
 * named by the subclass, recording the interfaces it declares directly. Managers read extensions
 * through getExtensionMap and reach the single listener object through getEventObject or
 * getInvokeablePoint. getName goes through getResourceString, so setResourceBundle must come first
 * for a localized name.
 */
package ru.seltevo.bgbilling.kernel.plugin.common;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.XMLUtils;

public abstract class BGPluginBase {
	private static Logger log = LogManager.getLogger();

	protected String id = null;
	protected String name = null;
	protected String version = null;

	protected Document document = null;

	private ResourceBundle resourceBundle = null;

	/**
	 * Keyed by point; a later extension with the same point replaces the earlier one.
	 */
	private Map<String, BGPlugInElement> extensionMap = new HashMap<String, BGPlugInElement>();
	private Set<Class<?>> eventPointSet = new HashSet<Class<?>>();

	/**
	 * One listener instance shared by all of this plugin's points; null when the class is not
	 * found.
	 */
	private Object eventObject = null;

	public void setDocument(Document document)
			throws BGException {
		this.document = document;

		Element rootElement = document.getDocumentElement();

		this.id = rootElement.getAttribute("id");
		this.name = rootElement.getAttribute("name");
		this.version = rootElement.getAttribute("version");

		String point;
		for (Element extension : XMLUtils.selectElements(
				document.getDocumentElement(), "/plugin/extension")) {
			BGPlugInElement plugInElement = new BGPlugInElement();
			point = extension.getAttribute("point");
			plugInElement.setElement(extension);
			plugInElement.setPlugin(this);

			// An extension with a blank or absent point attribute is skipped; DOM getAttribute
			// returns an empty string when the attribute is absent.
			if (point != null && point.trim().length() > 0) {
				this.extensionMap.put(point, plugInElement);
			}
		}

		try {
			Class<?> eventClass = Class.forName(getEventClassName());
			Class<?>[] clist = eventClass.getInterfaces();
			// newInstance needs an accessible no-argument constructor; a failure here is wrapped
			// in BGException.
			eventObject = eventClass.newInstance();

			for (Class<?> cls : clist) {
				eventPointSet.add(cls);
				if (log.isDebugEnabled()) {
					log.debug("plugin event class " + getEventClassName()
							+ " listen point " + cls.getCanonicalName());
				}
			}
		} catch (ClassNotFoundException cex) {
			// A missing listener class is allowed: the plugin then has no event points and
			// eventObject stays null.
			log.debug("not found plugin event class " + getEventClassName());
		} catch (Exception e) {
			throw new BGException("error plugin event class create instance", e);
		}
	}

	protected abstract String getEventClassName();

	public String getId() {
		return id;
	}

	public String getName() {
		return getResourceString(name);
	}

	public String getVersion() {
		return version;
	}


	public String getResourceString(String id) {
		String str = null;

		if (resourceBundle != null) {
			try {
				// A leading "%" marks a key, so "%title" looks up "title". A missing key throws,
				// the exception is swallowed, and the raw text is returned.
				if (id.startsWith("%")) {
					str = resourceBundle.getString(id.substring(1));
				} else {
					str = resourceBundle.getString(id);
				}
			} catch (Exception ignored) {
			}
		}

		if (str == null) {
			str = id;
		}

		return str;
	}

	Map<String, BGPlugInElement> getExtensionMap() {
		return extensionMap;
	}

	public ResourceBundle getResourceBundle() {
		return this.resourceBundle;
	}

	public void setResourceBundle(ResourceBundle resourceBundle) {
		this.resourceBundle = resourceBundle;
	}

	public Set<Class<?>> getEventPointSet() {
		return eventPointSet;
	}

	public Object getEventObject() {
		return eventObject;
	}

	public <T> T getInvokeablePoint(Class<T> c) {
		T ip = null;

		// Returns null unless c is one of the listener's directly declared interfaces.
		if (c != null && eventPointSet.contains(c)) {
			try {
				ip = c.cast(eventObject);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		return ip;
	}

}
