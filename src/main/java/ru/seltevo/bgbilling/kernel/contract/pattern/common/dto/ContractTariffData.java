/*
 * One tariff of a contract pattern, as sent in the service's tariff list. It holds id and title
 * from IdTitle, a selected flag, a tariff group id, a validity period and a position. Selected,
 * group id and position are written as XML attributes and the period as a nested element. Objects
 * are filled by setters or by a one-shot Builder.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

/**
 * Тарифный код договора шаблона.
 */
public class ContractTariffData extends IdTitle {

    /**
     * Признак выбора тарифа.
     */
    private boolean selected;

    /**
     * Код тарифной группы договора.
     */
    private int tariffGroupId = 0;

    /**
     * Период действия тарифа
     */
    private Period period;

    /**
     * Позиция тарифа в договоре.
     */
    private int pos = 0;

    @XmlAttribute
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @XmlAttribute
    public int getTariffGroupId() {
        return tariffGroupId;
    }

    /**
     * Period is an object rather than a simple value, so it is bound as an element; JAXB
     * attributes take only simple types.
     */
    @XmlElement
    public Period getPeriod() {
        return period;
    }

    @XmlAttribute
    public int getPos() {
        return pos;
    }

    public void setTariffGroupId(int tariffGroupId) {
        this.tariffGroupId = tariffGroupId;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Each call returns a new builder with its own fresh instance.
     */
    public static ContractTariffData.Builder builder() {
        return new ContractTariffData.Builder();
    }

    public static class Builder {
        /**
         * Fields the builder never sets keep their defaults: selected false, tariffGroupId 0, pos
         * 0 and period null.
         */
        private ContractTariffData data;

        private Builder() {
            data = new ContractTariffData();
        }

        /**
         * Writes the inherited id field directly, as in ContractPatternInfo's builder.
         */
        public ContractTariffData.Builder setId(int id) {
            data.id = id;
            return this;
        }

        public ContractTariffData.Builder setTitle(String title) {
            data.title = title;
            return this;
        }

        public ContractTariffData.Builder setSelected(boolean selected) {
            data.selected = selected;
            return this;
        }

        public ContractTariffData.Builder setTariffGroupId(int tariffGroupId) {
            data.tariffGroupId = tariffGroupId;
            return this;
        }

        public ContractTariffData.Builder setPeriod(Period period) {
            data.period = period;
            return this;
        }

        public ContractTariffData.Builder setPos(int pos) {
            data.pos = pos;
            return this;
        }

        /**
         * Returns the built instance and drops the reference in finally. A second build() yields
         * null, and setters called after build throw NullPointerException.
         */
        public ContractTariffData build() {
            try {
                return data;
            } finally {
                data = null;
            }
        }
    }
}
