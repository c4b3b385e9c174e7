/*
 * Holds one configuration entry as key, current value, default value, descriptive text and handler
 * name. JAXB writes the first four as XML attributes and text as a child element. Both
 * value-taking constructors leave value and handlerName null, so those two are filled in later
 * through their setters.
 */
package ru.seltevo.bgbilling.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

public class ConfigParameter {

    private String handlerName;
    private String key;
    private String value;
    private String defaultValue;
    private String text;

    /**
     * The no-argument constructor lets JAXB create instances when unmarshalling.
     */
    public ConfigParameter() {}

    public ConfigParameter(String key, String defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public ConfigParameter(String key, String defaultValue, String text) {
        this.key = key;
        this.defaultValue = defaultValue;
        this.text = text;
    }


    @XmlAttribute
    public String getKey() {
        return key;
    }

    @XmlAttribute
    public String getHandlerName() {
        return handlerName;
    }

    @XmlAttribute
    public String getValue() {
        return value;
    }

    @XmlAttribute
    public String getDefaultValue() {
        return defaultValue;
    }

    @XmlElement
    public String getText() {
        return text;
    }

    public void setHandlerName(String handlerName) {
        this.handlerName = handlerName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setText(String text) {
        this.text = text;
    }
}
