/*
 * Builds a regular time axis over its series and pads the series to fit it. getXAxisValues starts
 * from the optional bounds xMin and xMax, widens them by every item key, then steps from the
 * lowest key to the highest by one period. The result is cached until addSeries, setSeries,
 * setXMin or setXMax clears it. normalize rewrites each series so its items line up one per axis
 * value, with null-valued items in the gaps, and returns at once on later calls.
 */
package ru.seltevo.common.reports;

import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.XmlTransient;

import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;

@XmlSeeAlso ( { TimeSeries.class, TimeSeriesDataItem.class })
public class TimeSeriesCollection<K extends Temporal, V> extends SeriesCollection<K, V> {

    private ChronoUnit period;
    // Optional starting bounds, not serialized. Item keys outside them widen the axis rather than
    // being cut off.
    private transient K xMin;
    private transient K xMax;
    private transient boolean normalized = false;
    private List<K> xAxisValues;

    @SuppressWarnings("unchecked")
    protected TimeSeriesCollection() {
    }

    // Orders keys by their own compareTo, so K has to be Comparable as well as Temporal, as
    // LocalDate is; otherwise the cast fails.
    private static <K extends Temporal & Comparable<Temporal>> Comparator comparator(ChronoUnit period) {
        return new Comparator<K>() {
            @Override
            public int compare(K o1, K o2) {
                return ((Comparable<Temporal>)o1).compareTo(o2);
            }
        };
    }

    public TimeSeriesCollection(ChronoUnit period, BiFunction<V, V, V> plus) {
        super(comparator(period), plus);
        this.period = period;
    }

    public ChronoUnit getPeriod() {
        return period;
    }

    public void setPeriod(ChronoUnit period) {
        this.period = period;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setSeries(List<Series<K, V>> series) {
        this.series = series;
        reset();
    }

    @Override
    public void addSeries(Series<K, V> series) {
        this.series.add(series);
        reset();
    }

    public Temporal getXMin() {
        return xMin;
    }

    public TimeSeriesCollection<K, V> setXMin(K xMin) {
        this.xMin = xMin;
        reset();
        return this;
    }

    public Temporal getXMax() {
        return xMax;
    }

    public TimeSeriesCollection<K, V> setXMax(K xMax) {
        this.xMax = xMax;
        reset();
        return this;
    }

    private void reset() {
        xAxisValues = null;
    }

    @XmlTransient
    @SuppressWarnings("unchecked")
    public List<K> getXAxisValues() {
        if(xAxisValues != null) {
            return xAxisValues;
        }

        K min = xMin;
        K max = xMax;

        // получение границ
        for (Series<K, V> series : this.series) {
            for (SeriesDataItem<K, V> item : series.getItems()) {
                K key = item.key;
                if (min == null || comparator.compare(key, min) < 0) {
                    min = key;
                }
                if (max == null || comparator.compare(key, max) > 0) {
                    max = key;
                }
            }
        }

        List<K> list = new ArrayList<>();
        // The axis is empty when no item exists and a bound is missing. That result is not cached,
        // so later calls scan again.
        if (min == null || max == null) {
            return list;
        }
        // between counts whole periods. For example, DAYS with max three days after min gives 3
        // and a list of 4 values. If max lies past the last whole period, the axis stops short of
        // it.
        long count = period.between(min, max);
        K current = min;

        list.add(current);
        for (int i = 0; i < count; i++) {
            current = (K)current.plus(1, period);
            list.add(current);
        }
        xAxisValues = list;
        return list;
    }

    @SuppressWarnings("unchecked")
    public TimeSeriesCollection<K, V> normalize() {
        if (normalized) {
            return this;
        }

        //  Получение списка значений по оси X
        List<K> labels = getXAxisValues();

        if (labels.size() == 0) {
            normalized = true;
            return this;
        }

        for (Series<K, V> series : this.series) {
            List<SeriesDataItem<K, V>> itemList = series.getItems();
            // A series with as many items as there are axis values is taken as aligned and left
            // unchanged.
            if (itemList.size() == labels.size()) {
                continue;
            }

            List<SeriesDataItem<K, V>> newItemList = new ArrayList<>(labels.size());

            if (itemList.size() == 0) {
                for (K k : labels) {
                    newItemList.add(new SeriesDataItem<>(k, null));
                }
                series.setItems(newItemList);
                continue;
            }

            // Walks the axis and the sorted items together; an item is kept only where its key
            // equals the current label. For example, keys on days 1 and 3 over an axis of days 1
            // to 4 give item, null, item, null.
            int i = 1;
            SeriesDataItem<K, V> current = itemList.get(0);
            for(K k: labels) {
                if (current != null && k.equals( current.key)) {
                    current.key = k;
                    newItemList.add( current);
                    if(i >= itemList.size()) {
                        current = null;
                    } else {
                        current = itemList.get(i++);
                    }
                } else {
                    newItemList.add(new SeriesDataItem<>( k, null));
                }
            }
            series.setItems(newItemList);
        }

        normalized = true;

        return this;
    }

    @Override
    public Series<K, V> newSeries(String title, String description) {
        return new TimeSeries<>(this, title, description);
    }
}
