/*
 * Reads the lowest and highest bound of type C from a range object of type R.
 */
package ru.seltevo.common.util;

public interface Ranger<R, C> {
    C getMinValue(R range);
    C getMaxValue(R range);
}
