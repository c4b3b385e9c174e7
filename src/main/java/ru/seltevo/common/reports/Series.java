/*
 * Keeps one titled series of key/value points in a list sorted ascending by the owning
 * collection's comparator. Creating a series with a collection registers it there. add then uses
 * that collection's comparator to place each point, and its plus function to merge a point into an
 * item with an equal key.
 */
package ru.seltevo.common.reports;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Series<K, V> {

    private String title;
    private String description;
    private List<SeriesDataItem<K, V>> items;
    /**
     * Supplies the comparator and plus function that add needs; transient keeps it out of
     * serialized output.
     */
    private final transient SeriesCollection<K, V> seriesCollection;

    /**
     * Leaves both items and the collection null; items can arrive later through setItems.
     */
    @SuppressWarnings("unchecked")
    protected Series() {
        seriesCollection = null;
    }

    protected Series(SeriesCollection<K, V> seriesCollection, String title, String description) {
        this.title = title;
        this.description = description;
        this.seriesCollection = seriesCollection;
        items = new ArrayList<>();
        seriesCollection.addSeries(this);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @XmlElementWrapper
    @XmlElements(@XmlElement(name = "item"))
    public List<SeriesDataItem<K, V>> getItems() {
        return items;
    }

    /**
     * Replaces the list as given. add expects it already sorted by the collection's comparator,
     * since add appends after the last key and binary-searches the rest.
     */
    @SuppressWarnings("unchecked")
    public void setItems(List<SeriesDataItem<K, V>> items) {
        this.items = items;
    }

    protected SeriesDataItem<K, V> newItem(K key, V value) {
        return new SimpleSeriesDataItem<>(key, value);
    }

    public void add(K key, V value) {
        int count = items.size();

        if (count == 0) {
            // append
            items.add(newItem(key, value));
        } else {
            K last = items.get(items.size() - 1).key;
            if (seriesCollection.comparator.compare(key, last) > 0) {
                // append
                items.add(newItem(key, value));
            } else {
                // insert or update
                SeriesDataItem<K, V> item = newItem(key, value);
                // Example: with keys [1, 3, 5], adding key 4 gives index -3, so the item goes in
                // at 2. Adding key 3 finds index 1, and that item's value becomes plus(old, new).
                int index = Collections.binarySearch(items, item, (a, b) -> seriesCollection.comparator.compare(a.key, b.key));
                if (index < 0) {
                    items.add(-index - 1, item);
                } else {
                    SeriesDataItem<K, V> existing = items.get(index);
                    existing.value = seriesCollection.plus.apply(existing.value, value);
                }
            }
        }
    }
}
