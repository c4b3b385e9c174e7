/*
 * Serves reads and writes of contract object parameter definitions in the object_param table, over
 * a connection given by the caller. Every row becomes an ObjectParam through one mapper, which
 * converts the stored type code to an entity attribute type code and decodes the history mark from
 * bit 0x01 of the flags column. Writes do the inverse. Each public method wraps any exception in
 * BGException, and a successful insert or update also calls
 * ParamValueManager.resetParametersHistoryMap.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParam;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Параметры объектов договоров.
 *
 */
public class ParamManager
{
	private Connection con;

	private static final String TABLE_NAME = "object_param";

	public ParamManager(Connection con)
	{
		this.con = con;
	}

	public List<ObjectParam> getParamList() throws BGException
	{
		List<ObjectParam> result = new ArrayList<>();
		String query = "SELECT * FROM object_param ORDER BY title";
		try (PreparedStatement ps = con.prepareStatement(query);
			 ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				result.add(getParamFromRs(rs));
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}
	
	public List<ObjectParam> getParamList(int typeId) throws BGException
	{
		List<ObjectParam> result = new ArrayList<>();
		String query = "SELECT * FROM object_param WHERE type=? ORDER BY title";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			// The argument is an entity attribute type code and is converted to the stored code
			// first, so TEXT filters on type=1.
			ps.setInt(1, toParameterType(typeId));
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					result.add(getParamFromRs(rs));
				}
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}

	/**
	 * Rows are keyed by parameter id, and the query applies no ordering.
	 */
	public Map<Integer, ObjectParam> getParamMap() throws BGException
	{
		Map<Integer, ObjectParam> result = new HashMap<>();
		String query = "SELECT * FROM object_param";
		try (PreparedStatement ps = con.prepareStatement(query);
			 ResultSet rs = ps.executeQuery()) {
			while (rs.next()) {
				ObjectParam param = getParamFromRs(rs);
				result.put(param.getId(), param);
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}
	
	/**
	 * Errors here are rethrown, so callers see when the write failed.
	 */
	public void updateParam(ObjectParam value) throws BGException
	{	
		boolean update = value.getId() > 0;
		String query = (update ? "UPDATE " : "INSERT INTO ") + TABLE_NAME + " SET title=?, type=?, comment=?, flags=?" + (update ? " WHERE id=?" : "");
		try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS))
		{
			// The whole flags byte is rewritten: 0x01 when history is on, otherwise 0. An update
			// therefore clears any other bit the row held.
			byte flags = value.isHistory() ? (byte) 0x01 : 0;

			ps.setString(1, value.getTitle());
			ps.setInt(2, toParameterType(value.getTypeId()));
			ps.setString(3, value.getComment());
			ps.setByte(4, flags);
			if (update) {
				ps.setInt(5, value.getId());
			}
			ps.executeUpdate();
			if (!update) {
				value.setId(ServerUtils.lastInsertId(ps));
			}
			// Reached only after executeUpdate succeeds; if the write throws, the catch below is
			// taken and the reset is skipped.
			ParamValueManager.resetParametersHistoryMap();
		} catch (Exception ex) {
			throw new BGException(ex);
		}
	}
	
	public void deleteParam(int id) throws BGException
	{
		String query = "DELETE FROM " + TABLE_NAME + " WHERE id=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, id);
			ps.executeUpdate();
		} catch (Exception ex) {
			throw new BGException(ex);
		}
	}
	
	public ObjectParam getParameter(int parameterId) throws BGException
	{
		// Stays null when no row has the id, so callers must handle a null result.
		ObjectParam result = null;
		String query = "SELECT * FROM object_param WHERE id=?";
		try (PreparedStatement ps = con.prepareStatement(query)) {
			ps.setInt(1, parameterId);
			try (ResultSet rs = ps.executeQuery()) {
				if (rs.next()) {
					result = getParamFromRs(rs);
				}
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}

	private ObjectParam getParamFromRs(ResultSet rs) throws SQLException
	{
		// Only bit 0x01 decides history: flags 3 gives 3 & 1 = 1, so true, while flags 2 gives 0,
		// so false.
		byte flags = rs.getByte("flags");
		return new ObjectParam()
			.setId(rs.getInt("id"))
			.setTitle(rs.getString("title"))
			.setTypeId(toEntityType(rs.getInt("type")))
			.setComment(rs.getString("comment"))
			.setHistory((flags & 0x01) > 0);
	}

    /**
     * Maps a stored code to an entity code: 1 text, 2 list, 3 date, 4 address, 5 boolean, and
     * anything else to 0.
     */
    private static int toEntityType(int pt) {
        switch (pt) {
            case 1: // Text.
                return EntitySpecAttrType.TEXT.getCode();
            case 2: // List.
                return EntitySpecAttrType.LIST.getCode();
            case 3: // Date.
                return EntitySpecAttrType.DATE.getCode();
            case 4: // Address.
                return EntitySpecAttrType.ADDRESS.getCode();
            case 5: // Boolean.
                return EntitySpecAttrType.BOOLEAN.getCode();
        }

        return 0;
    }
    /**
     * Maps an entity code to a stored code, the inverse of toEntityType. It supplies both the
     * filter value in getParamList and the value written by updateParam.
     */
    private static int toParameterType(int entitySpecAttrTypeId) {
        switch (EntitySpecAttrType.optEntitySpecAttrType(entitySpecAttrTypeId).get()) {
            case TEXT: // Text.
                return 1;
            case LIST: // List.
                return 2;
            case DATE: // Date.
                return 3;
            case ADDRESS: // Address.
                return 4;
            case BOOLEAN: // Boolean.
                return 5;
        }

        return 0;
    }
}
