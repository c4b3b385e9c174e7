/*
 * Describes a type of subscription to a service as an id-and-title directory item. It records the
 * tariff plans and contract groups it applies to, the other types it depends on or excludes, the
 * activation modes it offers, its validity dates and its visibility flags for customers. It is a
 * plain data holder, and the dependency and exclusion sets are exposed through the Tied interface.
 * Every getter returns the stored collection itself, so a caller that changes a returned set or
 * list changes this object.
 */
package ru.seltevo.oss.systems.inventory.subscription.common.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Tied;
import ru.seltevo.oss.systems.inventory.subscription.common.event.SubscriptionTypeModifiedEvent;

/**
 * Описывает формат данных для типов подключений к услугам.
 *
 */
@DirectoryItem(eventClass = SubscriptionTypeModifiedEvent.class)
public class SubscriptionType extends IdTitle implements Tied {

    /**
     * Список идентификаторов тарифных планов, для которых происходит
     * подключение.
     */
    private Set<Integer> tariffIdSet = new HashSet<>();

    /**
     * Маска групп договоров, которые могут использовать подключение.
     */
    private long contractGroups;

    /**
     * Идентификаторы зависимых типов подключения.
     */
    private Set<Integer> depends;

    /**
     * Идентификаторы исключающих типов подключения.
     */
    private Set<Integer> incompatible;

    /**
     * Режимы активации подключения.
     */
    private List<SubscriptionMode> activateModeList = new ArrayList<>();

    /**
     * Дата начала действия.
     */
    private Date dateFrom;

    /**
     * Дата окончания действия.
     */
    private Date dateTo;

    /**
     * Признак возможности подключения.
     */
    private boolean enable;

    /**
     * Код услуги, к которой относится данный тип подключения.
     */
    private int serviceId;

    /**
     * Признак того, что подключение не видно для пользователей.
     */
    private boolean hideForCustomer;

    /**
     * Признак того, что подключение не активируется пользователями.
     */
    private boolean hideActivationForCustomer;

    /**
     * Комментарий.
     */
    private String comment;

    /**
     * Описание.
     */
    private String description;

    /**
     * Starts as an empty HashSet, so it is non-null on a new object, but the setter accepts any
     * value, including null.
     */
    public Set<Integer> getTariffIdSet() {
        return tariffIdSet;
    }

    public void setTariffIdSet(Set<Integer> tariffIdSet) {
        this.tariffIdSet = tariffIdSet;
    }

    /**
     * Contract groups are packed as bits in a long, so the mask can express at most 64 groups.
     */
    public long getContractGroups() {
        return contractGroups;
    }

    public void setContractGroups(long contractGroups) {
        this.contractGroups = contractGroups;
    }

    /**
     * Unlike the tariff set, depends and incompatible have no initial value and stay null until
     * set, so callers reading them through the Tied interface must handle null.
     */
    @Override
    public Set<Integer> getDepends() {
        return depends;
    }

    public void setDepends(Set<Integer> depends) {
        this.depends = depends;
    }

    @Override
    public Set<Integer> getIncompatible() {
        return incompatible;
    }

    public void setIncompatible(Set<Integer> incompatible) {
        this.incompatible = incompatible;
    }

    /**
     * Starts as an empty ArrayList, like the tariff set, but the setter can replace it with null
     * or with a list shared with the caller.
     */
    public List<SubscriptionMode> getActivateModeList() {
        return activateModeList;
    }

    public void setActivateModeList(List<SubscriptionMode> activateModeList) {
        this.activateModeList = activateModeList;
    }

    /**
     * Both dates default to null, and nothing here checks that dateFrom comes before dateTo.
     */
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    /**
     * enable, hideForCustomer and hideActivationForCustomer are independent booleans that default
     * to false; nothing in this class ties one to another.
     */
    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public int getServiceId() {
        return serviceId;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }

    public boolean isHideForCustomer() {
        return hideForCustomer;
    }

    public void setHideForCustomer(boolean hideForCustomer) {
        this.hideForCustomer = hideForCustomer;
    }

    public boolean isHideActivationForCustomer() {
        return hideActivationForCustomer;
    }

    public void setHideActivationForCustomer(boolean hideActivationForCustomer) {
        this.hideActivationForCustomer = hideActivationForCustomer;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
