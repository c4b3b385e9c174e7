/*
 * Declares a JAX-WS service for a device's ports (interfaces): listing, fetching, updating and
 * deleting them, binding a subscriber to a port for a date range, paging through those bindings,
 * and finding free interfaces. @XmlSeeAlso registers DevicePortSubscription with JAXB so it can be
 * bound inside the generic Result returned by the subscription list.
 */
package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceInterface;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DevicePortSubscription;

@XmlSeeAlso(DevicePortSubscription.class)
@WebService
public interface DeviceInterfaceService {
	
	/**
	 * SOAP operations cannot share a name, so this one-argument overload is published as
	 * devicePortListOld with its own wrapper classes, which leaves the name devicePortList to the
	 * two-argument overload.
	 */
	@Deprecated
   @WebMethod(operationName = "devicePortListOld")
   @RequestWrapper(className = "ru.seltevo.oss.systems.inventory.resource.common.jaxws.DevicePortListOldRequest")
   @ResponseWrapper(className = "ru.seltevo.oss.systems.inventory.resource.common.jaxws.DevicePortListOldResponse")
	List<DeviceInterface> devicePortList(@WebParam(name = "deviceId") int deviceId) throws BGException;
	
	List<DeviceInterface> devicePortList(@WebParam(name = "deviceId") int deviceId, @WebParam(name = "subscriber") boolean subscriber) throws BGException;
	
	DeviceInterface devicePort(@WebParam(name = "deviceId") int deviceId, @WebParam(name = "port") int port) throws BGException;
	
	public void devicePortUpdate(@WebParam(name = "port") DeviceInterface port, @WebParam(name = "deviceTypeUpdate") boolean deviceTypeUpdate) throws BGException;
	
	public void devicePortCommentUpdate(DeviceInterface port) throws BGException;
	
	public void devicePortDelete(@WebParam(name = "deviceId") int deviceId, @WebParam(name = "port") int port) throws BGException;
	
	public boolean devicePortSubscribe(
			@WebParam(name = "subscriberId") int subscriberId,
			@WebParam(name = "subscriberTitle") String subscriberTitle,
			@WebParam(name = "deviceId") int deviceId,
			@WebParam(name = "port") int port,
			@WebParam(name = "dateFrom") Date dateFrom,
			@WebParam(name = "dateTo") Date dateTo,
			@WebParam(name = "isInterfacePersonal") boolean isInterfacePersonal) throws BGException;

	/**
	 * The SOAP element is named exactly "subsciberId", so clients must send that spelling.
	 */
	public void devicePortUnsubscribe(@WebParam(name = "subsciberId") int subsciberId) throws BGException;
	
	/**
	 * Paging goes through Page, and the matching rows come back wrapped in Result rather than as a
	 * plain list.
	 */
	public Result<DevicePortSubscription> devicePortSubscriptionList(@WebParam(name = "deviceId") int deviceId,
			@WebParam(name = "port") int port,
			@WebParam(name = "dateFrom") Date dateFrom,
			@WebParam(name = "dateTo") Date dateTo,
			@WebParam(name = "page") Page page) throws BGException;
	
	/**
	 * The result is a boxed Integer, so the response may carry no value at all.
	 */
	public Integer nextFreeInterface(@WebParam(name = "deviceId") int deviceId,
			@WebParam(name = "dateFrom") Date dateFrom,
			@WebParam(name = "dateTo") Date dateTo) throws BGException;
	
	public List<DeviceInterface> deviceInterfaceListFree(
			@WebParam(name = "deviceId") int deviceId,
			@WebParam(name = "dateFrom") Date dateFrom,
			@WebParam(name = "dateTo") Date dateTo,
			@WebParam(name = "interfaceTitle") String interfaceTitle
			) throws BGException  ;
	
}
