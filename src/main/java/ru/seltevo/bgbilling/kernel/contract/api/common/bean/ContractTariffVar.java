package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffVar;

/**
 * Структура содержимого таблицы {@code contract_tariff_var}
 */
public class ContractTariffVar
    extends TariffVar
{
    /**
     * Идентификатор записи в {@code contract_tariff}, к которой привязана переменная
     */
    private int contractTarifffId = 0;

    /**
     * Значение переменной
     */
    private String value = null;
    
    /**
     * Идентификатор записи в {@code contract_tariff}, к которой привязана переменная
     */
    public int getContractTarifffId()
    {
        return contractTarifffId;
    }

    /**
     * Задание идентификатора записи в {@code contract_tariff}, к которой привязана переменная
     */
    public void setContractTarifffId( int contractTarifffId )
    {
        this.contractTarifffId = contractTarifffId;
    }

    /**
     * Значение переменной
     */
    public String getValue()
    {
        return value;
    }

    /**
     * Задание значения переменной
     */
    public void setValue( String value )
    {
        this.value = value;
    }

    /**
     * Adds this class's fields to the parent text; value prints as "null" when unset.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder( super.toString() )
            .append( "; contractTarifffId = " ).append( contractTarifffId )
            .append( "; value = " ).append( value );

        return builder.toString();
    }
}
