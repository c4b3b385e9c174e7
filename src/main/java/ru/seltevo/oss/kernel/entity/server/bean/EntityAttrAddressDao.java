/*
 * Stores address attributes of entities, one row per entity and attribute spec, holding a house
 * id, entrance, floor, flat, room, comment, format key and a formatted title text. get reads one
 * row, insert writes a new one, and updateImpl chooses between deleting, updating and inserting
 * from the house id and from whether a row already exists. onUpdate rebuilds the stored titles of
 * every address row that points at a house under a changed address directory item. The house id
 * and title column names are set in the constructor and spliced into each query, while the other
 * column names are fixed literals; table, idName() and typeName() come from the base DAO.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.directories.address.server.bean.AddressUtils;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;

/**
 * @see EntityAttrDaoSupport#newAddressDao(java.sql.Connection, ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityAttrDao)
 *
 */
class EntityAttrAddressDao
    extends EntityAttrDefaultDao<EntityAttrAddress>
{
    /**
     * Column name for the house id, used in every query and as the filter in onUpdate.
     */
    final String addressHouseIdName;
    /**
     * Column name for the formatted address text that onUpdate rewrites.
     */
    private final String addressTitleName;

    public EntityAttrAddressDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String addressTable, String addressHouseIdName, String addressTitleName)
    {
        super(con, entityAttrDao, addressTable);
        this.addressHouseIdName = addressHouseIdName;
        this.addressTitleName = addressTitleName;
    }

    @Override
    protected void createTable()
    {
        try(Statement createStatement = con.createStatement())
        {
            // The DDL names the columns houseId and value regardless of the constructor arguments,
            // so it only matches queries built with those names, as newAddressDao passes. room is
            // NOT NULL, which is why insert and update send "" for a null room. Errors are only
            // printed, so a missing table shows up later as a BGException from the queries.
            createStatement.execute("CREATE TABLE IF NOT EXISTS `" + table + "` ( "
                    + "`entityId` int(11) NOT NULL DEFAULT 0, "
                    + "`entitySpecAttrId` int(11) NOT NULL DEFAULT 0, "
                    + "`houseId` int(10) unsigned DEFAULT NULL, "
                    + "`flat` varchar(10) DEFAULT NULL, "
                    + "`room` varchar(5) NOT NULL DEFAULT '', "
                    + "`pod` int(10) DEFAULT 0, "
                    + "`floor` int(10) DEFAULT 0, "
                    + "`value` varchar(255) DEFAULT NULL, "
                    + "`comment` varchar(255) DEFAULT NULL, "
                    + "`format_key` varchar(45) DEFAULT '', "
                    + "PRIMARY KEY (`entityId`,`entitySpecAttrId`) "
                    + ")");
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    public EntityAttrAddress get(int entityId, int attrSpecId)
            throws BGException
    {
        EntityAttrAddress result = null;
        // House id comes first and title last in the select list, and the builder reads the
        // columns by position, so the two orders must stay in step. JDBC getInt turns a NULL
        // houseId into 0. When no row matches, result stays null.
        String query = "SELECT " + addressHouseIdName + ", pod, floor, flat, room, comment, format_key, " + addressTitleName + " FROM " + table + "  WHERE " + idName() + "=? AND " + typeName() + "=?";
        try 
        {
            try (PreparedStatement ps = con.prepareStatement(query))
            {
                ps.setInt(1, entityId);
                ps.setInt(2, attrSpecId);
                try (ResultSet rs = ps.executeQuery())
                {
                    if (rs.next()) 
                    {
                        result = EntityAttrAddress.builder(entityId, attrSpecId)
                            .setHouseId(rs.getInt(1))
                            .setPod(rs.getInt(2))
                            .setFloor(rs.getInt(3))
                            .setFlat(rs.getString(4))
                            .setRoom(rs.getString(5))
                            .setComment(rs.getString(6))
                            .setFormatKey(rs.getString(7))
                            .setTitle(rs.getString(8))
                            .build();
                    }
                }
            }
            return result;
        }
        catch( Exception ex ) 
        {
            // Every failure, including SQLException and an unreadable row, reaches callers as a
            // BGException.
            throw new BGException(ex);
        }
    }

    @Override
    public void insert(int entityId, EntityAttr attr)
            throws BGException
    {
        // The cast is outside the try, so a non-address attribute raises ClassCastException
        // unwrapped.
        EntityAttrAddress address = (EntityAttrAddress)attr;
        // MySQL INSERT ... SET form; an existing row with the same primary key makes the insert
        // fail, which surfaces as a BGException.
        String query = "INSERT INTO " + table + " SET " +
                idName() + "=?, " +
                typeName() + "=?, " + 
                addressHouseIdName + "=?, " +
                "pod=?, " +
                "floor=?, " +
                "flat=?, " +
                "room=?, " +
                "comment=?, " +
                "format_key=?, " +
                addressTitleName + "=?";
        try
        {
            try (PreparedStatement ps = con.prepareStatement(query))
            {
                ps.setInt(1, entityId);
                ps.setInt(2, attr.getEntitySpecAttrId());
                ps.setInt(3, address.getHouseId());
                ps.setInt(4, address.getPod());
                ps.setInt(5, address.getFloor());
                ps.setString(6, address.getFlat());
                ps.setString(7, address.getRoom() == null ? "" : address.getRoom());
                ps.setString(8, address.getComment());
                ps.setString(9, address.getFormatKey());
                ps.setString(10, address.getTitle());
                ps.executeUpdate();
            }
        }
        catch( Exception ex ) 
        {
            throw new BGException(ex);
        }      
    }

    @Override
    protected boolean updateImpl(int entityId, EntityAttrAddress address)
            throws SQLException, BGException
    {
        // A null address changes nothing and reports no change.
        if( address == null )
            return false;
        // A negative house id means the attribute is being removed, so its row is deleted instead
        // of stored.
        if( address.getHouseId() < 0 )
           return deleteImpl(entityId, address.getEntitySpecAttrId());
        
        // An existing row is updated; otherwise control falls through to insert at the end.
        if(get(entityId, address.getEntitySpecAttrId()) != null)
        {
            // The OR of <> tests makes the UPDATE match only when some stored field differs, so
            // the affected row count tells whether anything changed. BINARY makes the title
            // comparison byte-wise, so a change only in letter case still counts. A <> test
            // against NULL is not true, so a field that is NULL on either side does not by itself
            // make the row match.
            String query = "UPDATE " + table + " SET " +
                    addressHouseIdName + "=?, " +
                    "pod=?, " +
                    "floor=?, " +
                    "flat=?, " +
                    "room=?, " +
                    "comment=?, " +
                    "format_key=?, " +
                    addressTitleName + "=? " + 
                    "WHERE " +
                    idName() + "=? AND " +
                    typeName() + "=? AND ( " + 
                    addressHouseIdName + "<>? OR " +
                    "pod<>? OR " +
                    "floor<>? OR " +
                    "flat<>? OR " +
                    "room<>? OR " +
                    "comment<>? OR " +
                    "format_key<>? OR " +
                    "BINARY " + addressTitleName + "<>? )";
            try (PreparedStatement psUpdate = con.prepareStatement(query))
            {
                // Parameters follow the query: eight new values, then entity and spec ids, then
                // the same eight values again for the comparisons.
                int parameterIndex = 1;
                
                psUpdate.setInt(parameterIndex++, address.getHouseId());
                psUpdate.setInt(parameterIndex++, address.getPod());
                psUpdate.setInt(parameterIndex++, address.getFloor());
                psUpdate.setString(parameterIndex++, address.getFlat());
                psUpdate.setString(parameterIndex++, address.getRoom() == null ? "" : address.getRoom());
                psUpdate.setString(parameterIndex++, address.getComment());
                psUpdate.setString(parameterIndex++, address.getFormatKey());
                psUpdate.setString(parameterIndex++, address.getTitle());

                psUpdate.setInt(parameterIndex++, entityId);
                psUpdate.setInt(parameterIndex++, address.getEntitySpecAttrId());
                
                psUpdate.setInt(parameterIndex++, address.getHouseId());
                psUpdate.setInt(parameterIndex++, address.getPod());
                psUpdate.setInt(parameterIndex++, address.getFloor());
                psUpdate.setString(parameterIndex++, address.getFlat());
                psUpdate.setString(parameterIndex++, address.getRoom() == null ? "" : address.getRoom());
                psUpdate.setString(parameterIndex++, address.getComment());
                psUpdate.setString(parameterIndex++, address.getFormatKey());
                psUpdate.setString(parameterIndex++, address.getTitle());            
                
                // True only when a row was actually rewritten; an unchanged address gives false.
                return psUpdate.executeUpdate()>0;
            }                
        }
        // No row existed, so the address is inserted and counted as a change.
        insert(entityId, address);
        return true;
    }
    
    /**
     * <p>Пересчитывает текстовое представление адресов, привязанных к домам
     * изменённого элемента адресного справочника.</p>
     */
    void onUpdate(ServerContext context, Class<?> clazz, int id) throws SQLException, BGException
    {
        // The setup and AddressUtils turn a house and the stored address parts into the title
        // text.
        Setup setup = context.getSetup();
        AddressUtils addressUtils = new AddressUtils(context);
        
        List<House> houseList;
        // The HouseDao shares this connection and is closed once the list is built. The id goes
        // into the list argument that matches the changed item's kind, with the other filters left
        // 0. isAssignableFrom also accepts subclasses. Any other class raises
        // IllegalArgumentException before any row is touched.
        try(HouseDao houseDao = new HouseDao(con))
        {                            
            if ( City.class.isAssignableFrom(clazz) )
                houseList = houseDao.list(id, 0, 0, 0, -1, null, null);       
            else if ( Area.class.isAssignableFrom(clazz) )
                houseList = houseDao.list(0, id, 0, 0, -1, null, null);   
            else if ( Street.class.isAssignableFrom(clazz) )
                houseList = houseDao.list(0, 0, id, 0, -1, null, null);   
            else if ( Quarter.class.isAssignableFrom(clazz) )
                houseList = houseDao.list(0, 0, 0, id, -1, null, null); 
            else if ( House.class.isAssignableFrom(clazz) )
                houseList = Collections.singletonList(houseDao.get(id));
            else
                throw new IllegalArgumentException();            
        }
        
        // With no houses there are no titles to rebuild.
        if (Utils.notEmptyCollection(houseList)) 
        {
            // Both statements are prepared once and reused for every house. The select reads every
            // address part except house id and title, and the update writes only the title of one
            // row.
            try(PreparedStatement ps = con.prepareStatement("SELECT pod, floor, flat, room, comment, format_key, " + idName() + ", " + typeName() + " FROM " + table + "  WHERE " + addressHouseIdName + "=?");
                    PreparedStatement updatePS = con.prepareStatement("UPDATE " + table + " SET " + addressTitleName+ "=?  WHERE " +  idName() + "=? AND " + typeName() + "=?"))
            {
                EntityAttrAddress attrAddress;
                ResultSet rs;
                for( House house : houseList )
                {
                    // A null list entry, which the single-house branch can yield, falls back to
                    // the id passed in, so rows for that house are still selected.
                    ps.setInt(1, house != null ? house.getId() : id);
                    rs = ps.executeQuery();
                    while( rs.next() )
                    {
                        // Columns 7 and 8 are the entity id and the spec id, which are the
                        // update's key.
                        attrAddress = new EntityAttrAddress(rs.getInt(7), rs.getInt(8));
                        attrAddress.setPod(rs.getInt(1));
                        attrAddress.setFloor(rs.getInt(2));
                        attrAddress.setFlat(rs.getString(3));
                        attrAddress.setRoom(rs.getString(4));
                        attrAddress.setComment(rs.getString(5));
                        attrAddress.setFormatKey(rs.getString(6));
                        
                        // The house is passed beside the address, since no house id is set on
                        // attrAddress.
                        updatePS.setString(1, addressUtils.getAddress(setup, house, attrAddress));
                        updatePS.setInt(2, attrAddress.getEntityId());
                        updatePS.setInt(3, attrAddress.getEntitySpecAttrId());
                        updatePS.executeUpdate();
                    }
                    // Closed at the end of each pass; if the loop throws, it stays open until its
                    // statement closes.
                    rs.close();
                }            
            }
        }
    }
}
