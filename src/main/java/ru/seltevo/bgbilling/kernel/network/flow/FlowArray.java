/*
 * Holds flow records in an array, either built from a list or taken from an existing array.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.lang.reflect.Array;
import java.util.List;

public class FlowArray<D extends Data> {

    public D[] array;

    public int size;

    @SuppressWarnings("unchecked")
    public FlowArray(List<? extends D> list) {
        // The array type is the first item's class, so the list must be non-empty.
        D[] newArray = (D[]) Array.newInstance(list.get(0).getClass(), list.size());
        this.array = list.toArray(newArray);
    }

    public FlowArray(D[] array) {
        this.array = array;
    }
}
