/*
 * Builds product offerings for a contract or a tariff from the module's specs and the contract's
 * active products, and turns activation, deactivation and reactivation requests into product
 * updates. Every listing method goes through offerings. productActivate calls
 * isAllowProductActivate, then productOfferingGet with availableOnly set, then
 * adjustProductPeriod, before it stores the product. Products and specs are read and written only
 * through this module's ProductService.
 */
package ru.seltevo.oss.systems.order.product.server.service;

import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductOffering;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductOfferingActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;
import ru.seltevo.oss.systems.order.product.common.service.ProductOrderService;

/**
 * Orders of products: what a contract may activate (the offerings), and the activation,
 * deactivation and reactivation of its products, which are stored through ProductService.
 * An offering is enabled when the spec is valid at the time, all the specs it depends on are
 * active on the contract, none active is incompatible with it (either way round), it is not active
 * itself and, for a customer, the spec allows activation by the customer.
 */
@WebService(endpointInterface = "ru.seltevo.oss.systems.order.product.common.service.ProductOrderService")
public class ProductOrderServiceImpl
    extends AbstractService
    implements ProductOrderService
{
    /**
     * Looked up from the container on each call, for the module this service belongs to.
     */
    private ProductService products()
        throws BGException
    {
        return context.getService(ProductService.class, moduleId);
    }

    /**
     * Both bounds are inclusive and a null bound is open, so a time equal to from or to counts as
     * inside. time must not be null; callers replace a null time with now first.
     */
    private static boolean inPeriod(Date time, Date from, Date to)
    {
        return (from == null || !time.before(from)) && (to == null || !time.after(to));
    }

    /**
     * A null moduleId means this service's own module. A productSpecId or activationModeId of 0 or
     * less means any, and a null tariffId skips the tariff filter.
     */
    private List<ProductOffering> offerings(Integer moduleId, List<Product> active, int productSpecId, int activationModeId, Date time,
                                            boolean availableOnly, boolean customer, Integer tariffId)
        throws BGException
    {
        Set<Integer> activeSpecIds = new HashSet<>();
        for (Product product : active)
        {
            activeSpecIds.add(product.getProductSpecId());
        }
        List<ProductSpec> specs = products().productSpecList(moduleId != null ? moduleId : this.moduleId, null, null, null, null);
        List<ProductOffering> result = new ArrayList<>();
        for (ProductSpec spec : specs)
        {
            // Customers never see hidden specs, not even as disabled offerings.
            if ((productSpecId > 0 && spec.getId() != productSpecId) || (customer && spec.isHideForCustomer()))
                continue;
            // A spec with no tariff list matches every tariff. A spec with a list matches only the
            // tariffs in it, e.g. list [3, 4] with tariffId 5 drops the spec.
            if (tariffId != null && spec.getTariffIds() != null && !spec.getTariffIds().isEmpty() && !spec.getTariffIds().contains(tariffId))
                continue;
            List<ProductOfferingActivationMode> modes = new ArrayList<>();
            if (spec.getActivationModeList() != null)
            {
                for (ProductSpecActivationMode mode : spec.getActivationModeList())
                {
                    // Only modes valid at time are offered, and only the requested one when
                    // activationModeId is positive.
                    if ((activationModeId <= 0 || mode.getId() == activationModeId) && inPeriod(time, mode.getDateFrom(), mode.getDateTo()))
                    {
                        ProductOfferingActivationMode offeringMode = new ProductOfferingActivationMode(mode, null);
                        offeringMode.setPeriodMode(mode.getPeriodMode());
                        offeringMode.setPeriodAmount(mode.getPeriodAmount());
                        modes.add(offeringMode);
                    }
                }
            }
            // A spec that is already active on the contract is not enabled again. When a mode is
            // requested, the spec is enabled only if that mode is valid at time.
            boolean enable = inPeriod(time, spec.getDateFrom(), spec.getDateTo())
                && !activeSpecIds.contains(spec.getId())
                && (spec.getDepends() == null || activeSpecIds.containsAll(spec.getDepends()))
                && !incompatible(spec, activeSpecIds, specs)
                && (!customer || spec.isActivationByCustomer())
                && (activationModeId <= 0 || !modes.isEmpty());
            if (availableOnly && !enable)
                continue;
            result.add(ProductOffering.builder().setProductSpec(spec).setEnable(enable).setActivationModeList(modes).build());
        }
        return result;
    }

    /**
     * Incompatibility is checked both ways: with active specs {7}, spec 5 is incompatible if it
     * lists 7 or if spec 7 lists 5. The reverse check only sees specs in the given list.
     */
    private static boolean incompatible(ProductSpec spec, Set<Integer> activeSpecIds, List<ProductSpec> specs)
    {
        if (spec.getIncompatible() != null)
        {
            for (Integer id : spec.getIncompatible())
            {
                if (activeSpecIds.contains(id))
                    return true;
            }
        }
        for (ProductSpec other : specs)
        {
            if (activeSpecIds.contains(other.getId()) && other.getIncompatible() != null && other.getIncompatible().contains(spec.getId()))
                return true;
        }
        return false;
    }

    @Override
    public List<ProductOffering> productOfferingList(Integer moduleId, int contractId, int accountId, int productSpecId, Date time,
                                                     boolean availableOnly, boolean customer)
        throws BGException
    {
        // A null time means now, and that same moment is used both to find the active products and
        // for the validity checks.
        time = time != null ? time : new Date();
        return offerings(moduleId, activeProductList(contractId, accountId, time), productSpecId, 0, time, availableOnly, customer, null);
    }

    @Override
    public List<ProductOffering> productTariffOfferingList(Integer moduleId, int tariffId, Date time, boolean availableOnly)
        throws BGException
    {
        time = time != null ? time : new Date();
        // No products are active here, so a spec with a non-empty depends list is never enabled,
        // and incompatibility never applies.
        return offerings(moduleId, new ArrayList<>(), 0, 0, time, availableOnly, false, tariffId);
    }

    @Override
    public ProductOffering productOfferingGet(Integer moduleId, int contractId, int accountId, int productSpecId, int activationModeId, Date time,
                                              boolean availableOnly, boolean customer)
        throws BGException
    {
        time = time != null ? time : new Date();
        // With a positive productSpecId the list holds that spec's offering. With availableOnly
        // the result is null when that offering is not enabled.
        List<ProductOffering> list = offerings(moduleId, activeProductList(contractId, accountId, time), productSpecId, activationModeId, time,
            availableOnly, customer, null);
        return list.isEmpty() ? null : list.get(0);
    }

    @Override
    public int productActivate(Product product, boolean customer, boolean sync)
        throws BGException
    {
        // The product's own timeFrom is the activation time; the other overload turns null into
        // now.
        return productActivate(product, product.getTimeFrom(), customer, sync);
    }

    @Override
    public int productActivate(Product product, Date time, boolean customer, boolean sync)
        throws BGException
    {
        if (product == null || product.getContractId() <= 0 || product.getProductSpecId() <= 0)
            throw new BGIllegalArgumentException();
        Date now = new Date();
        time = time != null ? time : now;
        // Throws if the contract is not open, before the offering checks run.
        isAllowProductActivate(moduleId, product.getContractId());
        // availableOnly is true, so null means the spec is missing, is hidden from a customer, or
        // is not enabled at time for this contract.
        ProductOffering offering = productOfferingGet(moduleId, product.getContractId(), product.getAccountId(), product.getProductSpecId(),
            product.getActivationModeId(), time, true, customer);
        if (offering == null)
            throw new BGMessageException("Продукт недоступен для активации.");

        // Takes the first mode valid at time, which is the requested mode when activationModeId
        // was positive. With no valid mode the product gets mode id 0 and no period end.
        ProductSpecActivationMode mode = offering.getActivationModeList().isEmpty() ? null
            : offering.getActivationModeList().get(0).getProductSpecActivationMode();
        product.setActivationModeId(mode != null ? mode.getId() : 0);
        // timeFrom is when the product starts and activationTime is the real moment of the
        // request, so a future start still keeps activationTime at now.
        product.setTimeFrom(time);
        product.setActivationTime(now);
        product.setUserId(userId);
        // Runs after timeFrom is set, because the period end is counted from it.
        adjustProductPeriod(product, mode, true);
        return products().productUpdate(product);
    }

    @Override
    public void productDeactivate(int contractId, int productId, Date time, boolean customer, boolean sync)
        throws BGException
    {
        productDeactivate(contractId, productId, time, customer, sync, false);
    }

    @Override
    public void productDeactivate(int contractId, int productId, Date time, boolean customer, boolean sync, boolean now)
        throws BGException
    {
        Product product = products().productGet(contractId, productId);
        if (product == null)
            throw new BGMessageException("Продукт не найден.");
        // Customers may deactivate only when the product's spec allows it; calls with customer
        // false skip this check.
        if (customer && !products().productSpecGet(product.getProductSpecId()).isDeactivationByCustomer())
            throw new BGMessageException("Отключение продукта недоступно.");
        // With now set or a null time the product ends at the current moment; otherwise it ends at
        // the given time.
        Date end = now || time == null ? new Date() : time;
        // A product whose end is at or before the new end is refused. An end after it is moved
        // earlier, e.g. timeTo 14:00 and end 12:00 gives timeTo 12:00.
        if (product.getTimeTo() != null && !product.getTimeTo().after(end))
            throw new BGMessageException("Продукт уже отключен.");
        product.setTimeTo(end);
        product.setDeactivationTime(new Date());
        product.setUserId(userId);
        products().productUpdate(product);
    }

    @Override
    public void productReactivate(int contractId, int productId, boolean sync)
        throws BGException
    {
        Product product = products().productGet(contractId, productId);
        // Only products with an end, past or future, can be reactivated. Clearing the end makes
        // the product open-ended without any offering checks.
        if (product == null || product.getTimeTo() == null)
            throw new BGMessageException("Продукт не отключен.");
        product.setTimeTo(null);
        product.setDeactivationTime(null);
        product.setUserId(userId);
        products().productUpdate(product);
    }

    @Override
    public List<Product> activeProductList(int contractId, int accountId, Date date)
        throws BGException
    {
        date = date != null ? date : new Date();
        // date serves as both bounds of the period asked of ProductService; null means now.
        return products().productList(-1, contractId, accountId, true, null, null, date, date, false, false);
    }

    /**
     * Ends a new product after the period of its activation mode (periodAmount units of the
     * field of periodMode, counted from timeFrom), unless it has an end already.
     */
    @Override
    public void adjustProductPeriod(Product product, ProductSpecActivationMode activationMode, boolean create)
    {
        // Only a new product gets an end, and only when the mode has a positive amount, the
        // product has a start and it has no end of its own.
        if (!create || activationMode == null || activationMode.getPeriodAmount() <= 0 || product.getTimeTo() != null
            || product.getTimeFrom() == null)
            return;
        int field;
        // The first element of what mode returns selects the calendar field; any other value
        // leaves the product without an end.
        switch (ProductSpecActivationMode.mode(activationMode.getPeriodMode())[0])
        {
            case ProductSpecActivationMode.MODE_FIELD_MINUTE: field = Calendar.MINUTE; break;
            case ProductSpecActivationMode.MODE_FIELD_HOUR: field = Calendar.HOUR_OF_DAY; break;
            case ProductSpecActivationMode.MODE_FIELD_DAY: field = Calendar.DAY_OF_MONTH; break;
            case ProductSpecActivationMode.MODE_FIELD_WEEK: field = Calendar.WEEK_OF_YEAR; break;
            case ProductSpecActivationMode.MODE_FIELD_MONTH: field = Calendar.MONTH; break;
            default: return;
        }
        // The calendar uses the default time zone, and add clamps the day, so 31 January plus one
        // month ends on the last day of February.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(product.getTimeFrom());
        calendar.add(field, activationMode.getPeriodAmount());
        product.setTimeTo(calendar.getTime());
    }

    /**
     * Refuses the activation for a contract that is not open now.
     */
    @Override
    public void isAllowProductActivate(int moduleId, int contractId)
        throws BGException
    {
        try (ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao contractDao =
                 new ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao(getConnection(), userId))
        {
            ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract contract = contractDao.get(contractId);
            if (contract == null)
                throw new BGMessageException("Договор не найден.");
            Date now = new Date();
            // The contract must be open at the current moment, whatever activation time was
            // requested; null contract dates are open bounds.
            if (!inPeriod(now, contract.getDateFrom(), contract.getDateTo()))
                throw new BGMessageException("Договор закрыт.");
        }
    }

    @Override
    public List<ProductOffering> productAvailableList(int moduleId, int contractId, Date date)
        throws BGException
    {
        return productOfferingList(moduleId, contractId, 0, 0, date, true, true);
    }
}
