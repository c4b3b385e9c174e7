/*
 * Holds the criteria for selecting device trees: text identifiers (device id, identifier, host),
 * device type and group id sets, two date pairs, entity-attribute filters and a flag for loading
 * group links. Each field has a plain getter and setter. Text fields and id sets also have opt*
 * accessors that turn blank strings, or null and empty sets, into Optional.empty(), so callers can
 * treat "not given" and "given as nothing" alike. The nested Builder writes directly into a single
 * instance, and build() returns that same instance. Getters for the id sets and the entity filter
 * list carry no @XmlAttribute, unlike the scalar getters.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * Параметры фильтра деревьев устройств
 *
 */

public class DeviceTreeFilter {
    /**
     * ШПИ или Инвентарный номер
     */
    private String deviceId;
    /**
     * Серийный номер или модуль и порт
     */
    private String identifier;
    /**
     * Идентификатор узла (Имя хоста, IPv4/IPv6 адрес)
     */
    private String host;
    /**
     * Типы устройств
     */
    private Set<Integer> deviceTypeIds;
    /**
     * Группы устройств
     */
    private Set<Integer> deviceGroupIds;
    /**
     * Дата от, получает список деревьев в которых находится и больших даты от
     */
    private Date dateFrom;
    /**
     * Дата до, получает список деревьев в которых находится и меньших даты до
     */
    private Date dateTo;
    /**
     * Дата от для проверки пересечения
     */
    private Date intersectDateFrom;
    /**
     * Дата до для проверки пересечения
     */
    private Date intersectDateTo;
    /**
     * Фильтр по атрибутам сущностей
     */
    private List<FilterEntityAttr> entityFilter;
    /**
     * Загружать ли для каждого дерева линки типа DeviceGroupLink
     */
    private boolean loadDeviceGroupLink;

    @XmlAttribute
    public String getDeviceId() {
        return deviceId;
    }

    public Optional<String> optDeviceId() {
        // A deviceId for which Utils.isBlankString is true gives an empty Optional. Any other
        // value, null aside, is wrapped unchanged.
        return Optional.ofNullable(Utils.isBlankString(deviceId) ? null : deviceId);
    }

    @XmlAttribute
    public String getIdentifier() {
        return identifier;
    }

    public Optional<String> optIdentifier() {
        // Same blank-to-empty rule as optDeviceId, applied to identifier.
        return Optional.ofNullable(Utils.isBlankString(identifier) ? null : identifier);
    }

    @XmlAttribute
    public String getHost() {
        return host;
    }

    public Optional<String> optHost() {
        // Same blank-to-empty rule, applied to host.
        return Optional.ofNullable(Utils.isBlankString(host) ? null : host);
    }

    public Set<Integer> getDeviceTypeIds() {
        return deviceTypeIds;
    }

    public Optional<Set<Integer>> optDeviceTypeIds() {
        // Null and empty sets both give Optional.empty(). A non-empty set is wrapped as the same
        // instance, so changes to it through the Optional reach this filter.
        return Optional.ofNullable(deviceTypeIds == null || deviceTypeIds.isEmpty() ? null : deviceTypeIds);
    }

    public Set<Integer> getDeviceGroupIds() {
        return deviceGroupIds;
    }

    public Optional<Set<Integer>> optDeviceGroupIds() {
        // Same null-or-empty rule as optDeviceTypeIds, applied to group ids.
        return Optional.ofNullable(deviceGroupIds == null || deviceGroupIds.isEmpty() ? null : deviceGroupIds);
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    public Optional<Date> optDateFrom() {
        // Dates have no blank state, so only null maps to empty here and in the other date opt*
        // accessors.
        return Optional.ofNullable(dateFrom);
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    public Optional<Date> optDateTo() {
        return Optional.ofNullable(dateTo);
    }

    @XmlAttribute
    public Date getIntersectDateFrom() {
        return intersectDateFrom;
    }

    public Optional<Date> optIntersectDateFrom() {
        // The intersection pair is separate from dateFrom/dateTo; the two pairs are stored and
        // exposed independently.
        return Optional.ofNullable(intersectDateFrom);
    }

    @XmlAttribute
    public Date getIntersectDateTo() {
        return intersectDateTo;
    }

    public Optional<Date> optIntersectDateTo() {
        return Optional.ofNullable(intersectDateTo);
    }

    public List<FilterEntityAttr> getEntityFilter() {
        return entityFilter;
    }

    @XmlAttribute
    public boolean isLoadDeviceGroupLink() {
        return loadDeviceGroupLink;
    }

    /* setters */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setDeviceTypeIds(Set<Integer> deviceTypeIds) {
        this.deviceTypeIds = deviceTypeIds;
    }

    public void setDeviceGroupIds(Set<Integer> deviceGroupIds) {
        this.deviceGroupIds = deviceGroupIds;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    public void setIntersectDateFrom(Date intersectDateFrom) {
        this.intersectDateFrom = intersectDateFrom;
    }

    public void setIntersectDateTo(Date intersectDateTo) {
        this.intersectDateTo = intersectDateTo;
    }

    public void setEntityFilter(List<FilterEntityAttr> entityFilter) {
        // Stores the caller's list reference as is, with no copy made.
        this.entityFilter = entityFilter;
    }

    public void setLoadDeviceGroupLink(boolean loadDeviceGroupLink) {
        this.loadDeviceGroupLink = loadDeviceGroupLink;
    }

    /**
     * Each call returns a fresh Builder with its own new filter.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        /**
         * The one filter instance that every Builder setter writes into.
         */
        private DeviceTreeFilter deviceTreeFilter = null;

        private Builder() {
            // The instance is created here once, so all chained setters on this Builder affect the
            // same object.
            deviceTreeFilter = new DeviceTreeFilter();
        }

        public Builder setDeviceId(String deviceId) {
            deviceTreeFilter.deviceId = deviceId;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            deviceTreeFilter.identifier = identifier;
            return this;
        }

        public Builder setHost(String host) {
            deviceTreeFilter.host = host;
            return this;
        }

        public Builder setDeviceTypeIds(Set<Integer> deviceTypeIds) {
            deviceTreeFilter.deviceTypeIds = deviceTypeIds;
            return this;
        }

        public Builder setDeviceGroupIds(Set<Integer> deviceGroupIds) {
            deviceTreeFilter.deviceGroupIds = deviceGroupIds;
            return this;
        }

        public Builder setDateFrom(Date dateFrom) {
            deviceTreeFilter.dateFrom = dateFrom ;
            return this;
        }

        public Builder setDateTo(Date dateTo) {
            deviceTreeFilter.dateTo = dateTo ;
            return this;
        }

        public Builder setIntersectDateFrom(Date intersectDateFrom) {
            deviceTreeFilter.intersectDateFrom = intersectDateFrom ;
            return this;
        }

        public Builder setIntersectDateTo(Date intersectDateTo) {
            deviceTreeFilter.intersectDateTo = intersectDateTo ;
            return this;
        }

        public Builder setEntityFilter(List<FilterEntityAttr> entityFilter) {
            deviceTreeFilter.entityFilter = entityFilter;
            return this;
        }

        public Builder setLoadDeviceGroupLink(boolean loadDeviceGroupLink) {
            deviceTreeFilter.loadDeviceGroupLink = loadDeviceGroupLink;
            return this;
        }

        public DeviceTreeFilter build() {
            // Returns the same object without detaching it. Setters called on the Builder after
            // build() change the filter already handed out, and a second build() returns that same
            // filter.
            return deviceTreeFilter;
        }
    }
}
