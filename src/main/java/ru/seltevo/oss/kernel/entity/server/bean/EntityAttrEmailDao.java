/*
 * Stores an entity attribute's e-mail text in the email column of the given table, which this
 * class never creates. The base update calls updateImpl, which deletes the row when the new text
 * is blank. Otherwise it reads the current row, then updates or inserts it, and reports a change
 * only when the stored text differs. That result decides whether a history row is written. get
 * returns null when no row exists.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;

/**
 *
 * Хранение e-mail аттрибута сущности.
 *
 */
class EntityAttrEmailDao extends EntityAttrDefaultDao<EntityAttrEmail>
{
	public EntityAttrEmailDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String intTable)
	{
		super(con, entityAttrDao, intTable);
	}

	/**
	 * Left empty, so the table must already exist; the base constructor still records the table
	 * name as checked.
	 */
	@Override
    protected void createTable()
	{
	}

	/**
	 * Same shape as the base select but reads the email column instead of valueName(), so column 1
	 * of the result is the stored address.
	 */
	@Override
    protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId) throws SQLException
	{
		String query = "SELECT "
		        + "email"
				+ " FROM "
				+ table
				+ " WHERE "
		        + idName()
		        + "=? AND "
		        + typeName()
		        + "=?";

		PreparedStatement selectPS = con.prepareStatement(query);
		selectPS.setInt(1, entityId);
		selectPS.setInt(2, entitySpecAttrId);
		return selectPS;
	}

	@Override
    protected PreparedStatement getInsertPS(int entityId, int entitySpecAttrId) throws SQLException
	{
		String query = "INSERT INTO "
		        + table
		        + " SET "
		        + idName()
		        + "=?, "
		        + typeName()
		        + "=?, "
		        + "email=?";

		PreparedStatement insertPS = con.prepareStatement(query);
		insertPS.setInt(1, entityId);
		insertPS.setInt(2, entitySpecAttrId);
		return insertPS;
	}

	/**
	 * Only parameters 2 and 3 (entity and spec ids) are bound here; the caller must bind parameter
	 * 1 with the new address before executing.
	 */
	@Override
    protected PreparedStatement getUpdatePS(int entityId, int entitySpecAttrId) throws SQLException
	{
		String query = "UPDATE "
				+ table
				+ " SET "
		        + "email"
				+ "=? WHERE "
		        + idName()
		        + "=? AND "
		        + typeName()
				+ "=?";

		PreparedStatement updatePS = con.prepareStatement(query);
		updatePS.setInt(2, entityId);
		updatePS.setInt(3, entitySpecAttrId);
		return updatePS;
	}

	@Override
    protected PreparedStatement getDeletePS(int entityId, int entitySpecAttrId) throws SQLException
	{
		String query = "DELETE FROM "
		        + table
		        + " WHERE "
		        + idName()
		        + "=? AND "
		        + typeName()
		        + "=?";

		PreparedStatement deletePS = con.prepareStatement(query);
		deletePS.setInt(1, entityId);
		deletePS.setInt(2, entitySpecAttrId);
		return deletePS;
	}

	@Override
    public EntityAttrEmail get(int entityId, int attrSpecId) throws BGException
	{
		EntityAttrEmail result = null;
		try
		{
			// Any failure, including one from EntityAttrEmail.parse, is rethrown as BGException;
			// with no row the result stays null.
			try (PreparedStatement ps = getSelectPS(entityId, attrSpecId); ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					result = EntityAttrEmail.parse(entityId, attrSpecId, rs.getString(1));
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
			ps.setString(3, ((EntityAttrEmail) entityAttr).getData());
			ps.executeUpdate();
		}
	}

	@Override
    public boolean updateImpl(int entityId, EntityAttrEmail attr) throws SQLException
	{
		String value = attr.getData();
		// Blank text means removal: the result is true only if a row was actually deleted, so
		// clearing an absent address reports no change.
		if (Utils.isBlankString(value))
		{
			return deleteImpl(entityId, attr.getEntitySpecAttrId());
		}
		else
		{
			boolean update = false;
			String oldValue = null;

			try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId()); ResultSet rs = ps.executeQuery())
			{
				// If several rows matched, the last one's value is the one compared.
				while (rs.next())
				{
					oldValue = rs.getString(1);
					update = true;
				}
			}
			if (update)
			{
				try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId()))
				{
					ps.setString(1, value);
					ps.executeUpdate();
					return !value.equals(oldValue);
				}
			}
			else
			{
				try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId()))
				{
					ps.setString(3, value);
					ps.executeUpdate();
					// A newly inserted row always counts as a change.
					return true;
				}
			}
		}
	}
}
