/*
 * Builds a DefaultServerSetup from a properties file written under target/setuptest: a master
 * base, a trash base t that takes tables by name prefix, and optionally a slave base or a message
 * queue URL. Every base points to the same database server, so a connection's source shows only in
 * which pool gave it. The tests check which pool each request is sent to and what the naming
 * environment holds.
 */
package ru.seltevo.bgbilling.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Set;

import javax.jms.ConnectionFactory;

import org.junit.jupiter.api.Test;

import ru.seltevo.test.TestDatabase;

/**
 * Where the setup sends a connection asked for: trash bases by table prefix, slave bases while they keep up with the
 * master, else the master; and what the naming environment holds.
 */
public class DefaultServerSetupTest
{
    // the bases are the database server itself; no schema is needed
    private static final String URL = "jdbc:mariadb://" + TestDatabase.HOST + "/";

    private static DefaultServerSetup setup(String extra)
        throws Exception
    {
        Path dir = Paths.get("target", "setuptest");
        Files.createDirectories(dir);
        // The trash tables are name prefixes: bgs_query_log_ covers each table whose name starts
        // with it.
        Files.writeString(dir.resolve("data.properties"), "db.url=" + URL + "\ndb.user=root\ndb.pswd=\n"
            + "db.trash.t.url=" + URL + "\ndb.trash.t.tables=bgs_query_log_,server_current_actions\n" + extra);
        // The name given matches the path of the file just written, with dots in place of
        // separators.
        DefaultServerSetup setup = new DefaultServerSetup("target.setuptest.data");
        setup.initConnectionPool();
        // The master pool is set up before the trash pools.
        setup.initTrashPools();
        return setup;
    }

    @Test
    public void trashTablesGoToTheirBaseOthersByType()
        throws Exception
    {
        DefaultServerSetup setup = setup("");
        // A trash base is known by the part of the key between db.trash. and the setting name.
        assertEquals(Set.of("t"), setup.getTrashBaseId());
        // bgs_query_log_202601 starts with a listed prefix, so the trash pool answers for it.
        try(Connection trash = setup.getDBTrashConnectionFromPool("bgs_query_log_202601", -1);
            Connection master = setup.getDBTrashOrMasterConnectionFromPool("contract"))
        {
            assertNotNull(trash);
            assertNotNull(master);
            // A table not on the list gets no trash connection; the trash-or-master call above
            // falls back to the master.
            assertNull(setup.getDBTrashConnectionFromPool("contract", -1));
            // no slave base: reading stays on the master connection given
            assertSame(master, setup.getDBSlaveConnectionFromPool(master));
        }
        // The pool status names the trash pool with its id.
        assertTrue(setup.getPoolStatus().contains("Connection pool trash t"));
    }

    @Test
    public void slaveIsUsedWhileNotBehind()
        throws Exception
    {
        DefaultServerSetup setup = setup("db.slave.s.url=" + URL + "\n");
        try(Connection master = setup.getDBConnectionFromPool())
        {
            // While slave s is marked behind the master, reads stay on the master connection
            // passed in.
            setup.setReplicationNotBehindMaster("s", false);
            assertSame(master, setup.getDBSlaveConnectionFromPool(master));
            setup.setReplicationNotBehindMaster("s", true);
            // Once s is marked as keeping up, a separate connection from the slave pool is given,
            // and this try block closes it.
            try(Connection slave = setup.getDBSlaveConnectionFromPool(master))
            {
                assertNotEquals(master, slave);
            }
        }
    }

    @Test
    public void environmentHoldsSetupAndQueue()
        throws Exception
    {
        // An in-VM broker with persistence turned off, so the queue needs no outside server.
        DefaultServerSetup setup = setup("mq.url=vm://setuptest?broker.persistent=false\n");
        // The naming environment is set up before the queue; the lookups below find both the setup
        // and the connection factory in it.
        setup.initJNDI();
        setup.initMQ();
        assertSame(setup, DefaultServerSetup.getEnvironment().lookup("Setup"));
        // The setup is bound under both "Setup" and "setup", each giving the same object.
        assertSame(setup, DefaultServerSetup.getEnvironment().lookup("setup"));
        assertTrue(DefaultServerSetup.getEnvironment().lookup("mq/connectionFactory") instanceof ConnectionFactory);
    }
}
