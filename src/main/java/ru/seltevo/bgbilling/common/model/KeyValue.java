/*
 * Plain key and value pair for lists and XML binding; it sorts by key and then by value, with
 * nulls first.
 */
package ru.seltevo.bgbilling.common.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import ru.seltevo.common.model.GuiTitlable;

/**
 * String key with a string value; the value is what lists and combo boxes show. Ordered by key,
 * then value.
 */
public class KeyValue implements GuiTitlable, Comparable<KeyValue> {

    private String key;
    private String value;

    public KeyValue() {
    }

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @XmlAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @XmlAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    @XmlTransient
    public String getGuiTitle() {
        return value;
    }

    @Override
    public int compareTo(KeyValue o) {
        int result = compare(key, o.key);
        return result != 0 ? result : compare(value, o.value);
    }

    private static int compare(String a, String b) {
        // A null comes before any non-null and two nulls are equal. For example, (null, "x") sorts
        // before ("a", "b").
        return a == null ? (b == null ? 0 : -1) : (b == null ? 1 : a.compareTo(b));
    }

    @Override
    public String toString() {
        // List and combo box renderers show this text, so the value is what users see.
        return value;
    }
}
