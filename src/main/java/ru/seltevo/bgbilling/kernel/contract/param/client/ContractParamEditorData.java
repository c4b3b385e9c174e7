package ru.seltevo.bgbilling.kernel.contract.param.client;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

/**
 * What a parameter editor dialog edits: whose parameter (a contract's, an object's, an entity
 * attribute, or one of a contract being created), which one, its title and the value (the value
 * entered, when the parameter is kept by the caller rather than saved by the dialog).
 */
public class ContractParamEditorData
{
    /**
     * The setters below return this, so the data can be built in one chained expression. The
     * fields are public too, so a setter is not the only way they change.
     */
    public ClientContext clientContext;

    public EntityType entityType;

    public int contractId;

    public int objectId;

    public int parameterId;

    public String parameterTitle;

    public EntityAttr value;

    public ContractParamEditorData setClientContext( ClientContext clientContext )
    {
        this.clientContext = clientContext;
        return this;
    }

    public ContractParamEditorData setEntityType( EntityType entityType )
    {
        this.entityType = entityType;
        return this;
    }

    public ContractParamEditorData setContractId( int contractId )
    {
        this.contractId = contractId;
        return this;
    }

    public ContractParamEditorData setObjectId( int objectId )
    {
        this.objectId = objectId;
        return this;
    }

    public ContractParamEditorData setParameterId( int parameterId )
    {
        this.parameterId = parameterId;
        return this;
    }

    public ContractParamEditorData setParameterTitle( String parameterTitle )
    {
        this.parameterTitle = parameterTitle;
        return this;
    }

    /**
     * Returns the stored EntityAttr itself, not a copy, so changes made through the result show in
     * this data.
     */
    public EntityAttr getValue()
    {
        return value;
    }

    public ContractParamEditorData setValue( EntityAttr value )
    {
        this.value = value;
        return this;
    }
}
