package ru.seltevo.bgbilling.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Key with a readable name and a value, e.g. a parameter row.
 */
public class KeyNameValue extends KeyValue {

    private String name;

    public KeyNameValue() {
    }

    public KeyNameValue(String key, String name, String value) {
        super(key, value);
        this.name = name;
    }

    /**
     * name is written as an XML attribute next to key and value. Lists still show value through
     * KeyValue.
     */
    @XmlAttribute
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
