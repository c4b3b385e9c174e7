/*
 * Keeps the house id of an entity attribute in a three-column integer table, creating it if
 * missing the first time the table name is seen. get returns the id together with the house title
 * from a LEFT JOIN on address_house, so a missing house row gives a null title. updateImpl reads
 * the current id, then updates or inserts, and reports a change only when the id differs; the base
 * update uses that to decide on a history row.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrHouse;

/**
 *
 * Хранение данных id дома.
 *
 */
class EntityAttrHouseDao extends EntityAttrDefaultDao<EntityAttrHouse>
{
	public EntityAttrHouseDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String houseTable)
	{
		super(con, entityAttrDao, houseTable);
	}

	@Override
    protected void createTable()
	{
		// Creation errors are only printed, so construction continues even if the table could not
		// be made.
		try (Statement createStatement = con.createStatement())
		{
			// The composite primary key allows at most one value per entity and attribute spec.
			final String tableCreateQuery =
					"CREATE TABLE IF NOT EXISTS `" + table + "` ("
			                + " `entityId` int(11) NOT NULL DEFAULT 0,"
					        + " `entitySpecAttrId` int(11) NOT NULL DEFAULT 0,"
			                + " `value` int(11) NOT NULL DEFAULT 0,"
					        + " PRIMARY KEY (`entityId`,`entitySpecAttrId`)"
			                + " )";
			createStatement.execute(tableCreateQuery);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
    protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId) throws SQLException
	{
		// Column 1 is the house id and column 2 the title; updateImpl compares only column 1.
		String query = "SELECT v."
		        + valueName() + ", "
		        + "t.title FROM "
		        + table + " as v "
		        + "LEFT JOIN address_house as t ON t.id=v." + valueName() + " "
		        + "WHERE v." + idName() + "=? AND v." + typeName() + "=?";

		PreparedStatement selectPS = con.prepareStatement(query);
		selectPS.setInt(1, entityId);
		selectPS.setInt(2, entitySpecAttrId);
		return selectPS;
	}

	@Override
    public EntityAttrHouse get(int entityId, int attrSpecId) throws BGException
	{
		EntityAttrHouse result = null;
		try
		{
			try (PreparedStatement ps = getSelectPS(entityId, attrSpecId); ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
                {
                    result = new EntityAttrHouse(entityId, attrSpecId, rs.getInt(1), rs.getString(2));
                }
			}
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}
		return result;
	}

	@Override
    public void insert(int entityId, EntityAttr entityAttr) throws SQLException
	{
	    try (PreparedStatement ps = getInsertPS(entityId, entityAttr.getEntitySpecAttrId()))
	    {
	        ps.setInt(3, ((EntityAttrHouse) entityAttr).getHouseId());
			ps.executeUpdate();
	    }
	}

	@Override
    public boolean updateImpl(int entityId, EntityAttrHouse attr) throws SQLException
	{
		boolean update = false;
		int oldValue = 0;

		try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId()); ResultSet rs = ps.executeQuery())
		{
			while (rs.next())
			{
				oldValue = rs.getInt(1);
				update = true;
			}
		}

		if (update)
		{
			try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId()))
			{
				ps.setInt(1, attr.getHouseId());
				ps.executeUpdate();
				// Example: stored 15 and new 15 gives false; stored 15 and new 16 gives true.
				return !(attr.getHouseId() == oldValue);
			}
		}
		else
		{
			try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId()))
			{
				ps.setInt(3, attr.getHouseId());
				ps.executeUpdate();
				return true;
			}
		}
	}
}
