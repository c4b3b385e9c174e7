/*
 * Reads server settings and turns them into a master pool, slave and trash pools per id, and
 * entries in a naming context shared by the whole process. The init methods build state that the
 * getters read: initConnectionPool fills masterPool and slavePools, initTrashPools fills
 * trashPools and trashTables, and initJNDI and initMQ publish this object and a message connection
 * factory. Pooled connections are handed out through take, which sets their auto-commit mode and,
 * with db.trace=1, records where each was taken. Slave reads fall back to the master when no slave
 * is marked as keeping up, and table lookups pick a trash pool by table name prefix.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.commons.dbcp2.BasicDataSource;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.naming.NamingContext;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;

/**
 * Server settings read from a bundle (data/data.properties) together with the database pools and
 * the naming environment built from them.
 * <ul>
 * <li>master pool: db.driver, db.url, db.user, db.pswd, db.minIdle, db.maxIdle, db.maxActive; db.trace=1
 * remembers who took each connection (see {@link #getPoolStackTrace()});</li>
 * <li>slave pools: db.slave.&lt;id&gt;.url (.user, .pswd as for the master); reading goes to the master when none is set;</li>
 * <li>trash pools: db.trash.&lt;id&gt;.url (.user, .pswd) and db.trash.&lt;id&gt;.tables, the comma list of table name
 * prefixes kept there; other tables stay in the master base;</li>
 * <li>naming environment: "Setup", "setup", "mq/connectionFactory" (mq.url, mq.user, mq.pswd) and the module
 * subcontexts the server adds.</li>
 * </ul>
 */
public class DefaultServerSetup
    extends Preferences
{
    private static final Logger log = LogManager.getLogger();

    /**
     * Static, so every instance binds into the same context; getEnvironment creates it lazily and
     * is the only place that assigns it.
     */
    private static Context environment;

    /**
     * Null until initConnectionPool succeeds; until then take returns null for master requests and
     * getPoolStatus leaves the master out.
     */
    private BasicDataSource masterPool;
    private final Map<String, BasicDataSource> slavePools = new ConcurrentHashMap<>();
    private final Map<String, BasicDataSource> trashPools = new ConcurrentHashMap<>();
    /**
     * Keyed by the same ids as trashPools; each value holds the table name prefixes routed to that
     * pool.
     */
    private final Map<String, String[]> trashTables = new ConcurrentHashMap<>();
    /**
     * Per slave id, whether reads may go there; it is kept across pool rebuilds, and ids without
     * an entry count as behind.
     */
    private final Map<String, Boolean> replicationNotBehind = new ConcurrentHashMap<>();
    /**
     * Weak keys let a connection's trace go once the connection object is no longer referenced;
     * the synchronized wrapper guards single calls, while iteration must lock the map itself.
     */
    private final Map<Connection, String> traces = Collections.synchronizedMap(new WeakHashMap<>());

    private ScheduledExecutorService scheduledExecutorService;

    public DefaultServerSetup(String bundleName)
    {
        super(bundleName);
    }

    /**
     * The naming environment of this process, shared by every setup.
     */
    public static synchronized Context getEnvironment()
        throws NamingException
    {
        // The class lock keeps two first callers from each creating a context.
        if(environment == null)
        {
            environment = new NamingContext(new Hashtable<String, Object>(), "bgbilling");
        }
        return environment;
    }

    protected void initJNDI()
    {
        try
        {
            Context ctx = getEnvironment();
            // Bound under both spellings so a lookup with either name finds this object; rebind
            // replaces an earlier binding, so a second call just overwrites it.
            ctx.rebind("Setup", this);
            ctx.rebind("setup", this);
        }
        catch(NamingException e)
        {
            log.error("error init JNDI", e);
        }
    }

    protected void initMQ()
    {
        try
        {
            Context ctx = getEnvironment();
            try
            {
                // lookup throws NameNotFoundException when the subcontext is absent, so it is
                // created only on the first call and the rebind below always has a parent.
                ctx.lookup("mq");
            }
            catch(NameNotFoundException e)
            {
                ctx.createSubcontext("mq");
            }
            // Without mq.url the factory points at an in-VM broker that keeps no messages on disk;
            // user and password stay null unless set.
            ctx.rebind("mq/connectionFactory", new ActiveMQConnectionFactory(get("mq.user", null), get("mq.pswd", null),
                get("mq.url", "vm://localhost?broker.persistent=false")));
        }
        catch(NamingException e)
        {
            log.error("error init MQ", e);
        }
    }

    private BasicDataSource newPool(ParameterMap params, String name)
    {
        // Values in params win over the db.* settings, so a slave or trash pool with only its url
        // set shares the master's driver, user, password and sizes; the master passes sub("db.")
        // and so reads the same keys both ways.
        BasicDataSource pool = new BasicDataSource();
        String driver = params.get("driver", get("db.driver", null));
        if(Utils.notBlankString(driver))
        {
            pool.setDriverClassName(driver);
        }
        pool.setUrl(params.get("url", null));
        pool.setUsername(params.get("user", get("db.user", null)));
        pool.setPassword(params.get("pswd", get("db.pswd", null)));
        pool.setMinIdle(params.getInt("minIdle", getInt("db.minIdle", 1)));
        pool.setMaxIdle(params.getInt("maxIdle", getInt("db.maxIdle", 20)));
        pool.setMaxTotal(params.getInt("maxActive", getInt("db.maxActive", 300)));
        pool.setDefaultAutoCommit(true);
        // Each borrow runs SELECT 1 first, so a connection dropped by the server is not handed
        // out.
        pool.setValidationQuery("SELECT 1");
        pool.setTestOnBorrow(true);
        log.info("Init connection pool {} => {}", name, pool.getUrl());
        return pool;
    }

    /**
     * Builds the master pool and the slave pools.
     *
     * @return false when db.url is missing
     */
    protected boolean initConnectionPool()
    {
        // Checked before the old master pool is closed, so a missing url leaves the current pools
        // untouched.
        if(Utils.isBlankString(get("db.url", null)))
        {
            log.error("db.url not set");
            return false;
        }
        // The previous pool is closed before it is replaced; close ignores null on the first run.
        close(masterPool);
        masterPool = newPool(sub("db."), "master");

        // Old slave pools are closed and dropped, so ids removed from the settings disappear on
        // rebuild.
        slavePools.values().forEach(DefaultServerSetup::close);
        slavePools.clear();
        for(Map.Entry<String, ParameterMap> e : sub("db.slave.").subKeyed("").entrySet())
        {
            slavePools.put(e.getKey(), newPool(e.getValue(), "slave " + e.getKey()));
            // putIfAbsent keeps a flag set earlier by setReplicationNotBehindMaster; a new id
            // starts as keeping up.
            replicationNotBehind.putIfAbsent(e.getKey(), true);
        }
        return true;
    }

    /**
     * (Re)builds the trash pools from the current settings.
     */
    protected void initTrashPools()
    {
        // Pools and prefix lists are cleared and refilled together, so every prefix list has a
        // pool under the same id.
        trashPools.values().forEach(DefaultServerSetup::close);
        trashPools.clear();
        trashTables.clear();
        for(Map.Entry<String, ParameterMap> e : sub("db.trash.").subKeyed("").entrySet())
        {
            trashPools.put(e.getKey(), newPool(e.getValue(), "trash " + e.getKey()));
            trashTables.put(e.getKey(), Utils.toList(e.getValue().get("tables", "")).toArray(new String[0]));
        }
    }

    /**
     * Errors while closing are logged, not thrown, so one failing pool doesn't stop the rebuild of
     * the others.
     */
    private static void close(BasicDataSource pool)
    {
        if(pool != null)
        {
            try
            {
                pool.close();
            }
            catch(SQLException e)
            {
                log.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns null both for a missing pool and for a failed borrow, so every getter built on it
     * can return null.
     */
    private Connection take(BasicDataSource pool, boolean autoCommit)
    {
        if(pool == null)
        {
            return null;
        }
        try
        {
            Connection con = pool.getConnection();
            // A pooled connection may carry the mode left by its earlier user, so it is switched
            // to the requested one when it differs.
            if(con.getAutoCommit() != autoCommit)
            {
                con.setAutoCommit(autoCommit);
            }
            // db.trace is read on each borrow, so tracing can be switched on without rebuilding
            // the pools.
            if("1".equals(get("db.trace", null)))
            {
                StringBuilder sb = new StringBuilder();
                sb.append(new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(new Date())).append(' ').append(Thread.currentThread().getName());
                // The trace holds the borrow time, the thread name and the current call stack, one
                // frame per line; getPoolStackTrace prints it while the connection stays open.
                for(StackTraceElement e : new Throwable().getStackTrace())
                {
                    sb.append("\n\tat ").append(e);
                }
                traces.put(con, sb.toString());
            }
            return con;
        }
        catch(SQLException e)
        {
            log.error("error get connection from pool " + pool.getUrl(), e);
            return null;
        }
    }

    public Connection getDBConnectionFromPool()
    {
        return getDBConnectionFromPool(true);
    }

    public Connection getDBConnectionFromPool(boolean autoCommit)
    {
        return take(masterPool, autoCommit);
    }

    /**
     * A connection outside the pool, null when it can't be opened; the caller closes it.
     */
    public Connection getDBConnection(boolean autoCommit)
    {
        try
        {
            // Opens a new physical connection from db.url, db.user and db.pswd only; db.driver and
            // the pool sizes play no part here.
            Connection con = DriverManager.getConnection(get("db.url", null), get("db.user", null), get("db.pswd", null));
            con.setAutoCommit(autoCommit);
            return con;
        }
        catch(SQLException e)
        {
            log.error("error open connection " + get("db.url", null), e);
            return null;
        }
    }

    public Connection getDBConnection()
    {
        return getDBConnection(true);
    }

    private String slaveId()
    {
        // Ids arrive sorted as strings, so with slaves "10" and "2" both keeping up, "10" is
        // chosen.
        for(String id : getSlaveBaseId())
        {
            if(isReplicationNotBehindMaster(id))
            {
                return id;
            }
        }
        // Null tells the callers to use the master instead.
        return null;
    }

    /**
     * A connection to the first slave base that keeps up with the master, or to the master.
     */
    public Connection getDBSlaveConnectionFromPool()
    {
        String id = slaveId();
        return id != null ? getSlaveConnectionFromPool(id) : getDBConnectionFromPool();
    }

    /**
     * As {@link #getDBSlaveConnectionFromPool()}, but without a slave base the given master connection is returned.
     */
    public Connection getDBSlaveConnectionFromPool(Connection master)
    {
        String id = slaveId();
        // When no slave qualifies, the caller's own master connection comes back, so the result
        // may be the very object passed in.
        return id != null ? getSlaveConnectionFromPool(id) : master;
    }

    public Set<String> getSlaveBaseId()
    {
        // A sorted copy, so a later pool rebuild doesn't change a set already returned.
        return new TreeSet<>(slavePools.keySet());
    }

    public Connection getSlaveConnectionFromPool(String id)
    {
        // Slave and trash connections are always taken in auto-commit mode.
        return take(slavePools.get(id), true);
    }

    public boolean isReplicationNotBehindMaster(String id)
    {
        // Ids with no flag, including ones never configured, count as behind.
        return replicationNotBehind.getOrDefault(id, false);
    }

    public void setReplicationNotBehindMaster(String id, boolean value)
    {
        // Any id may be set, even one without a pool, and the flag survives initConnectionPool.
        replicationNotBehind.put(id, value);
    }

    public Set<String> getTrashBaseId()
    {
        return new TreeSet<>(trashPools.keySet());
    }

    public Connection getTrashConnectionFromPool(String id)
    {
        return take(trashPools.get(id), true);
    }

    /**
     * A connection to the trash base that keeps the table. Without one: type 2 gives a slave connection, a negative
     * type gives null, any other type a master connection.
     */
    public Connection getDBTrashConnectionFromPool(String table, int type)
    {
        // Pools are scanned in map order, so when prefixes of two pools both match, which one wins
        // is not fixed; a null table never matches and goes straight to the type rule.
        for(Map.Entry<String, String[]> e : trashTables.entrySet())
        {
            for(String prefix : e.getValue())
            {
                if(table != null && table.startsWith(prefix))
                {
                    return getTrashConnectionFromPool(e.getKey());
                }
            }
        }
        // For a table routed to no trash pool, type 2 reads from a slave or the master, type 1
        // gets the master and type -1 gets null.
        if(type == 2)
        {
            return getDBSlaveConnectionFromPool();
        }
        return type < 0 ? null : getDBConnectionFromPool();
    }

    public Connection getDBTrashOrMasterConnectionFromPool(String table)
    {
        return getDBTrashConnectionFromPool(table, 1);
    }

    public Connection getDBTrashOrSlaveConnectionFromPool(String table)
    {
        return getDBTrashConnectionFromPool(table, 2);
    }

    public String getPoolStatus()
    {
        // TreeMap orders the report as master, then slave ids, then trash ids, each in string
        // order.
        Map<String, BasicDataSource> pools = new TreeMap<>();
        pools.put("master", masterPool);
        slavePools.forEach((id, pool) -> pools.put("slave " + id, pool));
        trashPools.forEach((id, pool) -> pools.put("trash " + id, pool));
        StringBuilder sb = new StringBuilder();
        for(Map.Entry<String, BasicDataSource> e : pools.entrySet())
        {
            BasicDataSource pool = e.getValue();
            if(pool != null)
            {
                sb.append("Connection pool ").append(e.getKey()).append(": active=").append(pool.getNumActive()).append(", idle=")
                  .append(pool.getNumIdle()).append(", max=").append(pool.getMaxTotal()).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * Where each connection still taken was taken from; needs db.trace=1.
     */
    public String getPoolStackTrace()
    {
        // Checked at call time; entries recorded while tracing was on stay in the map but are not
        // shown while it is off.
        if(!"1".equals(get("db.trace", null)))
        {
            return "Connection trace is off, set db.trace=1";
        }
        StringBuilder sb = new StringBuilder(getPoolStatus());
        // Iterating a synchronizedMap needs its own lock, so removeIf and the loop both run under
        // it.
        synchronized(traces)
        {
            // Closed connections, and those whose state can't be read, are dropped first, so only
            // connections still taken are listed.
            traces.entrySet().removeIf(e -> {
                try
                {
                    return e.getKey().isClosed();
                }
                catch(SQLException ex)
                {
                    return true;
                }
            });
            for(String trace : traces.values())
            {
                sb.append('\n').append(trace).append('\n');
            }
        }
        return sb.toString();
    }

    public synchronized ScheduledExecutorService getScheduledExecutorService()
    {
        if(scheduledExecutorService == null)
        {
            // Two daemon threads, so scheduled tasks don't keep the JVM from exiting; the method
            // lock makes sure only one executor is created per setup.
            scheduledExecutorService = Executors.newScheduledThreadPool(2, r -> {
                Thread thread = new Thread(r, "setup-scheduled");
                thread.setDaemon(true);
                return thread;
            });
        }
        return scheduledExecutorService;
    }
}
