/*
 * Reads, writes, copies and deletes the per-object parameter values of contract objects, which are
 * kept in five tables (text, date, list, address and flag), each keyed by object_id and param_id,
 * plus a "_log" twin holding change history. Updates arrive as entity attributes through
 * updateParamValue, which picks an update method by type. That method counts existing rows, then
 * updates (only when the stored value differs) or inserts, and writes a log row when a row changed
 * and the parameter's history flag is set. History flags are read from object_param and cached in
 * a static map shared by all instances until resetParametersHistoryMap replaces it. Every
 * statement runs on the connection given to the constructor; reads turn rows into ParamValue
 * beans, and history queries read the log tables back.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import seltevo.billing.server.contract.object.bean.ObjectManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamAddressValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamDateValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamFlagValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamTextValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParamValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class ParamValueManager
{
	
	/**
	 * Static cache from param id to history-logging flag, shared by every instance;
	 * checkParameterHistoryLogging fills it and resetParametersHistoryMap swaps it for an empty
	 * map.
	 */
	private static volatile HashMap<Integer, Boolean> PARAMETERS_HISTORY = new HashMap<>(); 
	
	/**
	 * Connection used for every statement; this class never closes or commits it.
	 */
	private Connection con;
	
	/**
	 * Prefix of all value tables; for example TEXT_VALUE_TABLE becomes "object_param_value_text",
	 * and appending "_log" to a table name gives its history table.
	 */
	private static final String PARAM_PREF = "object_param";
	private static final String TEXT_VALUE_TABLE = PARAM_PREF + "_value_text";
	private static final String DATE_VALUE_TABLE = PARAM_PREF + "_value_date";
	private static final String LIST_VALUE_TABLE = PARAM_PREF + "_value_list";
	private static final String ADDRESS_VALUE_TABLE = PARAM_PREF + "_value_address";
	private static final String FLAG_VALUE_TABLE = PARAM_PREF + "_value_flag";
	
	public ParamValueManager(Connection con)
	{
		this.con = con;
	}
	
	/**
	 * Removes every stored value of the object from all five value tables with one DELETE per
	 * table; the _log tables are not touched. Any failure is rethrown as BGException, and deletes
	 * already executed before it are not undone here.
	 */
	public void deleteActivityParamValues(int objectId) throws BGException
	{
		try
		{
			deleteValuesFromTable(objectId, TEXT_VALUE_TABLE);
			deleteValuesFromTable(objectId, DATE_VALUE_TABLE);
			deleteValuesFromTable(objectId, LIST_VALUE_TABLE);
			deleteValuesFromTable(objectId,ADDRESS_VALUE_TABLE);
			deleteValuesFromTable(objectId, FLAG_VALUE_TABLE);
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}
	}
	
	/**
	 * Duplicates all values of fromObject onto toObject, table by table, with INSERT ... SELECT.
	 * Errors are only printed, so a caller cannot tell whether some tables were copied and others
	 * not.
	 */
	public void copyObjectParams(int fromObject, int toObject)
	{
		try
		{
			copyParams(TEXT_VALUE_TABLE, "param_id, value", fromObject, toObject);
			copyParams(DATE_VALUE_TABLE, "param_id, value", fromObject, toObject);
			copyParams(LIST_VALUE_TABLE, "param_id, value", fromObject, toObject);
			// Address rows carry several columns instead of the single value column of the other
			// tables, so their column list differs here.
			copyParams(ADDRESS_VALUE_TABLE, "param_id, hid, flat, room, pod, floor, address, comment", fromObject, toObject);
			copyParams(FLAG_VALUE_TABLE, "param_id, value", fromObject, toObject);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds "INSERT INTO t (object_id, cols) SELECT ?, cols FROM t WHERE object_id=?". The first
	 * placeholder is the constant target id, so each source row is copied with only object_id
	 * replaced. Existing rows of the target are not cleared first.
	 */
	private void copyParams(String tableName, String columns, int fromObject, int toObject) throws SQLException 
	{
		String query = "INSERT INTO " + tableName + " (object_id, " + columns + ") " 
				+ "SELECT ?, " + columns + " "
				+ "FROM " + tableName + " WHERE object_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, toObject);
			ps.setInt(2, fromObject);
			ps.executeUpdate();
		}
	}
	
	/**
	 * Deletes all rows of one object in the named table; the table name is concatenated into the
	 * SQL, and the callers pass only the class constants.
	 */
	private void deleteValuesFromTable(int objectId, String tableName) throws SQLException
	{
		String query = "DELETE FROM " + tableName + " WHERE object_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
				ps.setInt(1, objectId);
				ps.executeUpdate();			
		}
	}
	
	/**
	 * Returns the address value of one parameter of one object, or null when no row matches; only
	 * the first row is read. Errors become a BGException.
	 */
	public ParamAddressValue getAddressParamValue(int objectId, int paramId) throws BGException
	{
		ParamAddressValue result = null;
		final String query = "SELECT * FROM " + ADDRESS_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, objectId);
			ps.setInt(2, paramId);
			try (ResultSet rs = ps.executeQuery())
			{
				if(rs.next()) 
				{
					result = getAddressParam(rs);
				}
			}
		}
		catch (Exception e)
		{
			throw new BGException();
		}
		return result;
    }
	
	/**
	 * Fills searchResult with one page of address values whose hid is 0, that is, stored without a
	 * house id, for the given parameter, and sets the page's total record count.
	 */
	public void searchCustomAddressParams(SearchResult<String[]> searchResult, int paramId) throws BGException 
	{
		Page page = searchResult.getPage();
        List<String[]> result = searchResult.getList();
        try
        {            
            StringBuilder query = new StringBuilder();       
            // SQL_CALC_FOUND_ROWS lets ServerUtils.foundRows report the total number of matching
            // rows regardless of the page limit, which is why foundRows runs on the same
            // connection right after this query.
            query.append("SELECT SQL_CALC_FOUND_ROWS address, a.comment, object_id, param_id, object.title");
            query.append(" FROM ");
            query.append(ADDRESS_VALUE_TABLE).append(" AS a");
            // The LEFT JOIN keeps address rows whose object row is missing; their title column is
            // then null.
            query.append(" LEFT JOIN object ON object.id=a.object_id");
            // paramId is an int, so appending it directly can only add digits to the query.
            query.append(" WHERE param_id=").append(paramId);
            query.append(" AND hid=0");
            query.append(page.sqlLimit());
            
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(query.toString());
            
            while (rs.next()) {
            	// Each result row is laid out as object id, address, comment, param id and object
            	// title, all as strings.
            	int index = 0;
                String[] value = new String[5];
                value[index++] = rs.getString("object_id");
                value[index++] = rs.getString("address");
                value[index++] = rs.getString("a.comment");
                value[index++] = rs.getString("param_id");
                value[index++] = rs.getString("object.title");
                result.add(value);
            }
            rs.close();
            st.close();
            
            page.setRecordCount(ServerUtils.foundRows(con));
            
        }
        catch (Exception e)
        {
        	throw new BGException(e);
        }
    }
	
	/**
	 * Returns the list value for one object and parameter, or null when none is stored; errors
	 * become a BGException carrying the cause.
	 */
	public ParamListValue getListParamValue(int objectId, int paramId) throws BGException
	{
		ParamListValue result = null;
		final String query = "SELECT * FROM " + LIST_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, objectId);
			ps.setInt(2, paramId);
			try (ResultSet rs = ps.executeQuery())
			{
				if(rs.next())
				{
					result = getListParam(rs);
				}
			}
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}
		return result;
	}
	
	/**
	 * Entry point for saving one attribute: it picks the update method by the value's runtime
	 * type, then reloads the owning object and calls saveTitleByMacros on it. The title step runs
	 * after every branch, including when nothing changed or when no type matched. The object id
	 * comes from getObjectId for a ParamValue and from getEntityId otherwise.
	 */
	public void updateParamValue(Object value, int userId) throws Exception 
	{
        if (value instanceof EntityAttrText)
        {
            updateTextParam((EntityAttrText) value, userId);
        }
        else if (value instanceof EntityAttrAddress)
        {
        	//a negative house id means the address value is removed
        	EntityAttrAddress attrAddress = (EntityAttrAddress) value; 
        	if (attrAddress.getHouseId() > -1)
        	{	
        		updateAddressParam(attrAddress, userId);
        	}
    		else
    		{
    			// The removal is logged whenever a row was deleted; this path does not consult
    			// checkParameterHistoryLogging.
    			if (deleteParamValue(attrAddress, ADDRESS_VALUE_TABLE) > 0)
        		{
    				updateAddressParamLog(attrAddress, userId);
        		}
    		} 
        }
        else if (value instanceof EntityAttrDate)
        {
            updateDateParam((EntityAttrDate) value, userId);
        }
        else if (value instanceof EntityAttrList)
        {
            EntityAttrList attrList = (EntityAttrList) value;
            // A list value of 0 is treated as no selection: the stored row is deleted and, if one
            // existed, the removal is logged.
            if (attrList.getValue() != 0)
            {
				updateListParam((EntityAttrList) value, userId);
            }
			else
			{
				if (deleteParamValue(attrList, LIST_VALUE_TABLE) > 0)
				{
					updateListParamLog(attrList, userId);
				}
				
			} 
        }
        else if (value instanceof EntityAttrBoolean)
        {
            updateFlagParam((EntityAttrBoolean) value, userId);
        }
        
        // The ObjectManager works on the same connection, so it reads the parameter writes just
        // made through it.
        ObjectManager objectManager = new ObjectManager(con);	
        final ContractObject contractObject = objectManager.getObject(
				(value instanceof ParamValue ? ((ParamValue) value).getObjectId() : ((EntityAttr) value).getEntityId()));
    	objectManager.saveTitleByMacros(contractObject);
    }
	
	/**
	 * Saves a text value. If a row exists, a non-empty value updates it and an empty one deletes
	 * it; if none exists, the value is inserted as given. A log row is written only when some row
	 * changed and the parameter has history enabled.
	 */
	private void updateTextParam(EntityAttrText value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		int objectId = value.getEntityId();
		int parameterId = value.getEntitySpecAttrId();
		boolean update = false;
		String query = "SELECT count(*) FROM " + TEXT_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, objectId);
			ps.setInt(index++, parameterId);
			try (ResultSet rs = ps.executeQuery())
			{
				// count(*) always returns exactly one row, so update ends true precisely when a
				// row already exists.
				while (rs.next())
				{
					update = rs.getInt(1) > 0;
				}
			}
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
		
		int changeRows = 0;
		
		if ((update))
		{
			if (Utils.notEmptyString(value.getValue()))
			{
				// NOT(value<=>?) uses MySQL's null-safe equality, so the row is touched only when
				// the value differs; saving "abc" over "abc" gives changeRows 0 and therefore no
				// log entry.
				query = "UPDATE " + TEXT_VALUE_TABLE + " SET value=? WHERE object_id=? AND param_id=? AND NOT(value<=>?)";
				try (PreparedStatement ps = con.prepareStatement(query))
				{
					int index = 1;
					ps.setString(index++, value.getValue());
					ps.setInt(index++, objectId);
					ps.setInt(index++, parameterId);
					ps.setString(index++, value.getValue());
					changeRows = ps.executeUpdate();
				}
				catch (Exception ex) 
				{
					throw new BGException(ex);
				}
			} 
			else 
			{
				// An empty text means removal; the log then records a fixed marker string in place
				// of the value.
				query = "DELETE FROM " + TEXT_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
				try (PreparedStatement ps = con.prepareStatement(query))
				{
					int index = 1;
					ps.setInt(index++, objectId);
					ps.setInt(index++, parameterId);
					changeRows = ps.executeUpdate();
				}
				catch (Exception ex) 
				{
					throw new BGException(ex);
				}
			}
		}
		else
		{
			query = "INSERT INTO " + TEXT_VALUE_TABLE + " SET object_id=?, param_id=?, value=?";
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				int index = 1;
				ps.setInt(index++, objectId);
				ps.setInt(index++, parameterId);
				ps.setString(index++, value.getValue());
				changeRows = ps.executeUpdate();
			}
			catch (Exception ex) 
			{
				throw new BGException(ex);
			}
		}
		if (changeRows > 0)
		{
			if (checkParameterHistoryLogging(parameterId))
			{
				updateTextParamLog(value, userId);
			}
		}
	}
	
	/**
	 * Saves a flag value the same way as text, except that a flag is never deleted. An existing
	 * row is updated only when the boolean differs; otherwise a row is inserted.
	 */
	private void updateFlagParam(EntityAttrBoolean value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		int objectId = value.getEntityId();
		int parameterId = value.getEntitySpecAttrId();
		try
		{
			// Starts true but is always replaced, because the count query returns exactly one row.
			boolean update = true;
			String query = "SELECT count(*) FROM " + FLAG_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				int index = 1;
				ps.setInt(index++, objectId);
				ps.setInt(index++, parameterId);
				try (ResultSet rs = ps.executeQuery())
				{
					while (rs.next())
					{
						update = rs.getInt(1) > 0;
					}
				}
			}
			int changeRows = 0;
			
			if ((update)) 
			{
				query = "UPDATE " + FLAG_VALUE_TABLE + " SET value=? WHERE object_id=? AND param_id=? AND NOT(value<=>?)";
				try (PreparedStatement ps = con.prepareStatement(query))
				{
					int index = 1;
					ps.setBoolean(index++, value.getValue());
					ps.setInt(index++, objectId);
					ps.setInt(index++, parameterId);
					ps.setBoolean(index++, value.getValue());
					changeRows = ps.executeUpdate();
				}
			}
			else
			{
				query = "INSERT INTO " + FLAG_VALUE_TABLE + " SET object_id=?, param_id=?, value=?";
				try (PreparedStatement ps = con.prepareStatement(query))
				{
					int index = 1;
					ps.setInt(index++, objectId);
					ps.setInt(index++, parameterId);
					ps.setBoolean(index++, value.getValue());
					changeRows = ps.executeUpdate();
				}	
			}
			
			if (changeRows > 0)
			{
				if (checkParameterHistoryLogging(parameterId))
				{
					updateFlagParamLog(value, userId);
				}
			}
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}
		
	}
	
	/**
	 * Saves a non-zero list item id. It updates an existing row only if the id differs, otherwise
	 * inserts one, then logs when something changed and history is on. The caller handles zero
	 * values as deletes.
	 */
	private void updateListParam(EntityAttrList value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		int objectId = value.getEntityId();
		int parameterId = value.getEntitySpecAttrId();
		boolean update = false;
		String query = "SELECT count(*) FROM " + LIST_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, objectId);
			ps.setInt(index++, parameterId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					update = rs.getInt(1) > 0;
				}
			}
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}
		int changeRows = 0;
		if ((update))
		{
			query = "UPDATE " + LIST_VALUE_TABLE + " SET value=? WHERE object_id=? AND param_id=? AND NOT(value<=>?)"; 
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				int index = 1;
				ps.setInt(index++, value.getValue());
				ps.setInt(index++, objectId);
				ps.setInt(index++, parameterId);
				ps.setInt(index++, value.getValue());
				changeRows = ps.executeUpdate();
			}
			catch (Exception ex)
			{
				throw new BGException(ex);
			}
		}
		else
		{
			query = "INSERT INTO " + LIST_VALUE_TABLE + " SET object_id=?, param_id=?, value=?";
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				int index = 1;
				ps.setInt(index++, objectId);
				ps.setInt(index++, parameterId);
				ps.setInt(index++, value.getValue());
				changeRows = ps.executeUpdate();
			}
			catch (Exception ex)
			{
				throw new BGException(ex);
			}
		}
		
		if (changeRows > 0)
		{
			if (checkParameterHistoryLogging(value.getEntitySpecAttrId()))
			{
				updateListParamLog(value, userId);
			}
		}
	}
	
	/**
	 * Saves an address whose house id is 0 or more. It updates all eight address columns when any
	 * of them differs, otherwise inserts a row, and logs on change when history is on.
	 */
	private void updateAddressParam(EntityAttrAddress value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		int objectId = value.getEntityId();
		int parameterId = value.getEntitySpecAttrId();
		try
		{
			boolean update = true;
			String query = "SELECT count(*) FROM " + ADDRESS_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
			try (PreparedStatement ps = con.prepareStatement(query))
			{
				ps.setInt(1, objectId);
				ps.setInt(2, parameterId);
				try (ResultSet rs = ps.executeQuery())
				{
					if (rs.next())
					{
						update = rs.getInt(1) > 0;
					}
				}
			}
			int changeRows = 0;
			if ((update))
			{
				// The statement has 18 placeholders: 8 SET columns, then object_id and param_id,
				// then the same 8 columns again for the null-safe change test.
				query = "UPDATE " + ADDRESS_VALUE_TABLE + " SET hid=?, flat=?, room=?, pod=?, floor=?, address=?, comment=?, format_key=?"			
						+ " WHERE object_id=? AND param_id=?"
						+ " AND NOT(hid<=>? AND flat<=>? AND room<=>? AND pod<=>? AND floor<=>? AND address<=>? AND comment<=>? AND format_key<=>?)";
				try (PreparedStatement ps = con.prepareStatement(query))
				{
					int index = 1;
					ps.setInt(1, value.getHouseId());
					// setAddressPs starts at 1 and fills placeholders 1 to 8, rewriting 1 with the
					// same house id, and returns 9. object_id then goes to 9 and param_id to 10,
					// and the second call fills 11 to 18.
					index = setAddressPs(value, ps, index);
					ps.setInt(index++, objectId);
					ps.setInt(index++, parameterId);
					setAddressPs(value, ps, index);

					changeRows = ps.executeUpdate();
				}
			}
			else
			{
				query = "INSERT INTO " + ADDRESS_VALUE_TABLE + " SET object_id=?, param_id=?, hid=?, flat=?, room=?, pod=?, floor=?, address=?, comment=?, format_key=?";
				try (PreparedStatement ps = con.prepareStatement(query))
				{
					int index = 1;
					ps.setInt(index++, objectId);
					ps.setInt(index++, parameterId);
					// Here object_id and param_id take placeholders 1 and 2, so the address
					// columns fill 3 to 10.
					setAddressPs(value, ps, index);
						
					changeRows = ps.executeUpdate();
				}
			}
			if (changeRows > 0)
			{
				if (checkParameterHistoryLogging(parameterId))
				{
					updateAddressParamLog(value, userId);
				}
			}
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}
	}
	
	/**
	 * Binds the eight address fields to consecutive placeholders from index, in the column order
	 * hid, flat, room, pod, floor, address, comment, format_key, and returns the next free index;
	 * starting at 3 it fills 3 to 10 and returns 11. The address column receives getTitle.
	 */
	private int setAddressPs(EntityAttrAddress value, PreparedStatement ps, int index) throws SQLException
	{
		ps.setInt(index++, value.getHouseId());
		ps.setString(index++, value.getFlat());
		ps.setString(index++, value.getRoom());
		ps.setInt(index++, value.getPod());							
		ps.setInt(index++, value.getFloor());
		ps.setString(index++, value.getTitle());
		ps.setString(index++, value.getComment());
		ps.setString(index++, value.getFormatKey());
		
		return index;
	}
	
	/**
	 * Saves a date value with a single statement whose text and placeholder count depend on
	 * whether a row already exists.
	 */
	private void updateDateParam(EntityAttrDate value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		int objectId = value.getEntityId();
		int parameterId = value.getEntitySpecAttrId();
		
		boolean update = false;
		String query = "SELECT count(*) FROM " + DATE_VALUE_TABLE + " WHERE object_id=? AND param_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, objectId);
			ps.setInt(index++, parameterId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next())
				{
					update = rs.getInt(1) > 0;
				}
			}
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
		
		int changeRows = 0;
		
		// With a row the query is "UPDATE ... SET value=? WHERE object_id=? AND param_id=? AND
		// NOT(value<=>?)"; without one it is "INSERT INTO ... SET value=?, object_id=?,
		// param_id=?". Both begin with value, object_id, param_id, so one binding order serves
		// both, and only the update binds a fourth placeholder.
		query = ((update) ? "UPDATE " : "INSERT INTO ") + DATE_VALUE_TABLE + " SET value=?" + (update ? " WHERE object_id=? AND param_id=? AND NOT(value<=>?)" : ", object_id=?, param_id=? ");
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setDate(index++, TimeUtils.convertDateToSqlDate(value.getValue()));
			ps.setInt(index++, objectId);
			ps.setInt(index++, parameterId);
			if (update)
			{
				ps.setDate(index++, TimeUtils.convertDateToSqlDate(value.getValue()));
			}
			changeRows = ps.executeUpdate();
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
		if (changeRows > 0)
		{
			if (checkParameterHistoryLogging(parameterId))
			{
				updateDateParamLog(value, userId);
			}
		}
	}
	
	/**
	 * Deletes the row of one object and parameter from the given table and returns the number of
	 * rows removed, which callers use to decide whether to write a log row.
	 */
	private int deleteParamValue(EntityAttr value, String tableName) throws BGException
	{
		int res = 0;
		String query = "DELETE FROM " + tableName + " WHERE object_id=? AND param_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, value.getEntityId());
			ps.setInt(2, value.getEntitySpecAttrId());
			res = ps.executeUpdate();
		}
		catch (Exception ex)
		{
			throw new BGException(ex);
		}
		return res;
	}
	
	/**
	 * Collects all stored values of the object into a map keyed by param id, reading the tables in
	 * the order text, address, date, list, flag.
	 */
	public Map<Integer, ParamValue> getObjectParamMap(int objectId)
	{
		Map<Integer, ParamValue> result = new HashMap<>();
		loadParams(result, objectId, TEXT_VALUE_TABLE);
		loadParams(result, objectId, ADDRESS_VALUE_TABLE);
		loadParams(result, objectId, DATE_VALUE_TABLE);
		loadParams(result, objectId, LIST_VALUE_TABLE);
		loadParams(result, objectId, FLAG_VALUE_TABLE);
		return result;
	}
	
	/**
	 * Reads every row of the object from one table and converts each row with the reader that
	 * matches the table name. Errors are printed and swallowed, so the map keeps whatever was
	 * added before the failure.
	 */
	private void loadParams(Map<Integer, ParamValue> params, int objectId, String tableName) 
	{
		String query = "SELECT * FROM " + tableName + " WHERE object_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, objectId);
			try (ResultSet rs = ps.executeQuery())
			{
				while (rs.next()) 
				{
					ParamValue value = null;
					
					if (tableName.equals(TEXT_VALUE_TABLE))
						value = getTextParam(rs);
					else if (tableName.equals(ADDRESS_VALUE_TABLE))
						value = getAddressParam(rs);
					else if (tableName.equals(DATE_VALUE_TABLE))
						value = getDateParam(rs);
					else if (tableName.equals(LIST_VALUE_TABLE))
						value = getListParam(rs);
					else if (tableName.equals(FLAG_VALUE_TABLE))
						value = getFlagParam(rs);
					
					// Keying by param id keeps one value per parameter; a later row or table with
					// the same param id replaces the earlier entry.
					params.put(value.getParamId(), value);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private ParamTextValue getTextParam(ResultSet rs) throws SQLException
	{
		return ParamTextValue.builder()
    			.setValue(rs.getString("value"))
    			.setObjectId(rs.getInt("object_id"))
    			.setParamId(rs.getInt("param_id"))
    			.build();
	}
	
	private ParamFlagValue getFlagParam(ResultSet rs) throws SQLException
	{
		return ParamFlagValue.builder()
				.setValue(rs.getBoolean("value"))
				.setObjectId(rs.getInt("object_id"))
				.setParamId(rs.getInt("param_id"))
				.build();
	}
	
	private ParamDateValue getDateParam(ResultSet rs) throws SQLException
	{
		 return ParamDateValue.builder()
	    			.setValue(TimeUtils.convertDateToCalendar(rs.getDate("value")))
	    			.setObjectId(rs.getInt("object_id"))
	    			.setParamId(rs.getInt("param_id"))
	    			.build();
	}
	
	/**
	 * Copies every address column of the current row into a new bean; the row must come from the
	 * address table.
	 */
	private ParamAddressValue getAddressParam(ResultSet rs) throws SQLException
	{
		ParamAddressValue value = new ParamAddressValue();
		value.setObjectId(rs.getInt("object_id"));
		value.setParamId(rs.getInt("param_id"));
		value.setHouseId(rs.getInt("hid"));
		value.setFlat(rs.getString("flat"));
		value.setRoom(rs.getString("room"));
		value.setPod(rs.getInt("pod"));
		value.setFloor(rs.getInt("floor"));
		value.setAddress(rs.getString("address"));
		value.setComment(rs.getString("comment"));
		value.setFormatKey(rs.getString("format_key"));
		return value;
	}
	
	private ParamListValue getListParam(ResultSet rs) throws SQLException
	{
		ParamListValue value = new ParamListValue();
		value.setObjectId(rs.getInt("object_id"));
		value.setParamId(rs.getInt("param_id"));
		value.setValue(rs.getInt("value"));
		return value;
	}
	
	/**
	 * Drops the cached history flags so that the next check reloads them from object_param, for
	 * example after a parameter's flags change.
	 */
	public static void resetParametersHistoryMap()
	{
		// A new map is assigned rather than the old one cleared; because the field is volatile,
		// other threads see the new reference.
		PARAMETERS_HISTORY = new HashMap<>();
	}
	
	/**
	 * Tells whether changes to parameter pid must be logged. A cached answer is returned directly;
	 * otherwise every row of object_param is read, all flags are cached, and pid's flag is
	 * returned. A pid with no row in object_param returns false and stays uncached, so each call
	 * for it repeats the query. On a database error the error is printed and false is returned.
	 */
	private boolean checkParameterHistoryLogging(int pid)
	{
		boolean result = false;
    	
    	if (PARAMETERS_HISTORY.containsKey(pid))
    	{
    		result = PARAMETERS_HISTORY.get(pid);
    	}
    	else
    	{
    		try 
			{
    			Map<Integer,Boolean> historyMap = new HashMap<>();
    			Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT id, flags FROM object_param");
			
				while (rs.next())
				{
					int id = rs.getInt(1);
					// flags is read with getBoolean, so any non-zero value counts as history
					// enabled.
					boolean has = rs.getBoolean(2);
					if (id == pid)
					{	
						result = has;
					}
					historyMap.put(id, has);
				}
				rs.close();
				st.close();
				// The flags are cached in bulk, so one query serves the checks for every parameter
				// that exists at that moment.
				ParamValueManager.PARAMETERS_HISTORY.putAll(historyMap);
			} 
    		catch (Exception ex) 
	    	{
			    ex.printStackTrace();
		    }
    	}
    	return result;
	}
		
	/**
	 * Appends a history row for a text change stamped with the database's now(). An empty value is
	 * recorded as a fixed marker string, matching the delete branch of updateTextParam.
	 */
	private void updateTextParamLog(EntityAttrText value, int userId) throws BGException
	{
		String query = "INSERT INTO " + TEXT_VALUE_TABLE + "_log SET object_id=?, param_id=?, value=?, dt_change=now(), user_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, value.getEntityId());
			ps.setInt(index++, value.getEntitySpecAttrId());
			ps.setString(index++, Utils.notEmptyString(value.getValue()) ? value.getValue() : "[УДАЛЕНО]");
			ps.setInt(index++, userId);
			ps.executeUpdate();
		}
		catch (Exception ex) 
		{
			throw new BGException();
		};
	}
	
	private void updateFlagParamLog(EntityAttrBoolean value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		String query = "INSERT INTO " + FLAG_VALUE_TABLE + "_log SET object_id=?, param_id=?, value=?, dt_change=now(), user_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, value.getEntityId());
			ps.setInt(index++, value.getEntitySpecAttrId());
			ps.setBoolean(index++, value.getValue());
			ps.setInt(index++, userId);
			ps.executeUpdate();
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
	}
	
	/**
	 * Logs a list change with both the item id and its title, looked up from object_list_value, so
	 * the history keeps the title as it was at change time. When no list row has that id, such as
	 * the 0 used for removal, the title stays empty.
	 */
	private void updateListParamLog(EntityAttrList value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		String query = "SELECT title FROM object_list_value WHERE id=?";
		String title = "";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			ps.setInt(1, value.getValue());
			try (ResultSet rs = ps.executeQuery())
			{
				if (rs.next())
				{
					title = rs.getString(1);
				}
			}
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
		
		query = "INSERT INTO " + LIST_VALUE_TABLE + "_log SET object_id=?, param_id=?, value=?, title=?, dt_change=now(), user_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, value.getEntityId());
			ps.setInt(index++, value.getEntitySpecAttrId());
			ps.setInt(index++, value.getValue());
			ps.setString(index++, title);
			ps.setInt(index++, userId);
			ps.executeUpdate();
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
	}
	
	/**
	 * Logs a date change; a null date is stored as SQL NULL.
	 */
	private void updateDateParamLog(EntityAttrDate value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		String query = "INSERT INTO " + DATE_VALUE_TABLE + "_log SET object_id=?, param_id=?, value=?, dt_change=now(), user_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, value.getEntityId());
			ps.setInt(index++, value.getEntitySpecAttrId());
			ps.setDate(index++, value.getValue() != null ? TimeUtils.convertDateToSqlDate(value.getValue()) : null);
			ps.setInt(index++, userId);
			ps.executeUpdate();
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
	}
	
	/**
	 * Logs an address change as one text value: the address title when the house id is 0 or more,
	 * or a fixed marker string when the value was removed (negative house id).
	 */
	private void updateAddressParamLog(EntityAttrAddress value, int userId) throws BGException
	{
		Objects.requireNonNull(value);
		String query = "INSERT INTO " + ADDRESS_VALUE_TABLE + "_log SET object_id=?, param_id=? "
				+ ", value=?, dt_change=now(), user_id=?";
		try (PreparedStatement ps = con.prepareStatement(query))
		{
			int index = 1;
			ps.setInt(index++, value.getEntityId());
			ps.setInt(index++, value.getEntitySpecAttrId());
			ps.setString(index++, value.getHouseId() > -1 ? value.getTitle() : "[УДАЛЕНО]");
			ps.setInt(index++, userId);
			ps.executeUpdate();
		}
		catch (Exception ex) 
		{
			throw new BGException(ex);
		}
	}
	
	/**
	 * Chooses the value column for a history query. For list parameters it builds text from the id
	 * and the title; for example id 5 with title "Gold" gives "[id=5] Gold", and a null title
	 * gives "[id=5] ".
	 */
	private String getValueSelect(int parameterType) 
	{
		String title = "value";
		
		if (parameterType == EntitySpecAttrType.LIST.getCode())
		{
			title = "concat( '[id=', CAST(log.value AS CHAR), '] ', IF(ISNULL(log.title), '', log.title) ) as value";
		}
		
		return title;
	}
	
	/**
	 * Maps a parameter type code to its value table; any enum value not listed falls back to the
	 * text table.
	 */
	private String getTableName(int parameterTypeId)
	{
		switch (EntitySpecAttrType.optEntitySpecAttrType(parameterTypeId).get())
		{
			case LIST:
				return LIST_VALUE_TABLE;
			case DATE:
				return DATE_VALUE_TABLE ;
			case ADDRESS:
				return ADDRESS_VALUE_TABLE;
			case BOOLEAN:
				return FLAG_VALUE_TABLE;
			case TEXT:
				return TEXT_VALUE_TABLE;
			default:
				return TEXT_VALUE_TABLE;
		}
	}
	
	/**
	 * Returns the change history of one parameter of one object, oldest first, from the log table
	 * for the given type. Each entry takes the value column, the change time and the user id read
	 * as a string. Errors are printed, and the entries gathered so far are returned.
	 */
	public List<ParameterHistoryEntry> getParameterHistory(int objectId, int paramId, int parameterTypeId) 
	{
		List<ParameterHistoryEntry> result = new ArrayList<>();
        String query = "SELECT " + getValueSelect(parameterTypeId) + ", log.dt_change, log.user_id "
                + " FROM " + getTableName(parameterTypeId) + "_log AS log "
                + " WHERE log.object_id=? AND log.param_id=? "
                + " ORDER BY log.dt_change";
        
        try (PreparedStatement ps = con.prepareStatement(query)) 
        {
        	ps.setInt(1, objectId);
        	ps.setInt(2, paramId);
        	try (ResultSet rs = ps.executeQuery()) 
            {
                while (rs.next()) 
                {
                    ParameterHistoryEntry entry = new ParameterHistoryEntry();
                    entry.setValue(rs.getString(1));
                    entry.setDate(TimeUtils.convertTimestampToDate(rs.getTimestamp(2)));
                    entry.setUser(rs.getString(3));
                    result.add(entry);
                }
            }
        }
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return result;
    }
	
	/**
	 * Deletes all history rows of one object and parameter from the log table for the given type;
	 * the current value is left as it is.
	 */
	public void clearParameterHistory(int objectId, int paramId, int paramTypeId) throws BGException 
	{
        String query = "DELETE FROM " + getTableName(paramTypeId) + "_log"
                + " WHERE object_id=? AND param_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) 
        {
        	ps.setInt(1, objectId);
        	ps.setInt(2, paramId);
        	ps.executeUpdate();
        }
        catch (SQLException ex) 
        {
            throw new BGException(ex);
        }
    }
	
}
