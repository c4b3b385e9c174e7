/*
 * Holds an action's id and display title. The element constructor builds the title by joining the
 * titles of the element and its enclosing action, service and group elements, outermost first,
 * with " - ".
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ModuleAction {

	final String id;
	final String title;

	ModuleAction(String id, String title) {
		this.id = id;
		this.title = title;
	}

	ModuleAction(Element action) {
		this.id = action.getAttribute("id");

		StringBuilder sb = new StringBuilder(100);
		Node curr = action;

		// Example: an action "Edit" inside a group "Contracts" first builds " - Edit", then " -
		// Contracts - Edit".
		while (curr != null
				&& ("action".equals(curr.getNodeName()) || "service".equals(curr.getNodeName()))
				|| "group".equals(curr.getNodeName()) ) {
			if (curr.getNodeType() == Node.ELEMENT_NODE) {
				sb.insert(0, ((Element) curr).getAttribute("title"));
				sb.insert(0, " - ");
			}
			// next
			curr = curr.getParentNode();
		}

		// Drops the leading " - ", giving "Contracts - Edit".
		if (sb.length() > 3) {
			title = sb.substring(3, sb.length());
		} else {
			title = sb.toString();
		}
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
