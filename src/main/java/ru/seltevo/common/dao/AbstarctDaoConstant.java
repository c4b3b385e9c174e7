/*
 * Provides SQL keyword fragments that subclasses join into query text, a Log4j logger created on
 * first use, and a helper that turns "field:direction" sort tokens into an ORDER BY clause. Each
 * fragment carries its own spaces, so joining them needs no extra separators.
 */
package ru.seltevo.common.dao;

import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.logger.BGLogger;

public class AbstarctDaoConstant extends BGLogger {
    protected static final String SQL_INSERT = "INSERT INTO ";
    protected static final String SQL_SELECT = "SELECT ";
    protected static final String SQL_DISTINCT = "DISTINCT ";
    protected static final String SQL_UPDATE = "UPDATE ";
    protected static final String SQL_DELETE = "DELETE ";

    protected static final String SQL_LEFT_JOIN = " LEFT JOIN ";
    protected static final String SQL_JOIN = " JOIN ";
    protected static final String SQL_VALUES = " VALUES ";
    protected static final String SQL_WHERE = " WHERE ";
    protected static final String SQL_ORDER = " ORDER BY ";
    protected static final String SQL_GROUP = " GROUP BY ";
    protected static final String SQL_LIMIT = " LIMIT ";
    protected static final String SQL_FROM = " FROM ";
    protected static final String SQL_ALL = " * ";
    protected static final String SQL_SET = " SET ";
    protected static final String SQL_IN = " IN ";
    protected static final String SQL_AND = " AND ";

    /**
     * Column placeholder used when building SET lists, as in "`name`=?". SQL_EQCS adds the comma
     * separator for the next item.
     */
    protected static final String SQL_EQ = "=?";
    protected static final String SQL_EQCS = "=?, ";
    protected static final String SQL_ON = " ON ";
    protected static final String SQL_NOT_IN = " NOT IN ";
    protected static final String SQL_CALC_FOUND_ROWS = "SQL_CALC_FOUND_ROWS ";
    protected static final String SQL_ON_DUPLICATE_KEY_UPDATE = " ON DUPLICATE KEY UPDATE ";

    public static final String ERROR = "error";

    protected Map<String, String> fields;

    private Logger logger;

    /**
     * Maps sort tokens through fields to real column expressions, so only keys found in the map
     * reach the SQL. For example, sort {"name:0","date:1"} with fields {name→c.name, date→c.dt}
     * gives " ORDER BY c.name, c.dt DESC". A token without exactly one colon, or with an unknown
     * key, is skipped. Any direction other than "0" means DESC. A null argument, or no usable
     * token, returns "".
     */
    public String getSQLOrder(String[] sort, Map<String, String> fields){
        StringBuilder order = new StringBuilder();
        if(sort!=null && fields!=null){
            for(String field: sort)
            {
                String[] data = field.split(":");
                if(data.length==2)
                {
                    String fieldName = fields.get(data[0]);
                    if(fieldName != null)
                    {
                        if(order.length()>0)
                            order.append(", ");
                        order.append(fieldName)
                                .append("0".equals(data[1]) ? "" : " DESC");
                    }
                }
            }
        }
        return order.length()>0 ? " ORDER BY ".concat(order.toString()) : "";
    }

    @Override
    protected Logger getLogger() {
        // The logger is created on the first call for each instance and is named after the runtime
        // class, so subclasses log under their own name.
        if (logger == null) {
            logger = LogManager.getLogger(getClass().getName());
        }
        return logger;
    }
}
