/*
 * Lists six address entity kinds, each with a numeric code, a table name and a short type string,
 * and resolves a kind from its code.
 */
package ru.seltevo.oss.kernel.directories.address.common.bean;

import java.util.Arrays;
import java.util.Optional;

/**
 * Enum contain information about address entity type
 */
public enum AddressEntityType {
    COUNTRY(20, "address_country", "country"),
    CITY(5, "address_city", "city"),
    STREET(7, "address_street", "street"),
    AREA(6, "address_area", "area"),
    QUARTER(8, "address_quarter", "quarter"),
    HOUSE(9, "address_house", "house");

    private int code;
    private String tableName;
    private String type;

    AddressEntityType(int code, String tableName, String type) {
        this.code = code;
        this.tableName = tableName;
        this.type = type;
    }

    public int getCode() {
        return code;
    }

    public String getTableName() {
        return tableName;
    }

    public String getType() {
        return type;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches. The
     * listed codes are distinct, so at most one can match. Example: 9 gives HOUSE, while a code
     * such as 1 gives an empty Optional rather than null.
     */
    public static Optional<AddressEntityType> getAddressEntityTypeByCode(int code) {
        return Optional.ofNullable(Arrays.asList(AddressEntityType.values()).stream().filter(a -> a.getCode() == code).findFirst().orElse(null));

    }
}
