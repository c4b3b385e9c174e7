/*
 * Holds the state of one tariff calculation for one contract in one module: identifiers, the
 * accounting period, service cost entries grouped by service id, error and info logs, and
 * per-class sets of accepted object ids. Active product spec ids and tariff options are cached by
 * the time in millis they were computed for, and are recomputed only when that time changes.
 * setConnectionSet must come before getConnection, and before setTariffTreeSetEntry if contract
 * tariff variables are to be loaded. setTime must come before the calls that read the current
 * time.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.status.server.ContractStatusList;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionList;
import ru.seltevo.common.sql.ConnectionSet;
import ru.seltevo.oss.systems.inventory.product.server.ProductPeriodRuntimeList;

/**
 * S is the service cost type; its serviceId field is the key that entries are grouped under.
 */
public abstract class AbstractTariffRequest<S extends ServiceCost> {

    /**
     * Набор соединений к БД.
     */
    // FIXME: зачем это? сильное переплетение с сервером?
    protected ConnectionSet connectionSet;

    /**
     * модуль контракта
     */
    public final int moduleId;

    /**
     * контракт
     */
    public final int contractId;

    /**
     * Stays 0 in the constructors that take no session id.
     */
    public final long sessionId;

    /**
     * дополнительный критерий - объект
     */
    protected int objectId = 0;

    /**
     * переменные контракта
     */
    private List<ContractTariffVar> contractTariffVars = Collections.emptyList();

    /**
     * Список услуг (тарифицируемых периодов в процессе расчета стоимости).
     */
    //TODO: переделать в Service -> ServiceCost. Цели:
    //  - избавиться от специфики смешивания "рассчета" и "возвращения результата", втч через IOCase
    //  - сделать метод интеграции:
    //          calc(Service ...)
    //          query(Service ...)
    //    которые запускают выполнение предоставить единий для всей системы (контракт, счет, прайсход, API)
    protected Map<Integer, List<S>> serviceCostMap = new HashMap<>(8);

    /**
     * Обёртка для передачи водного выбранного сервиса.
     */
    public S serviceCost = null;

    /**
     * количество дней в месяце начисления
     */
    private int accountingMonthDays;

    /**
     * время начало расчета
     */
    private Calendar time;

    private int timeRangeId;

    /**
     * Выбрана тарифная группа
     */
    private boolean accepted;

    /**
     * Включить вывод дополнительной информации (инфо+ошибки)
     */
    private boolean infoEnable = true;

    /**
     * Список ошибок
     */
    private StringBuilder errors = null;

    /**
     * Список информации
     */
    private StringBuilder info = null;

    /**
     * группы контракта
     */
    public final long contractGroups;

    /**
     * Stays 0 in the constructor that takes only module, contract and session.
     */
    private final int domainId;

    /**
     * Not assigned in this class; when merging active product spec ids, a null list is skipped.
     */
    protected ProductPeriodRuntimeList contractProductPeriodRuntimeList;

    protected ProductPeriodRuntimeList productPeriodRuntimeList;

    /**
     * The period id and its millisecond bounds stay 0 in every constructor except the full one.
     */
    public final int accountingPeriodId;

    public final long accountingPeriodMillisFrom;
    public final long accountingPeriodMillisTo;

    /**
     * Null unless the full constructor supplied a list.
     */
    public final ContractStatusList suspendedPeriodList;

    private ContractTariffOptionList contractTariffOptions;

    /**
     * The time in millis for which currentTariffOptionMap was built; it is compared by exact
     * equality.
     */
    private long currentTariffOptionMapMillis;

    // TODO: перейти на getTariffOptionMap(domainTime)
    private Map<Integer, ContractTariffOptionList.OptionItem> currentTariffOptionMap = null;

    /**
     * Карта услуг, активных в процессе расчета. key - optionId
     */
    @Deprecated
    public Map<Integer, ContractTariffOptionList.OptionItem> tariffOptionMap = null;

    private TariffModuleTreeSet.Entry tariffTreeSetEntry;

    /**
     * Время, для которого вычислено множество активных услуг activeProductIds
     */
    private long activeProductIdsMillis;

    /**
     * A shared result that is reused while activeProductIdsMillis matches the request time.
     */
    private Set<Integer> activeProductIds;

    /**
     * Created on first use by getAcceptedSet; set to null by acceptedSetPush.
     */
    private Map<Class<?>, Set<Long>> acceptedSetMap;

    /**
     * Domain, contract groups and accounting period are 0, and the product list and suspended
     * periods are null.
     */
    public AbstractTariffRequest(final int moduleId, final int contractId, final long sessionId) {
        this(0, moduleId, contractId, 0L, sessionId, null, 0, 0, 0, null);
    }

    public AbstractTariffRequest(final int domainId, final int moduleId, final int contractId, final long contractGroups) {
        this(domainId, moduleId, contractId, contractGroups, 0, null, 0, 0, 0, null);
    }

    public AbstractTariffRequest(
        final int domainId, final int moduleId, final int contractId, final long contractGroups
        , final long sessionId
        , final ProductPeriodRuntimeList productPeriodRuntimeList
    ) {
        this(domainId, moduleId, contractId, contractGroups, sessionId, productPeriodRuntimeList, 0, 0, 0, null);
    }

    /**
     * The connection set, time and tariff entry are not set here; they must be supplied through
     * setters before the calls that use them.
     */
    public AbstractTariffRequest(
        final int domainId, final int moduleId, final int contractId, final long contractGroups
        , final long sessionId
        , final ProductPeriodRuntimeList productPeriodRuntimeList
        , final int accountingPeriodId, final long accountingPeriodMillisFrom, final long accountingPeriodMillisTo
        , final ContractStatusList suspendedPeriodList
    ) {
            this.domainId = domainId;
            this.moduleId = moduleId;
            this.contractId = contractId;
            this.contractGroups = contractGroups;
            this.sessionId = sessionId;
            this.productPeriodRuntimeList = productPeriodRuntimeList;
            this.suspendedPeriodList = suspendedPeriodList;
            this.accountingPeriodId = accountingPeriodId;
            this.accountingPeriodMillisFrom = accountingPeriodMillisFrom;
            this.accountingPeriodMillisTo = accountingPeriodMillisTo;
    }

    public void setServiceCost(Integer serviceId, List<S> serviceCostList) {
        // Replaces any list already stored under this service id.
        serviceCostMap.put(serviceId, serviceCostList);
    }

    public void addServiceCost(S serviceCost) {
        // Entries are grouped by serviceId, and a list is created and stored on the first entry
        // for an id. Example: adding two costs with serviceId 7 leaves one list of two under key
        // 7.
        List<S> serviceCostList = getServiceCost().get(serviceCost.serviceId);
        if (serviceCostList == null) {
            serviceCostList = new ArrayList<>();
            setServiceCost(serviceCost.serviceId, serviceCostList);
        }
        serviceCostList.add(serviceCost);
    }

    public Map<Integer, List<S>> getServiceCost() {
        return serviceCostMap;
    }

    public Collection<S> getServiceCostList() {
        // Builds a new flat copy of all entries, ordered by the HashMap iteration order of the
        // service ids.
        Collection<S> result = new ArrayList<S>();

        for (List<S> me : serviceCostMap.values()) {
            result.addAll(me);
        }
        return result;

    }

    public Connection getConnection() {
        // Throws NullPointerException if setConnectionSet was never called.
        return connectionSet.getConnection();
    }
    public ConnectionSet getConnectionSet() {
        return connectionSet;
    }
    public void setConnectionSet(ConnectionSet connectionSet) {
        this.connectionSet = connectionSet;
    }

    public int getAccountingMonthDays() {
        return accountingMonthDays;
    }

    public void setAccountingMonthDays(int accountingMonthDays) {
        this.accountingMonthDays = accountingMonthDays;
    }

    public Calendar getTime() {
        return time;
    }

    public void setTime(Calendar time) {
        this.time = time;
    }

    public int getTimeRangeId() {
        return timeRangeId;
    }

    public void setTimeRangeId(int timeRangeId) {
        this.timeRangeId = timeRangeId;
    }

    private Set<Integer> getActiveProductSpecIds() {
        // Recomputes only when the request time differs from the cached millis. Example: getTime
        // moves from T1 to T2, so both product lists add the ids active at T2 into one new set.
        final long time = getTime().getTimeInMillis();
        if(activeProductIdsMillis != time) {
            Set<Integer> result = new HashSet<Integer>();
            if(contractProductPeriodRuntimeList != null) {
                contractProductPeriodRuntimeList.activeProductSpecIds(time, result, null);
            }
            if(productPeriodRuntimeList != null) {
                productPeriodRuntimeList.activeProductSpecIds(time, result, null);
            }
            // An empty result is replaced by the shared immutable empty set, so callers must not
            // add to the returned set.
            if(result.size() > 0) {
                activeProductIds = result;
            }
            else {
                activeProductIds = Collections.emptySet();
            }
            activeProductIdsMillis = time;
        }
        return activeProductIds;
    }

    public Set<Integer> getActiveProductSpecIds(
        final long millis
        , final Predicate<ProductPeriodRuntimeList.ProductPeriodItem> predicate
    ) {
        // With a null predicate, the cached set for getTime() is returned and the millis argument
        // is not used.
        if(predicate == null) {
            return getActiveProductSpecIds();
        }
        // With a predicate, a new mutable set is built on every call and nothing is cached.
        Set<Integer> result = new HashSet<Integer>();
        if(contractProductPeriodRuntimeList != null) {
            contractProductPeriodRuntimeList.activeProductSpecIds(millis, result, predicate);
        }
        if(productPeriodRuntimeList != null) {
            productPeriodRuntimeList.activeProductSpecIds(millis, result, predicate);
        }
        return result;
    }

    public void addError(String error) {
        if (errors == null) {
            errors = new StringBuilder();
        }
        // Every error ends with "; ", and getErrors removes the last two characters. Example: "a"
        // then "b" gives "a; b; ", which is returned as "a; b".
        errors.append(error).append("; ");
    }

    /**
     * Only stored; addInfo does not check this flag itself.
     */
    public void setInfoEnable(boolean value) {
        this.infoEnable = value;
    }

    public boolean isInfoEnabled() {
        return infoEnable;
    }

    public void addInfo(String info) {
        if (this.info == null) {
            this.info = new StringBuilder();
        }
        // Each line ends with a newline, and getInfo drops only the final one.
        this.info.append(info).append("\n");
    }

    public String getErrors() {
        if (errors != null && errors.length() > 0) {
            return errors.substring(0, errors.length() - 2);
        }
        return "";
    }

    private CharSequence getInfo() {
        if (info != null && info.length() > 0) {
            return info.subSequence(0, info.length() - 1);
        }
        return "";
    }

    @Override
    public String toString() {
        // The output is "PARAMS: " with module, contract and each service cost on its own line,
        // then "HIST: " with the info log.
        final StringBuilder sb = new StringBuilder();
        sb.append("PARAMS: ");
        sb.append(toStringRequestParams());
        sb.append("HIST: ");
        sb.append(getInfo());
        return sb.toString();
    }

    protected CharSequence toStringRequestParams() {
        StringBuilder result = new StringBuilder(200);

        result.append("moduleId: ");
        result.append(moduleId);
        result.append("; contractId: ");
        result.append(contractId);
        result.append("\n");
        for(List<S> me : serviceCostMap.values()) {
            for(S serviceCost : me) {
                result.append(serviceCost.toString());
                result.append("\n");
            }
        }
        return result.toString();
    }

    public boolean isAccepted() {
         return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    /**
     * Возвращает коллекцию id объектов данного класса, обработанных в рамках данной тарификации.
     * Из возвращаемой коллекции можно удалить те элементы, которые стали не нужны.
     */
    public final Set<Long> getAcceptedSet(final Class<?> clazz) {
        // The returned set is live: ids added or removed through it change the stored set for that
        // class.
        if(this.acceptedSetMap == null) {
            this.acceptedSetMap = new HashMap<Class<?>, Set<Long>>(8);
        }
        Map<Class<?>, Set<Long>> acceptedSetMap = this.acceptedSetMap;
        Set<Long> acceptedSet = acceptedSetMap.get(clazz);
        if(acceptedSet == null) {
            acceptedSetMap.put(clazz, acceptedSet = new HashSet<Long>(8));
        }
        return acceptedSet;
    }

    /**
     * Detaches the current map and returns it, possibly null. The next getAcceptedSet call then
     * starts an empty map until acceptedSetPop restores the detached one.
     */
    public final Map<Class<?>, Set<Long>> acceptedSetPush() {
        Map<Class<?>, Set<Long>> result = this.acceptedSetMap;
        this.acceptedSetMap = null;
        return result;
    }
    /**
     * Empties every set but keeps the class keys in the map.
     */
    public final void acceptedSetClear() {
        if(this.acceptedSetMap != null) {
            for(Set<Long> set : this.acceptedSetMap.values()) {
                set.clear();
            }
        }
    }

    /**
     * Replaces the map wholesale, so ids gathered since the matching push are dropped; passing
     * null resets to lazy creation.
     */
    public final void acceptedSetPop(final Map<Class<?>, Set<Long>> pushed) {
        this.acceptedSetMap = pushed;
    }

    public TariffModuleTreeSet.Entry getTariffTreeSetEntry() {
        return tariffTreeSetEntry;
    }

    //TODO: private
    /**
     * Работаем с живым тарифным планом, для которого строим множества услуг и т.п.,
     * в процессе обработки запроса.
     */
    public void setTariffTreeSetEntry(final TariffModuleTreeSet.Entry tariffTreeSetEntry) {
        this.tariffTreeSetEntry = tariffTreeSetEntry;
        // Contract tariff variables are reloaded only when both a connection set and an entry
        // exist; otherwise the previous list stays. A load failure is rethrown as an unchecked
        // exception.
        if(connectionSet != null && tariffTreeSetEntry != null) {
            // The variables are read for the entry's contract tariff id, and the DAO is closed by
            // try-with-resources.
            try(ContractTariffDao contractTariffDao = new ContractTariffDao(connectionSet.getConnection())) {
                contractTariffVars = contractTariffDao.getContractTariffVars(tariffTreeSetEntry.getContractTariffId());
            } catch (BGException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public int getDomainId() {
        return domainId;
    }

    public void setContractTariffOptions(final ContractTariffOptionList contractTariffOptions) {
        this.contractTariffOptions = contractTariffOptions;
    }

    public Map<Integer, ContractTariffOptionList.OptionItem> getTariffOptionMap() {
        // Uses the request time, so setTime must have been called.
        return getTariffOptionMap(time.getTimeInMillis());
    }

    public Map<Integer, ContractTariffOptionList.OptionItem> getTariffOptionMap(final long millis) {
        // The cache is checked by millis alone. setContractTariffOptions does not reset it, so a
        // call for the same millis after replacing the options returns the earlier map.
        if(this.currentTariffOptionMapMillis != millis) {
            if(this.contractTariffOptions != null) {
                // The option list is queried for the single instant millis to millis; a null or
                // empty result becomes the immutable empty map.
                final Map<Integer, ContractTariffOptionList.OptionItem> result = this.contractTariffOptions.map(millis, millis);
                // очень неприятно, но воспитаем код по жизни
                if (result != null && result.size() > 0) {
                    this.currentTariffOptionMap = result;
                } else {
                    this.currentTariffOptionMap = Collections.emptyMap();
                }
            }
            else {
                this.currentTariffOptionMap = Collections.emptyMap();
            }
            this.currentTariffOptionMapMillis = millis;
        }
        return this.currentTariffOptionMap;
    }

    public ContractTariffOptionList getContractTariffOptions() {
        return contractTariffOptions;
    }

    public void setContractTariffVars(List<ContractTariffVar> contractTariffVars) {
        this.contractTariffVars = contractTariffVars;
    }

    public List<ContractTariffVar> getContractTariffVars() {
        return contractTariffVars;
    }

    public ContractTariffVar getContractTariffVar(int contractTariffVarId) {
        // Linear search that returns the first variable with the given id. It gives null when the
        // list is null or no id matches.
        return contractTariffVars != null
            ? contractTariffVars.stream().filter(contractTariffVar -> contractTariffVar.getId() == contractTariffVarId).findFirst().orElse(null)
            : null;
    }

    public int getObjectId() {
        return objectId;
    }
}
