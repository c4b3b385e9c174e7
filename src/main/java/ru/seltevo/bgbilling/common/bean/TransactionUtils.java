/*
 * Fills a view data map with payment limits and autopayment settings for one module. Defaults come
 * from static fields of a caller-supplied class, looked up by reflection under names built from
 * the module name. Values in the setup parameters override those defaults, and for autopayment the
 * contract's saved settings override both. setAutopaymentData calls setAutopaymentEnabled first,
 * which loads the saved mode data into a Preferences object that the week, month and auto steps
 * then read. Reflection failures are swallowed, so a missing or mistyped field leaves some keys
 * absent instead of raising an error.
 */
package ru.seltevo.bgbilling.common.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.AbstractAutopaymentManager;
import ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean.ContractAutopaymentManager;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

/**
 * Общие методы, связанные с пополнением счёта и автоплатежами
 */

public class TransactionUtils
{
    /**
     * Reads four static fields from clazz, named with moduleName as given rather than upper-cased.
     * KEY_<module>_SUM_MIN and _SUM_MAX hold the names of the setup keys, and <module>_SUM_MIN and
     * _SUM_MAX hold Integer defaults. For module "PAY", the minimum comes from the setup key named
     * in KEY_PAY_SUM_MIN, falling back to PAY_SUM_MIN.
     */
    public static void setMinMaxSum(ParameterMap pm, Map<String, Object> data, String moduleName, Class<?> clazz)
    {
        try
        {
            String key_module_sum_min = (String) clazz.getDeclaredField("KEY_" + moduleName + "_SUM_MIN").get(null);
            String key_module_sum_max = (String) clazz.getDeclaredField("KEY_" + moduleName + "_SUM_MAX").get(null);

            Integer module_sum_min = (Integer) clazz.getDeclaredField(moduleName + "_SUM_MIN").get(null);
            Integer module_sum_max = (Integer) clazz.getDeclaredField(moduleName + "_SUM_MAX").get(null);

            // All lookups finish before these puts, so a missing or inaccessible field leaves
            // neither sumMin nor sumMax in data.
            data.put("sumMin", Utils.formatBigDecimalSumm(pm.getBigDecimal(key_module_sum_min, new BigDecimal(module_sum_min))));
            data.put("sumMax", Utils.formatBigDecimalSumm(pm.getBigDecimal(key_module_sum_max, new BigDecimal(module_sum_max))));
        }
        catch (Exception e)
        {
        }
    }

    public static void setAutopaymentData(int moduleId, int contractId, ParameterMap pmSetup, Map<String, Object> data,
                                          Connection con, String moduleName, AbstractAutopaymentManager manager, Class<?> clazz) throws BGException
    {
        // Both the module-wide setup switch (default off) and the per-contract flag must be on.
        // Otherwise nothing at all is written to data, not even autopayment.enable=false.
        boolean isAutopaymentEnable = pmSetup.getBoolean(moduleName + ".autopayment.enable", false);
        if (isAutopaymentEnable && ContractAutopaymentManager.isContractAutopaymentEnabled(con, moduleId, contractId))
        {
            // Each step below handles a null result by keeping the setup defaults.
            Autopayment autopayment = manager.getCurrentAutopayment(contractId);
            Preferences autopaymentModeDataPrefs = new Preferences();

            // This must run first: it loads the saved mode data into the shared Preferences that
            // the three mode steps read, so reordering would make them miss saved values.
            setAutopaymentEnabled(pmSetup, data, autopayment, autopaymentModeDataPrefs, moduleName, clazz);
            setAutopaymentModeWeek(pmSetup, data, autopayment, autopaymentModeDataPrefs, moduleName, clazz);
            setAutopaymentModeMonth(pmSetup, data, autopayment, autopaymentModeDataPrefs, moduleName, clazz);
            setAutopaymentModeAuto(pmSetup, data, autopayment, autopaymentModeDataPrefs, moduleName, clazz);
        }
    }

    public static void setAutopaymentEnabled(ParameterMap pmSetup, Map<String, Object> data,
                                             Autopayment autopayment, Preferences autopaymentModeDataPrefs, String moduleName, Class<?> clazz)
    {
        try
        {
            // The field name uses the upper-cased module while setup keys use it as given. For
            // example, module "pay" reads PAY_AUTOPAYMENT_MODE_DEFAULT and
            // pay.autopayment.mode.default.
            int AUTOPAYMENT_MODE_DEFAULT = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_DEFAULT").get(null);
            int autopaymentMode = pmSetup.getInt(moduleName + ".autopayment.mode.default", AUTOPAYMENT_MODE_DEFAULT);
            // Precedence is saved autopayment over setup over field default; the saved mode data
            // is parsed as newline-separated entries.
            if (autopayment != null)
            {
                autopaymentMode = autopayment.getMode().getCode();
                autopaymentModeDataPrefs.loadData(autopayment.getModeData(), "\n");
            }
            // If the field lookup fails, the catch skips these puts and the mode data is never
            // loaded, so the later steps see no saved values.
            data.put("autopayment.enable", true);
            data.put("autopayment.mode", autopaymentMode);
        }
        catch (Exception e)
        {
        }
    }

    public static void setAutopaymentModeWeek(ParameterMap pmSetup, Map<String, Object> data, Autopayment autopayment,
                                              Preferences autopaymentModeDataPrefs, String moduleName, Class<?> clazz)
    {
        boolean isAutopaymentModeWeekEnable = pmSetup.getBoolean(moduleName + ".autopayment.mode.week.enable", false);
        // The enable flag is written even when false, so data receives it whenever this step runs.
        data.put("autopayment.mode.week.enable", isAutopaymentModeWeekEnable);
        if (isAutopaymentModeWeekEnable)
        {
            try
            {
                // The day defaults to 1 unless setup overrides it, and the saved day replaces it
                // when an autopayment exists. The sum follows the same order but starts from a
                // reflected default.
                int autopaymentWeekDay = pmSetup.getInt(moduleName + ".autopayment.mode.week.day.default", 1);
                int AUTOPAYMENT_MODE_WEEK_SUM_DEFAULT = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_WEEK_SUM_DEFAULT").get(null);
                BigDecimal autopaymentWeekSum = pmSetup.getBigDecimal(moduleName + ".autopayment.mode.week.sum.default", new BigDecimal(AUTOPAYMENT_MODE_WEEK_SUM_DEFAULT));
                if (autopayment != null)
                {
                    autopaymentWeekDay = autopaymentModeDataPrefs.getInt("autopayment.mode.week.day", autopaymentWeekDay);
                    autopaymentWeekSum = autopaymentModeDataPrefs.getBigDecimal("autopayment.mode.week.sum", autopaymentWeekSum);
                }
                // The day is stored as an int and the sum as a BigDecimal, while min and max below
                // are ints from getInt.
                data.put("autopayment.mode.week.day", autopaymentWeekDay);
                data.put("autopayment.mode.week.sum", autopaymentWeekSum);
                // Fields are resolved between puts, so a missing _WEEK_SUM_MAX field leaves day,
                // sum and min in data but no max.
                int AUTOPAYMENT_MODE_WEEK_SUM_MIN = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_WEEK_SUM_MIN").get(null);
                data.put("autopayment.mode.week.sum.min", pmSetup.getInt(moduleName + ".autopayment.mode.week.sum.min", AUTOPAYMENT_MODE_WEEK_SUM_MIN));
                int AUTOPAYMENT_MODE_WEEK_SUM_MAX = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_WEEK_SUM_MAX").get(null);
                data.put("autopayment.mode.week.sum.max", pmSetup.getInt(moduleName + ".autopayment.mode.week.sum.max", AUTOPAYMENT_MODE_WEEK_SUM_MAX));
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void setAutopaymentModeMonth(ParameterMap pmSetup, Map<String, Object> data, Autopayment autopayment,
                                               Preferences autopaymentModeDataPrefs, String moduleName, Class<?> clazz)
    {
        // Mirrors the week step with month keys and fields; the flag is written first, whatever
        // fails later.
        boolean isAutopaymentModeMonthEnable = pmSetup.getBoolean(moduleName + ".autopayment.mode.month.enable", false);
        data.put("autopayment.mode.month.enable", isAutopaymentModeMonthEnable);
        if (isAutopaymentModeMonthEnable)
        {
            try
            {
                int autopaymentMonthDay = pmSetup.getInt(moduleName + ".autopayment.mode.month.day.default", 1);
                int AUTOPAYMENT_MODE_MONTH_SUM_DEFAULT = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_MONTH_SUM_DEFAULT").get(null);
                BigDecimal autopaymentMonthSum = pmSetup.getBigDecimal(moduleName + ".autopayment.mode.month.sum.default", new BigDecimal(AUTOPAYMENT_MODE_MONTH_SUM_DEFAULT));
                if (autopayment != null)
                {
                    autopaymentMonthDay = autopaymentModeDataPrefs.getInt("autopayment.mode.month.day", autopaymentMonthDay);
                    autopaymentMonthSum = autopaymentModeDataPrefs.getBigDecimal("autopayment.mode.month.sum", autopaymentMonthSum);
                }
                data.put("autopayment.mode.month.day", autopaymentMonthDay);
                data.put("autopayment.mode.month.sum", autopaymentMonthSum);
                // As in the week step, a missing _MONTH_SUM_MIN or _MONTH_SUM_MAX field stops the
                // remaining puts part way.
                int AUTOPAYMENT_MODE_MONTH_SUM_MIN = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_MONTH_SUM_MIN").get(null);
                data.put("autopayment.mode.month.sum.min", pmSetup.getInt(moduleName + ".autopayment.mode.month.sum.min", AUTOPAYMENT_MODE_MONTH_SUM_MIN));
                int AUTOPAYMENT_MODE_MONTH_SUM_MAX = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_MONTH_SUM_MAX").get(null);
                data.put("autopayment.mode.month.sum.max", pmSetup.getInt(moduleName + ".autopayment.mode.month.sum.max", AUTOPAYMENT_MODE_MONTH_SUM_MAX));
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void setAutopaymentModeAuto(ParameterMap pmSetup, Map<String, Object> data,
                                              Autopayment autopayment, Preferences autopaymentModeDataPrefs, String moduleName, Class<?> clazz)
    {
        boolean isAutopaymentModeAutoEnable = pmSetup.getBoolean(moduleName + ".autopayment.mode.auto.enable", false);
        data.put("autopayment.mode.auto.enable", isAutopaymentModeAutoEnable);
        if (isAutopaymentModeAutoEnable)
        {
            try
            {
                // All three default fields are read before any put, so a missing one leaves only
                // the enable flag in data.
                int AUTOPAYMENT_MODE_AUTO_DAY_SUM_DEFAULT = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_DAY_SUM_DEFAULT").get(null);
                BigDecimal autopaymentAutoDaySum = pmSetup.getBigDecimal(moduleName + ".autopayment.mode.auto.day.sum.default", new BigDecimal(AUTOPAYMENT_MODE_AUTO_DAY_SUM_DEFAULT));
                int AUTOPAYMENT_MODE_AUTO_WEEK_SUM_DEFAULT = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_WEEK_SUM_DEFAULT").get(null);
                BigDecimal autopaymentAutoWeekSum = pmSetup.getBigDecimal(moduleName + ".autopayment.mode.auto.week.sum.default", new BigDecimal(AUTOPAYMENT_MODE_AUTO_WEEK_SUM_DEFAULT));
                int AUTOPAYMENT_MODE_AUTO_MONTH_SUM_DEFAULT = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_MONTH_SUM_DEFAULT").get(null);
                BigDecimal autopaymentAutoMonthSum = pmSetup.getBigDecimal(moduleName + ".autopayment.mode.auto.month.sum.default", new BigDecimal(AUTOPAYMENT_MODE_AUTO_MONTH_SUM_DEFAULT));
                // Each saved sum is taken separately. A saved day sum with no saved week sum
                // yields the saved day value and the configured week default.
                if (autopayment != null)
                {
                    autopaymentAutoDaySum = autopaymentModeDataPrefs.getBigDecimal("autopayment.mode.auto.day.sum", autopaymentAutoDaySum);
                    autopaymentAutoWeekSum = autopaymentModeDataPrefs.getBigDecimal("autopayment.mode.auto.week.sum", autopaymentAutoWeekSum);
                    autopaymentAutoMonthSum = autopaymentModeDataPrefs.getBigDecimal("autopayment.mode.auto.month.sum", autopaymentAutoMonthSum);
                }
                data.put("autopayment.mode.auto.day.sum", autopaymentAutoDaySum);
                // Each max field is resolved just before its pair is written, so a failure here
                // keeps the day sum but drops everything after it.
                int AUTOPAYMENT_MODE_AUTO_DAY_SUM_MAX = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_DAY_SUM_MAX").get(null);
                data.put("autopayment.mode.auto.day.sum.max", pmSetup.getInt(moduleName + ".autopayment.mode.auto.day.sum.max", AUTOPAYMENT_MODE_AUTO_DAY_SUM_MAX));
                data.put("autopayment.mode.auto.week.sum", autopaymentAutoWeekSum);
                int AUTOPAYMENT_MODE_AUTO_WEEK_SUM_MAX = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_WEEK_SUM_MAX").get(null);
                data.put("autopayment.mode.auto.week.sum.max", pmSetup.getInt(moduleName + ".autopayment.mode.auto.week.sum.max", AUTOPAYMENT_MODE_AUTO_WEEK_SUM_MAX));
                data.put("autopayment.mode.auto.month.sum", autopaymentAutoMonthSum);
                int AUTOPAYMENT_MODE_AUTO_MONTH_SUM_MAX = (Integer) clazz.getDeclaredField(moduleName.toUpperCase() + "_AUTOPAYMENT_MODE_AUTO_MONTH_SUM_MAX").get(null);
                data.put("autopayment.mode.auto.month.sum.max", pmSetup.getInt(moduleName + ".autopayment.mode.auto.month.sum.max", AUTOPAYMENT_MODE_AUTO_MONTH_SUM_MAX));
            }
            catch (Exception e)
            {
            }
        }
    }

    public static void doAutopayment(ParameterMap pmSetup, String processor, Class<?> clazz)
    {
    }
}
