/*
 * Configures attribute storage for contracts. History is supported, values sit in the "val"
 * column, rows are keyed by "cid", the bean id is "id" and the attribute type is "pid". Each
 * factory returns a typed attribute DAO bound to its contract_parameter_type table, and the int
 * and house factories return null.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;

/**
 * Доступ к моделям для договоров
 */
class ContractDaoSupport
    extends EntityAttrDaoSupport
{
    @Override
    public boolean isHistorySupported()
    {
        // Contract attributes are stored with history, unlike contract object attributes.
        return true;
    }

    @Override
    public String defaultValueName()
    {
        return "val";
    }
    
    @Override
    public String idName()
    {
        return "cid"; 
    }

    @Override
    public String beanIdName()
    {
        return "id"; 
    }

    @Override
    public String typeName()
    {
        return "pid"; 
    }

    @Override
    public EntityAttrTextDao newTextDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // The text, email, boolean, date, contract and servicing-person DAOs each take a single
        // table.
        return new EntityAttrTextDao( con, entityAttrDao, "contract_parameter_type_1" );
    }

    @Override
    public EntityAttrAddressDao newAddressDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // The address DAO also receives the column names "hid" and "address".
        return new EntityAttrAddressDao( con, entityAttrDao, "contract_parameter_type_2", "hid", "address" );
    }

    @Override
    public EntityAttrEmailDao newEmailDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrEmailDao( con, entityAttrDao, "contract_parameter_type_3" );
    }

    @Override
    public EntityAttrBooleanDao newBooleanDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrBooleanDao( con, entityAttrDao, "contract_parameter_type_5" );
    }

    @Override
    public EntityAttrDateDao newDateDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrDateDao( con, entityAttrDao, "contract_parameter_type_6" );
    }

    @Override
    public EntityAttrListDao newListDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Lists use EntityAttrListCustomDao over a value table plus a separate table of allowed
        // values.
        return new EntityAttrListCustomDao( con, entityAttrDao, "contract_parameter_type_7", "contract_parameter_type_7_values" );
    }

    @Override
    public EntityAttrContractDao newContractDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrContractDao( con, entityAttrDao, "contract_parameter_type_8" );
    }

    @Override
    public EntityAttrMultiListDao newMultiListDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Multi-list and phone attributes each use a main table plus an item table.
        return new EntityAttrMultiListDao( con, entityAttrDao, "contract_parameter_type_multilist", "contract_parameter_type_multilist_item" );
    }

    @Override
    public EntityAttrPhoneDao newPhoneDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrPhoneDao( con, entityAttrDao, "contract_parameter_type_phone", "contract_parameter_type_phone_item" );
    }

    @Override
    public EntityAttrIntDao newIntDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // No int attribute DAO exists for contracts, so callers receive null.
        return null;
    }

    @Override
    public EntityAttrHouseDao newHouseDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // No house attribute DAO exists for contracts either.
        return null;
    }

    @Override
    public EntityAttrServicingPersonDao newServicingPersonDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrServicingPersonDao( con, entityAttrDao, "contract_parameter_type_4" );
    }
}
