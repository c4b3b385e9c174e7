/*
 * Signals an invalid or missing argument. Its constructors pass the message and the cause on to
 * BGException, and the WebFault annotation lets web-service operations report it as a fault type
 * of its own.
 */
package ru.seltevo.bgbilling.common;

import jakarta.xml.ws.WebFault;

/**
 * Invalid or missing argument; published as a separate web fault.
 */
@WebFault(name="BGIllegalArgumentException")
public class BGIllegalArgumentException extends BGException {

    public BGIllegalArgumentException() {
    }

    public BGIllegalArgumentException(String message) {
        super(message);
    }

    public BGIllegalArgumentException(String message, Throwable cause) {
        super(message, cause);
    }

    public BGIllegalArgumentException(Throwable cause) {
        super(cause);
    }
}
