/*
 * Records one entry in the history of a contract extended parameter: when the value was set, the
 * value text and who set it, all null until assigned. JAXB writes the three getters as XML
 * attributes and converts the timestamp through XmlAdapters.LocalDateTimeAdapter. Instances come
 * either from the no-arg constructor plus setters or from the chained Builder returned by
 * builder().
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.common.xml.XmlAdapters;

/**
 * История данных расширенного параметра лицевого счета.
 */
public class ContractParameterHistoryData
{
    private LocalDateTime when = null;

    private String value = null;

    private String who = null;

    /**
     * @return the when
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(value = XmlAdapters.LocalDateTimeAdapter.class, type = LocalDateTime.class)
    public LocalDateTime getWhen()
    {
        return when;
    }

    /**
     * @return the value
     */
    @XmlAttribute
    public String getValue()
    {
        return value;
    }

    /**
     * @return the who
     */
    @XmlAttribute
    public String getWho()
    {
        return who;
    }

    /**
     * @param when the when to set
     */
    public void setWhen(LocalDateTime when)
    {
        this.when = when;
    }

    /**
     * @param value the value to set
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    /**
     * @param who the who to set
     */
    public void setWho(String who)
    {
        this.who = who;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Строитель объектов {@link ContractParameterHistoryData}.
     */
    public static class Builder
    {
        /**
         * Created together with the builder; the chained setters write straight into its private
         * fields.
         */
        private ContractParameterHistoryData data = new ContractParameterHistoryData();

        private Builder()
        {
        }

        public Builder setWhen(LocalDateTime when)
        {
            data.when = when;
            return this;
        }

        public Builder setValue(String value)
        {
            data.value = value;
            return this;
        }

        public Builder setWho(String who)
        {
            data.who = who;
            return this;
        }

        /**
         * Returns the built object and then clears the reference in finally, so a second build()
         * returns null and any setter called afterwards throws NullPointerException.
         */
        public ContractParameterHistoryData build()
        {
            try
            {
                return data;
            }
            finally
            {
                data = null;
            }
        }
    }

}
