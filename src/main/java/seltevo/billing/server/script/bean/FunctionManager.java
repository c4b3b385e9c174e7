/*
 * Reads and writes script functions in the script_function table, and their event bindings in
 * script_function_event_type, over a connection supplied by the caller. The caller also owns the
 * commits. Each loaded function gets its bindings through one further query. Per script, module
 * and event, function lists are cached in a static map that all instances share and that only
 * resetFunctionCache clears. A static helper writes run reports to monthly log tables and raises
 * an alarm when a run reported exceptions or warnings.
 */
package seltevo.billing.server.script.bean;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

public class FunctionManager
{
	protected String tableName = "";
	private Connection con;

	public FunctionManager(Connection con)
	{
		super();

		this.con = con;

		tableName = "script_function";
	}

	/**
	 * Returns the script's functions ordered by title, each with its bindings. On a database error
	 * the stack trace is printed and the functions read so far are returned.
	 */
	public List<Function> getScriptFunctions(int scriptID)
	{
		List<Function> result = new ArrayList<Function>();
		try {
			String query = "SELECT * FROM script_function WHERE script_id=? ORDER BY title";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, scriptID);
			ResultSet rs = ps.executeQuery();
			while(rs.next()) {
				Function f = new Function();
				loadFunctionFromRS(rs, f);
				result.add(f);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null both when no row has this id and when the query fails.
	 */
	public Function getFunctionById(int id)
	{
		Function result = null;
		try {
			String query = "SELECT * FROM script_function WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				result = new Function();
				loadFunctionFromRS(rs, result);
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Получение функции по ее идентификатору
	 *
	 * @deprecated Использовать {@link #getFunctionById(int)}
	 */
	@Deprecated
	public Function getFunctionByID(int id)
	{
		return getFunctionById(id);
	}
	
	/**
	 * An id of "new" inserts a row and takes the generated key; any other id updates that row, and
	 * an id that does not parse becomes 0. Event bindings are then rewritten. Errors are printed
	 * and rethrown unchecked.
	 */
	public void updateFunction(String id, Function f)
	{
		try {
			String query = null;
			PreparedStatement ps = null;
			if (id.equals("new")) {
				query = "INSERT INTO script_function "+
						"(script_id, title, code, user_id) "+
						" VALUES (?, ?, ?, ?)";
				ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
			}
			else {
				query = "UPDATE script_function "+
						"SET script_id=?, title=?, code=?, user_id=? "+
						"WHERE id=?";
				ps = con.prepareStatement(query);
				// The id binds the fifth placeholder, in the WHERE clause. The first four
				// placeholders are shared with the insert form.
				ps.setInt(5, Utils.parseInt(id, 0));
			}
			ps.setInt(1, f.getScriptId());
			ps.setString(2, f.getTitle());
			ps.setString(3, f.getScript());
			ps.setInt(4, f.getUserId());
			ps.executeUpdate();
			if (id.equals("new")) {
				// For an insert, the generated key becomes the function's id, which
				// updateEventTypes and the caller's published event rely on.
				f.setId(ServerUtils.lastInsertId(ps));
			} else {
				f.setId(Utils.parseInt(id, 0));
			}
			// Re-reads the row to copy its change_time into the function, so the caller can return
			// the revision time that the database stored.
			f.setTimeRevision((getFunctionById(f.getId())).getTimeRevision());
			ps.close();
			// Bindings are rewritten only after the row exists, so its id is known.
			// updateEventTypes catches its own errors, so a failed binding write does not make
			// this method throw.
			updateEventTypes(f);
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}
	}

	/**
	 * Removes only the script_function row. Errors are printed, not thrown.
	 */
	public void deleteFunction(int id)
	{
		try {
			String query = "DELETE FROM script_function WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Deletes every function of the script in one statement. Errors are printed, not thrown.
	 */
	public void deleteScriptFunctions(int scriptID)
	{
		try {
			String query = "DELETE FROM script_function WHERE script_id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, scriptID);
			ps.executeUpdate();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

  /**
   * Keyed by scriptId_mid_eventId, as built in getEventProcessFunctions, and shared by all
   * instances. Each stored list is handed to every later caller as the same object.
   */
  private static ConcurrentHashMap<String, List<Function>> functionCache = new ConcurrentHashMap<>();

  public static void resetFunctionCache() {
    functionCache.clear();
  }


	public List<Function> getEventProcessFunctions(int scriptId, int mid, int pluginId, int eventId)
	{
	  // The module part is the numeric mid, except that mid 0 with a positive plugin id becomes
	  // "p" plus that id. For example, script 12, mid 0, plugin 3 and event 5 give the key
	  // "12_p3_5".
	  String midString = String.valueOf(mid);
	  if (mid == 0 && pluginId > 0) {
	    midString = "p" + pluginId;
    }
	  String key = scriptId + "_" + midString + "_" + eventId;
	  // A hit returns the cached list without querying, so rows changed after the first load stay
	  // unseen until resetFunctionCache runs.
	  List<Function> result = functionCache.get(key);
	  if (result == null) {
      List<Function> newResult = new ArrayList<Function>();
      try {
        // Functions are joined to their bindings on fid and ordered by function id, so each list
        // follows id order.
        String query = "SELECT script_function.* FROM script_function, script_function_event_type "
          + "WHERE script_function.id=script_function_event_type.fid AND script_function.script_id=? AND script_function_event_type.mid=? AND script_function_event_type.event_id=? ORDER BY script_function.id";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, scriptId);
        ps.setString(2, midString);
        ps.setInt(3, eventId);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
          Function f = new Function();
          loadFunctionFromRS(rs, f);
          newResult.add(f);
        }
        rs.close();
        ps.close();
      } catch (Exception ex) {
        ex.printStackTrace();
        return newResult;
      }
      // If two threads load the same key at once, the first list stored wins and both return it. A
      // failed query returns its empty list without caching it.
      result =  functionCache.putIfAbsent(key, newResult);
      if (result == null) {
        result = newResult;
      }
    }
		return result;
	}

  /**
   * Returns every bound function whose event id is not purely digits and casts to 0. The REGEXP
   * and CAST forms follow MySQL syntax. This overload bypasses the cache.
   */
  public List<Function> getEventProcessFunctions()
  {
    List<Function> result = new ArrayList<Function>();
    try {
      String query = "SELECT script_function.* FROM script_function, script_function_event_type "+
          "WHERE script_function.id=script_function_event_type.fid AND script_function_event_type.event_id NOT REGEXP '^[0-9]+$' AND CAST(script_function_event_type.event_id AS SIGNED INTEGER)=0";
      PreparedStatement ps = con.prepareStatement(query);
      ResultSet rs = ps.executeQuery();
      while(rs.next()) {
        Function f = new Function();
        loadFunctionFromRS(rs, f);
        result.add(f);
      }
      rs.close();
      ps.close();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return result;
  }

	private void loadEventTypes(Function f)
	{
		try {
			List<String> eventTypes = new ArrayList<>();
			PreparedStatement ps =
				con.prepareStatement("SELECT mid, event_id FROM script_function_event_type WHERE fid=?");
			ps.setInt(1, f.getId());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				// Each binding becomes "mid_eventId", the same form that updateEventTypes splits
				// back.
				eventTypes.add(rs.getString(1) + "_" + rs.getString(2));
			}
			rs.close();
			ps.close();
			// The list is replaced only after all rows are read, so a failing query leaves the
			// function's earlier list in place.
			f.setEventTypeIdList(eventTypes);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void updateEventTypes(Function f)
	{
		try {
			// Bindings are replaced wholesale: all rows for the function are deleted first, then
			// one row is inserted per id.
			String query = "DELETE FROM script_function_event_type WHERE fid=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, f.getId());
			ps.executeUpdate();
			ps.close();
			query = "INSERT INTO script_function_event_type (fid, mid, event_id) VALUES (?,?,?)";
			// fid is bound once and reused for every insert; only mid and event_id change from row
			// to row.
			ps = con.prepareStatement(query);
			ps.setInt(1, f.getId());
			for (String eventTypeId : f.getEventTypeIdList()) {
				// Only ids with exactly one underscore are stored. For example, "p3_5" gives mid
				// "p3" and event "5", while "5" and "a_b_c" are skipped without notice.
				String[] mid_event = eventTypeId.split("_");
				if (mid_event.length == 2) {
					ps.setString(2, mid_event[0]);
					ps.setString(3, mid_event[1]);
					ps.executeUpdate();
				}
			}
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadFunctionFromRS(ResultSet rs, Function f)
		throws SQLException
	{
		f.setId(rs.getInt("id"));
		f.setScript(rs.getString("code"));
		f.setTitle(rs.getString("title"));
		f.setScriptId(rs.getInt("script_id"));
		//  Данные по текущей ревизии
		f.setUserId(rs.getInt("user_id"));
		f.setTimeRevision(rs.getTimestamp("change_time"));
		// Bindings take one extra query per function, so loading n functions costs n plus one
		// queries.
		loadEventTypes(f);
	}

	// Revision

	public Revision getRevisionProperties(int id)
	{
		try {
			// Returns the id, the author with a name from UserMap and the change time. It returns
			// null when the row is absent or a query fails.
			String query = "SELECT id, user_id, change_time FROM script_function WHERE id=?";
			PreparedStatement ps = con.prepareStatement(query);
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				Revision result = new Revision();
				result.setId(rs.getInt("id"));
				result.setUserId(rs.getInt("user_id"));
				result.setUserName(UserMap.getUser(result.getUserId()).getName());
				result.setTimeRevision(rs.getTimestamp("change_time"));
				rs.close();
				ps.close();
				return result;
			}
			rs.close();
			ps.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static void logFunctionProcess(final DefaultServerSetup setup, final ConnectionSet connectionSet, final Calendar time, final int contractId, final String functionName, final String out, final String error, final String ex, final String warnings, final long processTime, final Logger logger)
	{
		// The lengths of out and error size the buffer, so both must be non-null. Out is always
		// included, while error, exceptions and warnings are added only when not blank.
		StringBuffer report = new StringBuffer(out.length()+error.length()+700);
		report.append("GENERATE_TIME: ").append(TimeUtils.format(time, "dd.MM.yy HH:mm:ss"));
		report.append("\nEXECUTION_STOP_TIME: ").append(TimeUtils.format(new GregorianCalendar(), "dd.MM.yy HH:mm:ss"));
		report.append("\nPROCESS_TIME: ").append(processTime);
		report.append("\n\nOUT:\n").append(out);
		if (Utils.notBlankString(error))
			report.append("\n\nERROR:\n").append(error);
		if (Utils.notBlankString(ex))
			report.append("\n\nEXCEPTIONS:\n").append(ex);
		if (Utils.notBlankString(warnings))
			report.append("\n\nWARNINGS:\n").append(warnings);

		// The month is taken from the run's generate time, not from the clock. A run generated
		// late in one month is therefore logged in that month's table even if it stopped in the
		// next month.
		String tableName = ServerUtils.getMonthTableName("log_function_process", time.getTime());

		// Reports go to the connection that getTrashConnection returns for this table, not to the
		// setup's main connection.
		Connection trashCon = connectionSet.getTrashConnection(tableName, 1);
		try {
			if(!ServerUtils.tableExists(trashCon, tableName)) {
				String query =
						"CREATE TABLE IF NOT EXISTS " + tableName +
								"( " +
								"id INT AUTO_INCREMENT NOT NULL, " +
								"cid INT NOT NULL,  " +
								"time DATETIME NOT NULL, " +
								"title VARCHAR(250) NOT NULL, " + // название функции
								" data TEXT NOT NULL, " +
								"PRIMARY KEY id(id), " +
								"KEY cid (cid) " +
								")";
				ServerUtils.checkAndCreatePeriodicTableName(trashCon, tableName, query);
			}

			String query = "INSERT INTO " + tableName + " (cid, time, title, data) VALUES (?, ?, ?, ?)";
			PreparedStatement ps = trashCon.prepareStatement(query);

			ps.setInt(1, contractId);
			ps.setTimestamp(2, TimeUtils.convertCalendarToTimestamp(time));
			ps.setString(3, functionName);
			ps.setString(4, report.toString());

			ps.executeUpdate();

			ps.close();

			// Only exceptions or warnings raise an alarm; error output alone does not. The
			// contract title, or the bare id when the contract is not found, is prepended to the
			// alarm text after the row is saved, so the stored report lacks it.
			if(Utils.notBlankString(ex) || Utils.notBlankString(warnings)) {
				if (contractId > 0) {
					ContractManager contractManager = new ContractManager(connectionSet.getConnection());
					Contract contract = contractManager.getContractById(contractId);
					contractManager.close();
					if(contract != null)
						report.insert(0, "Contract " + contract.getTitle() + "\n");
					else
						report.insert(0, "Contract id " + contractId + "\n");
				}
				final String key = "bgbs.contract.script.error";
				AlarmSender.sendAlarm(key, 0L, "Ошибка работы BGBS скрипта", report.toString());
			}
		} catch(Exception e) {
			// Failures after the trash connection is obtained are logged and not rethrown to the
			// caller.
			logger.error(e.getMessage(), e);
		}
	}
}
