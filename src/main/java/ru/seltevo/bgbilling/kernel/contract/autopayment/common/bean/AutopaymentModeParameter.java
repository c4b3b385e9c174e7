/*
 * Lists the setting keys stored in an autopayment's modeData text, each paired with a display
 * title. ContractAutopaymentMode uses these keys both to write modeData and to read it back.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import java.util.stream.Stream;

public enum AutopaymentModeParameter {

    WEEK_DAY("autopayment.mode.week.day", "День недели"),
    WEEK_SUM("autopayment.mode.week.sum", "Сумма"),
    
    MONTH_DAY("autopayment.mode.month.day", "День месяца"),
    MONTH_SUM("autopayment.mode.month.sum", "Сумма"),

    AUTO_DAY_SUM("autopayment.mode.auto.day.sum", "Сумма дневного лимита"),
    AUTO_WEEK_SUM("autopayment.mode.auto.week.sum", "Сумма недельного лимита"),
    AUTO_MONTH_SUM("autopayment.mode.auto.month.sum", "Сумма месячного лимита"),
    ;
    
    private String key;
    private String title;
    
    private AutopaymentModeParameter(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Exact, case-sensitive key match. An unknown key returns null, and so does a null key,
     * because equals(null) is false for every constant.
     */
    public static AutopaymentModeParameter getAutopaymentModeParameterByKey( String key) {
        return Stream.of(AutopaymentModeParameter.values()).filter(a -> a.getKey().equals(key)).findFirst().orElse(null);
    }
}
