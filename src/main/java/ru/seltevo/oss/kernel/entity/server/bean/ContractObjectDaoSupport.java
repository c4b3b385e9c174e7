/*
 * Configures attribute storage for contract objects. There is no history, values sit in the
 * "value" column, rows are keyed by "object_id", the bean id is "id" and the type is "param_id".
 * Text, address, date, list and boolean attributes get DAOs over the object_param_value tables.
 * The email, contract, multi-list, phone, int and house factories return null.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;

/**
 * Доступ к моделям для объектов договоров
 */
class ContractObjectDaoSupport
    extends EntityAttrDaoSupport
{
    @Override
    public boolean isHistorySupported()
    {
        // Object attributes keep only the current value, with no history.
        return false;
    }

    @Override
    public String defaultValueName()
    {
        return "value";
    }
    
    @Override
    public String idName()
    {
        return "object_id"; 
    }

    @Override
    public String beanIdName()
    {
        return "id"; 
    }

    @Override
    public String typeName()
    {
        return "param_id"; 
    }

    @Override
    public EntityAttrTextDao newTextDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrTextDao( con, entityAttrDao, "object_param_value_text" );
    }

    @Override
    public EntityAttrAddressDao newAddressDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrAddressDao( con, entityAttrDao, "object_param_value_address", "hid", "address" );
    }

    @Override
    public EntityAttrDateDao newDateDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrDateDao( con, entityAttrDao, "object_param_value_date" );
    }

    @Override
    public EntityAttrListDao newListDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Lists here use the plain EntityAttrListDao with object_list_value as the value table,
        // not the custom list DAO used for contracts.
        return new EntityAttrListDao( con, entityAttrDao, "object_param_value_list", "object_list_value" );
    }

    @Override
    public EntityAttrEmailDao newEmailDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Email attributes have no storage for objects.
        return null;
    }

    @Override
    public EntityAttrBooleanDao newBooleanDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        return new EntityAttrBooleanDao( con, entityAttrDao, "object_param_value_flag" );
    }

    @Override
    public EntityAttrContractDao newContractDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Contract-link attributes have no storage for objects.
        return null;
    }

    @Override
    public EntityAttrMultiListDao newMultiListDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Multi-list attributes have no storage for objects.
        return null;
    }

    @Override
    public EntityAttrPhoneDao newPhoneDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Phone attributes have no storage for objects.
        return null;
    }

    @Override
    public EntityAttrIntDao newIntDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // Int attributes have no storage for objects.
        return null;
    }

    @Override
    public EntityAttrHouseDao newHouseDao( Connection con, AbstractEntityAttrDao<?> entityAttrDao )
    {
        // House attributes have no storage for objects.
        return null;
    }
}
