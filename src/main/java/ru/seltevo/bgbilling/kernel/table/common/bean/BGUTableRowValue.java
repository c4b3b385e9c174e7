/*
 * One row cell: a name and a string value, both null until a constructor or setter fills them. The
 * getters expose them as XML attributes.
 */
package ru.seltevo.bgbilling.kernel.table.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

public class BGUTableRowValue {

    private String name = null; //Параметр
    private String value = null; //Значение

    /**
     * The no-argument constructor leaves both fields null; JAXB needs one to create instances when
     * reading XML.
     */
    public BGUTableRowValue()
    {}

    public BGUTableRowValue(final String name, final String value)
    {
        this.name = name;
        this.value = value;
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    /**
     * Setters return this so a cell can be filled by chained calls.
     */
    public BGUTableRowValue setName(String name) {
        this.name = name;
        return this;
    }

    @XmlAttribute
    public String getValue() {
        return value;
    }

    public BGUTableRowValue setValue(String value) {
        this.value = value;
        return this;
    }

}
