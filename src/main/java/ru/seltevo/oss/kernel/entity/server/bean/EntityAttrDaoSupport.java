package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;

/**
 * Supplies column names and per-type DAO factories. Types whose factory returns null are not
 * supported by this class.
 */
public class EntityAttrDaoSupport
{
    /**
     * History is off by default.
     */
    public boolean isHistorySupported()
    {
        return false;
    }
    
    public String defaultValueName()
    {
        return "value";
    }
    
    /**
     * These names must match the key columns of the attribute tables, for example `entityId` and
     * `entitySpecAttrId` in the CREATE TABLE statements.
     */
    public String idName()
    {
        return "entityId";
    }
    
    public String beanIdName()
    {
        return "id";
    }
    
    public String typeName()
    {
        return "entitySpecAttrId";
    }

    /**
     * Возвращает экземпляр DAO для работы с типом <code>String</code> над 
     * соединением с окружением.
     */
    public EntityAttrTextDao newTextDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        // Each table name is a fixed prefix plus getEntityTableSuffix(), so every entity kind gets
        // its own set of attribute tables.
        return new EntityAttrTextDao(con, entityAttrDao, "entity_attr_text" + entityAttrDao.getEntityTableSuffix());
    }

    /**
     * Возвращает экземпляр DAO для работы с типом <code>Integer</code> над 
     * соединением с окружением.
     */
    public EntityAttrIntDao newIntDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return new EntityAttrIntDao(con, entityAttrDao, "entity_attr_int" + entityAttrDao.getEntityTableSuffix());
    }

    /**
     * Возвращает экземпляр DAO для работы с типом <code>List</code> над 
     * соединением с окружением.
     */
    public EntityAttrListDao newListDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        // The second table name is passed to the list DAO as a separate table, next to the
        // attribute table.
        return new EntityAttrListDao(con, entityAttrDao, "entity_attr_list" + entityAttrDao.getEntityTableSuffix(), "entity_spec_attr_list");
    }

    /**
     * Возвращает экземпляр DAO для работы с типом <code>Date</code> над 
     * соединением с окружением.
     */
    public EntityAttrDateDao newDateDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return new EntityAttrDateDao(con, entityAttrDao, "entity_attr_date" + entityAttrDao.getEntityTableSuffix());
    }

    /**
     * Возвращает экземпляр DAO для работы с типом <code>House</code> над 
     * соединением с окружением.
     */
    public EntityAttrHouseDao newHouseDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return new EntityAttrHouseDao(con, entityAttrDao, "entity_attr_house" + entityAttrDao.getEntityTableSuffix());
    }

    /**
     * Возвращает экземпляр DAO для работы с типом <code>Address</code> над 
     * соединением с окружением.
     */
    public EntityAttrAddressDao newAddressDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        // "houseId" and "value" become the house-id and title columns, so the formatted address
        // title is stored in the value column.
        return new EntityAttrAddressDao(con, entityAttrDao, "entity_attr_address" + entityAttrDao.getEntityTableSuffix(), "houseId", "value");
    }

    /**
     * DAO для работы с типом <code>Email</code>; по умолчанию не поддерживается
     * и возвращает <code>null</code>.
     */
    public EntityAttrEmailDao newEmailDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return null;
    }

    /**
     * DAO для работы с типом <code>Contract</code>; по умолчанию не поддерживается
     * и возвращает <code>null</code>.
     */
    public EntityAttrContractDao newContractDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return null;
    }

    /**
     * DAO для работы с типом <code>Boolean</code>; по умолчанию не поддерживается
     * и возвращает <code>null</code>.
     */
    public EntityAttrBooleanDao newBooleanDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return null;
    }

    /**
     * DAO для работы с типом <code>Phone</code>; по умолчанию не поддерживается
     * и возвращает <code>null</code>.
     */
    public EntityAttrPhoneDao newPhoneDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return null;
    }
    
    /**
     * DAO для работы с множественным списком; по умолчанию не поддерживается
     * и возвращает <code>null</code>.
     */
    public EntityAttrMultiListDao newMultiListDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return null;
    }    
    
    /**
     * Returns null like the other unsupported types, so callers must check for null before use.
     */
    public EntityAttrServicingPersonDao newServicingPersonDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao)
    {
        return null;
    }
    
}
