/*
 * Reads, writes and deletes contract parameter values over one JDBC connection supplied by the
 * caller, using a separate table for each parameter type. It covers contract-reference values,
 * single lists, multilists and their directories, history log tables, and string renderings of
 * many parameter types at once. When a change is made, a history row is appended to the matching
 * _log table if the parameter's flags enable it. Those flags are cached in a static map shared by
 * all instances. Each instance also caches parameter preferences and reusable statements, and
 * close() releases those statements. Multilist value renames and list value renames continue on a
 * background thread with a pooled connection, after the calling method has returned.
 */
package seltevo.billing.server.contract.bean;

import seltevo.billing.server.util.db.ColumnValue;
import seltevo.billing.server.util.db.TableCopier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParamValue;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ListParamValue;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.MultiListParamValues;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * Instances keep state between calls, in the preference cache and the statement cache, so one
 * instance should be used and then closed, for example in try-with-resources. close() leaves the
 * connection given to the constructor open.
 */
@Deprecated
public class ContractParameterManager implements AutoCloseable{

    /**
     * Maps a parameter id to whether its history is logged, and is shared by every instance in the
     * JVM. It is volatile so that the new map assigned by resetParametersHistoryMap is seen by
     * other threads. Entries are added but never removed, except when the whole map is replaced.
     */
    private static volatile Map<Integer, Boolean> PARAMETERS_HISTORY = new ConcurrentHashMap<>();
    /**
     * Captured once, when the instance is built. In the shown code it is used only to look up list
     * item titles when list history rows are written.
     */
    private ServerContext context = (ServerContext) ServerContext.get();
    /**
     * A lazy cache of parameter preferences owned by this instance, filled by getParamPref. It is
     * never invalidated, so preference changes made while the instance lives are not seen.
     */
    private Map<Integer, ContractParameterPref> parameterIdTypeMap = null;

    /**
     * Owned by the caller. Most statements in this class run on it, but background tasks and the
     * multilist log use pooled connections instead.
     */
    protected Connection con;

    /**
     * Prepared statements keyed by their exact SQL text. Only createPs fills this map, and the
     * statements stay open until close().
     */
    private Map<String, PreparedStatement> psCache = new HashMap<>();

    public ContractParameterManager(Connection con) {
        this.con = con;
    }
    
    /**
     * Replacing the map, rather than clearing it, means the next flag lookup for any parameter
     * reloads the flags of all parameters from the database.
     */
    public static void resetParametersHistoryMap() {
        PARAMETERS_HISTORY = new ConcurrentHashMap<>(); 
    }
    
    private boolean checkParameterHistoryLogging(int pid) {
        return checkParameterHistoryLogging(con, pid);
    }

    /**
     * A cache miss loads the flags of every row in contract_parameters_pref, so one query warms
     * the cache for all parameters. A pid with no preference row returns false and is not cached,
     * so each later call for it queries again. Any failure returns false and caches nothing.
     */
    private boolean checkParameterHistoryLogging(Connection con, int pid) {
        boolean result = false;
        
        // Example: a cached entry of true returns at once, without touching the database.
        Boolean cached = PARAMETERS_HISTORY.get(pid);
        if(cached != null) {
            result = cached;
        } else {
            try {
                Map<Integer, Boolean> historyMap = new HashMap<>();
                Statement st = con.createStatement();
                // Example of the bit test below: flags 5 give 5 & 1 = 1, so logging is on; flags 4
                // give 0, so it is off.
                ResultSet rs = st.executeQuery("SELECT id, flags FROM contract_parameters_pref");
                while (rs.next()) {
                    int id = rs.getInt(1);
                    // bit 0 of flags enables history logging
                    boolean has = (rs.getInt(2) & 0x01) > 0;
                    if(id == pid){
                        result = has;
                    }
                    historyMap.put(id, has);
                }
                rs.close();
                st.close();
                
                // The loaded flags are published only after the whole result set has been read. An
                // exception part way through leaves the shared cache unchanged.
                PARAMETERS_HISTORY.putAll(historyMap);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // This is false on a failure or an unknown pid, and then no history row is written by the
        // callers.
        return result;
    }

    /**
     * Функция установки значения параметра ссылка на договор.
     *
     * @param cid Ид договора.
     * @param pid Ид параметра.
     * @param value Новое значение параметра.
     */
    public void setContractRefParam(int cid, int pid, int value, int userId) {
        // Stays 0 if any statement throws, and then the history check below is skipped.
        int changeRows = 0;
        try {
            int index = 1;
            int foundRows = 0;
            // The count query and the insert or update that follows are separate statements, so
            // they do not atomically decide between creating and changing the row.
            PreparedStatement ps = con.prepareStatement(
                    "SELECT count(*) FROM contract_parameter_type_8 WHERE cid=? AND pid=?");
            ps.setInt(index++, cid);
            ps.setInt(index++, pid);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                foundRows = rs.getInt(1);
            }
            rs.close();
            ps.close();
            index = 1;
            // No existing row for this contract and parameter, so a new one is inserted and
            // changeRows becomes 1.
            if (foundRows == 0) {
                PreparedStatement ps1 = con.prepareStatement(
                        "INSERT INTO contract_parameter_type_8 SET cid=?, pid=?, val=?");
                ps1.setInt(index++, cid);
                ps1.setInt(index++, pid);
                ps1.setInt(index++, value);
                changeRows = ps1.executeUpdate();
                ps1.close();
            }
            else {
                // The NOT(val<=>?) test is MySQL's null-safe comparison. It skips rows that
                // already hold the value. Example: a stored val of 42 set again to 42 updates 0
                // rows, so no history row is written for a set that changes nothing.
                PreparedStatement ps2 = con.prepareStatement(
                        "UPDATE contract_parameter_type_8 SET val=? WHERE cid=? AND pid=? AND NOT(val<=>?)");
                ps2.setInt(index++, value);
                ps2.setInt(index++, cid);
                ps2.setInt(index++, pid);
                ps2.setInt(index++, value);
                changeRows = ps2.executeUpdate();
                ps2.close();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // A history row is written only when a row was really inserted or changed, and only when
        // the parameter's flag bit is set.
        if (changeRows > 0 && checkParameterHistoryLogging(pid) ) {
            updateIntegerParamLog(cid, pid, value, userId);
        }
    }

    /**
     * Функция возвращает значение параметра ссылка на договор.
     *
     * @param cid Ид договора.
     * @param pid Ид параметра.
     * @return Значение параметра.
     */
    public Integer getContractRefParam(int cid, int pid) {
        // The result stays null both when no row exists and when the query fails, so callers
        // cannot tell these two cases apart.
        Integer result = null;
        String query = null;
        try {
            query = "SELECT val FROM contract_parameter_type_8 WHERE cid=? AND pid=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, cid);
            ps.setInt(2, pid);
            ResultSet rs = ps.executeQuery();
            // Only the first matching row is read.
            if (rs.next()) result = rs.getInt(1);
            rs.close();
            ps.close();
        }
        catch (Exception e) {e.printStackTrace();}
        return result;
    }

    /**
     * Every type_8 row of the contract is read, and the filtering happens in Java. A null pids
     * returns all of them, while an empty set returns an empty map. SQL errors are thrown to the
     * caller, not printed.
     */
    public Map<Integer, Integer> getContractRefParamMap(int cid, Set<Integer> pids) throws SQLException {
        Map<Integer, Integer> result = new HashMap<>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT pid, val FROM ");
        query.append("contract_parameter_type_8");
        query.append(" WHERE cid=?");
        PreparedStatement ps = con.prepareStatement(query.toString());
        ps.setInt(1, cid);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            int pid = rs.getInt(1);
            // Example: with pids {3} and stored rows for pids 3 and 7, only 3 maps to its value.
            if(pids == null || pids.contains(pid))
            {
                result.put(pid, rs.getInt(2));
            }
        }
        rs.close();
        ps.close();
        return result;

    }

    /**
     * Функция добавления записи лога изменения целочисленного параметра.
     *
     * @param contractId Ид договора.
     * @param parameterId Ид параметра.
     * @param value Новое значение параметра.
     */
    private void updateIntegerParamLog(int contractId, int parameterId, Integer value, int userId) {
        // dt_change is filled by the database clock through now(), not by a time taken in Java.
        final String query = "INSERT INTO contract_parameter_type_8_log "
                + "SET cid=?, pid=?, val=?, dt_change=now(), user_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            ps.setInt(index++, contractId);
            ps.setInt(index++, parameterId);
            // setObject lets a null value be written as SQL NULL. The delete path uses this to
            // record a removal.
            ps.setObject(index++, value);
            ps.setInt(index++, userId);
            ps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * deleteParameter looks up the parameter's real type and deletes from that type's table. The
     * history row that follows is always written to contract_parameter_type_8_log, with a NULL
     * value.
     */
    public void deleteContractRefParam(int cid, int pid, int userId) throws BGException {
        // The delete count decides whether a history row is written. For a phone parameter that
        // count comes from the item table, as deleteParameter shows.
        if (deleteParameter(cid, pid) > 0 && checkParameterHistoryLogging(pid)) {
            updateIntegerParamLog(cid, pid, null, userId);
        }
    }

    /**
     * Builds one MultiListParamValues per parameter id from the item rows of the contract. The
     * LEFT JOIN keeps items that have no directory row, and their title is then null. SQL errors
     * are wrapped in BGException.
     */
    public Map<Integer, MultiListParamValues> getMultiListParamValueMap(int cid, Set<Integer> pids) throws BGException {
        Map<Integer, MultiListParamValues> result = new HashMap<>();
        try {
            String query = "SELECT item.val AS id, val.title AS val, item.custom_value AS custom_value, item.pid AS pid "
                    + "FROM contract_parameter_type_multilist_item AS item "
                    + " LEFT JOIN contract_parameter_type_multilist_values AS val on val.id = item.val "
                    + "where item.cid=?";
            // A null or empty pids returns all parameters. Otherwise the ids are written into the
            // SQL text by Utils.toString, not bound as parameters.
            if (pids != null && pids.size() != 0) {
                query += " AND item.pid IN (" + Utils.toString(pids) + ")";
            }
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, cid);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                int pid = rs.getInt("pid");
                // Rows arrive in no fixed order, so the value list of a pid is created on its
                // first row and appended to on each later row.
                MultiListParamValues listValues = result.get(pid);
                if (listValues == null) {
                    listValues = new MultiListParamValues();
                    result.put(pid, listValues);
                }
                // The item columns are aliased id, val and custom_value because
                // getListParamValueFromRs reads them by those names.
                listValues.add(getListParamValueFromRs(rs));
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
        return result;
    }

    /**
     * Replaces all items of one contract and parameter, then rebuilds the summary row and the
     * history from what the database now holds. values must not be null, because it is iterated.
     */
    public void updateMultiListParameterAndItems(int contractId, int parameterId, MultiListParamValues values, int userId) {
        // If this delete fails, the method stops before the inserts below, and the old items stay.
        String query = "DELETE FROM contract_parameter_type_multilist_item WHERE cid=? AND pid=?";
        try(PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            ps.setInt(index++, contractId);
            ps.setInt(index++, parameterId);
            ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // One statement is reused for every item. cid and pid are bound once, and only val and
        // custom_value change on each pass.
        query = "INSERT INTO contract_parameter_type_multilist_item SET cid=?, pid=?, val=?, custom_value=?";
        try(PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            ps.setInt(2, parameterId);
            for(ListParamValue value : values) {
                ps.setInt(3, value.getId());
                ps.setString(4, value.getCustomValue());
                ps.executeUpdate();
            }


             // Reading the items back through the directory join fills in the titles, so the
             // summary string matches the stored directory, not the caller's objects.
             values = getMultiListParamValues(contractId, parameterId);

            // Runs only if every insert succeeded. An exception skips both the summary and the
            // history row.
            updateMultiListParameter(con, contractId, parameterId, values, userId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps one summary row for each contract and parameter in contract_parameter_type_multilist.
     * It is written with REPLACE when there are values and deleted when there are none. Unlike the
     * contract-reference path, a history row is written whenever the flag is set, even if nothing
     * changed.
     */
    public void updateMultiListParameter(Connection con, int cid, int pid, MultiListParamValues values, int userID) {
        String val = "";
        try {
            // Example: two items give a REPLACE with their joined string form. Zero items take the
            // delete branch below.
            if(values.size() > 0){

                val = values.toStringValue();
                String query = "REPLACE INTO contract_parameter_type_multilist SET cid=?, pid=?, val=?";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setInt(1, cid);
                ps.setInt(2, pid);
                ps.setString(3, val);
                ps.executeUpdate();
                ps.close();
            } else {
                String query = "DELETE FROM contract_parameter_type_multilist WHERE cid=? AND pid=?";
                PreparedStatement ps = con.prepareStatement(query);
                ps.setInt(1, cid);
                ps.setInt(2, pid);
                ps.executeUpdate();
                ps.close();

                // A null val makes the history row record that the parameter was cleared, as SQL
                // NULL.
                val = null;
            }

            // The flag lookup runs on the connection passed in, which is the pooled one when
            // called from a background task.
            if (checkParameterHistoryLogging(con, pid) ){
                updateMultiListParamLog(con, cid, pid, val, userID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Функция добавления записи лога изменения параметра тип список.
     *
     * @param cid Ид договора.
     * @param pid Ид параметра.
     * @param value Новое значение параметра.
     */
    public void updateListParamLog(int cid, int pid, Integer value, String customValue, int userId) {
        updateListParamLog(con, cid, pid, value, customValue, userId);
    }

    /**
     * The title is resolved as follows. A null value gives an empty title. Value 0 means a custom
     * entry, so customValue is used. Any other value is looked up in the context's list item
     * directory for pid, and an unknown item gives an empty title. Example: value 0 with
     * customValue "Other" stores the title "Other".
     */
    private void updateListParamLog(Connection con, int cid, int pid, Integer value, String customValue, int userId) {
        String query = "INSERT INTO contract_parameter_type_7_log SET cid=?, pid=?, val=?, title=?, dt_change=now(), user_id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            String title = "";
            // Comparing the Integer with 0 unboxes it, which is why it is reached only after the
            // null check.
            if(value != null){
                if(value == 0){
                    title = customValue;
                } else {
                    // Optional.ofNullable covers the case where the directory has no entry for
                    // this value id.
                    title = Optional.ofNullable(context.getDirectory(ContractParameterListItem.class, pid)
                    .get(value))
                    .map(a -> a.getTitle())
                    .orElse("");
                }
            }
            int index = 1;
            ps.setInt(index++, cid);
            ps.setInt(index++, pid);
            ps.setObject(index++, value);
            ps.setString(index++, title);
            ps.setInt(index++, userId);
            ps.executeUpdate();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void updateMultiListParamLog(int cid, int pid, String value, int userId) {
        updateMultiListParamLog(con, cid, pid, value, userId);
    }

    /**
     * The con argument is not used here. The row is inserted on a connection taken from the pool
     * and closed by try-with-resources, so the history row goes through a different connection
     * from the parameter change itself.
     */
    private void updateMultiListParamLog(Connection con, int cid, int pid, String value, int userId) {

        // The PreparedStatement is not in the resource list, so it is closed explicitly after the
        // insert.
        try (Connection connect  = Setup.getSetup().getDBConnectionFromPool();){

            int index = 1;
            String query = null;
            PreparedStatement ps = null;
            query = "INSERT INTO contract_parameter_type_multilist_log "
                    + "SET cid=?, pid=?, val=?, dt_change=now(), user_id=?";
            ps = connect.prepareStatement(query);
            ps.setInt(index++, cid);
            ps.setInt(index++, pid);
            ps.setObject(index++, value);
            ps.setInt(index++, userId);
            ps.executeUpdate();
            ps.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Фнкция возвращает список строк справочника параметра тип дирректория.
     * @param parameterId ид параметра
     * @throws BGException
     * @return структуры с id и title значений справочника.
     */
    public List<IdTitle> getListValues(int parameterId)
            throws BGException {
        return getListValues(parameterId, "contract_parameter_type_7_values");
    }

    public List<IdTitle> getMultiListValues(int parameterId)
            throws BGException {
        return getListValues(parameterId, "contract_parameter_type_multilist_values");
    }

    /**
     * Both public wrappers pass a fixed table name, which is concatenated into the SQL text.
     * Results are sorted by title, and SQL errors become BGException.
     */
    private List<IdTitle> getListValues(int parameterId, String tableName)
            throws BGException {
        List<IdTitle> list = new ArrayList<IdTitle>();
        try {
            // Example: parameter 12 with entries "b" (id 1) and "a" (id 2) returns [2:"a", 1:"b"].
            String query = "SELECT id, title FROM " + tableName + " WHERE pid=? ORDER BY title";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, parameterId);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                list.add(new IdTitle(rs.getInt(1), rs.getString(2)));
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
        return list;
    }

    public MultiListParamValues getMultiListParamValues(int contractId, int parameterId) throws SQLException {
        return getMultiListParameterValues(con, contractId, parameterId);
    }

    /**
     * Returns one value per item row of the contract and parameter, in the order the database
     * returns them, since there is no ORDER BY. A custom item with no directory row has a null
     * title.
     */
    private MultiListParamValues getMultiListParameterValues(Connection con, int cid, int pid) throws SQLException {
        MultiListParamValues listValues = new MultiListParamValues();
        String query = "SELECT item.val AS id, val.title AS val, item.custom_value AS custom_value " +
                "FROM contract_parameter_type_multilist_item AS item LEFT JOIN contract_parameter_type_multilist_values AS val " +
                "on val.id = item.val where item.cid=? AND item.pid=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, cid);
        ps.setInt(2, pid);
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            listValues.add(getListParamValueFromRs(rs));
        }
        rs.close();
        ps.close();
        return listValues;
    }

    /**
     * Reads the columns by their aliases id, val and custom_value, so any query passed in must
     * select them under those names.
     */
    private ListParamValue getListParamValueFromRs(ResultSet rs) throws SQLException {
        ListParamValue value = new ListParamValue();
        value.setId(Utils.parseInt(rs.getString("id")));
        value.setValue(rs.getString("val"));
        value.setCustomValue(rs.getString("custom_value"));
        return value;
    }

    /**
     * A non-positive pid or an empty title changes nothing and returns 0. Otherwise id 0 inserts a
     * new entry and returns its id, and any other id renames it, which starts a background rebuild
     * of the summaries.
     */
    public int updateMultiListParameterValue(int id, int pid, String title) throws SQLException {
        if (pid > 0 && title != null && title.length() > 0) {
            return updateListValue(id, pid, title, "contract_parameter_type_multilist_values");
        }
        return 0;
    }

    /**
     * Moves every item of pid whose custom text equals customValue onto directory entry id and
     * sets its custom text to "". It then rebuilds the summary row, with user 0, for every
     * contract now holding id.
     */
    public void replaceMultiListCustomValues(int id, int pid, String customValue) throws SQLException {
        String query = "UPDATE contract_parameter_type_multilist_item SET val=?, custom_value=? WHERE pid=? AND custom_value=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, id);
        ps.setString(2, "");
        ps.setInt(3, pid);
        ps.setString(4, customValue);
        ps.executeUpdate();
        ps.close();

        // This also selects contracts that held id before the update, so their summaries and
        // history are rewritten as well.
        query = "SELECT cid FROM contract_parameter_type_multilist_item WHERE pid=? AND val=?";
        ps = con.prepareStatement(query);
        ps.setInt(1, pid);
        ps.setInt(2, id);
        ResultSet rs = ps.executeQuery();
        int cid = -1;
        while (rs.next()) {
            cid = rs.getInt(1);
            // The summary is rebuilt from the items as stored now, so it shows the directory title
            // in place of the old custom text.
            updateMultiListParameter(con, cid, pid, getMultiListParamValues(cid, pid), 0);
        }
        rs.close();
        ps.close();
    }

    /**
     * Функция добавления нового или изменения существующего значения списка.
     *
     * @param id      Ид значения. Если 0, значение добавляется новое, иначе существующее изменяется.
     * @param pid     Ид параметра.
     * @param title   Новое значение.
     */
    public int updateListValue(int id, int pid, String title) throws SQLException {
        if (pid > 0 && title != null && title.length() > 0) {
            return updateListValue(id, pid, title, "contract_parameter_type_7_values");
        }
        return 0;
    }

    public void replaceCustomListValue(int id, int pid, String customValue) throws SQLException {
        String query = "UPDATE contract_parameter_type_7 SET val=?, custom_value=? WHERE pid=? AND custom_value=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, id);
        ps.setString(2, "");
        ps.setInt(3, pid);
        ps.setString(4, customValue);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Shared by list and multilist directories. Id 0 inserts and returns the new id. Any other id
     * renames that entry and returns the same id, after starting background work that refreshes
     * the contracts using it.
     */
    private int updateListValue(int id, final int pid, final String title, String tableName) throws SQLException {
        String query = null;
        PreparedStatement ps = null;
        // Example: id 0, pid 5, title "Gold" inserts a row and returns the id the database
        // generated, for instance 17.
        if (id == 0) {
            query = "INSERT INTO " + tableName + " ( pid, title ) VALUES (?, ?)";
            ps = con.prepareStatement(query);
            ps.setInt(1, pid);
            ps.setString(2, title);
            ps.executeUpdate();
            // lastInsertId is read on the same connection as the insert, which is what ties the
            // returned id to this row.
            id = ServerUtils.lastInsertId(con);
        }
        else {
            query = "UPDATE " + tableName + " SET title=? WHERE id=?";
            ps = con.prepareStatement(query);
            ps.setString(1, title);
            ps.setInt(2, id);
            ps.executeUpdate();

            // The multilist directory uses summary strings that contain titles, so these are
            // rebuilt. Single lists only get a history row with the new title.
            if(tableName.equals("contract_parameter_type_multilist_values")) {
                updateAllMultiListParamsOnContracts(pid, id);
            } else {
                final int finalId = id;
                // A new single-thread pool is created for every rename and is shut down once its
                // task is queued. The work runs on a pooled connection in the background, after
                // this method has returned.
                ExecutorService executor = Executors.newFixedThreadPool(1);
                // The task captures pid, title and finalId, so it works with the values given to
                // this call even after the method has returned.
                executor.execute(
                        new Runnable() {
                            @Override
                            public void run() {
                                String query = "SELECT cid FROM contract_parameter_type_7 WHERE pid=? AND val=?";
                                try (Connection connect  = Setup.getSetup().getDBConnectionFromPool();
                                     PreparedStatement ps = connect.prepareStatement(query)){
                                    ps.setInt(1, pid);
                                    ps.setInt(2,finalId);
                                    ResultSet rs = ps.executeQuery();
                                    while (rs.next())
                                    {
                                        // This log insert runs on the pooled connect, not on the
                                        // manager's own con.
                                        updateListParamLog(connect, rs.getInt(1), pid, finalId, title, 0);
                                    }
                                    rs.close();
                                } catch (SQLException exp) {
                                    exp.printStackTrace();
                                }

                            }
                        }
                );
                executor.shutdown();
            }
        }
        // Closes the insert or update statement. The background task uses its own statement and
        // connection.
        ps.close();
        return id;
    }

    /**
     * Returns at once. A single-thread pool runs the work, and shutdown lets the queued task
     * finish without waiting for it. For each contract holding val, the items are reread and the
     * summary and history are rewritten on a pooled connection, with user 0. Errors are only
     * printed.
     */
    private void updateAllMultiListParamsOnContracts(final int pid, final int val) throws SQLException {
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(
                new Runnable() {
                    @Override
                    public void run() {
                        String query = "SELECT cid FROM contract_parameter_type_multilist_item WHERE pid=? AND val=? ";
                        try (Connection connect  = Setup.getSetup().getDBConnectionFromPool();
                             PreparedStatement ps = connect.prepareStatement(query)){
                            ps.setInt(1, pid);
                            ps.setInt(2,val);
                            ResultSet rs = ps.executeQuery();
                            while (rs.next())
                            {
                                int cid = rs.getInt(1);
                                MultiListParamValues listValues = getMultiListParameterValues(connect, cid, pid);
                                updateMultiListParameter(connect, cid, pid, listValues, 0);

                            }
                            rs.close();
                        } catch (SQLException exp) {
                            exp.printStackTrace();
                        }
                    }
                }
        );
        executor.shutdown();
    }

    /**
     * True when any contract's item for pid refers to directory entry val. Example: a count of 3
     * returns true, and a count of 0 returns false.
     */
    public boolean checkMultiListValue(int val, int pid)  throws SQLException {
        String query = null;
        PreparedStatement ps = null;
        query = "SELECT COUNT(*) FROM contract_parameter_type_multilist_item WHERE pid=? AND val=? ";
        ps = con.prepareStatement(query);
        ps.setInt(1, pid);
        ps.setInt(2, val);
        ResultSet rs = ps.executeQuery();
        int value = 0;
        while (rs.next()) {
             value = rs.getInt(1);
        }
        rs.close();
        ps.close();

        if(value == 0) {
            return  false;
        } else {
            return true;
        }
    }

    /**
     * Функция удаления значения списка.
     *
     * @param id      Ид значения.
     */
    public void deleteListValue(int id) throws SQLException {
        deleteListValue(id, "contract_parameter_type_7_values");
    }

    public void deleteMultiListValue(int id) throws SQLException {
        deleteListValue(id, "contract_parameter_type_multilist_values");
    }

    /**
     * Ids of zero or below are ignored. Only the directory row is removed. Items and values that
     * still refer to it are not touched here.
     */
    private void deleteListValue(int id, String tableName) throws SQLException {
        if (id > 0) {
            String query = "DELETE FROM " + tableName + " WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();
        }
    }

    public void deleteListCustomValue(String customValue, int pid)  throws SQLException {
        deleteListCustomValue(customValue, pid, "contract_parameter_type_7");
    }

    /**
     * Contract ids are collected before the delete, because afterwards the select would find no
     * rows for this custom text.
     */
    public void deleteMultiListCustomValue(String customValue, int pid)  throws SQLException {
        String query = "SELECT cid FROM contract_parameter_type_multilist_item WHERE pid=? AND custom_value=? ";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, pid);
        ps.setString(2, customValue);
        ResultSet rs = ps.executeQuery();
        List<Integer> contracts = new ArrayList<>();
        while (rs.next()) {
            int cid = rs.getInt(1);
            contracts.add(cid);
        }

        // Deletes the matching items of every contract at once for this parameter.
        deleteListCustomValue(customValue, pid, "contract_parameter_type_multilist_item");

        // Each affected contract gets its summary rebuilt from its remaining items, with user 0. A
        // contract left with no items has its summary row deleted.
        for (Integer cid : contracts) {
            updateMultiListParameter(con, cid, pid, getMultiListParamValues(cid, pid), 0);
        }
        rs.close();
        ps.close();
    }

    /**
     * Removes every row in tableName for pid with this exact custom text, across all contracts.
     * For contract_parameter_type_7 this removes the whole parameter value row.
     */
    private void deleteListCustomValue(String customValue, int pid, String tableName)  throws SQLException {
        String query = "DELETE FROM " + tableName + " WHERE custom_value=? AND pid=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, customValue);
        ps.setInt(2, pid);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Looks up the title across the multilist directories of all parameters, with no pid filter,
     * and returns the first match.
     */
    public int getMultilistParamId(String title) throws SQLException {
        String query = "SELECT id FROM contract_parameter_type_multilist_values WHERE title = ?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setString(1, title);
        ResultSet rs = ps.executeQuery();
        if (rs.next()) {
            int result = rs.getInt(1);
            rs.close();
            ps.close();
            return result;
        }
        rs.close();
        ps.close();
        // -1 means that no entry has this title.
        return -1;
    }


    /**
     * @deprecated
     * Заменен на getListValues(int parameterId)
     * Фнкция возвращает список строк справочника параметра тип дирректория.
     * @param parameterId ид параметра
     * @throws BGException
     * @return структуры с id и title значений справочника.
     */
    @Deprecated
    public List<IdTitle> getParameterListValues(int parameterId) throws BGException
    {
        return getListValues(parameterId);
    }

    /**
     * Counts the address rows of each parameter whose hid is '0', giving pid to count. On any
     * error the rows read so far are returned and the error is printed.
     */
    public Map<Integer, Integer> getAddressCustomParam() {
        Map<Integer, Integer> map = new HashMap<>();
        String sql = "SELECT pid, count(*) FROM contract_parameter_type_2 where hid='0' group by pid";
        try (PreparedStatement ps = con.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next())
                map.put(rs.getInt("pid"), rs.getInt(2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Deletion happens in this order: value rows, then item rows for the two types that have them,
     * then the log. Each deleteParamForContract call prints and swallows its own error, so a
     * failure in one table does not stop the others.
     */
    public void deleteParamForContractByType(int parameterTypeId, int contractId) {
        deleteParamForContract(getTableName(parameterTypeId), contractId);
        // 9 - phone, 11 - multilist: their item tables are cleared as well
        if(parameterTypeId == 9) {
            deleteParamForContract("contract_parameter_type_phone_item", contractId);
        } else if (parameterTypeId == 11) {
            deleteParamForContract("contract_parameter_type_multilist_item", contractId);
        }
        // The contract's history for this type is removed as well, so nothing remains to show in
        // getParameterHistory.
        deleteParamLogForContractByType(parameterTypeId, contractId);
    }

    public void deleteParamLogForContractByType(int parameterTypeId, int contractId) {
        deleteParamForContract(getTableName(parameterTypeId) + "_log", contractId);
    }

    /**
     * Clears the history of one parameter on all contracts. getParamPref throws BGException when
     * no preference exists for parameterId.
     */
    public void deleteParamLog(int parameterId) throws BGException {
        try {
            ContractParameterPrefType pt = getParamPref(parameterId).getType();
            // Separator parameters have no value table, so there is no log to delete.
            if(pt == ContractParameterPrefType.TYPE_SEPARATOR) return;

            StringBuffer query = new StringBuffer();
            query.append("DELETE FROM ");
            query.append(pt.getTableName());
            query.append("_log WHERE pid=?");
            PreparedStatement ps = con.prepareStatement(query.toString());
            ps.setInt(1, parameterId);
            ps.executeUpdate();
            ps.close();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Errors are printed, not thrown, so callers continue. The statement comes from the cache and
     * is left open for reuse.
     */
    private void deleteParamForContract(String tableName, int cid) {
        try {
            int index = 1;
            String query = null;
            PreparedStatement ps = null;
            query = "DELETE FROM " + tableName + " WHERE cid=?";
            // The same table name always gives the same SQL text, so repeated calls for one table
            // reuse one statement.
            ps = createPs(query);
            ps.setInt(index++, cid);
            ps.executeUpdate();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Statements are prepared once for each distinct SQL text on con. They are closed only in
     * close(), so callers must not close them.
     */
    private PreparedStatement createPs(String query) throws SQLException {
        PreparedStatement ps = psCache.get(query);
        if (ps == null) {
            ps = con.prepareStatement(query);
            psCache.put(query, ps);
        }
        return ps;
    }

    /**
     * Deletes one parameter row from its type's table and returns the number of rows removed.
     * getParamPref runs before the try block, so an unknown parameter fails with its own
     * BGException.
     */
    private int deleteParameter(int contractId, int parameterId) throws BGException {
        int updateRows = 0;
        ContractParameterPrefType pt = getParamPref(parameterId).getType();
        try {
            PreparedStatement ps = null;
            ps = con.prepareStatement("DELETE FROM " + pt.getTableName() + " WHERE cid=? AND pid=?");
            ps.setInt(1, contractId);
            ps.setInt(2, parameterId);
            updateRows = ps.executeUpdate();
            ps.close();

            // For a phone parameter, the returned count is the number of item rows deleted, which
            // replaces the main count. Example: 1 main row and 3 items returns 3, while 1 main row
            // and no items returns 0.
            if (pt == ContractParameterPrefType.TYPE_PHONE) {
                ps = con.prepareStatement("DELETE FROM contract_parameter_type_phone_item WHERE cid=? AND pid=?");
                ps.setInt(1, contractId);
                ps.setInt(2, parameterId);
                updateRows = ps.executeUpdate();
                ps.close();
            }
            // A return of 0 makes deleteContractRefParam skip its history row.
            return updateRows;
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Returns the history of one contract and parameter, oldest first. The value column is shaped
     * by getValueSelect, and the user is joined by id to name each change.
     */
    public List<ParameterHistoryEntry> getParameterHistory(int contractId, int parameterId) throws BGException {
        List<ParameterHistoryEntry> result = new ArrayList<>();
        ContractParameterPrefType pt = getParamPref(parameterId).getType();
        String query = "SELECT " + getValueSelect(pt) + ", log.dt_change, user.name, user_id "
                + " FROM " + pt.getTableName() + "_log AS log "
                + " LEFT JOIN user ON log.user_id=user.id "
                + " WHERE log.cid=? AND log.pid=? "
                + " ORDER BY log.dt_change";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            ps.setInt(2, parameterId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    ParameterHistoryEntry entry = new ParameterHistoryEntry();
                    entry.setValue( rs.getString(1) );
                    entry.setDate( TimeUtils.convertTimestampToDate(rs.getTimestamp(2)) );
                    int userId = rs.getInt(4);
                    // User ids -1 and 0 get fixed labels and are not looked up.
                    if (userId == -1) {
                        entry.setUser( "Пользователь" );
                    }
                    else if (userId == 0) {
                        entry.setUser("Сервер");
                    }
                    else {
                        // An id with no user row shows its raw number. Example: user_id 7 with no
                        // row gives "??? [userId=7]".
                        if(rs.getString(3) == null){
                            entry.setUser("??? [userId=" + userId + "]");
                        } else {
                            entry.setUser(rs.getString(3));
                        }
                    }
                    result.add(entry);
                }
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }
        return result;
    }

    /**
     * The type id picks the log table, and only rows for this contract and parameter are removed.
     */
    public void clearParameterHistory(int cid, int pid, int parameterTypeId) throws SQLException {
        String sql = "DELETE FROM " + getTableName(parameterTypeId) + "_log WHERE cid=? AND pid=?";
        PreparedStatement ps = con.prepareStatement(sql);
        ps.setInt(1, cid);
        ps.setInt(2, pid);
        ps.executeUpdate();
        ps.close();
    }

    public String getTableName(int parameterTypeId) {
        ContractParameterPrefType type = ContractParameterPrefType.getType(parameterTypeId);
        return type.getTableName();
    }

    /**
     * Метод обработки заполненного параметра договора.
     *
     * @param cid ид договора.
     * @param tableName название таблицы.
     */
    public List<IdTitle> getAllParams(int cid, String tableName, String pids) {
        List<IdTitle> result = new ArrayList<>();
        try {

            List<Integer> pidList = new ArrayList<>();
            // A null pids leaves the list empty and adds no IN clause, so every parameter of the
            // contract is returned.
            if (pids != null) {
                for (String part : pids.split(",")) {
                    String p = part.trim();
                    if (!p.isEmpty()) {
                        pidList.add(Integer.parseInt(p));
                    }
                }
            }

            StringBuilder query = new StringBuilder();
            query.append("SELECT param.pid, pref.title");
            query.append(" FROM ");
            // Backticks inside the name are doubled and the whole name is wrapped in backticks, so
            // it is quoted as a single MySQL identifier.
            query.append('`').append(tableName.replace("`", "``")).append('`');
            query.append(" AS param LEFT JOIN contract_parameters_pref AS pref ON param.pid=pref.id ");
            query.append(" WHERE param.cid=?");
            if(pids != null){
                query.append(" AND param.pid IN (");
                for (int i = 0; i < pidList.size(); i++) {
                    if (i > 0) query.append(",");
                    query.append("?");
                }
                query.append(")");
            }

            PreparedStatement ps = con.prepareStatement(query.toString());
            int index = 1;
            ps.setInt(index++, cid);
            for (Integer p : pidList) {
                ps.setInt(index++, p);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                result.add(new IdTitle(rs.getInt("pid"), rs.getString("pref.title")));
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Hands each parameter table in turn to TableCopier, with the same where clause and column
     * values. The first exception stops the remaining tables and is only printed.
     */
    public void copyContractParams(String where, Map<String, ColumnValue> valuesPairs) {
        TableCopier copier = new TableCopier(con);
        try {
            // таблицы параметров
            copier.copyRecord("contract_parameter_type_1", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_2", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_3", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_4", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_5", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_6", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_7", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_8", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_phone", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_phone_item", where, valuesPairs);
            copier.copyRecord("contract_parameter_type_multilist", where, valuesPairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the list and record count of the caller's SearchResult with custom address rows, those
     * with hid 0, for one parameter. A null searchResult does nothing. Each row holds cid,
     * address, comment, pid and contract title, in that order.
     */
    public void searchCustomAddress(SearchResult<String[]> searchResult, int parameterId) throws BGException {
        if (searchResult != null) {
            Page page = searchResult.getPage();
            List<String[]> result = searchResult.getList();

            try {
                // parameterId is an int appended as text. The page's LIMIT clause goes at the end,
                // so only one page of rows is read.
                String query = new StringBuilder("SELECT SQL_CALC_FOUND_ROWS cid, address, a.comment, pid, contract.title"
                        + " FROM contract_parameter_type_2 AS a"
                        + " LEFT JOIN contract ON contract.id=a.cid"
                        + " WHERE pid=").append(parameterId).append(" AND hid=0")
                        .append( page.sqlLimit() ).toString();

                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery( query );
                while (rs.next()) {

                    int index = 0;
                    String[] value = new String[5];
                    value[index++] = rs.getString("cid");
                    value[index++] = rs.getString("address");
                    value[index++] = rs.getString("a.comment");
                    value[index++] = rs.getString("pid");
                    value[index++] = rs.getString("contract.title");
                    result.add(value);
                }
                rs.close();
                st.close();
                // SQL_CALC_FOUND_ROWS with foundRows on the same connection gives the total before
                // LIMIT. It must run right after the select, before any other query on con.
                page.setRecordCount( ServerUtils.foundRows(con) );
            } catch (Exception e) {
                throw new BGException(e);
            }
        }
    }

    /**
     * Most types show the raw log value. List values also show the id with the stored title.
     * Example: val 5, title "Red" gives "[id=5] Red", and a null title gives "[id=5] ".
     */
    private String getValueSelect(ContractParameterPrefType parameterType) {
        String title = "log.val as value";
        if(parameterType == ContractParameterPrefType.TYPE_LIST) {
            title = "concat( '[id=', CAST(log.val AS CHAR), '] ', IF(ISNULL(log.title),'',log.title) ) as value";
        }
        return title;
    }

    /**
     * метод выборки значений для списка параметров
     * все значения преобразуются к строке
     * @return параметр pid => "значение"
     * @deprecated use {@link ContractParameterManager#getValuesForPids(Set, int)}
     */
    @Deprecated
    public HashMap<Integer, String> getValuesForPids(List<Integer> pids, int contractId) {
        return getValuesForPids(new HashSet<>(pids), contractId);
    }

    /**
     * Метод выборки значений для списка параметров
     * все значения преобразуются к строке
     * @return параметр pid => "значение"
     */
    public HashMap<Integer, String> getValuesForPids(Set<Integer> pids, int contractId) {
        // The LinkedHashMap keeps the order of the preferences returned by prefDao. Both DAOs
        // share con and are closed by try-with-resources. Any failure is printed and leaves the
        // values collected so far.
        HashMap<Integer, String> values = new LinkedHashMap<>();
        try (ContractParameterPrefDao prefDao = new ContractParameterPrefDao(con);
             ContractDao contractDao = new ContractDao(con, 0))
        {
            // Most types are served by this single call. Only servicing person, contract reference
            // and multilist values are loaded separately, below.
            Map<Integer, EntityAttr> dataType = contractDao.getContractParameters(contractId, pids);

            Map<Integer, Hashtable<String, Integer>> dataType4 = null;
            Map<String, String> directory = null;
            Map<Integer, ContractParamValue> dataType8 = null;
            Map<Integer, MultiListParamValues> dataTypeMultiList = null;

            // Each of those extra loads runs at most once per call, on the first parameter of that
            // type, and is reused for later parameters of the same type.
            for(ContractParameterPref pid : prefDao.getContractParameterPrefList(pids))
            {
                String value = null;
                switch(pid.getType())
                {
                    case TYPE_TEXT:
                    {
                        EntityAttr strParam = dataType.get(pid.getId());
                        value = strParam != null ? ((EntityAttrText) strParam).getValue() : null;
                    }
                    break;
                    case TYPE_ADDRESS:
                    {
                        EntityAttr address = dataType.get(pid.getId());
                        value = address != null ? ((EntityAttrAddress) address).getTitle(): null;
                    }
                    break;
                    case TYPE_EMAIL:
                    {
                        EntityAttr email = dataType.get(pid.getId());
                        value = email != null ? ((EntityAttrEmail) email).toString(): null;
                    }
                    break;
                    case TYPE_SERVICING_PERSON:
                        {
                            // Counts how often each val2 code occurs for each pid of the contract.
                            // contractId is an int appended to the SQL text.
                            if (dataType4 == null)
                            {
                                dataType4 = new HashMap<>();
                                try (PreparedStatement ps = con.prepareStatement("SELECT pid, val1, val2 FROM contract_parameter_type_4 WHERE cid=" + contractId))
                                {
                                    ResultSet rs = ps.executeQuery();
                                    while (rs.next())
                                    {
                                        Integer pd = rs.getInt(1);
                                        String val2 = rs.getString(3);
                                        Hashtable<String, Integer> val = dataType4.get(pd);
                                        if (val == null)
                                        {
                                            val = new Hashtable<String, Integer>();
                                            val.put(val2, 1);
                                            dataType4.put(pd, val);
                                        }
                                        else
                                        {
                                            Integer integ = val.get(val2);
                                            // Example: rows for pid 4 with val2 "3", "3" and "5"
                                            // give {"3"=2, "5"=1}.
                                            val.put(val2, integ == null ? 1 : integ + 1);
                                        }
                                    }
                                    rs.close();
                                }
                            }
                            if (directory == null)
                            {
                                directory = new HashMap<String, String>();
                                try (PreparedStatement ps = con.prepareStatement("SELECT id, title FROM contract_parameter_type_4_directory"))
                                {
                                    ResultSet rs = ps.executeQuery();
                                    while (rs.next())
                                    {
                                        directory.put(rs.getString(1), rs.getString(2));
                                    }
                                    rs.close();
                                }
                            }
                            // Each code found in the directory becomes "title: count", and these
                            // are joined with "; ", for example "Install: 2; Repair: 1". Codes
                            // with no title are skipped, and Hashtable does not fix the order.
                            Hashtable<String, Integer> val = dataType4.get(pid.getId());
                            if (val != null)
                            {
                                StringBuilder buf = new StringBuilder();
                                for (Map.Entry<String, Integer> ent : val.entrySet())
                                {
                                    String title = directory.get(ent.getKey());
                                    Integer integ = ent.getValue();
                                    if (title != null && integ != null)
                                    {
                                        // A pid with rows but no matching titles gives an empty
                                        // string, which is still stored.
                                        if (buf.length() > 0) buf.append("; ");
                                        buf.append(title).append(": ").append(integ);
                                    }
                                }
                                value = buf.toString();
                            }
                        }
                        break;
                    case TYPE_FLAG:
                    {
                        EntityAttr bool = dataType.get(pid.getId());
                        value = bool != null ? Utils.booleanToStringInt(((EntityAttrBoolean)bool).getValue()) : null;
                    }
                    break;
                    case TYPE_DATE:
                    {
                        EntityAttr date = dataType.get(pid.getId());
                        value = date != null ? TimeUtils.formatDate(((EntityAttrDate) date).getValue()) : null;
                    }
                    break;
                    case TYPE_LIST:
                    {
                        EntityAttr list = dataType.get(pid.getId());
                        value = list != null ? ((EntityAttrList) list).toString() : null;
                    }
                    break;
                    case TYPE_CONTRACT_REF:
                    {
                        // getContractParamValueMap drops references whose target contract title is
                        // blank or missing, so these count as unset here.
                        if (dataType8 == null)
                        {
                            dataType8 = getContractParamValueMap(contractId);
                        }


                        ContractParamValue param = dataType8.get(pid.getId());
                        value = param == null ? null : param.getTitle();
                        // When the caller named the pids, an unset contract reference is returned
                        // as "", so the key is present. With a null pids the key is omitted.
                        if (value == null && pids != null) value = "";
                    }
                    break;
                    case TYPE_PHONE:
                    {
                        EntityAttr phone = dataType.get(pid.getId());
                        value = phone != null ? ((EntityAttrPhone) phone).toString() : null;
                    }
                    break;
                    case TYPE_MULTILIST:
                        {
                        // Multilist values of every parameter of the contract are loaded in one
                        // query, by passing null pids.
                        if(dataTypeMultiList == null) {
                            dataTypeMultiList = getMultiListParamValueMap(contractId, null);
                        }

                        MultiListParamValues multiListParamValues = dataTypeMultiList.get(pid.getId());

                        value = multiListParamValues != null ? multiListParamValues.toStringValue() : null;                    }
                        break;
                }
                // Only non-null values are stored, so unset parameters of most types have no key
                // in the result.
                if (value != null) values.put(pid.getId(), value);
            }

        }
        catch (Exception e) {e.printStackTrace();}
        return values;
    }

    /**
     * Non-positive ids return null without querying. Otherwise this is getValuesForPids for one
     * pid, so every type it supports comes back as text.
     */
    public String getTextlikeParam(int contractId, int pid)
    {
        if(contractId > 0 && pid > 0)
        {
            // An anonymous HashSet subclass with an initializer block that adds pid, giving a
            // one-element set.
            HashMap<Integer, String> v = getValuesForPids(new HashSet<Integer>() {{ add(pid); }}, contractId);
            return v.getOrDefault(pid, null);
        }
        return null;
    }

    /**
     * Cached for the life of the instance. A parameter with no preference throws BGException and
     * is not cached, so each later call queries again.
     */
    public ContractParameterPref getParamPref(int parameterId) throws BGException {
        if(parameterIdTypeMap == null){
            parameterIdTypeMap = new HashMap<>();
        }

        ContractParameterPref result = parameterIdTypeMap.get(parameterId);

        // A cache miss opens a short-lived DAO on con, which try-with-resources closes.
        if (result == null) {
            try (ContractParameterPrefDao prefDao = new ContractParameterPrefDao(con)){
                ContractParameterPref pref = prefDao.get(parameterId);

                if (pref == null) {
                    throw new BGException("Type parameterId not found!");
                }

                // Stores the preference and assigns it to result in one expression, so the value
                // returned is the one that was cached.
                parameterIdTypeMap.put(parameterId, result = pref);
            }
        }
        return result;
    }

    /**
     * Maps each contract-reference parameter id of cid to the referenced contract's title and
     * comment. Keys are pids, not referenced contract ids. SQL errors are wrapped in BGException.
     */
    public Map<Integer, ContractParamValue> getContractParamValueMap(int cid) throws BGException
    {
        Map<Integer, ContractParamValue> result = new HashMap<>();
        try {
            PreparedStatement ps = con.prepareStatement("SELECT t1.pid, contract.title, contract.comment FROM contract_parameter_type_8 AS t1 "
                    +" LEFT JOIN contract ON contract.id=t1.val "
                    +" WHERE t1.cid=?");
            ps.setInt(1, cid);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                // The LEFT JOIN gives a null title when the referenced contract is missing. Such
                // rows, and rows with a blank title, are left out.
                if(Utils.notBlankString(rs.getString(2))) {
                    ContractParamValue value = new ContractParamValue();

                    value.setId(rs.getInt(1));
                    value.setTitle(rs.getString(2));
                    value.setComment(rs.getString(3));
                    
                    result.put(value.getId(), value);
                }
            }
            rs.close();
            ps.close();
        } catch (SQLException ex) {
            throw new BGException(ex);
        }        
        return result;
    }

    /**
     * Closes only the statements cached by createPs, not con. The first failure stops the loop and
     * is rethrown as BGException.
     */
    @Override public void close() throws BGException {
        try {
            for(PreparedStatement ps : psCache.values()) {
                ps.close();
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }
}
