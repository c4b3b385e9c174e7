/*
 * Reads and changes the module registry tables through the JDBC connection given to the
 * constructor, and turns the rows into BGModule and BGInstalledModule beans. The read methods
 * build the SQL text, bind any parameters and copy each row through a private mapper. addModule
 * and deleteModule surround the row change with installer calls, and addModule then reloads
 * ModuleCache and starts the new module. A static name-to-id map, shared by all instances, is
 * refreshed by getModuleIdByName on a pooled connection of its own.
 */
package ru.seltevo.bgbilling.kernel.module.server.bean;

import seltevo.billing.server.ApplicationModule;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.installer.InstallerModule;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

public class ModuleManager
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Column list for installed_modules queries; getInstalledModuleFromRs reads exactly these
     * eight columns by name.
     */
    private static final String IMC = "id, enabled, type, name, title, version, pack_client, pack_server";

    /**
     * Used by every instance method and never closed here, so the caller owns the connection.
     */
    private Connection con;

    /**
     * Time in milliseconds of the last successful reload of moduleIds; the initial zero makes the
     * first lookup load the map.
     */
    private static long lastUpdateTime = 0;
    /**
     * Maps each module name to every id stored under it, shared across all instances and replaced
     * whole on each reload rather than edited in place.
     */
    private static Map<String, int[]> moduleIds = new HashMap<String, int[]>();

    public ModuleManager(Connection con)
    {
        this.con = con;
    }

    /**
     * Returns the id of the module with this name, or 0 when the name is unknown or has more than
     * one row; the answer can be as old as the refresh period.
     */
    public static int getModuleIdByName(String moduleName)
    {
        int moduleId = 0;
        // The period setting is in seconds and scaled to milliseconds: with the default of 300, a
        // reload happens once more than 300000 ms have passed since the last successful load.
        if (System.currentTimeMillis() > lastUpdateTime + 1000 * Setup.getSetup().getLong("module.ids.update.period", 300L))// по умолчанию раз в 5 минут
        {
            // The method is static and has no instance connection, so it borrows one from the
            // pool; the finally block closes it.
            Connection con = Setup.getSetup().getDBConnectionFromPool();
            try
            {
                Map<String, int[]> newModuleIds = new HashMap<String, int[]>();
                String query = "SELECT id, name FROM module";
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery(query);
                int[] ids;
                String module;
                while (rs.next())
                {
                    module = rs.getString(2);
                    ids = newModuleIds.get(module);
                    // Grows the array by one slot for each row with the same name; for example,
                    // two rows named x give a length-2 array, so x then resolves to 0.
                    ids = ids == null ? new int[1] : Arrays.copyOf(ids, ids.length + 1);
                    newModuleIds.put(module, ids);
                    ids[ids.length - 1] = rs.getInt(1);
                }
                rs.close();
                st.close();
                // Swapped in only after the whole result set is read, and the timestamp is set
                // only on success, so after an error the old map stays in use and the next call
                // retries.
                moduleIds = newModuleIds;
                lastUpdateTime = System.currentTimeMillis();
            }
            catch (Exception ex)
            {
                logger.error("error get moduleId by name", ex);
            }
            finally
            {
                if (con != null) try
                {
                    con.close();
                }
                catch (Exception e)
                {}
                con = null;
            }
        }
        int[] ids = moduleIds.get(moduleName);
        if (ids != null && ids.length == 1) moduleId = ids[0];
        return moduleId;
    }

    /**
     * Получение списка модулей.
     * @param name имя модуля или null для всех модулей.
     * @return список модулей.
     * @throws BGException
     */
    public List<BGModule> getModules(String name) throws BGException
    {
        final List<BGModule> result = new ArrayList<BGModule>();
        try
        {
            final StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ").append(Tables.TABLE_MODULE);
            // The placeholder is added and bound under the same null test, so the parameter count
            // always matches the SQL text.
            if (name != null)
            {
                query.append(" WHERE name=?");
            }
            query.append(" ORDER BY title");
            final PreparedStatement ps = con.prepareStatement(query.toString());

            if (name != null)
            {
                ps.setString(1, name);
            }

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(getModuleFromRs(rs));
            }
            ps.close();

            return result;
        }
        catch (Exception ex)
        {
            throw new BGException("error get modules", ex);
        }
    }

    /**
     * Получение списка модулей.
     * @return список модулей.
     * @throws BGException
     */
    public List<BGModule> getModules() throws BGException
    {
        final List<BGModule> result = new ArrayList<BGModule>();
        try
        {
            ResultSet rs = null;
            PreparedStatement ps = null;
            final StringBuilder query = new StringBuilder();
            query.append("SELECT *, ");
            // MySQL STRCMP returns 0 for equal strings and -1 or 1 otherwise, so cmp is 0 only for
            // the row named npay and 1 for every other row; sorting cmp descending puts that row
            // last and leaves the other rows in no defined order.
            query.append(" ABS(STRCMP(name, 'npay')) AS cmp FROM ").append(Tables.TABLE_MODULE);
            query.append(" ORDER BY cmp DESC");
            ps = con.prepareStatement(query.toString());
            rs = ps.executeQuery();
            while (rs.next())
                result.add(getModuleFromRs(rs));
            ps.close();
            return result;
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Returns null when no row has this id; if several rows matched, the last one read would be
     * kept.
     */
    public BGModule getModule(int id) throws BGException
    {
        BGModule module = null;
        try
        {
            int index = 1;
            ResultSet rs = null;
            PreparedStatement ps = null;
            final StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ").append(Tables.TABLE_MODULE);
            query.append(" WHERE id=?");
            ps = con.prepareStatement(query.toString());
            ps.setInt(index++, id);
            rs = ps.executeQuery();
            while (rs.next())
                module = getModuleFromRs(rs);
            ps.close();

            return module;
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    public Map<Integer, BGModule> getModulesMap() throws BGException
    {
        final Map<Integer, BGModule> result = new HashMap<Integer, BGModule>();
        try
        {
            ResultSet rs = null;
            PreparedStatement ps = null;
            final StringBuilder query = new StringBuilder();
            query.append("SELECT * FROM ").append(Tables.TABLE_MODULE);
            ps = con.prepareStatement(query.toString());
            rs = ps.executeQuery();
            while (rs.next())
            {
                BGModule module = getModuleFromRs(rs);
                result.put(module.getId(), module);
            }
            ps.close();

            return result;
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Добавление нового модуля ядра.
     *
     * @param title название модуля.
     * @param userId id текущего пользователя.
     * @throws BGException в случае ошибки.
     */
    public int addModule(BGInstalledModule module, String title, int userId) throws BGException
    {
        try
        {
            PreparedStatement ps = null;
            // Refuses to add a module while setup key "20" holds any value, before anything is
            // written; the message asks for a server restart after a module install.
            if (ServerUtils.getSetupValue(con, "20") != null)
            {
                throw new BGMessageException("Сервер не был перезапущен после установки модуля!");
            }

            // The row is inserted first so that the database generates the id that the installer,
            // cache and start steps below need.
            ps = con.prepareStatement("INSERT INTO " + Tables.TABLE_MODULE + " SET title=?, name=?", Statement.RETURN_GENERATED_KEYS);
            ps.setString(1, title);
            ps.setString(2, module.getName());
            ps.executeUpdate();

            int moduleId = ServerUtils.lastInsertId(ps);

            InstallerModule.initModule(con, module.getName(), moduleId);

            // Reloaded after the insert and initialisation so that getModule and
            // getApplicationModule can find the new module.
            ModuleCache.getInstance().reloadModules(con);
            BGModule bgModule = ModuleCache.getInstance().getModule(moduleId);
            ApplicationModule am = ModuleCache.getInstance().getApplicationModule(module.getName());
            // Start is skipped when the cache has no ApplicationModule for the name or no entry
            // for the id; a BGException from start is only logged, so the row stays and the id is
            // still returned.
            if (am != null && bgModule != null)
            {
                try
                {
                    am.start(con, bgModule);
                }
                catch (BGException e)
                {
                    logger.error(e.getMessage(),e);
                }
            }
            return moduleId;
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    public void updateModule(BGModule b) throws BGException
    {
        try
        {
            PreparedStatement ps = con.prepareStatement("UPDATE " + Tables.TABLE_MODULE + " SET title=? WHERE id=?");
            ps.setString(1, b.getTitle());
            ps.setInt(2, b.getId());
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Удаление модуля ядра.
     *
     * @param module экземпляр модуля, который будет удален.
     * @param id идентификатор удаляемого модуля.
     * @throws BGException в случае ошибки.
     */
    public void deleteModule(BGInstalledModule module, int id) throws BGException
    {
        try
        {
            // Any contract_module row with this module id blocks the deletion; LIMIT 1 is enough
            // because only existence matters.
            String query = "SELECT cid FROM " + Tables.TABLE_CONTRACT_MODULE + " WHERE mid=? LIMIT 1";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);

            ResultSet rs = ps.executeQuery();
            if (rs.next())
            {
                ps.close();
                throw new BGMessageException("Невозможно удалить модуль, который добавлен к договорам. " + "Удалите данный модуль из всех договоров через Групповые операции.");
            }
            rs.close();
            ps.close();

            // Runs only after the contract check has passed, and before the module row and its
            // script_event_type rows are deleted.
            InstallerModule.uninstallModuleInstance(con, module.getName(), id);

            query = "DELETE FROM " + Tables.TABLE_MODULE + " WHERE id=?";
            ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();
            deleteModuleEventTypes(id);
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Returns the names of installed_modules rows whose type is module or plugin, in database
     * order.
     */
    public List<String> getInstalledModules() throws BGException
    {
        List<String> result = new ArrayList<String>();
        try
        {
            String query = "SELECT name FROM " + Tables.TABLE_INSTALLED_MODULES + " WHERE type IN ('module', 'plugin')";
            PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(rs.getString(1));
            }
            rs.close();
            ps.close();
            return result;
        }
        catch (Exception e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Получение списка зарегистрированных в БД модулей ядра и плагинов.
     *
     * @return список зарегистрированных в БД модулей ядра и плагинов.
     **/
    public List<BGInstalledModule> getInstalledModules(ComponentType... types)
    {
        final List<BGInstalledModule> result = new ArrayList<BGInstalledModule>();
        try
        {
            int index = 1;
            ResultSet rs = null;
            PreparedStatement ps = null;
            final StringBuilder query = new StringBuilder();
            query.append("SELECT ").append(IMC);
            query.append(" FROM ").append(Tables.TABLE_INSTALLED_MODULES);
            // With null or no types, no WHERE clause is added and every row is returned; otherwise
            // one placeholder is added per type, so two types give "type IN ( ?, ? )".
            if (types != null && types.length > 0)
            {
                query.append(" WHERE type IN ( ");
                for (int i = 0; i < types.length; i++)
                {
                    if (i > 0) query.append(", ");
                    query.append("?");
                }
                query.append(" )");
            }
            query.append(" ORDER BY title");
            ps = con.prepareStatement(query.toString());
            // Placeholders are bound in argument order with the lower-cased enum name, which
            // getInstalledModuleFromRs upper-cases back.
            if (types != null && types.length > 0)
            {
                for (ComponentType type : types)
                    ps.setString(index++, type.name().toLowerCase());
            }
            rs = ps.executeQuery();
            while (rs.next())
                result.add(getInstalledModuleFromRs(rs));
            ps.close();
        }
        catch (Exception ex)
        {
            // Errors are printed rather than thrown, so the caller gets the rows read before the
            // failure, possibly none.
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Copies only id, name and title; any other selected columns, including cmp from getModules(),
     * are ignored.
     */
    private BGModule getModuleFromRs(ResultSet rs) throws SQLException
    {
        BGModule result = new BGModule();
        result.setId(rs.getInt("id"));
        result.setName(rs.getString("name"));
        result.setTitle(rs.getString("title"));
        return result;
    }

    private BGInstalledModule getInstalledModuleFromRs(ResultSet rs) throws SQLException
    {
        BGInstalledModule result = new BGInstalledModule();
        result.setId(rs.getInt("id"));
        result.setEnabled(rs.getBoolean("enabled"));
        // The stored type is upper-cased to match an enum constant; a value with no matching
        // constant makes valueOf throw IllegalArgumentException, which ends the listing in the
        // caller's catch block.
        result.setType(ComponentType.valueOf(rs.getString("type").toUpperCase()));
        result.setName(rs.getString("name"));
        result.setTitle(rs.getString("title"));
        result.setVersion(rs.getString("version"));
        result.setPackageClient(rs.getString("pack_client"));
        result.setPackageServer(rs.getString("pack_server"));
        return result;
    }

    private void deleteModuleEventTypes(int id) throws SQLException
    {
        String query = "DELETE FROM script_event_type WHERE mid=?";
        PreparedStatement ps = con.prepareStatement(query);
        ps.setInt(1, id);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Removes a component in four steps: its installed_modules row, its components directory, its
     * lines in files.dat and its jar files. Each location is a classpath resource turned into a
     * file-system path; a step whose resource is not found is skipped, and an I/O or URI error
     * stops the steps after it.
     */
    public void deleteInstalledComponent(String name) throws Exception
    {
        URL componentDirURL;

        // удаляем запись из БД
        try (PreparedStatement ps = con.prepareStatement("DELETE FROM installed_modules WHERE name=?"))
        {
            ps.setString(1, name);
            ps.executeUpdate();
        }

        // удаляем содержимое каталога /components/$(name)
        componentDirURL = ModuleManager.class.getResource("/components" + File.separatorChar + name);
        if (componentDirURL != null)
        {
            // Deletes in reverse path order, so a child such as dir/a goes before dir itself and
            // each directory is already empty when its turn comes; the result of each delete is
            // ignored.
            Files.walk(Paths.get(componentDirURL.toURI())).map(Path::toFile).sorted((o1, o2) -> -o1.compareTo(o2)).forEach(File::delete);
        }

        // удаляем строки компонента из /data/files.dat
        URL filesDat = ModuleManager.class.getResource("/data/files.dat");
        if (filesDat != null)
        {
            List<String> toSave = new ArrayList<String>();
            Path path = Paths.get(filesDat.toURI());
            Files.lines(path).forEach(e -> {
                // The tab after the name stops prefixes from matching: removing inet keeps a line
                // holding name:inetdial followed by a tab. Lines that carry the plugin-package
                // form of the name are removed as well.
                if (!e.contains("name:" + name + "\t") && !e.contains("name:ru.seltevo.bgbilling.plugins." + name + "\t"))
                {
                    toSave.add(e);
                }
            });
            // Rewrites the file with the kept lines in their original order, truncating the old
            // content.
            Files.write(path, toSave, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
        }

        // удаляем jar-файлы компонента из /lib
        for (String dir : new String[] { "client", "common", "server" })
        {
            // For name x this looks up /lib/client/x-client.jar, /lib/common/x-common.jar and
            // /lib/server/x-server.jar.
            URL libJar = ModuleManager.class.getResource("/lib/" + dir + "/" + name + "-" + dir + ".jar");
            if (libJar != null)
            {
                Files.deleteIfExists(Paths.get(libJar.toURI()));
            }
        }
    }
}
