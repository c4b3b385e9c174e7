/*
 * A BGException subclass published as a separate JAX-WS fault, with constructors for a message and
 * an optional tag.
 */
package ru.seltevo.bgbilling.common;

import jakarta.xml.ws.WebFault;

@WebFault(name = "BGMessageException")
public class BGMessageException extends BGException {

	public BGMessageException() {
	}

	public BGMessageException(String message) {
		super(message);
	}

	public BGMessageException(String message, String tag) {
		super(message, tag);
	}
}
