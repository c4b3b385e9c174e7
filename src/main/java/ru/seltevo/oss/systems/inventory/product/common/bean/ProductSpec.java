/*
 * Describes a product specification: a directory item tied to ProductSpecModifiedEvent and
 * ProductService, an Entity with attributes, a tree node through parentId/children, and a Tied
 * holder of dependency and incompatibility id sets. Its fields set where and when the product is
 * offered: tariffs, contract labels, validity dates, hide rules, customer self-service flags and
 * activation modes. A free-form JSON string in data carries extra settings, which getModeId and
 * getNPayServiceId parse on each call. The Builder writes fields directly into one target object,
 * and builder(existing) modifies the given spec in place.
 */
package ru.seltevo.oss.systems.inventory.product.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.common.model.Node;
import ru.seltevo.common.model.Tied;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.systems.inventory.product.common.event.ProductSpecModifiedEvent;
import ru.seltevo.oss.systems.inventory.product.common.service.ProductService;

/**
 * Спецификация продукта
 */
@DirectoryItem(eventClass = ProductSpecModifiedEvent.class, serviceClass = ProductService.class)
public class ProductSpec extends Entity implements Node<ProductSpec>, Tied{

    /**
     * ID модуля
     */
    private int moduleId;
    /**
     * Идентификатор спецификации продукта
     */
    private String identifier;
    /**
     * Признак перодичности продукта
     */
    private boolean periodic;
    /**
     * Признак продукта, действующего не в реальном времени
     */
    private boolean notRealtime;
    /**
     * Приоритет активации продукта
     */
    private int priority;
    /**
     * Тарифные планы, для которых может быть активирован продукт
     */
    private Set<Integer> tariffIds = new HashSet<>();
    /**
     * Набор лэйблов, необходимый для доступности продукта
     */
    private Set<Integer> contractLabels;
    /**
     * Продукты, несовместимые со спецификацией
     */
    private Set<Integer> incompatible;
    /**
     * Продукты, необходимые для активации
     */
    private Set<Integer> depends;
    /**
     * Список способов активации продукта
     */
    private List<ProductSpecActivationMode> activationModeList;
    /**
     * Дата начала действия спецификации
     */
    private Date dateFrom;
    /**
     * Дата окончания действия спецификации
     */
    private Date dateTo;
    /**
     * Признак скрытия продукта для клиента
     */
    private boolean hideForCustomer;
    /**
     * Лэйблы, для которых продукт скрывается
     */
    private Set<Integer> hideForContractLabels;
    /**
     * Режим фильтрации лэйблов
     */
    private int hideForContractGroupsMode;
    /**
     * Разрешено ли самостоятельное подключение клиентом
     */
    private boolean activationByCustomer;
    /**
     * Разрешено ли самостоятельное отключение клиентом
     */
    private boolean deactivationByCustomer;
    private String comment;
    private String description;

    /**
     * parentId and children are independent fields. Setting children does not set each child's
     * parentId, and setting parentId does not touch any parent's list.
     */
    private int parentId;
    private List<ProductSpec> children;

    /**
     * Starts as an empty JSON object, so the JSON-backed getters return 0 until keys are added.
     * Those getters also treat null as "{}".
     */
    private String data = "{}";

    /**
     * Sort order defaults to 0 for specs built without a value.
     */
    private int sort = 0;

    @XmlAttribute
    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    @XmlAttribute
    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Only tariffIds starts as an empty set; the other id sets start as null. The getter returns
     * the live set, so changes a caller makes to it change this spec.
     */
    @XmlAttribute
    public Set<Integer> getTariffIds() {
        return tariffIds;
    }

    public void setTariffIds(Set<Integer> tariffIds) {
        this.tariffIds = tariffIds;
    }

    @XmlAttribute
    public Set<Integer> getContractLabels() {
        return contractLabels;
    }

    public void setContractLabels(Set<Integer> contractLabels) {
        this.contractLabels = contractLabels;
    }

    /**
     * Implements Tied. The set holds the ids required before activation, may be null, and is
     * returned live.
     */
    @Override
    @XmlAttribute
    public Set<Integer> getDepends() {
        return depends;
    }

    public void setDepends(Set<Integer> depends) {
        this.depends = depends;
    }

    /**
     * Also from Tied: the ids that cannot coexist with this spec, possibly null.
     */
    @Override
    @XmlAttribute
    public Set<Integer> getIncompatible() {
        return incompatible;
    }

    public void setIncompatible(Set<Integer> incompatible) {
        this.incompatible = incompatible;
    }

    /**
     * Serialized as a wrapper element holding one productSpecActivationMode element per entry. The
     * list may be null.
     */
    @XmlElementWrapper
    @XmlElements({
        @XmlElement(name="productSpecActivationMode")
    })
    public List<ProductSpecActivationMode> getActivationModeList() {
        return activationModeList;
    }

    public void setActivationModeList(List<ProductSpecActivationMode> activationModeList) {
        this.activationModeList = activationModeList;
    }

    @XmlAttribute
    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    @XmlAttribute
    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }

    @XmlAttribute
    public boolean isHideForCustomer() {
        return hideForCustomer;
    }

    public void setHideForCustomer(boolean hideForCustomer) {
        this.hideForCustomer = hideForCustomer;
    }

    @XmlAttribute
    public Set<Integer> getHideForContractLabels() {
        return hideForContractLabels;
    }

    public void setHideForContractLabels(Set<Integer> hideForContractLabels) {
        this.hideForContractLabels = hideForContractLabels;
    }

    /**
     * An int code whose meaning is not interpreted anywhere in this class.
     */
    @XmlAttribute
    public int getHideForContractGroupsMode() {
        return hideForContractGroupsMode;
    }

    public void setHideForContractGroupsMode(int hideForContractGroupsMode) {
        this.hideForContractGroupsMode = hideForContractGroupsMode;
    }

    @XmlAttribute
    public boolean isActivationByCustomer() {
        return activationByCustomer;
    }

    public void setActivationByCustomer(boolean activationByCustomer) {
        this.activationByCustomer = activationByCustomer;
    }

    @XmlAttribute
    public boolean isDeactivationByCustomer() {
        return deactivationByCustomer;
    }

    public void setDeactivationByCustomer(boolean deactivationByCustomer) {
        this.deactivationByCustomer = deactivationByCustomer;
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

    /**
     * Part of Node; returns the stored list itself, which may be null.
     */
    @Override
    public List<ProductSpec> getChildren() {
        return children;
    }

    @Override
    public void setChildren(List<ProductSpec> children) {
        this.children = children;
    }

    /**
     * The parent id required by Node. A value of 0 is simply the int default when no parent was
     * set.
     */
    @Override
    @XmlAttribute
    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @XmlAttribute
    public boolean isPeriodic() {
        return periodic;
    }

    public void setPeriodic(boolean periodic) {
        this.periodic = periodic;
    }

    @XmlAttribute
    public boolean isNotRealtime() {
        return notRealtime;
    }

    public void setNotRealtime(boolean notRealtime) {
        this.notRealtime = notRealtime;
    }

    @XmlAttribute
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Raw JSON text, returned unparsed. Setting it replaces every key that getModeId and
     * getNPayServiceId read.
     */
    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }


    @XmlAttribute
    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * Режим выставления
     */
    @XmlAttribute
    public int getModeId() {
        // Parses data anew on each call. optInt gives 0 when "modeId" is absent, e.g. data
        // {"modeId":3} yields 3 while "{}" yields 0. Text that is not valid JSON makes the
        // JSONObject constructor throw JSONException.
        return new JSONObject(data == null ? "{}" : data).optInt("modeId", 0);
    }

    /**
     * Услуга NPay, если связана
     */
    @XmlAttribute
    public int getNPayServiceId() {
        // Same parsing as getModeId, reading the "npayServiceId" key instead and defaulting to 0.
        return new JSONObject(data == null ? "{}" : data).optInt("npayServiceId", 0);
    }

    @Override
    public String toString() {
        // A short debug line, e.g. "id=7; title=Tv; moduleId=2; identifier=tv1"; null title or
        // identifier print as "null".
        return new StringBuilder()
                .append("id=").append(getId())
                .append("; title=").append(getTitle())
                .append("; moduleId=").append(this.moduleId)
                .append("; identifier=").append(this.identifier)
                .toString();
    }

    /**
     * Билдер ProductSpec
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Билдер ProductSpec
     */
    public static Builder builder(ProductSpec productSpec) {
        // Wraps the existing spec without copying, so builder setters change the caller's object.
        return new Builder(productSpec);
    }

    public static class Builder {

        /**
         * The one instance all setters write to; build() returns it unchanged.
         */
        private ProductSpec productSpec = null;

        private Builder() {
            productSpec = new ProductSpec();
        }

        private Builder(ProductSpec productSpec) {
            this.productSpec = productSpec;
        }


        /**
         * Writes the inherited id field directly.
         */
        public Builder setId(int id) {
            productSpec.id = id;
            return this;
        }

        /**
         * Entity id and attributes go through Entity's own setters, while entitySpecId is assigned
         * to the inherited field directly.
         */
        public Builder setEntityId(int entityId) {
            productSpec.setEntityId(entityId);
            return this;
        }

        public Builder setEntitySpecId(int entitySpecId) {
            productSpec.entitySpecId = entitySpecId;
            return this;
        }

        public Builder setEntityAttributes(Map<Integer, EntityAttr> entityAttributes) {
            productSpec.setEntityAttributes(entityAttributes);
            return this;
        }

        public Builder setModuleId(int moduleId) {
            productSpec.moduleId = moduleId;
            return this;
        }

        public Builder setIdentifier(String identifier) {
            productSpec.identifier = identifier;
            return this;
        }

        /**
         * Collection setters store the caller's reference, so later changes to the passed set or
         * list show up in the spec.
         */
        public Builder setTariffIds(Set<Integer> tariffIds) {
            productSpec.tariffIds = tariffIds;
            return this;
        }

        public Builder setContractLabels(Set<Integer> contractLabels) {
            productSpec.contractLabels = contractLabels;
            return this;
        }

        public Builder setDepends(Set<Integer> depends) {
            productSpec.depends = depends;
            return this;
        }

        public Builder setIncompatible(Set<Integer> incompatible) {
            productSpec.incompatible = incompatible;
            return this;
        }

        public Builder setActivationModeList(List<ProductSpecActivationMode> activationModeList) {
            productSpec.activationModeList = activationModeList;
            return this;
        }

        public Builder setDateFrom(Date dateFrom) {
            productSpec.dateFrom = dateFrom;
            return this;

        }

        public Builder setDateTo(Date dateTo) {
            productSpec.dateTo = dateTo;
            return this;
        }

        public Builder setHideForCustomer(boolean hideForCustomer) {
            productSpec.hideForCustomer = hideForCustomer;
            return this;
        }

        public Builder setHideForContractLabels(Set<Integer> hideForContractLabels) {
            productSpec.hideForContractLabels = hideForContractLabels;
            return this;
        }

        public Builder setHideForContractGroupsMode(int hideForContractGroupsMode) {
            productSpec.hideForContractGroupsMode = hideForContractGroupsMode;
            return this;
        }

        public Builder setActivationByCustomer(boolean activationByCustomer) {
            productSpec.activationByCustomer = activationByCustomer;
            return this;
        }

        public Builder setDeactivationByCustomer(boolean deactivationByCustomer) {
            productSpec.deactivationByCustomer = deactivationByCustomer;
            return this;
        }

        /**
         * title is the inherited field, assigned without any setter logic.
         */
        public Builder setTitle(String title) {
            productSpec.title = title;
            return this;
        }

        public Builder setComment(String comment) {
            productSpec.comment = comment;
            return this;
        }

        public Builder setDescription(String description) {
            productSpec.description = description;
            return this;
        }

        /**
         * Stores the list as is and leaves each child's parentId untouched.
         */
        public Builder setChildren(List<ProductSpec> children) {
            productSpec.children = children;
            return this;
        }

        public Builder setParentId(int parentId) {
            productSpec.parentId = parentId;
            return this;
        }

        public Builder setPeriodic(boolean periodic) {
            productSpec.periodic = periodic;
            return this;
        }

        public Builder setNotRealtime(boolean notRealtime) {
            productSpec.notRealtime = notRealtime;
            return this;
        }

        public Builder setPriority(int priority) {
            productSpec.priority = priority;
            return this;
        }

        /**
         * The string is not validated here. Malformed JSON fails only when getModeId or
         * getNPayServiceId parse it.
         */
        public Builder setData(String data) {
            productSpec.data = data;
            return this;
        }

        public Builder setSort(int sort) {
            productSpec.sort = sort;
            return this;
        }

        /**
         * Returns the same target each time, so further setter calls alter an already built spec.
         */
        public ProductSpec build() {
            return productSpec;
        }
    }
}
