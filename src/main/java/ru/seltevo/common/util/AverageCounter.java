package ru.seltevo.common.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicLongArray;

/**
 * Счетчик поддерживающий скользящее среднее.
 * Неограниченные хранение данных не происходит.
 * Каждая единица timeUnit считается одним периодом.
 */
public class AverageCounter {

    private final TimeUnit timeUnit;
    private final int period;
    private final AtomicLongArray amount;
    private final AtomicLong currentPeriod = new AtomicLong();

    /**
     * Конструктор.
     *
     * @param period   период (ы).
     * @param timeUnit единица времения (с.ек, м.еc, н.ано и т.д.)
     */
    public AverageCounter(final long period, final TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        // Example: period 60 gives 72 slots, numbered 0..71, while the default window stays 60.
        this.period = (int) period + 2 + 10;
        amount = new AtomicLongArray(this.period);
    }

    /**
     * Добавить заданое количество к текущему.
     *
     * @param nowMillis текущая метка времени.
     * @param value     добавляемое значение.
     */
    public void add(final long nowMillis, final long value) {
        // Absolute period number: with SECONDS, nowMillis 125_400 gives period 125 and slot 125 %
        // 72 = 53.
        long currentPeriod = this.timeUnit.convert(nowMillis, TimeUnit.MILLISECONDS);
        // The ring must be advanced before the slot is picked, so a value is never added into a
        // slot that is about to be cleared as stale.
        update(currentPeriod);
        int p = (int) (currentPeriod % period);
        amount.getAndAdd(p, value);
    }

    /**
     * Получить сумму, обновляя при необходимости данные.
     *
     * @param nowMillis текущая метка времени.
     *
     * @return значение в момент nowMillis.
     */
    public long getSum(final long nowMillis) {
        // The default window is the constructor period, recovered by removing the twelve spare
        // slots.
        return getSum(nowMillis, period - 2 - 10);
    }

    /**
     * Возвращает сумму за period (назад от момента nowMillis).
     *
     * @param nowMillis время, на момент которое необходимо вывести данные
     * @param period    период (ы).
     *
     * @return сумма за период.
     */
    public long getSum(final long nowMillis, final int period) {
        long currentPeriod = this.timeUnit.convert(nowMillis, TimeUnit.MILLISECONDS);
        update(currentPeriod);
        // Sums start one period back, so the still-filling current slot is never counted. For
        // current period 125 the first slot read is 124 % 72 = 52.
        int p = (int) ((currentPeriod - 1) % this.period);
        return sum(p, period);
    }

    /**
     * Вычисленная сумма в пределах от nowMillis за period
     *
     * @param nowMillis время, на момент которое необходимо вывести данные
     * @param period    переод (ы)
     * @param timeUnit  единица времения (с.ек, м.еc, н.ано и т.д.)
     *
     * @return сумма за период.
     */
    public long getSum(final long nowMillis, final int period, final TimeUnit timeUnit) {
        long currentPeriod = this.timeUnit.convert(nowMillis, TimeUnit.MILLISECONDS);
        update(currentPeriod);
        int p = (int) ((currentPeriod - 1) % this.period);
        // The requested span is converted into counter units; a span shorter than one unit rounds
        // down to 0 and the sum is 0.
        int period2 = (int) this.timeUnit.convert(period, timeUnit);
        return sum(p, period2);
    }

    /**
     * Получить среднее арифметическое значение.
     *
     * @param nowMillis текущее время, за которое необходимо выбрать данные.
     *
     * @return среднее значение
     */
    public double getAverage(final long nowMillis) {
        return (double) getSum(nowMillis) / (period - 2 - 10);
    }

    /**
     * Посчитать среднее арифметическое значение
     *
     * @param nowMillis время, за которое необходимо получить данные.
     * @param mc        контекст, определиющий точность и поведение операций.
     *
     * @return вычисленное среднее значение.
     */
    public double getAverage(final long nowMillis, MathContext mc) {
        return BigDecimal.valueOf(getSum(nowMillis)).divide(BigDecimal.valueOf(period - 2 - 10), mc).doubleValue();
    }

    /**
     * Вычислить среднее значени за period.
     *
     * @param nowMillis текущее время, за которое необходимо выбрать данные
     * @param period    период (ы).
     *
     * @return вычисленное среднее значение.
     */
    public double getAverage(final long nowMillis, final int period) {
        return (double) getSum(nowMillis, period) / period;
    }

    /**
     * Вычислить с точностью (контектом) mc среднее значени за period.
     *
     * @param nowMillis текущее время, за которое необходимо выбрать данные.
     * @param period    период (ы).
     * @param mc        контекст, определиющий точность и поведение операций.
     *
     * @return вычисленное среднее значение.
     */
    public double getAverage(final long nowMillis, final int period, final MathContext mc) {
        return BigDecimal.valueOf(getSum(nowMillis, period)).divide(BigDecimal.valueOf(period), mc).doubleValue();
    }

    /**
     * Вычислить среднее значени за period.
     *
     * @param nowMillis текущее время, за которое необходимо выбрать данные.
     * @param period    период (ы).
     * @param timeUnit  единица времения (с.ек, м.еc, н.ано и т.д.)
     *
     * @return вычисленное среднее значение.
     */
    public double getAverage(final long nowMillis, int period, final TimeUnit timeUnit) {
        int period2 = (int) this.timeUnit.convert(period, timeUnit);
        // The sum covers period2 units, but it is divided by the caller's period in the caller's
        // unit, so the result is an average per caller unit.
        return (double) getSum(nowMillis, period2) / period;
    }

    /**
     * Вычислить с точностью (контектом) mc среднее значени за period.
     *
     * @param nowMillis текущее время, за которое необходимо выбрать данные.
     * @param period    период (ы).
     * @param timeUnit  единица времения (с.ек, м.еc, н.ано и т.д.)
     * @param mc        контекст, определиющий точность и поведение операций.
     *
     * @return вычисленное среднее значение.
     */
    public double getAverage(final long nowMillis, int period, final TimeUnit timeUnit, final MathContext mc) {
        int period2 = (int) this.timeUnit.convert(period, timeUnit);
        return BigDecimal.valueOf(getSum(nowMillis, period2)).divide(BigDecimal.valueOf(period), mc).doubleValue();
    }

    /**
     * Посчитать значение на время nowMillis за предыдущий период
     *
     * @param nowMillis текущее время, за которое необходимо получить данные
     *
     * @return вычисленное значение.
     */
    public long getPrevious(final long nowMillis) {
        long currentPeriod = this.timeUnit.convert(nowMillis, TimeUnit.MILLISECONDS);
        // Calls update before reading, so after a long idle gap no value left over from an older
        // lap of the ring is returned.
        update(currentPeriod);
        return amount.get((int) ((currentPeriod - 1) % period));
    }

    /**
     * Only the thread that wins the compareAndSet clears slots. Others that see an equal or newer
     * period return at once. A single-period step only zeroes the slot after the new current one,
     * so it is empty before the ring reaches it.
     */
    private void update(final long currentPeriod) {
        long lastPeriod = this.currentPeriod.get();
        if (lastPeriod >= currentPeriod) return;
        long delta = currentPeriod - lastPeriod;
        if (this.currentPeriod.compareAndSet(lastPeriod, currentPeriod)) {
            synchronized (this) {
                // After a gap of at least a whole ring, the slots being written or read hold
                // values from older laps and have to be cleared.
                if (delta >= period) {
                    clear(0, period);
                } else {
                    int i = (int) ((currentPeriod + 1) % period);
                    clear(i, (int) delta);
                }
            }
        }
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }

    /**
     * Обнуление данных с индекса pos размером length.
     * Если наччиная с pos имеется length эелемнтов, то метод обработает перый блок,
     * иначе он продолжить обработку закольцовав массив и обработает и следющий блок.
     *
     * @param pos    индекс начала.
     * @param length размер блока, который нужо обработать.
     */
    private void clear(final int pos, int length) {
        // Walks down from pos to 0, then goes on from the last index down to pos+1, so at most one
        // full lap is cleared.
        for (int i = pos; i >= 0 && length-- > 0; i--) {
            amount.set(i, 0);
        }
        for (int i = period - 1; length-- > 0 && i > pos; i--) {
            amount.set(i, 0);
        }
    }

    /**
     * Вычисленная сумма в пределах от pos размером length
     *
     * @param pos    индекс начала.
     * @param length период (ы), в которой осуществляется подсчет
     *
     * @return вычисленное значение.
     */
    private synchronized long sum(final int pos, int length) {
        long result = 0;
        // Same wraparound walk as clear: pos, pos-1, ..., 0, then period-1 down to pos+1. A length
        // larger than the ring is capped at one full lap.
        for (int i = pos; i >= 0 && length-- > 0; i--) {
            result += amount.get(i);
        }
        for (int i = period - 1; length-- > 0 && i > pos; i--) {
            result += amount.get(i);
        }
        return result;
    }

    /**
     * Получить сумму
     *
     * @param nowMillis текущая метка времени.
     * @return значение счетчика для заданного времени nowMillis
     */
    public long get(final long nowMillis) {
        return getSum(nowMillis);
    }

    /**
     * Load demo: 20 writer threads each add 1 repeatedly while one reader prints the 60-second sum
     * twice a second.
     */
    public static void main(String[] args) {
        AverageCounter c = new AverageCounter(60, TimeUnit.SECONDS);
        Runnable r = () -> {
            for (int i1 = 0; i1 < 50000000; i1++) {
                c.add(System.currentTimeMillis(), 1);
            }
        };
        Runnable r2 = () -> {
            for (int i1 = 0; i1 < 5000000; i1++) {
                System.out.println(NumberFormat.getInstance().format(c.getSum(System.currentTimeMillis())));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        };

        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < 20; i++) {
            new Thread(r).start();
        }
        new Thread(r2).start();
    }
}
