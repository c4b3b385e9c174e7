/*
 * A web service for phone number categories, number ranges (resources) in those categories, and
 * subscriptions of subscribers to single numbers. Storage goes through three DAOs that init
 * builds, each from getConnection() and moduleId. Removing a category or range, and changing a
 * range, are refused with a BGMessageException while dependent ranges or subscribers exist. A
 * range may not overlap another range of its category in both numbers and dates. phoneFreeList
 * turns ranges into a number set and removes numbers already subscribed at the date;
 * phoneResourceSubscribe drops the subscriber's old subscriptions before booking a number in a
 * matching range.
 */
package ru.seltevo.oss.systems.inventory.resource.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.function.ThrowingConsumer;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.util.RangedLongSet;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.service.PhoneResourceService;
import ru.seltevo.oss.systems.inventory.resource.server.bean.PhoneCategoryDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.PhoneResourceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.PhoneResourceSubscriptionDao;

@WebService(endpointInterface="ru.seltevo.oss.systems.inventory.resource.common.service.PhoneResourceService")
public class PhoneResourceServiceImpl extends AbstractService implements PhoneResourceService	{
	private PhoneResourceDao phoneResourceDao = null;
	private PhoneResourceSubscriptionDao phoneResourceSubscriptionDao = null;
	private PhoneCategoryDao phoneCategoryDao=null;

	/**
	 * Runs after the container sets up the service, so the DAO fields stay null until then and no
	 * service method can run before it.
	 */
	@PostConstruct
	void init() {
		phoneResourceDao = new PhoneResourceDao(getConnection(), moduleId);
		phoneResourceSubscriptionDao = new PhoneResourceSubscriptionDao(getConnection(), moduleId);
		phoneCategoryDao= new PhoneCategoryDao(getConnection(), moduleId);
	}
	
	@Override
	public List<PhoneCategory> phoneCategoryList() throws BGException  {
		return phoneCategoryDao.listPhoneCategory();
	}

	@Override
	public PhoneCategory phoneCategoryRoot() throws BGException {
		return phoneCategoryDao.root();
	}
	
	@Override
	//Обновить:
	public int phoneCategoryUpdate(PhoneCategory category) throws BGException {
		phoneCategoryDao.update(category);
		return category.getId ();
	}

	@Override
	//Удалить:
	public void phoneCategoryDelete(int id) throws BGMessageException,BGException {
		// list(id) with a category id returns that category's ranges, so any range in the category
		// blocks the deletion.
		if (phoneResourceDao.list(id).size()> 0){
			throw new BGMessageException (" Вы не можете удалить эту категорию, так как в ней есть диапазоны");
		}
		phoneCategoryDao.delete(id);
		
	}

	@Override							
	public List<PhoneResource> phoneResourceList(int categoryId) 	throws BGException {
		// A categoryId of zero or below lists ranges of all categories.
		return categoryId > 0 ? phoneResourceDao.list(categoryId) : phoneResourceDao.list();
	}
	
	@Override
	public void phoneResourceDelete(int id) throws BGException {
		// Subscriptions are fetched with both date bounds null, and the range is kept if any come
		// back.
		List<PhoneResourceSubscription> list= phoneResourceSubscriptionDao.list(id, null, null);
		if (list.size()>0) {
			throw new BGMessageException("Нельзя удалить этот ресурс, так на него есть подписчики ");
		}
		
		phoneResourceDao.delete(id);
	}
	
	@Override
	public int phoneResourceUpdate(PhoneResource resource) throws BGException {
		// Only ranges in the same category are checked, so equal numbers in other categories are
		// allowed.
		List<PhoneResource> list = phoneResourceDao.list(resource.getCategoryId());
		
		for (PhoneResource r:list){
			// The stored copy of the range being edited is skipped, so it does not clash with
			// itself.
			if (r.getId()==resource.getId()){
				continue;
			}
			// Two closed spans overlap when each starts no later than the other ends: stored
			// 100–199 and new 150–250 give 100 <= 250 and 199 >= 150. A null date on either side
			// counts as unbounded, so that date test always passes.
			if (r.getPhoneFrom() <= resource.getPhoneTo() && 
					r.getPhoneTo() >= resource.getPhoneFrom() && 
					(r.getDateFrom()==null || resource.getDateTo()==null || r.getDateFrom().compareTo(resource.getDateTo())<=0) &&
					(r.getDateTo()==null || resource.getDateFrom()==null || r.getDateTo().compareTo(resource.getDateFrom())>=0)){
				throw new BGMessageException("Этот диапазон пересекается с другоим диапазоном в данной категории!");
			}
		}
		
		// Only a stored range (id above zero) has an old version to compare with.
		if (resource.getId() > 0) {
			PhoneResource oldRes=phoneResourceDao.get(resource.getId());
			// A date counts as changed if exactly one side is null (the XOR) or both are set and
			// differ. The XOR comes first, so compareTo is never given a null argument. A change
			// to either phone bound also counts.
			if (((oldRes.getDateFrom() == null) ^ (resource.getDateFrom()==null)) 
					|| (oldRes.getDateFrom()!=null && oldRes.getDateFrom().compareTo(resource.getDateFrom()) != 0)  
					|| ((oldRes.getDateTo() == null) ^ (resource.getDateTo()==null)) 
					|| (oldRes.getDateTo()!=null && oldRes.getDateTo().compareTo(resource.getDateTo()) != 0)
					||(oldRes.getPhoneFrom() != resource.getPhoneFrom() 
					|| oldRes.getPhoneTo() != resource.getPhoneTo())) {
				List<PhoneResourceSubscription> subList=phoneResourceSubscriptionDao.list(resource.getId(), null, null);
				if (subList.size()>0) {
				throw new BGMessageException("Нельзя Изменить этот ресурс, так как на него есть подписчики ");}
			}
		}
		phoneResourceDao.update(resource);
		return resource.getId();
	}

	@Override
	public Result<PhoneResourceSubscription> phoneSubscriptionList(int phoneResourceId, Date dateFrom, Date dateTo, Page page) throws BGException {
		return phoneResourceSubscriptionDao.list(phoneResourceId, dateFrom, dateTo, page);
	}

	@Override
	public List<Long> phoneFreeList(Integer categoryId, Set<Integer> resourceIds, Date date, String numberFilter,	final int maxCount) throws BGException    {
		// Ranges of the category that are valid at the given date.
		List<PhoneResource> resourceList = phoneResourceDao.list(categoryId, date);
		
		if ((resourceIds!=null) && (!resourceIds.isEmpty())){
			// A non-empty resourceIds narrows the ranges to those ids; null or empty keeps them
			// all.
			resourceList=phoneResourceDao.list(categoryId, date).stream().filter(resource -> resourceIds.contains(resource.getId())).toList();
		}
		
		List<long[]> list = resourceList.stream()
		        .map(resource -> new long[] {resource.getPhoneFrom(), resource.getPhoneTo()})
		        .collect(Collectors.toList());
		
		// Each range becomes a [phoneFrom, phoneTo] pair of the set.
		RangedLongSet longSet= new RangedLongSet(list);
		
		List<PhoneResourceSubscription> subResult= new ArrayList<PhoneResourceSubscription>();
		
		// The raw ThrowingConsumer cast lets the DAO call inside the lambda throw BGException; it
		// is also why resource must be cast back to PhoneResource.
		resourceList.forEach((ThrowingConsumer) resource -> subResult.addAll(
				phoneResourceSubscriptionDao.list(((PhoneResource) resource).getId(), date, date)));
		
		// Numbers subscribed at the date in any selected range, excluded from the result.
		Set<Long> excepts = subResult.stream()
		        .map(subscription -> subscription.getPhone())
		        .collect(Collectors.toSet());
		
		// Without a usable filter, the bounds cover the whole long range.
		long phoneFrom=Long.MIN_VALUE;
		long phoneTo=Long.MAX_VALUE;
		
		if (Utils.notBlankString(numberFilter)){
			// An 11-digit number, optionally followed by + and a count, gives a span:
			// "79001234567+99" yields phoneFrom 79001234567 and phoneTo 79001234666.
			if (numberFilter.matches("^\\d{11}(\\+\\d+)?$")){
				// Without a + suffix the pattern does not match, the string stays as is, and its
				// 11 digits parse directly.
				phoneFrom= Utils.parseLong(numberFilter.replaceAll("^(\\d{11})\\+\\d+$","$1"), phoneFrom);
				// Whatever the second replacement leaves is parsed as the span length, with 0
				// passed as the fallback.
				phoneTo= phoneFrom+Utils.parseLong(numberFilter.replaceAll("^\\d{11}\\+?(\\d+)?$","$1"), 0);
			}else {
				// One to ten digits go to the String overload of freeList instead of a numeric
				// span. Any other filter text falls through to the unbounded search.
				if (numberFilter.matches("^\\d{1,10}$")){
					return longSet.freeList(0, maxCount, numberFilter,excepts);
				}
			}
		}
		return longSet.freeList(0, maxCount, phoneFrom, phoneTo,excepts);
		
	}

	@Override
	public boolean phoneResourceSubscribe(long phone, int subscriberId, String subscriberTitle, Date dateFrom, Date dateTo) throws BGException {
		PhoneResourceSubscription subcripton= new PhoneResourceSubscription();
		
		// The subscriber's previous subscriptions are removed first, so subscribing again replaces
		// their number and their own old booking does not count as taken.
		phoneResourceSubscriptionDao.deleteBySubscriberId(subscriberId);
		
		// Ranges for the requested date period.
		List<PhoneResource> sources = phoneResourceDao.list(dateFrom,dateTo);
		int resourceId = -1;
		// Every range holding the number is checked, and a subscription to it in any of them
		// rejects the request. The first matching range becomes the owner.
		for (PhoneResource resource:sources) {
			if (resource.getPhoneFrom() <= phone && phone <= resource.getPhoneTo()){
				List<PhoneResourceSubscription> list= phoneResourceSubscriptionDao.list(resource.getId(), dateFrom, dateTo, phone);
				if (list.size()>0) {
					throw new BGMessageException("Этот номер уже занят ");
				}
				if (resourceId == -1) {
					resourceId = resource.getId();
				}
			}
		}
		if (resourceId == -1) {
			throw new BGMessageException("Не найден подходящий ресурс номера");
		}
		subcripton.setSubscriberId(subscriberId);
		subcripton.setSubscriberTitle(subscriberTitle);
		subcripton.setPhone(phone);
		subcripton.setPhoneResourseId(resourceId);
		subcripton.setDateFrom(dateFrom);
		subcripton.setDateTo(dateTo);
		
		phoneResourceSubscriptionDao.update(subcripton);
		return true;
	}

	@Override
	public void phoneResourceUnsubscribe(int subscriberId) throws BGException {
		phoneResourceSubscriptionDao.deleteBySubscriberId(subscriberId);
	}

	@Override
	public void phoneResourceImport(int categoryId, String importData) throws BGException, BGMessageException {
		phoneResourceDao.importData(categoryId, importData);
	}

}
