package ru.seltevo.bgbilling.kernel.container.service.server;

import java.sql.Connection;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.ModuleSetup;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Base class for services. ServiceInfo.postConstruct fills in the context, setup, user,
 * connections and, for positive module ids, the module fields.
 */
public abstract class AbstractService {
    private Logger logger;
    protected ServerContext context;
    protected int moduleId;
    protected int userId;
    ConnectionSet connectionSet;
    Setup setup;
    ModuleSetup moduleSetup;
    private Preferences userConfig = null;

    protected Setup getSetup() {
        return setup;
    }

    /**
     * See {@link Setup#getModuleSetup(int)}.
     * <p>
     * This variant uses the service's moduleId and caches the result.
     */
    protected ModuleSetup getModuleSetup() {
        // With moduleId of 0 or less nothing is looked up and null is returned.
        if(moduleSetup == null && moduleId > 0) {
            moduleSetup = getSetup().getModuleSetup(moduleId);
        }
        return moduleSetup;
    }

    /**
     * Clears the cached module setup so the next getModuleSetup call fetches it again.
     */
    protected void resetModuleSetup() {
        moduleSetup = null;
    }

    protected Preferences getUserConfig() {
        // Built once per instance from the current user's config text, split on CRLF. Later
        // changes to the user are not seen.
        if (userConfig == null) {
            User user = UserMap.getUser(userId);
            String user_config = user.getConfig();
            userConfig = new Preferences(user_config, "\r\n");
        }
        return userConfig;
    }

    /**
     * Returns connection to database from the service's connection set.
     * @see ConnectionSet
     */
    protected Connection getConnection() {
        return connectionSet.getConnection();
    }

    protected Connection getSlaveConnection() {
        return connectionSet.getSlaveConnection();
    }

    protected Connection getTrashConnection(final String tableName, final int defaultType) {
        return connectionSet.getTrashConnection(tableName, defaultType);
    }

    protected ConnectionSet getConnectionSet() {
        return connectionSet;
    }

    /** Get logger instance for class. Logger name is a full qualified class name.<br/>
     *  Logger instance create upon first call.
     *
     * @return logger instance
     */
    public Logger getLogger() {
        if (logger == null) {
            logger = LogManager.getLogger(getClass().getName());
        }
        return logger;
    }
}
