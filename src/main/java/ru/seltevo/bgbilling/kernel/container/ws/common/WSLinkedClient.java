/*
 * Declares lookup of a service port by interface and an int link.
 */
package ru.seltevo.bgbilling.kernel.container.ws.common;

public interface WSLinkedClient {

	<T> T getPort(Class<T> serviceInterface, int link);

}
