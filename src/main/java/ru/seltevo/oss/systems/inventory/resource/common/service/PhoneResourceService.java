/*
 * Declares a JAX-WS service for phone numbers: a tree of categories, the number resources inside
 * them, binding a number to a subscriber for a date range, searching for free numbers and bulk
 * import. @XmlSeeAlso registers PhoneResourceSubscription and PhoneResource with JAXB so they can
 * be bound inside generic wrappers such as Result.
 */
package ru.seltevo.oss.systems.inventory.resource.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.Date;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResourceSubscription;

@XmlSeeAlso({PhoneResourceSubscription.class, PhoneResource.class})
@WebService
public interface PhoneResourceService {

	public PhoneCategory phoneCategoryRoot() throws BGException, BGMessageException;
	
	// Returns an int, the same pattern the other update methods follow.
	public int phoneCategoryUpdate(@WebParam(name = "phoneCategory") PhoneCategory phoneCategory) throws BGException, BGMessageException;

	public void phoneCategoryDelete(@WebParam(name = "id") int id) throws BGException, BGMessageException;

    public List<PhoneResource> phoneResourceList(
            @WebParam(name = "phoneCategoryId") int phoneCategoryId
    ) throws BGException, BGMessageException;
    
    public void phoneResourceDelete(
            @WebParam(name = "id") int id
	) throws BGException, BGMessageException;
    
    public int phoneResourceUpdate(
            @WebParam(name = "phoneResource") PhoneResource phoneResource
    ) throws BGException, BGMessageException;
    
    // Filters by id and date range and pages through Page; the page of rows comes back wrapped in
    // Result.
    public Result<PhoneResourceSubscription> phoneSubscriptionList(
    		@WebParam(name = "id") int id,
            @WebParam(name = "dateFrom") Date dateFrom,
            @WebParam(name = "dateTo") Date dateTo,
            @WebParam(name = "page") Page page) throws BGException, BGMessageException;
    
    // categoryId is a boxed Integer, so the caller may leave it out, while resourceIds narrows the
    // search to a set. Numbers come back as Long values, and count is passed to bound the search.
    public List<Long> phoneFreeList(
    		 @WebParam(name = "categoryId") Integer categoryId,
			 @WebParam(name = "resourceIds") Set<Integer> resourceIds,
			 @WebParam(name = "date") Date date,
    		 @WebParam(name = "numberFilter") String numberFilter,
    		 @WebParam(name = "count") int count) throws BGException, BGMessageException;
    
    /**
	 * Подключить телефон к лицевому счёту.
	 * @param phone       - номер телефона.
	 * @param subscriberId  - идентификатор лицевого счёта.
	 * @param dateFrom      - дата начала действия подключения.
	 * @param dateTo        - дата окончания действия подключения.
	 */
    public boolean phoneResourceSubscribe(
    		@WebParam(name = "phone") long phone,
    		@WebParam(name = "subscriberId") int subscriberId,
    		@WebParam(name = "subscriberTitle") String subscriberTitle,
    		@WebParam(name = "dateFrom") Date dateFrom,
    		@WebParam(name = "dateTo") Date dateTo) throws BGException, BGMessageException;
    
    /**
	 * Отключить телефон от лицевого счёта.
	 * @param subscriberId  - идентификатор лицевого счёта.
	 */
    public void phoneResourceUnsubscribe(@WebParam(name = "subscriberId") int subscriberId) throws BGException, BGMessageException;
    
    
    // Unlike phoneCategoryRoot, this returns the categories as a flat list rather than from a root
    // node.
    public List<PhoneCategory> phoneCategoryList() throws BGException, BGMessageException;
    
    // The whole import payload arrives as one string for a single category.
    public void phoneResourceImport(
    		@WebParam(name = "categoryId") int categoryId,
			@WebParam(name = "importData") String importData) throws BGException, BGMessageException;

}
