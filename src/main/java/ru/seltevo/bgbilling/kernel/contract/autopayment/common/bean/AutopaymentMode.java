/*
 * Lists the autopayment modes. Each carries a numeric code, exposed as an XML attribute, and a
 * display title that toString returns.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.stream.Stream;

public enum AutopaymentMode {

    OFF(0, "ВЫКЛЮЧЕН"),
    WEEK(1, "ЕЖЕНЕДЕЛЬНЫЙ"),
    MONTH(2, "ЕЖЕМЕСЯЧНЫЙ"),
    AUTO(3, "АВТОМАТИЧЕСКИЙ");
    
    private int code = 0;
    private String title = null;
    
    private AutopaymentMode(int code, String title) {
        this.code = code;
        this.title = title;
    }
        
    @XmlAttribute
    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return title;
    }

    /**
     * Linear search over the constants. For example, code 2 gives MONTH, and any code without a
     * constant gives null.
     */
    public static AutopaymentMode getAutopaymentModeByCode(int code) {
        return Stream.of(AutopaymentMode.values()).filter(a -> a.getCode() == code).findFirst().orElse(null);
    }
}
