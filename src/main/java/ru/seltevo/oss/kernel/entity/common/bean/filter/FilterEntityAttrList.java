/*
 * Filter condition with one int value, tagged "List" in JSON, and the parent class of the
 * multi-list filter.
 */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Set;

public class FilterEntityAttrList extends FilterEntityAttr {
    /**
     * Defaults to 0 with the no-argument constructor. The multi-list subclass inherits this value.
     */
    private int value;

    public FilterEntityAttrList() {
    }

    public FilterEntityAttrList(Set<Integer> entitySpecAttrIds, int value) {
        super(entitySpecAttrIds);
        this.value = value;
    }

    @XmlAttribute
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
