/*
 * A plain data holder for one row that links an object type to a parameter, with pos ordering the
 * parameters of that type. It has no checks, so it accepts any int values.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

/**
 * A parameter of an object type at its position (object_type_param).
 */
public class ParamType
{
    private int typeId;

    private int paramId;

    private int pos;

    public int getTypeId()
    {
        return typeId;
    }

    public void setTypeId( int typeId )
    {
        this.typeId = typeId;
    }

    public int getParamId()
    {
        return paramId;
    }

    public void setParamId( int paramId )
    {
        this.paramId = paramId;
    }

    public int getPos()
    {
        return pos;
    }

    public void setPos( int pos )
    {
        this.pos = pos;
    }
}
