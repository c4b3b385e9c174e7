/*
 * Filter condition holding a string value plus an int match mode, tagged "Text" in JSON.
 */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Set;

public class FilterEntityAttrText extends FilterEntityAttr {
    /**
     * Unlike Email and Phone, this starts as MODE_LIKE (1). The three-argument constructor or
     * setMode may store any int.
     */
    private int mode = MODE_LIKE;
    private String value;

    public FilterEntityAttrText() {}

    /**
     * This two-argument form keeps the default MODE_LIKE.
     */
    public FilterEntityAttrText(Set<Integer> entitySpecAttrIds, String value) {
        super(entitySpecAttrIds);
        this.value = value;
    }

    public FilterEntityAttrText(Set<Integer> entitySpecAttrIds, String value, int mode) {
        super(entitySpecAttrIds);
        this.value = value;
        this.mode = mode;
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
