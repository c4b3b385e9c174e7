/*
 * Each attribute type carries a numeric code, a short name and a display title. Specs and DAOs
 * work with the code: AbstractEntityAttrDao turns a code back into a constant with
 * optEntitySpecAttrType and picks a storage DAO by it. toString and getGuiTitle both give the
 * display title, so string concatenation shows the title, while name() still gives the constant.
 */
package ru.seltevo.oss.kernel.entity.common.bean.enums;

import java.util.Optional;

import ru.seltevo.common.model.GuiTitlable;

/**
 * Types of entity attributes. Codes 1 to 11 are the contract parameter types (the number in the
 * contract_parameter_type_N table names).
 */
public enum EntitySpecAttrType
    implements GuiTitlable
{
    UNKNOWN(0, "unknown", "Неизвестный тип"),
    TEXT(1, "text", "Текст"),
    ADDRESS(2, "address", "Адрес"),
    EMAIL(3, "email", "Электронный адрес"),
    SERVICING_PERSON(4, "servicingPerson", "Обслуживание договора"),
    BOOLEAN(5, "boolean", "Флаг"),
    DATE(6, "date", "Дата"),
    LIST(7, "list", "Список"),
    CONTRACT(8, "contract", "Ссылка на договор"),
    PHONE(9, "phone", "Телефон"),
    SEPARATOR(10, "separator", "Разделитель"),
    MULTILIST(11, "multilist", "Мультисписок"),
    INT(12, "int", "Число"),
    HOUSE(13, "house", "Дом");

    private final int code;
    private final String typeName;
    private final String typeTitle;

    private EntitySpecAttrType(int code, String typeName, String typeTitle)
    {
        this.code = code;
        this.typeName = typeName;
        this.typeTitle = typeTitle;
    }

    public int getCode()
    {
        return code;
    }

    public String getTypeName()
    {
        return typeName;
    }

    public String getTypeTitle()
    {
        return typeTitle;
    }

    @Override
    public String getGuiTitle()
    {
        return typeTitle;
    }

    @Override
    public String toString()
    {
        return typeTitle;
    }

    /**
     * Linear scan of values(). Codes are unique, so at most one constant matches. A code with no
     * constant, such as 14, gives an empty Optional, while 0 gives UNKNOWN itself.
     */
    public static Optional<EntitySpecAttrType> optEntitySpecAttrType(int code)
    {
        for (EntitySpecAttrType type : values())
        {
            if (type.code == code)
            {
                return Optional.of(type);
            }
        }
        return Optional.empty();
    }
}
