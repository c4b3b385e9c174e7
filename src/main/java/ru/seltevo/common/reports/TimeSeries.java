/*
 * A Series for temporal keys that differs only in creating TimeSeriesDataItem entries, whose
 * getter attaches a temporal XML adapter to the key.
 */
package ru.seltevo.common.reports;

import java.time.temporal.Temporal;

class TimeSeries<K extends Temporal, V> extends Series<K, V> {

    @SuppressWarnings("unchecked")
    protected TimeSeries() {
    }

    public TimeSeries(TimeSeriesCollection<K, V> seriesCollection, String title, String description) {
        super(seriesCollection, title, description);
    }

    @Override
    protected SeriesDataItem<K, V> newItem(K key, V value) {
        return new TimeSeriesDataItem<>(key, value);
    }
}
