/*
 * A checked exception used across the billing code and marked with @WebFault so JAX-WS can expose
 * it as a named SOAP fault. Besides the message and cause it can carry an optional tag, which
 * toString appends. It can also render any throwable's stack trace as a string.
 */
package ru.seltevo.bgbilling.common;

import jakarta.xml.ws.WebFault;

import java.io.PrintWriter;
import java.io.StringWriter;

@WebFault(name = "BGException")
public class BGException extends Exception {

    private String tag = null;

    public BGException() {
    }

    public BGException(String message) {
        super(message);
    }

    public BGException(String message, String tag) {
        super(message);
        this.tag = tag;
    }

    public BGException(Throwable cause) {
        super(cause);
    }

    public BGException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    @Override
    public String toString() {
        String s = getClass().getName();
        String message = getLocalizedMessage();
        // new BGException("failed", "db") gives "ru.seltevo.bgbilling.common.BGException: failed
        // (db)". getClass makes a subclass show its own name, and with no message only the class
        // name and tag remain.
        String result = (message != null) ? (s + ": " + message) : s;
        if (tag != null)
            return result + " (" + tag + ")";
        else
            return result;
    }

    /**
     * Возвращает Stack trace exception в виде String.
     */
    public String printStackTraceToString() {
        return printStackTraceToString(this);
    }

    /**
     * Возвращает Stack trace exception в виде String.
     */
    public static String printStackTraceToString(Throwable e) {
        // The trace is printed into a StringWriter in memory, so nothing goes to the console.
        StringWriter errors = new StringWriter(6666);
        e.printStackTrace(new PrintWriter(errors));
        return errors.toString();
    }

}
