/*
 * Supplies JDBC connections to @Resource fields and finishes them afterwards. A named resource is
 * looked up as a DataSource, first in the JNDI context given at construction and then in the
 * container context's environment. An unnamed resource takes a connection from the container
 * context's ConnectionSet, choosing master or slave from the ActionConType annotation on the
 * requesting class. commit commits only connections that are not in auto-commit mode, and recycle
 * closes them through ServerUtils.
 */
package ru.seltevo.bgbilling.kernel.container.resource;

import seltevo.billing.server.ActionConType;

import jakarta.annotation.Resource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ContainerContext;
import ru.seltevo.bgbilling.server.util.ServerUtils;

public class JDBCResourceAdapter
    implements ResourceAdapter<Connection>
{
    final private static Logger logger = LogManager.getLogger();

    private final Context context;

    public JDBCResourceAdapter(Context context) {
        this.context = context;
    }

    @Override
    public Connection borrow(ContainerContext ctx, int moduleId, Resource resource, Class<?> clazz, Class<?> resourceClazz, Class<?> fieldClass, Object bean) {
        Connection con = null;
        // An empty name counts as unnamed. Lookup or connection failures are logged and null is
        // returned, so ResourceManager leaves the field unset and records nothing.
        if(resource != null && !"".equals(resource.name())) {
            try {
                DataSource ds;
                try {
                    ds = (DataSource) context.lookup(resource.name());
                } catch(NamingException e) {
                    // Falls back to the container environment when the adapter's own naming
                    // context lacks the name. A NamingException thrown here goes to the outer
                    // handler and is only logged.
                    ds = (DataSource) ctx.getEnvironment().lookup(resource.name());
                }
                con = ds.getConnection();
            } catch(SQLException e) {
                logger.error(e.getMessage(), e);
            } catch(NamingException e) {
                logger.error(e.getMessage(), e);
            }
        } else {
            ActionConType type = clazz.getAnnotation(ActionConType.class);
            // 1 - основное соединение, 2 - соединение со slave-базой
            if(type == null || type.value() == ActionConType.MODE_MASTER) {
                con = ctx.getConnectionSet().getConnection();
            } else if(type != null && type.value() == ActionConType.MODE_SLAVE) {
                con = ctx.getConnectionSet().getSlaveConnection();
            } else {
                // Any mode value other than master or slave also gets the master connection.
                con = ctx.getConnectionSet().getConnection();
            }
        }
        return con;
    }

    @Override
    public void commit(Connection r) {
        try {
            // Connections in auto-commit mode have already committed each statement, so commit is
            // skipped for them.
            if(!r.getAutoCommit()) {
                r.commit();
            }
        } catch(SQLException e) {
            logger.error(e.getMessage(), e);
            // Wrapping the SQLException stops ResourceManager's commit loop, so entries after this
            // one are not committed.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void recycle(Connection r) {
        ServerUtils.closeConnection(r);
    }
}
