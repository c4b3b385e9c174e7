/*
 * A BGException subclass exposed as its own named JAX-WS fault for access failures. Unlike its
 * parent, it offers no constructor that takes a tag.
 */
package ru.seltevo.bgbilling.common;

import jakarta.xml.ws.WebFault;

@WebFault(name="BGIllegalAccessException")
public class BGIllegalAccessException extends BGException {

    public BGIllegalAccessException() {
    }

    public BGIllegalAccessException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public BGIllegalAccessException(String message) {
        super(message);
    }

    public BGIllegalAccessException(Throwable cause) {
        super(cause);
    }
}
