/*
 * Filter condition holding a string value plus an int match mode, tagged "Email" in JSON.
 */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Set;

public class FilterEntityAttrEmail extends FilterEntityAttr {
    /**
     * Starts as MODE_REGEX (2). Only the three-argument constructor or setMode changes it, and any
     * int is accepted.
     */
    private int mode = MODE_REGEX;
    private String value;

    public FilterEntityAttrEmail() {
    }

    /**
     * This two-argument form leaves the mode at MODE_REGEX.
     */
    public FilterEntityAttrEmail(Set<Integer> entitySpecAttrIds, String value) {
        super(entitySpecAttrIds);
        this.value = value;
    }

    public FilterEntityAttrEmail(Set<Integer> entitySpecAttrIds, String value, int mode) {
        super(entitySpecAttrIds);
        this.mode = mode;
        this.value = value;
    }

    @XmlAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    @XmlAttribute
    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
