/*
 * Data item for temporal keys that JAXB maps through its getter and setter methods. getKey is
 * overridden only to attach XmlAdapters.TemporalAdapter to the key, and setKey just delegates to
 * the parent.
 */
package ru.seltevo.common.reports;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDate;
import java.time.temporal.Temporal;

import ru.seltevo.common.xml.XmlAdapters;

@SuppressWarnings("unchecked")
@XmlRootElement(name="root")
@XmlSeeAlso(LocalDate.class)
@XmlAccessorType(XmlAccessType.PROPERTY)
class TimeSeriesDataItem<K extends Temporal, V> extends SeriesDataItem<K, V> {

    /**
     * No-arg constructor that JAXB uses to create instances while unmarshalling.
     */
    public TimeSeriesDataItem() {
    }

    public TimeSeriesDataItem(K key, V value) {
        this.key = key;
        this.value = value;
    }

    @Override
    @XmlJavaTypeAdapter(XmlAdapters.TemporalAdapter.class)
    public K getKey() {
        return key;
    }

    @Override
    public void setKey(K key) {
        super.setKey(key);
    }
}
