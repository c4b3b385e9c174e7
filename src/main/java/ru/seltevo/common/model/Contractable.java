package ru.seltevo.common.model;

/**
 * Интерфейс для сущностей, которые имеют отношение к договорам
 */
public interface Contractable
{
    /**
     * Lets code read and fill contract id and title on any implementing entity.
     */
    public int getContractId();

    public void setContractId( int contractId );

    public String getContractTitle();

    public void setContractTitle( String contractTitle );
}
