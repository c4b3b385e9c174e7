package ru.seltevo.common.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.concurrent.TimeUnit;

/**
 * Счетчик поддерживающий скользящее среднее.
 * Неограниченные хранение данных не происходит.
 * Каждая единица timeUnit считается одним периодом.
 */
public class AverageCounterEx {

    /**
     * Единица времени периода.
     */
    private final TimeUnit timeUnit;
    /**
     * Период (ы)
     */
    private final int period;
    /**
     * Хранимые значения.
     */
    private final double[] amount;
    /**
     * Количество добавленных значений.
     */
    private final long[] count;

    /**
     * Текущий период по таймштмпу.
     */
    private long currentPeriod = 0;

    /**
     * Конструктор.
     *
     * @param period   период (ы).
     * @param timeUnit единица времения (с.ек, м.еc, н.ано и т.д.)
     */
    public AverageCounterEx(final long period, final TimeUnit timeUnit) {
        this.timeUnit = timeUnit;
        // период и ячейка с текущим временем
        this.period = (int) period + 2;

        amount = new double[this.period];
        count = new long[this.period];
    }

    /**
     * Добавить значение.
     *
     * @param nowMillis текущая метка времени.
     * @param value     добавляемое значение.
     */
    public synchronized void add(final long nowMillis, final double value) {
        long currentPeriod = periodOf(nowMillis);
        update(currentPeriod);
        int p = (int) (currentPeriod % period);

        amount[p] += value;
        // The count is kept next to the sum so that addAverage can turn a slot into a running
        // mean.
        count[p]++;
    }

    /**
     * Добавить заданое количество к текущему значению, и вернуть сумму.
     *
     * @param nowMillis текущая метка времени.
     * @param value     добавляемое значение.
     *
     * @return сумму за период.
     */
    public synchronized long addAndGetSum(final long nowMillis, final double value) {
        add(nowMillis, value);
        long result = 0L;
        // Adds every slot, including the current one and the spare ones, not only the window. The
        // running total is cast to long after each step, so fractional parts are dropped each
        // time.
        for (int i = 0; i < period; i++) {
            result =  (long)(result + amount[i]);
        }
        return result;
    }

    /**
     * Добавить заданое количество к текущему значению, и вернуть среднее значение.
     *
     * @param nowMillis текущая метка времени.
     * @param value     добавляемое значение.
     *
     * @return среднее значение.
     */
    public synchronized double addAverage(final long nowMillis, final double value, final MathContext mc) {
        long currentPeriod = periodOf(nowMillis);
        update(currentPeriod);
        int p = (int) (currentPeriod % period);
        // Running-mean form: the old mean times the count plus the value, divided by the new
        // count. Example: mean 4 over 3 values plus 8 gives (12+8)/4 = 5. After this the slot
        // holds a mean rather than a sum.
        return amount[p] = BigDecimal.valueOf(amount[p]).multiply(BigDecimal.valueOf(count[p]), mc).add(BigDecimal.valueOf(value), mc).divide(BigDecimal.valueOf(++count[p]), mc).doubleValue();
    }

    /**
     * Добавить заданое количество к текущему значению, и вернуть среднее значение.
     *
     * @param nowMillis текущая метка времени.
     * @param value     добавляемое значение.
     *
     * @return среднее значение.
     */
    public synchronized double addAverage(final long nowMillis, final double value) {
        long currentPeriod = periodOf(nowMillis);
        update(currentPeriod);
        int p = (int) (currentPeriod % period);
        return amount[p] = (amount[p] * count[p] + value)/ ++count[p];
    }

    /**
     * Получить сумму, обновляя при необходимости данные.
     *
     * @param nowMillis текущая метка времени.
     *
     * @return значение в момент nowMillis.
     */
    public synchronized double getSum(final long nowMillis) {
        return getSum(nowMillis, period - 2);
    }

    /**
     * Возвращает сумму за period (назад от момента nowMillis).
     *
     * @param nowMillis время, на момент которое необходимо вывести данные
     * @param period    период (ы).
     *
     * @return сумма за период.
     */
    public synchronized double getSum(final long nowMillis, final int period) {
        long currentPeriod = periodOf(nowMillis);
        update(currentPeriod);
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
    public synchronized double getSum(final long nowMillis, final int period, final TimeUnit timeUnit) {
        long currentPeriod = periodOf(nowMillis);
        update(currentPeriod);
        int p = (int) ((currentPeriod - 1) % this.period);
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
        // getSum holds the lock, but this division runs outside it.
        return getSum(nowMillis) / (period - 2);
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
        return BigDecimal.valueOf(getSum(nowMillis)).divide(BigDecimal.valueOf(period - 2), mc).doubleValue();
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
        return getSum(nowMillis, period) / period;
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
    public double getAverage(final long nowMillis, final int period, MathContext mc) {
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
        return getSum(nowMillis, period2) / period;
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
    public double getAverage(final long nowMillis, int period, final TimeUnit timeUnit, MathContext mc) {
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
    public synchronized double getPrevious(final long nowMillis) {
        long currentPeriod = periodOf(nowMillis);
        update(currentPeriod);
        return amount[(int) ((currentPeriod - 1) % period)];
    }

    private long periodOf(final long nowMillis) {
        return this.timeUnit.convert(nowMillis, TimeUnit.MILLISECONDS);
    }

    private void update(final long currentPeriod) {
        // No early return: an earlier timestamp gives a negative delta, which only clears the next
        // slot, and then currentPeriod moves backwards.
        long delta = currentPeriod - this.currentPeriod;
        if (delta >= period - 1) {
            clear(0, period);
        } else {
            // пропущенные ячейки и следующая за текущей
            clear((int) ((currentPeriod + 1) % period), (int) Math.max(1, delta + 1));
        }
        this.currentPeriod = currentPeriod;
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
        for (int i = pos; i >= 0 && length-- > 0; i--) {
            amount[i] = 0;
            count[i] = 0;
        }
        for (int i = period - 1; length-- > 0 && i > pos; i--) {
            amount[i] = 0;
            count[i] = 0;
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
    private double sum(final int pos, int length) {
        double result = 0;
        for (int i = pos; i >= 0 && length-- > 0; i--) {
            result += amount[i];
        }
        for (int i = period - 1; length-- > 0 && i > pos; i--) {
            result += amount[i];
        }
        return result;
    }

    /**
     * Получить сумму
     *
     * @param nowMillis текущая метка времени.
     *
     * @return значение счетчика для заданного времени nowMillis
     */
    public long get(long nowMillis) {
        return (long) getSum(nowMillis);
    }

    /**
     * Добавить заданое количество к текущему
     *
     * @param nowMillis текущая метка времени.
     * @param value     добавляемое значение.
     *
     * @return возвращает ссумму за period.
     */
    public long addAndGet(long nowMillis, int value) {
        // The int value widens to double, and the sum covers every slot as in addAndGetSum.
        return addAndGetSum(nowMillis, value);
    }

    public static void main(String[] args) {
        AverageCounterEx c = new AverageCounterEx(60, TimeUnit.SECONDS);
        Runnable r = () -> {
            for (int i = 0; i < 50000000; i++) {
                c.add(System.currentTimeMillis(), 1);
            }
        };
        Runnable r2 = () -> {
            for (int i = 0; i < 5000000; i++) {
                System.out.println(NumberFormat.getInstance().format(c.getSum(System.currentTimeMillis())));
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        for (int i = 0; i < 50; i++) {
            new Thread(r).start();
        }
        new Thread(r2).start();
    }
}
