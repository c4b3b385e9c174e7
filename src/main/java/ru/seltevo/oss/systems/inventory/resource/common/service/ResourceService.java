/*
 * Declares a JAX-WS service for network resources in two families, VLANs and IP addresses. Each
 * family has a category tree, resources within categories, binding to a subscriber for a date
 * range with paged subscription lists, and queries for what is still free. For IP, the free space
 * can be queried as address ranges or as networks of a given mask. @XmlSeeAlso registers
 * IpResourceSubscription with JAXB so it can be bound inside the generic Result of
 * ipSubscriptionList.
 */
package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceNet;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceRange;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResourceSubscription;

@WebService
@XmlSeeAlso({IpResourceSubscription.class})
public interface ResourceService {
    public List<VlanResource> vlanResourceList(
            @WebParam(name = "categoryId") int categoryId
    ) throws BGException, BGMessageException;

    public VlanResource vlanResourceGet(
            @WebParam(name = "id") int id
    ) throws BGException, BGMessageException;
    
    public int vlanResourceUpdate(
            @WebParam(name = "vlan") VlanResource vlan
	) throws BGException, BGMessageException;
    
    public void vlanResourceDelete(
            @WebParam(name = "id") int id
    ) throws BGException, BGMessageException;
    
    // This deprecated form has no @WebParam names and takes a single category plus a vlanId.
    // freeVlan below takes a set of category ids instead.
    @Deprecated
    public Integer nextFreeVlan(int categoryId,
			int vlanId,
			Date dateFrom,
			Date dateTo) throws BGException, BGMessageException;
    
    // Searches every category in the set over the date range; the boxed Integer result may be null
    // in the response.
    public Integer freeVlan(
    		@WebParam(name = "vlanResourceCategoryIds") Set<Integer> vlanResourceCategoryIds, 
    		@WebParam(name = "dateFrom") Date dateFrom, 
    		@WebParam(name = "dateTo") Date dateTo
    		) throws BGException, BGMessageException;
    
    // Unlike the IP and phone subscribe methods, this one takes a subscriberType code, and the
    // same pair of subscriberType and subscriberId is what the two-argument unsubscribe expects.
    public boolean vlanResourceSubscribe(
    		@WebParam(name = "vlan") int vlan,
			@WebParam(name = "subscriberType") short subscriberType,
			@WebParam(name = "subscriberId") int subscriberId,
			@WebParam(name = "subscriberTitle") String subscriberTitle,
			@WebParam(name = "dateFrom") Date dateFrom,
			@WebParam(name = "dateTo") Date dateTo,
			@WebParam(name = "vlanResourceCategoryIds") Set<Integer> vlanResourceCategoryIds, 
			@WebParam(name = "isVlanPersonal") boolean isVlanPersonal
    ) throws BGException, BGMessageException;
    
    // This old overload is published as vlanResourceUnsubscribeOld with its own wrapper classes,
    // since SOAP operations cannot share a name with the typed overload below.
    @Deprecated
    @WebMethod(operationName = "vlanResourceUnsubscribeOld")
	@RequestWrapper(className = "ru.seltevo.oss.systems.inventory.resource.common.jaxws.VlanResourceUnsubscribeOldRequest")
	@ResponseWrapper(className = "ru.seltevo.oss.systems.inventory.resource.common.jaxws.VlanResourceUnsubscribeOldResponse")
    public void vlanResourceUnsubscribe(int subscriberId) throws BGException, BGMessageException;
    
    public void vlanResourceUnsubscribe(
    		@WebParam(name = "subscriberType") short subscriberType,
    		@WebParam(name = "subscriberId") int subscriberId
			)throws BGException, BGMessageException;
    
    // This is the unpaged variant: it has no @WebParam names and returns a bare list, while
    // vlanSubscriptionList below pages through Page and wraps the rows in Result.
    public List<VlanResourceSubscription> vlanSubscriptionList1(
			int vlanResourceId, 
			Date dateFrom, 
			Date dateTo) throws BGException, BGMessageException;

    public Result<VlanResourceSubscription> vlanSubscriptionList(
    		@WebParam(name = "vlanResourceId") int vlanResourceId, 
			@WebParam(name = "dateFrom") Date dateFrom, 
			@WebParam(name = "dateTo") Date dateTo,
			@WebParam(name = "page") Page page) throws BGException, BGMessageException;
    
    public VlanCategory vlanCategoryRoot() throws BGException, BGMessageException;
    
    public int vlanCategoryUpdate(@WebParam(name = "category") VlanCategory category) throws BGException, BGMessageException;
    
    public void vlanCategoryDelete(
            @WebParam(name = "id") int id
	) throws BGException, BGMessageException;
    
    public IpCategory ipCategoryRoot() throws BGException, BGMessageException;
    
    public List<IpCategory> ipCategoryList() throws BGException, BGMessageException;
    
    public List<IpResource> ipResourceList(@WebParam(name = "categoryIds") Collection<Integer> categoryIds) throws BGException, BGMessageException;
    
    // The Java parameter is ipId, but it is published as "id". The method may also throw
    // BGIllegalAccessException, which no other method here declares.
    public IpResource ipResourceGet(@WebParam(name = "id") int ipId) throws BGException, BGMessageException, BGIllegalAccessException;
    
    public int ipCategoryUpdate(@WebParam(name = "category") IpCategory ipFolder) throws BGException, BGMessageException;
    
    public void ipCategoryDelete(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    // skipSubscriptionCheck is passed with the resource, so the caller decides whether existing
    // subscriptions are checked during the update.
    public int ipResourceUpdate(
    		@WebParam(name = "resource") IpResource resource, 
    		@WebParam(name = "skipSubscriptionCheck") boolean skipSubscriptionCheck
    		) throws BGException, BGMessageException;

    // The id parameter has no @WebParam, so in SOAP it carries a default name, while
    // skipSubscriptionCheck is named.
    public void ipResourceDelete(int id,
    		@WebParam(name = "skipSubscriptionCheck") boolean skipSubscriptionCheck) throws BGException, BGMessageException;
    
    // Candidates can be narrowed by categories and by specific resource ids over the date range.
    // range and max are passed as plain ints, and filter is a text filter.
    public List<IpResourceRange> freeIpResourceRangeList(
    		@WebParam(name = "ipResourceCategoryIds") Collection<Integer> ipResourceCategoryIds, 
    		@WebParam(name = "ipResourceIds") Collection<Integer> ipResourceIds, 
    		@WebParam(name = "dateFrom") Date dateFrom, 
    		@WebParam(name = "dateTo") Date dateTo,
    		@WebParam(name = "range") int range,
    		@WebParam(name = "max") int max,
    		@WebParam(name = "filter") String filter) throws BGException, BGMessageException;

    // This mirrors freeIpResourceRangeList but returns networks and takes a mask where that method
    // takes a range.
    public List<IpResourceNet> freeIpResourceNetList(
    		@WebParam(name = "ipResourceCategoryIds") Collection<Integer> ipResourceCategoryIds, 
    		@WebParam(name = "ipResourceIds") Collection<Integer> ipResourceIds, 
    		@WebParam(name = "dateFrom") Date dateFrom, 
    		@WebParam(name = "dateTo") Date dateTo,
    		@WebParam(name = "mask") int mask,
    		@WebParam(name = "max") int max,
    		@WebParam(name = "filter") String filter) throws BGException, BGMessageException;

    // The address bounds travel as byte[], which JAXB maps to base64Binary in the SOAP message.
    // Unlike the VLAN and phone subscribe methods, this returns the created subscription object
    // rather than a boolean.
    public IpResourceSubscription ipResourceSubscribe(@WebParam(name = "subscriberId") int subscriberId,
				@WebParam(name = "subscriberTitle") String subscriberTitle,
				@WebParam(name = "ipResourceCategoryIds") Collection<Integer> ipResourceCategoryIds,
				@WebParam(name = "ipResourceId") int ipResourceId,
				@WebParam(name = "addressFrom") byte[] addressFrom,
				@WebParam(name = "addressTo") byte[] addressTo,
				@WebParam(name = "dateFrom") Date dateFrom,	@WebParam(name = "dateTo") Date dateTo
    ) throws BGException, BGMessageException;
    
    // Names the subscriber, the subscription id and an address span given as byte arrays.
    public void ipResourceUnsubscribe(
    		@WebParam(name = "subscriberId") int subscriberId,
    		@WebParam(name = "ipResourceSubscriptionId") int ipResourceSubscriptionId,
    		@WebParam(name = "addressFrom") byte[] addressFrom,
    		@WebParam(name = "addressTo") byte[] addressTo
    		) throws BGException, BGMessageException;
    
    // Pages through Page and wraps the rows in Result for one IP resource over the date range.
    public Result<IpResourceSubscription> ipSubscriptionList(
    		@WebParam(name = "ipResourceId") int ipResourceId,
    		@WebParam(name = "dateFrom") Date dateFrom,
    		@WebParam(name = "dateTo") Date dateTo,
    		@WebParam(name = "page") Page page) throws BGException, BGMessageException;
}
