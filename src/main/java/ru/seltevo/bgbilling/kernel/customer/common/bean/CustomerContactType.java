/*
 * Maps contact parameter keys to three contact kinds, accepting either the exact key or one that
 * carries an extra suffix after its last underscore.
 */
package ru.seltevo.bgbilling.kernel.customer.common.bean;

import java.util.stream.Stream;

public enum CustomerContactType {

    EMAIL("/customer/contact/email", "E-mail"),
    MOBILE("/customer/contact/mobule", "Мобильный номер"),
    PHONE("/customer/contact/phone", "Стационарный номер");


    public String key;
    public String description;

    CustomerContactType(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public static CustomerContactType getContactTypeByKey(String key) {

        //Костыль: ключ может иметь суффикс после последнего '_', который отбрасывается
        CustomerContactType contactType = getContactTypeByKey0(key);
        if (contactType != null) {
            return contactType;
        }
        // Example: "email_2" has no slash, so it becomes "/customer/contact/email" and yields
        // EMAIL; "/customer/contact/phone_1" keeps its path and drops "_1". A key without '_' is
        // retried unchanged, and a null key throws NullPointerException here.
        if (key.contains("_") && !key.contains("/")) {
            key = "/customer/contact/" + key.substring(0, key.lastIndexOf("_"));
        } else if (key.contains("_") && key.contains("/")) {
            key = key.substring(0, key.lastIndexOf("_"));
        }
        return getContactTypeByKey0(key);
    }

    private static CustomerContactType getContactTypeByKey0(String key) {
        return Stream.of(CustomerContactType.values()).filter(e -> e.key.equals(key)).findFirst().orElse(null);
    }
}
