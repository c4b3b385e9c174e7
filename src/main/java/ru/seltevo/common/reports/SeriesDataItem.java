/*
 * Mutable key/value pair for one point of a series; the no-argument constructor leaves both fields
 * null until the setters fill them, and nothing checks either value.
 */
package ru.seltevo.common.reports;

/**
 * Point of a series: key (x) and value (y).
 */
public class SeriesDataItem<K, V> {

    protected K key;
    protected V value;

    public SeriesDataItem() {
    }

    public SeriesDataItem(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public K getKey() {
        return key;
    }

    public void setKey(K key) {
        this.key = key;
    }

    public V getValue() {
        return value;
    }

    public void setValue(V value) {
        this.value = value;
    }
}
