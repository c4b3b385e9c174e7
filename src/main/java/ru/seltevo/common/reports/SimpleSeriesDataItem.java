package ru.seltevo.common.reports;

/**
 * Point of a series with a key of any type.
 */
public class SimpleSeriesDataItem<K, V> extends SeriesDataItem<K, V> {

    /**
     * Adds nothing to SeriesDataItem; key and value start null.
     */
    public SimpleSeriesDataItem() {
    }

    public SimpleSeriesDataItem(K key, V value) {
        super(key, value);
    }
}
