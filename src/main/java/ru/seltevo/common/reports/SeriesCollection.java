/*
 * Holds a list of series that share one key comparator and one plus function for merging values at
 * a repeated key. newSeries builds a series that adds itself here through addSeries.
 */
package ru.seltevo.common.reports;

import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlElementWrapper;
import jakarta.xml.bind.annotation.XmlElements;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;

public class SeriesCollection<K,V> {

    protected List<Series<K ,V>> series;

    /**
     * Both transient fields are read by Series.add; the no-arg constructor leaves them null.
     */
    final transient Comparator<K> comparator;
    final transient BiFunction<V, V, V> plus;

    @SuppressWarnings("unchecked")
    protected SeriesCollection() {
        series = new ArrayList<>();
        comparator = null;
        plus = null;
    }

    public SeriesCollection(Comparator<K> comparator, BiFunction<V, V, V> plus) {
        series = new ArrayList<>();
        this.comparator = comparator;
        this.plus = plus;
    }

    @XmlElementWrapper
    @XmlElements(@XmlElement(name = "series"))
    public List<Series<K, V>> getSeries() {
        return series;
    }

    /**
     * TimeSeriesCollection overrides this so that it also clears its cached x axis.
     */
    public void addSeries(Series<K, V> series) {
        this.series.add(series);
    }

    public void setSeries(List<Series<K, V>> series) {
        this.series = series;
    }

    @SuppressWarnings("unchecked")
    public Series<K, V> newSeries(String title, String description) {
        return new Series<>(this, title, description);
    }
}
