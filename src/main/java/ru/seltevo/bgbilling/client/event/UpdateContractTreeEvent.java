package ru.seltevo.bgbilling.client.event;

// событие на обновление данных договора (дерева модулей договора)
public class UpdateContractTreeEvent extends BaseClientEvent
{
    private int moduleId;

    public UpdateContractTreeEvent( int moduleId, int contractId )
    {
        // The contract id goes to the base event; this class holds only the module id.
        super( contractId );
        this.moduleId = moduleId;
    }

    public int getModuleId()
    {
        return moduleId;
    }
}
