package ru.seltevo.bgbilling.client.event;

// событие для изменения email адреса договора
public class UpdateContractEmailEvent extends BaseClientEvent
{
    private int parameterId = 0;
    
    /**
     * Contract id goes to the base class. The parameter id is kept here for handlers of this
     * event.
     */
    public UpdateContractEmailEvent( int actialContractId, int parameterId ) {
        super( actialContractId );
        this.parameterId = parameterId;
    }

    /**
     * идентификатор параметра-договора, для которого нужно обновить поле email
     */
    public int getParameterId()
    {
        return parameterId;
    }
}
