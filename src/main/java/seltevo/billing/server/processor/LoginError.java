/*
 * Contract for a login failure that reports a message and a numeric code.
 */
package seltevo.billing.server.processor;

public interface LoginError {
    String getErrorString();

    int getErrorCode();
}
