/*
 * Holds string constants for the client runner: server type names, JSON file names and keys,
 * server list modes, setting keys, local settings directory and file names, a default config URL
 * and an error dialog title. Each is a compile-time constant, so its value is inlined into the
 * classes that use it, and those classes must be recompiled after a change.
 */
package ru.seltevo.bgbilling.client.runner;

public class BGClientRunnerConstants
{
    public final static String SERVER_TYPE_CONFIG = "config";

    public final static String SERVER_TYPE_SERVER = "server";

    public final static String SERVER_TYPE_USER = "user";

    public final static String FILENAME_CONFIG_JSON = "config.json";

    public final static String FILENAME_SERVERS_JSON = "servers.json";

    public final static String FILENAME_CACHE_JSON = "cache.json";

    public final static String DEFAULT_CONFIG_URL = "http://billing.local/servers.json";

    public final static String JSON_KEY_PARAM = "param";

    public final static String JSON_KEY_LIBS = "libs";

    public final static String JSON_KEY_SERVERS = "servers";

    public final static String SERVERS_LIST_MODE_ALL = "all";

    public final static String SERVERS_LIST_MODE_FAVORITE = "favorite";

    public final static String KEY_ANY_SSL = "anySSL";

    public final static String KEY_CONFIG_URL = "configURL";

    public final static String KEY_SERVERS_LIST_MODE = "serversListMode";

    public final static String KEY_DEFAULT_SERVER_KEY = "defaultServerKey";

    /**
     * Name of the standard Java system property that holds the user's home directory.
     */
    public final static String KEY_USER_HOME = "user.home";

    /**
     * The leading dot hides this directory on Unix-like systems.
     */
    public final static String LOCAL_SETTINGS_DIR_NAME = ".bgbilling";

    public final static String LOCAL_SETTINGS_FILE_NAME = "config";

    public final static String KEY_LOCAL_SETTING_FILE_NAME = "local.setting.file.name";

    public final static String KEY_LOCAL_SETTING_FOLDER_NAME = "local.setting.folder.name";

    public final static String KEY_DEFAULT_CONFIG_URL = "default.config.url";

    public final static String KEY_SERVER_DEFAULT_KEY = "db.server.default.key";

    public final static String MESSAGE_DIALOG_TITLE_ERROR = "Ошибка";
}
