/*
 * Enumerates three counter owners, each with a fixed integer code and a title that serves both as
 * the plain title and as the GUI title; an integer code can be turned back into its constant.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import java.util.stream.Stream;

import ru.seltevo.common.model.GuiTitlable;

public enum TariffCounterType implements GuiTitlable
{
    CONTRACT( 0, "Договор"),
    ACCOUNT ( 1, "Аккаунт"),
    COUNTER ( 2, "Счетчик");

    private int code;
    private String title;

    private TariffCounterType(int code, String title)
    {
        this.code = code;
        this.title = title;
    }

    public int getCode() {
        return code;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String getGuiTitle() {
        return title;
    }

    /**
     * Scans the constants in declaration order and returns the first whose code matches, or null
     * when none does; for example, 2 gives COUNTER and 7 gives null.
     */
    public static TariffCounterType getTariffCounterTypeByCode(int code) {
        return Stream.of(values())
            .filter(a -> a.getCode() == code)
            .findFirst().orElse(null);
    }
}
