/*
 * Enumerates the statuses an automatic limit entry can have, each pairing a short code with a
 * Russian display title; toString yields the title, and getStatusByCode maps a code back to a
 * constant.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.stream.Stream;

public enum ContractLimitAvtoStatus {
    ALL("", "Все"),
    ON("on", "Активная"),
    OFF("off", "Выполненая"),
    CANCEL("cancel", "Отмененная");

    private String code;
    private String title;

    ContractLimitAvtoStatus(String code, String title) {
        this.code = code;
        this.title = title;
    }

    @XmlAttribute
    public String getCode() {
        return code;
    }

    @XmlAttribute
    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return getTitle();
    }

    /**
     * Геттер для получения типа по коду.
     *
     * @param code код
     * @return тип.
     */
    public ContractLimitAvtoStatus getStatusByCode(String code) {
        // Codes are compared with equals on the constant's side, so a null or unmatched code finds
        // nothing and falls back to ALL; as an instance method it must be called on some constant.
        return Stream.of(ContractLimitAvtoStatus.values())
                .filter(status -> status.getCode().equals(code))
                .findFirst()
                .orElse(ContractLimitAvtoStatus.ALL);
    }
}
