/*
 * Declares operations on a managed device: initialisation for an account, teardown, reboot,
 * linking, and creating, listing, modifying and cancelling services.
 */
package ru.seltevo.oss.systems.inventory.resource.server.bean;

import java.util.Iterator;
import java.util.List;

public interface DeviceManage
{
	boolean init( int accountId );

	void destroy();

	void reboot();

	void link();

	Object createService(Object service);

	Iterator<?> serviceList();

	boolean servicesCreate(List<?> serviceList);

	boolean servicesModify(List<?> serviceList);

	boolean servicesCancel(List<?> serviceList);
}
