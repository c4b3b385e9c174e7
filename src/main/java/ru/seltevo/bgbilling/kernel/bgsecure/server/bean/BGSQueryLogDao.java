/*
 * Writes and searches a request log kept in one MySQL table per month, whose name is derived from
 * a date. log picks the month table for a given date, creates it when it is missing and inserts
 * one row whose mid_aid column holds the module and action ids joined by an underscore.
 * getLogTable builds a filtered, paged SELECT over the month of the period start. It fills the
 * caller's SearchResult list and record count, and rebuilds each row as an entry, splitting
 * mid_aid and resolving module, plugin and action titles from in-memory registries. All work runs
 * on the one connection passed to the constructor.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.container.security.server.ModuleAction;
import ru.seltevo.bgbilling.kernel.container.security.server.ModuleActionMap;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class BGSQueryLogDao {

    /**
     * Shared by every call, so it must stay open for the object's lifetime; foundRows relies on
     * reusing it right after the search.
     */
    private Connection con;

    public BGSQueryLogDao(Connection con) {
        this.con = con;
    }

    /**
     * Both log and getLogTable go through this, so they agree on which monthly table a date falls
     * into.
     */
    public static String getTableName(Date date) {
        return ServerUtils.getMonthTableName("bgs_query_log", date);
    }

    /**
     * The date only selects the table; the stored dtime comes from the database clock via NOW().
     */
    public void log(BGSQueryLogEntry entry, Date date) throws Exception {
        String table = getTableName(date);
        // The existence check skips the DDL when the table is already there; the create helper
        // receives the full definition for the case where it is still missing.
        if (!ServerUtils.tableExists(con, table)) {
            String query = "CREATE TABLE "
                    + table + "(id INT AUTO_INCREMENT NOT NULL "
                    + ", dtime DATETIME NOT NULL default '0000-00-00 00:00:00'"
                    + ", uid INT NOT NULL"
                    + ", ip CHAR(40) NOT NULL"
                    + ", cid INT NOT NULL"
                    + ", mid_aid VARCHAR(255) NOT NULL"
                    + ", query TEXT NOT NULL"
                    + ", PRIMARY KEY id(id)"
                    + ", KEY cid(cid)"
                    + ", KEY dtime(dtime)"
                    + ", KEY mid_aid(mid_aid)"
                    + ", KEY uid(uid)"
                    + " )";
            ServerUtils.checkAndCreatePeriodicTableName(con, table, query);
        }
        String query = "INSERT INTO " + table + " SET dtime=NOW(), uid=?, ip=?, cid=?, query=?, mid_aid=?";
        try (PreparedStatement psInsert = con.prepareStatement(query)) {
            int index = 1;
            psInsert.setInt(index++, entry.getUserId());
            psInsert.setString(index++, entry.getRemoteAddr());
            psInsert.setInt(index++, entry.getContractId());
            psInsert.setString(index++, entry.getQueryString());
            // Stored as moduleId_actionId; for example module "p12" and action "5" give "p12_5".
            // setModuleAndAction splits it back, and the action filter in getLogTable matches this
            // exact form.
            psInsert.setString(index++, entry.getModuleId() + "_" + entry.getActionId());
            psInsert.executeUpdate();
        }
    }

    public void getLogTable(BGSQueryLogParam param, SearchResult<BGSQueryLogEntry> searchResult) throws Exception {
        Page page = searchResult.getPage();
        Period period = searchResult.getPeriod();
        List<BGSQueryLogEntry> result = searchResult.getList();

        // Only the table for the month of dateFrom is read; the dtime bounds then narrow the rows
        // to the period.
        String tableName = getTableName(period.getDateFrom());
        if (ServerUtils.tableExists(con, tableName)) {
            // фильтр
            StringBuffer filterString = new StringBuffer(400);
            List<String> filterParams = new ArrayList<>();
            filterString.append(" WHERE dtime>='");
            filterString.append(TimeUtils.formatSQLDate(period.getDateFrom()));
            filterString.append("' AND dtime<'");
            // The upper bound is exclusive and set to the day after dateTo, so the whole last day
            // is included.
            filterString.append(TimeUtils.formatSQLDate(TimeUtils.getNextDay(TimeUtils.convertDateToCalendar(period.getDateTo()))));
            filterString.append("' ");
            // A positive id or -1 is inlined as a number; zero and other negatives mean no user
            // filter.
            if (param.getUserId() > 0 || param.getUserId() == -1) {
                filterString.append(" AND uid=").append(param.getUserId());
            }
            if (param.getContractIds() != null && !param.getContractIds().isEmpty()) {
                filterString.append(" AND cid IN ( ")
                        .append(Utils.toString(param.getContractIds()))
                        .append(" ) ");
            }
            // Each action becomes a ? placeholder and its String.valueOf text goes into
            // filterParams, which are later bound in the same order as they appear in the WHERE
            // clause.
            if (param.getActionList() != null && !param.getActionList().isEmpty()) {
                filterString.append(" AND mid_aid IN ( ")
                        .append(param.getActionList().stream().map(a -> "?")
                                .collect(Collectors.joining(","))).append(" ) ");
                for (Object action : param.getActionList()) {
                    filterParams.add(String.valueOf(action));
                }
            }

            if (Utils.notEmptyString(param.getParamName())) {
                // In plain mode the name and value are regex-escaped first, then % becomes any run
                // of non-newline characters and _ becomes any single character, giving LIKE-style
                // wildcards. For example value "1.5%" becomes "1\.5[^\n]*". In regexp mode both
                // are used unchanged.
                if (!param.isRegexp()) {
                    // переконвертируем строку
                    param.setParamName(escapeRegexp(param.getParamName()).replaceAll("%", "[^\n]*").replace("_", "."));
                    param.setParamValue(escapeRegexp(param.getParamValue()).replaceAll("%", "[^\n]*").replace("_", "."));

                }
                // The four patterns are OR-ed, so a row matches if the parameter appears in any of
                // these layouts: a "name => value" line, the same with other text around the
                // value, an XML element, or an HTML-style attribute.
                filterString.append(" AND (query REGEXP ?");
                filterParams.add(param.getParamName() + " => " + param.getParamValue() + "\n");

                // поищем без учета \n
                filterString.append(" OR query REGEXP ?");
                filterParams.add(param.getParamName() + " => .*" + param.getParamValue() + ".*\n");

                // поищем xml таски
                filterString.append(" OR query REGEXP ?");
                filterParams.add("<" + param.getParamName() + ".*>" + param.getParamValue() + "</" + param.getParamName() + ">");

                // поищем хтмл формы
                filterString.append(" OR query REGEXP ?");
                filterParams.add(param.getParamName() + "=\"" + param.getParamValue() + "\"");

                filterString.append(")");
            }


            // SQL_CALC_FOUND_ROWS lets ServerUtils.foundRows return the total match count ignoring
            // the page limit; the LEFT JOINs keep rows whose contract or user row is absent.
            String query = "SELECT SQL_CALC_FOUND_ROWS q.*, c.title AS contractTitle, u.name AS userName FROM " + tableName
                    + " AS q LEFT JOIN contract AS c ON c.id=q.cid "
                    + "LEFT JOIN user AS u ON u.id=q.uid " + filterString + " ORDER BY dtime" + page.sqlLimit();
            try (PreparedStatement ps = con.prepareStatement(query.toString(), Statement.RETURN_GENERATED_KEYS)) {
                int paramIndex = 1;
                for (String filterParam : filterParams) {
                    ps.setString(paramIndex++, filterParam);
                }
                try (ResultSet rs = ps.executeQuery()) {

                    // One-element array passed to getModuleAction for every row.
                    String moduleTitle[] = new String[1];
                    ModuleActionMap actionMap = ModuleActionMap.getInstance();

                    while (rs.next()) {
                        BGSQueryLogEntry log = getFromRs(rs);
                        ModuleAction action = actionMap.getModuleAction(log.getModuleId(), log.getActionId(), moduleTitle);
                        // A module and action pair not found in ModuleActionMap gets "???" as its
                        // title.
                        log.setActionTitle(action != null ? action.getTitle() : "???");
                        result.add(log);
                    }
                }
                // Must run right after the SELECT on the same connection, before any other query,
                // to read that SELECT's found-rows count.
                page.setRecordCount(ServerUtils.foundRows(con));
            }
        }
    }

    /**
     * Prefixes each regex metacharacter (backslash, dot, + * ? ( ) [ ] { } | ^ $) with a
     * backslash; % and _ are left alone so the caller can still turn them into wildcards.
     */
    private static String escapeRegexp(String s) {
        return s.replaceAll("([\\\\.+*?()\\[\\]{}|^$])", "\\\\$1");
    }

    /**
     * Blank names from the LEFT JOINs become "???" for the user and an empty string for the
     * contract.
     */
    private BGSQueryLogEntry getFromRs(ResultSet rs) throws SQLException {
        BGSQueryLogEntry entry = new BGSQueryLogEntry();
        entry.setDate(rs.getTimestamp("dtime"));
        entry.setUserName(Utils.maskBlank(rs.getString("userName"), "???"));
        entry.setRemoteAddr(rs.getString("ip"));
        entry.setContractTitle(Utils.maskBlank(rs.getString("contractTitle"), ""));
        entry.setQueryString(rs.getString("query"));
        entry.setUserId(rs.getInt("uid"));
        entry.setContractId(rs.getInt("cid"));
        setModuleAndAction(entry, rs);
        return entry;
    }

    /**
     * Splits mid_aid on underscores and relies on log's module_action layout. The module part "0"
     * gets the fixed kernel label, a "p" prefix marks a plugin by UID, and anything else is a
     * module id. For example "p12_5" looks up plugin 12 and falls back to "(12)" when that plugin
     * is not found, while "7_3" takes module 7's title, or "???" when the module is unknown or its
     * title is blank.
     */
    private void setModuleAndAction(BGSQueryLogEntry entry, ResultSet rs) throws SQLException {
        String module = "";
        String midAid = rs.getString("mid_aid");
        String[] split = midAid.split("_");
        String id = split[0];
        String actionId = split[1];
        if (id.equals("0")) {
            module = "Ядро";
        } else if (id.startsWith("p")) {
            int pluginUID = Utils.parseInt(id.substring(1));
            String pluginName = "(" + pluginUID + ")";
            BGPluginServer plugin = BGPluginManagerServer.getManager().getPluginByUID(pluginUID);
            if (plugin != null) {
                pluginName = plugin.getName();
            }
            module = "Плагин " + pluginName;
        } else {
            int moduleId = Utils.parseInt(id);
            BGModule bgModule = ModuleCache.getInstance().getModule(moduleId);
            module = bgModule == null ? "???" : Utils.maskBlank(bgModule.getTitle(), "???");
        }
        entry.setModuleId(id);
        entry.setActionId(actionId);
        entry.setModuleName(module);
    }
}
