/*
 * Carries the same int value as the list filter but is tagged "MultiList" in JSON, so only the
 * type name sets the two apart.
 */
package ru.seltevo.oss.kernel.entity.common.bean.filter;

import java.util.Set;

public class FilterEntityAttrMultiList extends FilterEntityAttrList {
    public FilterEntityAttrMultiList() {
        super();
    }

    public FilterEntityAttrMultiList(Set<Integer> entitySpecAttrIds, int value) {
        super(entitySpecAttrIds, value);
    }
}
