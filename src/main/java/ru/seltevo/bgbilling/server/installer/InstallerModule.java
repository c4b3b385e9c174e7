package ru.seltevo.bgbilling.server.installer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Installs a component archive and runs the SQL of the component for its instances.
 * <p>
 * The archive holds module.xml (/module/information with name and type), the files init and uninstall (the SQL run
 * when an instance of the component is created or removed; {@value #ID} in it stands for the instance id) and the
 * files of the component under their paths in the server home. The description goes to components/&lt;name&gt;/ with
 * update=true, so the next start registers the component (see ComponentUpdate).
 */
public class InstallerModule
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Marks a component installed since the server started.
     */
    private static final String MODULE_INSTALLED_FLAG = "20";

    /**
     * Placeholder of the instance id in the SQL of a component.
     */
    public static final String ID = "@@@";

    private static final String[] DESCRIPTION = { "module.xml", "init", "uninstall" };

    public InstallerModule(File file, List<String> replacedFiles)
        throws BGException
    {
        Map<String, byte[]> entries;
        try(ZipInputStream zip = new ZipInputStream(new FileInputStream(file)))
        {
            entries = ServerUtils.getEntriesFromZip(zip, null);
        }
        catch(IOException e)
        {
            throw new BGException(e);
        }
        byte[] moduleXml = entries.get("module.xml");
        if(moduleXml == null)
        {
            throw new BGException("module.xml not found in " + file);
        }
        Document document = XMLUtils.parseDocument(moduleXml);
        Element information = XMLUtils.selectElement(document, "/module/information");
        // A module.xml without /module/information gives an empty name, which the check below
        // rejects.
        String name = information != null ? information.getAttribute("name") : "";
        if(Utils.isBlankString(name))
        {
            throw new BGException("module.xml of " + file + " names no component");
        }
        // plugins keep their directory under the last part of the name
        String dirName = name.substring(name.lastIndexOf('.') + 1);

        try
        {
            Path componentDir = Paths.get("components", dirName);
            Files.createDirectories(componentDir);
            for(Map.Entry<String, byte[]> e : entries.entrySet())
            {
                String entry = e.getKey();
                // Directory entries are skipped; the directories are created below from the file
                // paths.
                if(entry.endsWith("/"))
                {
                    continue;
                }
                // Only the three description files go under components/<dirName>. Every other
                // entry is written relative to the working directory.
                Path target = List.of(DESCRIPTION).contains(entry) ? componentDir.resolve(entry) : Paths.get(entry);
                // Rejects names that normalize to something else (e.g. "lib/../x"), absolute names
                // and names starting with "..". Files written before a rejected entry stay
                // written.
                if(!target.normalize().equals(target) || target.isAbsolute() || target.startsWith(".."))
                {
                    throw new BGException("Bad path in archive: " + entry);
                }
                // Only files outside the component directory are reported; the description files
                // are overwritten silently.
                if(Files.exists(target) && !target.startsWith(componentDir))
                {
                    replacedFiles.add(target.toString());
                }
                if(target.getParent() != null)
                {
                    Files.createDirectories(target.getParent());
                }
                Files.write(target, e.getValue());
            }
            // Written only after every file was written. An exception above leaves the files
            // written so far, but writes no new flag.
            Files.writeString(componentDir.resolve("update"), "true");
        }
        catch(IOException e)
        {
            throw new BGException(e);
        }

        Setup setup = Setup.getSetup();
        // Without a setup the flag is not set. A failure to set it is only logged, and the
        // installation still counts as done.
        if(setup != null)
        {
            try(Connection con = setup.getDBConnectionFromPool())
            {
                ServerUtils.setSetupValue(con, MODULE_INSTALLED_FLAG, "1");
            }
            catch(SQLException e)
            {
                logger.error(e.getMessage(), e);
            }
        }
        System.out.println("Component " + name + " installed, restart the server to apply it");
    }

    /**
     * Prints the files the installation replaced.
     */
    public static void replacedReport(List<String> replacedFiles)
    {
        if(!replacedFiles.isEmpty())
        {
            System.out.println("Replaced files:");
            replacedFiles.forEach(f -> System.out.println("\t" + f));
        }
    }

    /**
     * Runs the SQL statements with {@value #ID} replaced by the id; blank ones are skipped.
     */
    public static void executeSqlComands(Connection con, String[] queries, String id)
        throws SQLException
    {
        // One statement object runs the whole list. The first failing query throws and stops the
        // rest, and the queries already run are not undone here.
        try(Statement st = con.createStatement())
        {
            for(String query : queries)
            {
                if(Utils.notBlankString(query))
                {
                    // Every "@@@" is replaced, e.g. "CREATE TABLE t_@@@" with id 5 gives "CREATE
                    // TABLE t_5".
                    st.execute(query.replace(ID, Utils.maskNull(id)));
                }
            }
        }
    }

    private static String[] script(Connection con, String name, String column, String[] type)
        throws SQLException
    {
        // The column name goes into the SQL text; the callers here pass only "init" or
        // "uninstall". The type is handed back through type[0].
        try(PreparedStatement ps = con.prepareStatement("SELECT " + column + ", type FROM installed_modules WHERE name=?"))
        {
            ps.setString(1, name);
            try(ResultSet rs = ps.executeQuery())
            {
                if(rs.next())
                {
                    type[0] = rs.getString(2);
                    // Splits where a ';' is followed by optional spaces and a newline, so "A;\n
                    // B;\n" gives "A" and "B". A ';' inside a line stays part of its statement.
                    return Utils.maskNull(rs.getString(1)).split(";\\s*\n");
                }
            }
        }
        // No row for the name: no statements, and type[0] stays null.
        return new String[0];
    }

    private static String hashKey(String type, int id)
    {
        // E.g. "init_hash_m5" for instance 5 of type "module", and "init_hash_5" for any other
        // type, null included. This must match the keys clearHashById builds.
        return "init_hash_" + ("module".equals(type) ? "m" : "") + id;
    }

    /**
     * Runs the init SQL of the component for the instance, unless it already ran unchanged for it.
     */
    public static void initModule(Connection con, String name, int id)
        throws SQLException
    {
        String[] type = new String[1];
        String[] queries = script(con, name, "init", type);
        // The hash covers the whole script, so any change to it reruns every statement, including
        // those that ran before.
        String hash = Utils.getDigest(String.join(";\n", queries), "UTF-8");
        String key = hashKey(type[0], id);
        // The hash is stored only after all statements succeeded. After a failure the old hash
        // stays, and the next call runs the script from the start.
        if(!hash.equals(ServerUtils.getSetupValue(con, key)))
        {
            executeSqlComands(con, queries, String.valueOf(id));
            ServerUtils.setSetupValue(con, key, hash);
        }
    }

    /**
     * Runs the uninstall SQL of the component for the instance.
     */
    public static void uninstallModuleInstance(Connection con, String name, int id)
        throws SQLException
    {
        String[] type = new String[1];
        executeSqlComands(con, script(con, name, "uninstall", type), String.valueOf(id));
        // Removed so that a later initModule for the same id runs the init SQL again.
        ServerUtils.removeSetupValue(con, hashKey(type[0], id));
    }

    /**
     * Forgets that the init SQL ran for the instance ("m&lt;id&gt;" for a module instance, "&lt;id&gt;" for a plugin), so it
     * runs again.
     */
    public static void clearHashById(String id)
    {
        // Unlike the constructor, this needs a setup to exist.
        try(Connection con = Setup.getSetup().getDBConnectionFromPool())
        {
            ServerUtils.removeSetupValue(con, "init_hash_" + id);
        }
        catch(SQLException e)
        {
            logger.error(e.getMessage(), e);
        }
    }
}
