/*
 * Typed autopayment settings per mode, plus conversion to and from the flat Autopayment bean. The
 * periodic subclass covers WEEK and MONTH with a day and a sum, and the auto subclass covers AUTO
 * with day, week and month sums. toAutopayment writes the mode, the toData text and a sum into a
 * bean. fromAutopayment parses a bean's modeData back with zero defaults.
 * getContractAutopaymentMode resolves settings by combining module configuration, default
 * configuration and the bean's modeData, with fixed fallback values. The mode must be set before
 * toData is called, because every subclass switches on it.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.math.BigDecimal;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;

/**
 * Основа для различных конфигураций настроек автоплатежа в ЛС. 
 */
@XmlSeeAlso({
    ContractAutopaymentMode.ContractAutopaymentModePeriodic.class,
    ContractAutopaymentMode.ContractAutopaymentModePeriodic.class
})
public abstract class ContractAutopaymentMode {

    // Null until setMode is called. A switch on a null enum throws NullPointerException, so the
    // subclasses' toData fails in that case.
    private AutopaymentMode mode;

    public AutopaymentMode getMode() {
        return mode;
    }

    public void setMode(AutopaymentMode mode) {
        this.mode = mode;
    }

    public String toData() {
        return "";
    }

    // Sets the mode before modeData. Subclasses call this first and then add their own sum.
    public void toAutopayment(Autopayment autopayment) {

        autopayment.setMode(getMode());
        autopayment.setModeData(toData());
    }

    /**
     * Настройки автоплатежа с ежемесячным(еженедельным) способом авто пополнения счета.
     */
    public static class ContractAutopaymentModePeriodic extends ContractAutopaymentMode {

        private int day; // номер дня в месяце для типа 'МЕСЯЦ' или день недели для типа 'НЕДЕЛЯ'
        private BigDecimal sum; // сумма платежа
        private BigDecimal sumMin; // ограничение сумму платежа минимальным значением
        private BigDecimal sumMax; // ограничение сумму платежа максимальным значением

        public BigDecimal getSum() {
            return sum;
        }

        public void setSum(BigDecimal sumDefault) {
            this.sum = sumDefault;
        }

        public int getDay() {
            return day;
        }

        public void setDay(int day) {
            this.day = day;
        }

        public BigDecimal getSumMin() {
            return sumMin;
        }

        public void setSumMin(BigDecimal sumMin) {
            this.sumMin = sumMin;
        }

        public BigDecimal getSumMax() {
            return sumMax;
        }

        public void setSumMax(BigDecimal sumMax) {
            this.sumMax = sumMax;
        }

        /**
         * Writes one key=value line per setting, separated by '\n' with no trailing newline. The
         * sum is truncated by intValue, and sumMin and sumMax are not written. Example: WEEK, day
         * 3, sum 150.75 gives "autopayment.mode.week.day=3\nautopayment.mode.week.sum=150". Any
         * other mode throws IllegalStateException, and a null sum throws NullPointerException.
         */
        @Override
        public String toData() {
            StringBuilder sb = new StringBuilder();

            switch (getMode()) {
                case WEEK: 
                    sb.append(AutopaymentModeParameter.WEEK_DAY.getKey()).append('=').append(day).append('\n');
                    sb.append(AutopaymentModeParameter.WEEK_SUM.getKey()).append('=').append(sum.intValue());
                    break;
                case MONTH:
                    sb.append(AutopaymentModeParameter.MONTH_DAY.getKey()).append('=').append(day).append('\n');
                    sb.append(AutopaymentModeParameter.MONTH_SUM.getKey()).append('=').append(sum.intValue());
                    break;
                default:
                    throw new IllegalStateException();
            }

            return sb.toString();
        }

        @Override
        public void toAutopayment(Autopayment autopayment) {
            super.toAutopayment(autopayment);
            // The bean's sum is the exact BigDecimal, not the truncated value written to modeData.
            autopayment.setSum(sum);
        }
    }

    /**
     * Настройки автоплатежа с автоматическим(динамическим) способом авто пополнения счета.
     */
    public static class ContractAutopaymentModeAuto extends ContractAutopaymentMode {

        private BigDecimal daySum; // сумма платежа для дневного лимита расходов
        private BigDecimal daySumMax; // ограничение максимальной суммы дневного платежа  
        private BigDecimal weekSum; // сумма платежа для недельного лимита расходов    
        private BigDecimal weekSumMax; // ограничение максимальной суммы недельного платежа
        private BigDecimal monthSum; // сумма платежа для месячного лимита расходов
        private BigDecimal monthSumMax; // ограничение максимальной суммы месячного платежа

        public BigDecimal getDaySum() {
            return daySum;
        }

        public void setDaySum(BigDecimal daySumDefault) {
            this.daySum = daySumDefault;
        }

        public BigDecimal getDaySumMax() {
            return daySumMax;
        }

        public void setDaySumMax(BigDecimal daySumMax) {
            this.daySumMax = daySumMax;
        }

        public BigDecimal getWeekSum() {
            return weekSum;
        }

        public void setWeekSum(BigDecimal weekSumDefault) {
            this.weekSum = weekSumDefault;
        }

        public BigDecimal getWeekSumMax() {
            return weekSumMax;
        }

        public void setWeekSumMax(BigDecimal weekSumMax) {
            this.weekSumMax = weekSumMax;
        }

        public BigDecimal getMonthSum() {
            return monthSum;
        }

        public void setMonthSum(BigDecimal monthSumDefault) {
            this.monthSum = monthSumDefault;
        }

        public BigDecimal getMonthSumMax() {
            return monthSumMax;
        }

        public void setMonthSumMax(BigDecimal monthSumMax) {
            this.monthSumMax = monthSumMax;
        }


        /**
         * Accepts only AUTO and writes three lines: day, week and month sums, each truncated by
         * intValue. The max fields are not written, and any null sum throws NullPointerException.
         */
        @Override
        public String toData() {
            StringBuilder sb = new StringBuilder();

            switch (getMode()) {
                case AUTO:
                    sb.append(AutopaymentModeParameter.AUTO_DAY_SUM.getKey()).append('=').append(daySum.intValue()).append('\n');
                    sb.append(AutopaymentModeParameter.AUTO_WEEK_SUM.getKey()).append('=').append(weekSum.intValue()).append('\n');
                    sb.append(AutopaymentModeParameter.AUTO_MONTH_SUM.getKey()).append('=').append(monthSum.intValue());
                    break;
                default:
                    throw new IllegalStateException();
            }

            return sb.toString();
        }

        @Override
        public void toAutopayment(Autopayment autopayment) {
            super.toAutopayment(autopayment);
            // The bean's sum is the daily sum.
            autopayment.setSum(daySum);
        }
    }
    
    /**
     * Возвращает настройки автоплатежа по параметрам.
     */
    public static ContractAutopaymentMode getContractAutopaymentMode(ParameterMap moduleSetup, String prefix, ParameterMap defaultSetup, Autopayment autopayment) {

        if (autopayment.getMode() == null || autopayment.getMode() == AutopaymentMode.OFF) {
            return null;
        }

        // Parsed with the single-argument Preferences constructor, while fromAutopayment passes
        // "\n" explicitly to match the toData format.
        final ParameterMap modeData = new Preferences(autopayment.getModeData());
        moduleSetup = moduleSetup.sub(prefix);
        moduleSetup = defaultSetup.inherit(moduleSetup);
        ParameterMap parameterMap = moduleSetup.inherit(modeData);

        switch (autopayment.getMode()) {

            case WEEK: {
                ContractAutopaymentModePeriodic mode = new ContractAutopaymentModePeriodic();
                mode.setMode(AutopaymentMode.WEEK);

                mode.setDay(parameterMap.getInt(AutopaymentModeParameter.WEEK_DAY.getKey(), 1));
                mode.setSum(parameterMap.getBigDecimal(AutopaymentModeParameter.WEEK_SUM.getKey(), BigDecimal.valueOf(50)));

                return mode;
            }

            case MONTH: {

                ContractAutopaymentModePeriodic mode = new ContractAutopaymentModePeriodic();
                mode.setMode(AutopaymentMode.MONTH);

                mode.setDay(parameterMap.getInt(AutopaymentModeParameter.MONTH_DAY.getKey(), 1));
                mode.setSum(parameterMap.getBigDecimal(AutopaymentModeParameter.MONTH_SUM.getKey(), BigDecimal.valueOf(50)));

                return mode;
            }

            case AUTO: {
                ContractAutopaymentModeAuto mode = new ContractAutopaymentModeAuto();
                mode.setMode(AutopaymentMode.AUTO);

                mode.setDaySum(parameterMap.getBigDecimal(AutopaymentModeParameter.AUTO_DAY_SUM.getKey(), BigDecimal.valueOf(500)));
                mode.setWeekSum(parameterMap.getBigDecimal(AutopaymentModeParameter.AUTO_WEEK_SUM.getKey(), BigDecimal.valueOf(1000)));
                mode.setMonthSum(parameterMap.getBigDecimal(AutopaymentModeParameter.AUTO_MONTH_SUM.getKey(), BigDecimal.valueOf(3000)));

                return mode;
            }
        }

        // Reached only by a mode that none of the cases handles.
        return null;
    }

    // No null or OFF check here: a null mode throws NullPointerException at the switch, and OFF
    // falls through to null. It reads back the '\n'-separated lines from toData, with day
    // defaulting to 1 and sums to zero. Example:
    // "autopayment.mode.month.day=5\nautopayment.mode.month.sum=200" under MONTH gives day 5 and
    // sum 200.
    public static ContractAutopaymentMode fromAutopayment(Autopayment autopayment) {
        switch (autopayment.getMode()) {
            case WEEK: {
                ParameterMap params = new Preferences(autopayment.getModeData(), "\n");

                ContractAutopaymentModePeriodic result = new ContractAutopaymentModePeriodic();
                result.setMode(autopayment.getMode());

                result.setDay(params.getInt(AutopaymentModeParameter.WEEK_DAY.getKey(), 1));
                result.setSum(params.getBigDecimal(AutopaymentModeParameter.WEEK_SUM.getKey(), BigDecimal.ZERO));

                return result;
            }
            case MONTH: {
                ParameterMap params = new Preferences(autopayment.getModeData(), "\n");

                ContractAutopaymentModePeriodic result = new ContractAutopaymentModePeriodic();
                result.setMode(autopayment.getMode());

                result.setDay(params.getInt(AutopaymentModeParameter.MONTH_DAY.getKey(), 1));
                result.setSum(params.getBigDecimal(AutopaymentModeParameter.MONTH_SUM.getKey(), BigDecimal.ZERO));

                return result;
            }
            case AUTO: {
                ParameterMap params = new Preferences(autopayment.getModeData(), "\n");

                ContractAutopaymentModeAuto result = new ContractAutopaymentModeAuto();
                result.setMode(autopayment.getMode());

                result.setDaySum(params.getBigDecimal(AutopaymentModeParameter.AUTO_DAY_SUM.getKey(), BigDecimal.ZERO));
                result.setWeekSum(params.getBigDecimal(AutopaymentModeParameter.AUTO_WEEK_SUM.getKey(), BigDecimal.ZERO));
                result.setMonthSum(params.getBigDecimal(AutopaymentModeParameter.AUTO_MONTH_SUM.getKey(), BigDecimal.ZERO));

                return result;
            }
        }
        return null;
    }
}
