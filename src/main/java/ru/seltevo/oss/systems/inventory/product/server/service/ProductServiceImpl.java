/*
 * Implements the product-inventory web service, covering product specs with their activation modes
 * and service links, and contract products with their subscription periods. Reads go through a
 * cached spec directory or through lazily created DAOs on the service's connection. Writes to
 * ordinary contract products lock the contract runtime, save the product, rebuild or remove its
 * derived Service records through ServiceService, and queue modification events to publish after
 * commit. Specs whose mode id is 1 skip that work and forward the change to another component
 * through a cross-component query. Spec hierarchies are returned either as a TreeUtils tree or as
 * nested JSON.
 */
package ru.seltevo.oss.systems.inventory.product.server.service;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;
import jakarta.jws.WebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.modules.tv.common.bean.TvAccount;
import ru.seltevo.bgbilling.modules.tv.common.event.access.om.OmTvProductsModifyEvent;
import ru.seltevo.bgbilling.modules.tv.server.bean.TvAccountDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.systems.inventory.product.common.bean.Product;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductPeriod;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpec;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecActivationMode;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductSpecServiceLink;
import ru.seltevo.oss.systems.inventory.product.common.bean.ProductUtils;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductEntry;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductModifyEvent;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductPeriodModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductPeriodModifyEvent;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductSpecModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.common.event.ServiceLinkModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;
import ru.seltevo.oss.systems.inventory.product.server.ProductSpecMap;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductDao;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductPeriodDao;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductSpecActivationModeDao;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductSpecDao;
import ru.seltevo.oss.systems.inventory.product.server.bean.ProductSpecServiceLinkDao;
import ru.seltevo.oss.systems.inventory.service.common.bean.Service;
import ru.seltevo.oss.systems.inventory.service.common.service.ServiceService;

/**
 * Реализация сервиса {@link ProductService}
 * 
 */
@WebService(endpointInterface = "ru.seltevo.oss.systems.inventory.product.common.service.ProductService")
public class ProductServiceImpl extends AbstractService implements ProductService {

    /**
     * Each DAO is created on first use by its getter and then reused for the life of this
     * instance, bound to the connection current at that moment.
     */
    private ProductDao productDao;
    private ProductSpecDao productSpecDao;
    private ProductPeriodDao productPeriodDao;

    @Resource
    private ServiceService serviceService;

    /**
     * Fetched from the context on the first getProductSpecDir call and kept afterwards; most spec
     * reads, updates and deletes go through it instead of the DAO.
     */
    private Directory<ProductSpec> productSpecDir;

    private Directory<ProductSpec> getProductSpecDir() throws BGException {
        if (productSpecDir == null) {
            productSpecDir = context.getDirectory(ProductSpec.class, 0);
        }
        return productSpecDir;
    }

    private ProductSpecDao getProductSpecDao() {
        if (productSpecDao == null) {
            productSpecDao = new ProductSpecDao(getConnection(), 0, userId);
        }
        return productSpecDao;
    }

    private ProductDao getProductDao() {
        if (productDao == null) {
            productDao = new ProductDao(getConnection());
        }
        return productDao;
    }

    private ProductPeriodDao getProductPeriodDao() {
        if (productPeriodDao == null) {
            productPeriodDao = new ProductPeriodDao(getConnection(), userId);
        }
        return productPeriodDao;
    }

    /**
     * Does nothing; every DAO and the directory are created lazily by their getters.
     */
    @PostConstruct
    protected void init() {}

    @Override
    public ProductSpec productSpecGet(int id) throws BGException {
        return getProductSpecDir().get(id);
    }

    /**
     * The lookup is scoped to this service's own moduleId, not a caller-supplied one.
     */
    public ProductSpec productSpecGetByIdentifier(String identifier) throws BGException {
        return getProductSpecDao().getByIdentifier(identifier, moduleId);
    }

    @Override
    public List<ProductSpec> productSpecList(
            Integer moduleId,
            Date dateFrom,
            Date dateTo,
            String title,
            List<FilterEntityAttr> entityFilter)
            throws BGException {

        // A null module falls back to the service's module, but only when that is positive;
        // otherwise it stays null.
        if (moduleId == null && this.moduleId > 0) {
            moduleId = this.moduleId;
        }
        // Any filter sends the query to the DAO: a non-negative module, either date, a non-blank
        // title or a non-empty attribute list. With none of these the whole cached directory is
        // returned. For example, moduleId null, this.moduleId 0 and all other arguments empty
        // returns the directory list; an explicit moduleId of -1 counts as no module filter.
        if (moduleId != null && moduleId >= 0 || dateFrom != null || dateTo != null || !Utils.isBlankString(title) || entityFilter != null && entityFilter.size() != 0) {
            return getProductSpecDao().list(moduleId, dateFrom, dateTo, title, entityFilter);
        }
        return getProductSpecDir().list();
    }

    public ProductSpec productSpecRoot(
            Integer moduleId,
            Date dateFrom,
            Date dateTo,
            String title,
            List<FilterEntityAttr> entityFilter)
            throws BGException {

        // The list is filtered exactly as productSpecList does, then TreeUtils.tree arranges it
        // under a synthetic root built only with the title "Продукты".
        List<ProductSpec> list = productSpecList(moduleId, dateFrom, dateTo, title, entityFilter);
        return TreeUtils.tree(list, ProductSpec.builder().setTitle("Продукты").build());
    }

    /**
     * Saves through the directory and returns the id read from the bean after that call.
     */
    public int productSpecUpdate(ProductSpec productSpec) throws BGException {
        getProductSpecDir().update(productSpec);
        return productSpec.getId();
    }

    public void productSpecDelete(int id)
            throws BGException {

        getProductSpecDir().delete(id);
    }

    public List<ProductSpecActivationMode> productSpecActivationModeList() throws BGException {
        return new ProductSpecActivationModeDao(getConnection(), 0).list();
    }

    public ProductSpecActivationMode productSpecActivationModeGet(int id) throws BGException, BGMessageException {
        return new ProductSpecActivationModeDao(getConnection(), 0).get(id);
    }

    /**
     * The event goes out immediately through the EventProcessor with null payload fields, not
     * after commit as service-link changes do.
     */
    public int productSpecActivationModeUpdate(ProductSpecActivationMode productSpecActivationMode) throws BGException, BGMessageException {
        new ProductSpecActivationModeDao(getConnection(), 0).update(productSpecActivationMode);

        EventProcessor.getInstance().publish(new ProductSpecModifiedEvent(0, userId, null, null));

        return productSpecActivationMode.getId();
    }

    /**
     * Deletion is refused while any spec in the directory lists this mode; the message names the
     * first such spec found. The isEmpty check only guards the loop.
     */
    public void productSpecActivationModeDelete(int id) throws BGException, BGMessageException {
        List<ProductSpec> productSpecs = getProductSpecDir().list();
        if (!productSpecs.isEmpty()) {
            for (ProductSpec productSpec : productSpecs) {
                for (ProductSpecActivationMode activationMode : productSpec.getActivationModeList()) {
                    if (activationMode.getId() == id) {
                        throw new BGMessageException("Режим используется в продукте с ID#" + productSpec.getId());
                    }
                }
            }
        }

        new ProductSpecActivationModeDao(getConnection(), 0).delete(id);
    }

    public void productSpecMove(int id, Set<Integer> ids) throws BGException {
        getProductSpecDao().move(id, ids);
    }

    public List<ProductSpecServiceLink> serviceLinkList(int productSpecId, Date date)
            throws BGException {
        return new ProductSpecServiceLinkDao(getConnection(), 0).list(productSpecId, date);
    }

    /**
     * The DAO replaces the spec's link list, then a ServiceLinkModifiedEvent is queued for after
     * commit, tagged with this service's moduleId rather than the spec's.
     */
    public void serviceLinkUpdate(int productSpecId, List<ProductSpecServiceLink> linkList)
            throws BGException {
        new ProductSpecServiceLinkDao(getConnection(), 0).update(productSpecId, linkList);
        context.publishAfterCommit(new ServiceLinkModifiedEvent(moduleId, userId, productSpecId, linkList));
    }

    @Deprecated
    public List<Product> productList(int moduleId, int contractId, int accountId, boolean kernel, Date timeFrom, Date timeTo, Date intersectTimeFrom, Date intersectTimeTo,
                                     boolean nonActive) throws BGException {
        // The deprecated overload always asks for subscription periods to be filled in.
        return productList(moduleId, contractId, accountId, kernel, timeFrom, timeTo, intersectTimeFrom, intersectTimeTo, nonActive, true);
    }

    @Override
    public List<Product> productList(int moduleId, int contractId, int accountId, boolean kernel, Date timeFrom, Date timeTo, Date intersectTimeFrom, Date intersectTimeTo,
                                     boolean nonActive, boolean needProductPeriods) throws BGException {
        // The DAO's last flag is always true here; needProductPeriods only decides whether the
        // period enrichment below runs.
        List<Product> result = getProductDao().list(moduleId, contractId, accountId, kernel, timeFrom, timeTo, intersectTimeFrom, intersectTimeTo, nonActive, true);
        if (!needProductPeriods) {
            return result;
        }

        // One timestamp serves both the period query and the expiry check, so both judge "now"
        // identically.
        Date now = new Date();
        // Periods covering now are indexed by product id; if two share a product id, the later one
        // in the DAO's list wins.
        Map<Integer, ProductPeriod> productPeriodMap = new HashMap<>();
        // ищем период, в котором находится текущая дата
        getProductPeriodDao().list(-1, contractId, accountId, true, now, now, true).forEach(a -> productPeriodMap.put(a.getProductId(), a));

        for (Product product : result) {
            // не обрабатываем продукты, которые уже отключены
            if (product.getTimeTo() != null && product.getTimeTo().before(now)) {
                continue;
            }
            // Products with no end or a future end get their subscription bounds from the current
            // period; with no matching period they keep whatever the DAO set.
            ProductPeriod productPeriod = productPeriodMap.get(product.getId());
            if (productPeriod != null) {
                product.setSubscriptionTimeFrom(productPeriod.getTimeFrom());
                product.setSubscriptionTimeTo(productPeriod.getTimeTo());
            }
        }

        return result;
    }

    @Override
    public Product productGet(int contractId, int productId) throws BGException {
        return getProductDao().get(contractId, productId);
    }

    @Override
    public int productUpdate(final Product product)
            throws BGException {
        final int contractId = product.getContractId();

        ProductDao productDao = getProductDao();

        // The runtime is resolved before branching, but only the ordinary branch locks it.
        final ContractRuntime contractRuntime
                = ContractRuntimeMap.getInstance().getContractRuntime(getConnectionSet(), contractId);
        ProductSpec productSpec = getProductSpecDir().get(product.getProductSpecId());

        // Mode 1 specs: the product is saved first so the query carries its id as stored, together
        // with contract, the spec's linked service id, spec module and the product's period. There
        // is no lock, no Service rebuild and no ProductModifiedEvent.
        if (productSpec.getModeId() == 1) {
            getProductDao().update(product);
            //Вызываем метод которые привяжет услугу NPay к продукту
            int npayModuleId = ModuleCache.getInstance().getModuleIdByServiceId(productSpec.getNPayServiceId());
            EventProcessor.getInstance().doCrossComponentQuery("npay",
                    npayModuleId,
                    "contractServiceUpdate",
                    product.getContractId(),
                    productSpec.getNPayServiceId(),
                    productSpec.getModuleId(),
                    product.getId(),
                    new Period(product.getTimeFrom(), product.getTimeTo()));

        } else {
            // The lock spans the read of old state, the save, the service rebuild and event
            // queuing; the finally block releases it even when any step throws.
            contractRuntime.lock();
            try {
                Product oldProduct;
                Map<Integer, Service> oldServiceMap;

                // For an existing product, the stored product and its services keyed by service
                // spec id are captured before saving. For a new one both stay null, so every
                // in-range link creates a fresh service and nothing is deleted. If two old
                // services share a spec id, only the later is kept in the map.
                if (product.getId() > 0) {
                    oldProduct = productDao.get(product.getId());

                    List<Service> oldServiceList = serviceService.serviceList(contractId, product.getId());
                    oldServiceMap = new HashMap<>();
                    for (Service service : oldServiceList) {
                        oldServiceMap.put(service.getServiceSpecId(), service);
                    }
                } else {
                    oldProduct = null;
                    oldServiceMap = null;
                }

                getProductDao().update(product);

                List<Service> newServiceList = new ArrayList<>();

                // Links come from the ProductSpecMap singleton, not from
                // ProductSpecServiceLinkDao.
                ProductSpecMap productSpecMap = ProductSpecMap.getInstance();
                ProductSpecMap.ProductSpecItem productSpecItem = productSpecMap.get(product.getProductSpecId());


                Calendar utilCalendar = new GregorianCalendar();
                Service oldService;
                for (ProductSpecServiceLink serviceLink : productSpecItem.serviceLinkList) {
                    // Links whose validity does not overlap the product's period produce no
                    // service.
                    if (!TimeUtils.periodInRange(product.getTimeTo(), product.getTimeFrom(), serviceLink.getDateFrom(), serviceLink.getDateTo()))
                        continue;

                    // The service interval is the product period clipped to the link's dates by
                    // ProductUtils; one Calendar is reused across iterations.
                    Date timeFrom = ProductUtils.timeFrom(product.getTimeFrom(), serviceLink.getDateFrom(), utilCalendar);
                    Date timeTo = ProductUtils.timeTo(product.getTimeTo(), serviceLink.getDateTo(), utilCalendar);

                    if (oldServiceMap != null) {
                        // Removing from the map marks the old service as handled. When both bounds
                        // match, null matching null, it is kept unchanged with no write. For
                        // example, a product from 1 March with no end and an open link match an
                        // old service from 1 March with no end.
                        oldService = oldServiceMap.remove(serviceLink.getServiceSpecId());
                        if (oldService != null
                                && ((timeFrom == null && oldService.getTimeFrom() == null) || (timeFrom != null && timeFrom.equals(oldService.getTimeFrom())))
                                && ((timeTo == null && oldService.getTimeTo() == null) || (timeTo != null && timeTo.equals(oldService.getTimeTo())))
                        ) {
                            newServiceList.add(oldService);
                            continue;
                        }
                    } else {
                        oldService = null;
                    }

                    // Otherwise a new bean is written; reusing the old service's id makes
                    // serviceUpdate overwrite it instead of adding a second service for the same
                    // spec.
                    Service service = new Service();
                    if (oldService != null) {
                        service.setId(oldService.getId());
                    }
                    service.setContractId(product.getContractId());
                    service.setAccountId(product.getAccountId());
                    service.setProductId(product.getId());
                    service.setServiceSpecId(serviceLink.getServiceSpecId());
                    service.setTimeFrom(timeFrom);
                    service.setTimeTo(timeTo);

                    // The service takes its device state from the product on every write, but a
                    // reused unchanged service keeps its stored state.
                    service.setDeviceState(product.getDeviceState());

                    serviceService.serviceUpdate(service);

                    newServiceList.add(service);
                }

                // Whatever remains in the map matched no in-range link and is deleted.
                if (oldServiceMap != null) {
                    for (Service staleService : oldServiceMap.values()) {
                        serviceService.serviceDelete(contractId, staleService.getId());
                    }
                }

                // The product now carries the reused and rewritten services, and the queued event
                // holds both the old and the new product.
                product.setServiceList(newServiceList);

                context.publishAfterCommit(new ProductModifiedEvent(productSpec.getModuleId(), product.getContractId(), userId, oldProduct, product));
            } finally {
                contractRuntime.unlock();

            }
        }

        return product.getId();
    }

    public void productDelete(final int contractId, final int productId) throws BGException {
        ContractRuntime contractRuntime
                = ContractRuntimeMap.getInstance().getContractRuntime(getConnectionSet(), contractId);
        ProductDao productDao = getProductDao();

        // The product is read by id alone; the contractId parameter is used only for the runtime
        // and, in the ordinary branch, for deletions.
        Product product = productDao.get(productId);
        ProductSpec productSpec = getProductSpecDir().get(product.getProductSpecId());

        // Mode 1 specs: delete the row and notify the other component. There is no lock, no period
        // or service cleanup and no ProductModifiedEvent.
        if (productSpec.getModeId() == 1) {
            getProductDao().delete(productId);
            EventProcessor eventProcessor = EventProcessor.getInstance();
            int npayModuleId = ModuleCache.getInstance().getModuleIdByServiceId(productSpec.getNPayServiceId());
            eventProcessor.doCrossComponentQuery("npay",
                    npayModuleId,
                    "contractServiceDelete",
                    product.getContractId(),
                    productSpec.getNPayServiceId(),
                    productSpec.getModuleId(),
                    product.getId());

            // "Active" means timeFrom is null or before now, and timeTo is null or after now. Only
            // then is an OmTvProductsModifyEvent published immediately, with a single ProductEntry
            // built from the deleted product.
            Date now = new Date();
            // если продукт активен в текущий момент
            if ((product.getTimeFrom() == null || product.getTimeFrom().before(now))
                    && (product.getTimeTo() == null || product.getTimeTo().after(now))
            ) {
                // The TV account DAO is scoped to the spec's module and closed by
                // try-with-resources.
                try (TvAccountDao tvAccountDao = new TvAccountDao(getConnection(), productSpec.getModuleId())) {

                    TvAccount tvAccount = tvAccountDao.get(product.getAccountId());
                    List<ProductEntry> productEntries = Arrays.asList(new ProductEntry(product, product, (short) 1, (short) 0));
                    eventProcessor.publish(new OmTvProductsModifyEvent(productSpec.getModuleId(), contractRuntime.contractId, 0, tvAccount.getDeviceId(), product.getAccountId(), productEntries, null));
                }
            }
        } else {
            contractRuntime.lock();
            try {
                // Old services and periods are read before being deleted so the events below can
                // carry the prior state.
                Product oldProduct = productDao.getAndDelete(contractId, productId);

                List<Service> oldServiceList = serviceService.serviceList(contractId, productId);
                oldProduct.setServiceList(oldServiceList);

                serviceService.serviceDeleteByProduct(contractId, productId);

                List<ProductPeriod> oldProductPeriodList = getProductPeriodDao().list(contractId, productId);
                getProductPeriodDao().deleteByProductId(contractId, productId);

                // The spec is re-read from the deleted product's spec id.
                productSpec = getProductSpecDir().get(oldProduct.getProductSpecId());
                // The modify event is requested synchronously. If it is not processed, its message
                // is thrown inside the lock and none of the after-commit events below are queued.
                ProductModifyEvent productModifyEvent = EventProcessor.getInstance().request(new ProductModifyEvent(contractId, userId, productSpec, oldProduct, null, true, true));
                if (!productModifyEvent.isProcess()) {
                    throw new BGMessageException(productModifyEvent.getMessage());
                }
                context.publishAfterCommit(new ProductModifiedEvent(productSpec.getModuleId(), oldProduct.getContractId(), userId, oldProduct, null));

                // One period-modified event is queued per deleted period, each with a null new
                // value.
                for (ProductPeriod oldProductPeriod : oldProductPeriodList) {
                    context.publishAfterCommit(new ProductPeriodModifiedEvent(productSpec.getModuleId(), contractId, userId, oldProduct, oldProductPeriod, null));
                }
            } finally {
                contractRuntime.unlock();
            }
        }
    }

    public int productPeriodUpdate(final int contractId, final ProductPeriod productPeriod)
            throws BGException {
        // contractId must be positive and equal to the period's own contract, and the product must
        // exist under that contract; otherwise BGIllegalArgumentException names the offending
        // field.
        if (contractId > 0 && productPeriod.getContractId() == contractId) {
            Product product = productGet(contractId, productPeriod.getProductId());
            if (product == null) {
                throw new BGIllegalArgumentException("productPeriod.productId");
            }
            // The spec id always comes from the product, overriding any value the caller set.
            productPeriod.setProductSpecId(product.getProductSpecId());


            ProductPeriod oldProductPeriod = getProductPeriodDao().getAndUpdate(productPeriod);
            ProductSpec productSpec = getProductSpecDir().get(product.getProductSpecId());
            // The request's result is not checked, unlike in productDelete; the after-commit event
            // is queued regardless.
            EventProcessor.getInstance().request(
                    new ProductPeriodModifyEvent(productSpec.getModuleId(), contractId, userId, productSpec, product, oldProductPeriod, productPeriod));
            context.publishAfterCommit(new ProductPeriodModifiedEvent(productSpec.getModuleId(), contractId, userId, product, oldProductPeriod, productPeriod));
            return productPeriod.getId();
        } else {
            throw new BGIllegalArgumentException("contractId");
        }
    }

    public void productPeriodDelete(final int contractId, final int productPeriodId) throws BGException {
        // The period must belong to the given contract before anything else is read.
        ProductPeriod oldProductPeriod = getProductPeriodDao().get(productPeriodId);
        if (oldProductPeriod.getContractId() != contractId) {
            throw new BGIllegalArgumentException("productPeriodId");
        }

        Product product = productGet(contractId, oldProductPeriod.getProductId());
        ProductSpec productSpec = getProductSpecDir().get(product.getProductSpecId());
        List<ProductPeriod> list = getProductPeriodDao().list(contractId, product.getId());
        // A product must keep at least one period. If the product has exactly one, its removal is
        // refused and the caller is told to delete the product instead.
        if (list.size() <= 1) {
            throw new BGMessageException("Невозможно удалить последний период. Удалите вместо этого продукт.");
        }

        getProductPeriodDao().delete(productPeriodId);
        context.publishAfterCommit(new ProductPeriodModifiedEvent(productSpec.getModuleId(), contractId, userId, product, oldProductPeriod, null));
    }

    /**
     * Возвращает список периодов подключения продукта
     *
     * @param contractId договор
     * @param productId  продукт
     * @return список периодов подключения
     */
    @Override
    public List<ProductPeriod> productPeriodList(int contractId, int productId)
            throws BGException {
        return getProductPeriodDao().list(contractId, productId);
    }

    /**
     * Возвращает варианты совместимости продуктов из настройки модуля tv.product.incompatible.items
     *
     * @param moduleId модуль
     * @return список пар значение-название
     */
    public List<String[]> getIncompatibleItems(int moduleId) throws BGException {
        // With the default setting the split yields [["true","не
        // совместим"],["false","совместим"]]. An item without a colon becomes a one-element array.
        String config = getSetup().getModuleSetup(moduleId).get("tv.product.incompatible.items", "true:не совместим;false:совместим");

        String listItems[] = config.split(";");

        List<String[]> items = new ArrayList<>();
        for (String item : listItems) {
            items.add(item.split(":"));
        }
        return items;
    }

    public JSONObject productSpecTree(int moduleId) throws BGException, BGMessageException {
        // The synthetic root has id 0, so buildTree starting at parent 0 attaches the top-level
        // specs; specs not reachable from parent 0 are left out.
        JSONObject root = new JSONObject();
        root.put("id", 0);
        root.put("title", "Продукты");

        buildTree(0, root, getProductSpecDao().list(moduleId));

        return root;
    }

    /**
     * Every call scans the whole list, and children keep the list's order. A "children" array is
     * created only when the first child is found, so leaf nodes have none.
     */
    private void buildTree(int parentId, JSONObject parent, List<ProductSpec> productSpecs) {
        for (ProductSpec productSpec : productSpecs) {
            if (productSpec.getParentId() == parentId) {
                JSONObject child = new JSONObject();
                child.put("id", productSpec.getId());
                child.put("parentId", parentId);
                child.put("title", productSpec.getTitle());
                child.put("comment", productSpec.getComment());

                // Recursion fills the child before it is appended, so the child is already
                // complete when added.
                buildTree(productSpec.getId(), child, productSpecs);

                JSONArray children = parent.optJSONArray("children");
                if (children == null) {
                    children = new JSONArray();
                    parent.put("children", children);
                }
                children.put(child);
            }
        }
    }

    public void productTreeReorder(int srcProductId, int parentProductId, int childIndex) throws BGException, BGMessageException {
        // Reordering is left entirely to the DAO; no event is published.
        getProductSpecDao().reorder(srcProductId, parentProductId, childIndex);
    }
}
