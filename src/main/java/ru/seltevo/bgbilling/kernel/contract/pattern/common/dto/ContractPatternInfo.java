/*
 * Basic pattern data returned by the service's pattern list. It holds id and title inherited from
 * IdTitle, plus the title pattern, the mode and the master step list. An instance can be filled
 * through setters or through a one-shot Builder that writes the fields straight into a single
 * instance.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.dto;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Базовая информация по шаблону договора.
 */
public class ContractPatternInfo extends IdTitle {

    /** Паттерн для формирования названия договора по шаблону */
    private String titlePattern;

    /** Режим работы заполнения шаблона */
    private String patternMode;

    /** Список объектов мастера шаблона */
    private List<String> masterStep;

    public String getTitlePattern() {
        return titlePattern;
    }

    public void setTitlePattern(String titlePattern) {
        this.titlePattern = titlePattern;
    }

    public String getPatternMode() {
        return patternMode;
    }

    public void setPatternMode(String patternMode) {
        this.patternMode = patternMode;
    }

    public List<String> getMasterStep() {
        return masterStep;
    }

    /**
     * Keeps the caller's list object itself, so later changes the caller makes to that list show
     * up here.
     */
    public void setMasterStep(List<String> masterStep) {
        this.masterStep = masterStep;
    }

    public static ContractPatternInfo.Builder builder() {
        return new ContractPatternInfo.Builder();
    }

    /**
     * Each builder owns exactly one instance, created in its private constructor. builder() is the
     * only shown way to obtain a builder.
     */
    public static class Builder {
        private ContractPatternInfo info;

        private Builder() {
            info = new ContractPatternInfo();
        }

        /**
         * Writes the inherited id field directly, bypassing any IdTitle setter.
         */
        public ContractPatternInfo.Builder setId(int value) {
            info.id = value;
            return this;
        }

        public ContractPatternInfo.Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public ContractPatternInfo.Builder setTitlePattern(String titlePattern) {
            info.titlePattern = titlePattern;
            return this;
        }

        public ContractPatternInfo.Builder setPatternMode(String patternMode) {
            info.patternMode = patternMode;
            return this;
        }

        public ContractPatternInfo.Builder setMasterStep(List<String> masterStep) {
            info.masterStep = masterStep;
            return this;
        }

        /**
         * finally clears the field after the return value is taken. A second build() therefore
         * returns null, and any setter called afterwards throws NullPointerException.
         */
        public ContractPatternInfo build() {
            try {
                return info;
            } finally {
                info = null;
            }
        }
    }
}
