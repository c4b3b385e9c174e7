/*
 * Plain data holder for one contract parameter of a pattern, sent as list items in the service's
 * parameter-list response. Id, title and the required flag are written as XML attributes through
 * their annotated getters. Type and value carry no annotation in this class.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Параметр договора шаблона.
 */
public class ContractParameterData {

    /**
     * Код параметра
     */
    private int id;

    /**
     * Название параметра
     */
    private String title;

    /**
     * Тип значения параметра
     */
    private EntitySpecAttrType type;

    /**
     * Признак обязательности параметра.
     */
    private boolean required;

    /**
     * Значение по умолчанию.
     */
    private EntityAttr value;

    /**
     * Id is 0 until setId is called.
     */
    @XmlAttribute
    public int getId() {
        return id;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    /**
     * Nothing in this class ties the stored value to this type.
     */
    public EntitySpecAttrType getType() {
        return type;
    }

    @XmlAttribute
    public boolean isRequired() {
        return required;
    }

    public EntityAttr getValue() {
        return value;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(EntitySpecAttrType type) {
        this.type = type;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setValue(EntityAttr value) {
        // Stores the given EntityAttr as is, null included.
        this.value = value;
    }
}
