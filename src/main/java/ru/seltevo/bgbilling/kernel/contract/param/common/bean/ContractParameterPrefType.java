/*
 * Enumerates the kinds of contract parameter, each with a numeric id, a display title and a table
 * name. getType maps a stored id back to a constant. Both toString and getGuiTitle return the
 * title, so the constant shows as its title wherever it is rendered as text.
 */
package ru.seltevo.bgbilling.kernel.contract.param.common.bean;

import java.util.stream.Stream;

import ru.seltevo.common.model.GuiTitlable;

public enum ContractParameterPrefType
    implements GuiTitlable
{
    /** Тип неизвестный */
    TYPE_UNKNOWN(0, "Неизвестный тип", "unknow_contract_parameter_table"),

    /** Типы вводимых данных */
    TYPE_TEXT(1, "Текст. поле", "contract_parameter_type_1"),
    TYPE_ADDRESS(2, "Адрес", "contract_parameter_type_2"),
    TYPE_EMAIL(3, "Электронный адрес", "contract_parameter_type_3"),
    TYPE_SERVICING_PERSON(4, "Обслуживание договора", "contract_parameter_type_4"),
    TYPE_FLAG(5, "Флаг", "contract_parameter_type_5"),
    TYPE_DATE(6, "Дата", "contract_parameter_type_6"),
    TYPE_LIST(7, "Список", "contract_parameter_type_7"),
    TYPE_CONTRACT_REF(8, "Ссылка на договор", "contract_parameter_type_8"),
    TYPE_PHONE(9, "Телефон", "contract_parameter_type_phone"),
    TYPE_SEPARATOR(10, "Разделитель", "contract_parameter_separator"),
    TYPE_MULTILIST(11, "Мультисписок", "contract_parameter_type_multilist");

    /**
     * The ids are unique across the constants, which getType relies on to find a single match.
     */
    private int id = 0;
    private String title = null;
    private String tableName = null;

    private ContractParameterPrefType(int id, String typeTitle, String tableName)
    {
        this.id = id;
        this.title = typeTitle;
        this.tableName = tableName;
    }

    public int getId()
    {
        return id;
    }

    public String getTitle()
    {
        return title;
    }

    public static ContractParameterPrefType getType(int id)
    {
        // Linear scan over all constants. For example, getType(9) gives TYPE_PHONE, while an id
        // with no constant, such as 42, gives TYPE_UNKNOWN instead of null.
        return Stream.of(values()).filter(type -> type.id == id)
                .findFirst().orElse(TYPE_UNKNOWN);
    }

    @Override
    public String toString()
    {
        return getTitle();
    }

    public String getTableName()
    {
        return tableName;
    }

    @Override
    public String getGuiTitle()
    {
        return getTitle();
    }

}
