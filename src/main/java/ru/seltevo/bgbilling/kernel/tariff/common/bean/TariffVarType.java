/*
 * Lists the kinds of tariff variable, each with a lookup code, a display title, a value kind
 * (text, list or long) and the module names it applies to.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.stream.Stream;

import ru.seltevo.common.model.GuiTitlable;

public enum TariffVarType implements GuiTitlable
{
    STRING          ("string"      , "Строка"                 , "text",  null ),
    COST            ("cost"        , "Цена"                   , "text",  new String[] {"npay", "rscm", "voice"} ),
    MULT            ("mult"        , "Множитель"              , "text",  new String[] {"npay", "rscm", "voice"} ),
    INET_OPTION     ("inet_option" , "Опция (INET)"           , "list",  new String[] {"inet"} ),
    VOICE_RANGE_ID  ("voice_range_id", "ID диапазона (VOICE)"  , "long",  new String[] {"voice"} );

    private String code;
    private String title;
    private String type;

    /**
     * Null for STRING; getModuleName returns this same array rather than a copy, so every caller
     * shares it.
     */
    private String[] moduleName;

    private TariffVarType(String code, String title, String type, String[] moduleName)
    {
        this.code = code;
        this.title = title;
        this.type = type;
        this.moduleName = moduleName;
    }

    public String getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String[] getModuleName() {
        return moduleName;
    }

    @Override
    public String getGuiTitle() {
        return getTitle();
    }

    /**
     * Matches the code exactly, with case counting, in declaration order; a null or unknown code
     * yields null, so "cost" gives COST and "Cost" gives null.
     */
    public static TariffVarType getTariffVarTypeByCode(String code) {
        return Stream.of(values())
        .filter(a -> a.getCode().equals(code))
        .findFirst().orElse(null);
    }


}
