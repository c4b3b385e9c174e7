/*
 * Keeps track of billing licenses held in three places: a license file on disk, a local database
 * table reached through LicenseLocalDao, and a remote list reached through LicenseRemoteDao. init
 * hashes the file and matches the hash against stored records. licenseDataList merges local and
 * remote records and places the file license first when it is not among them. licenseDataGet falls
 * back to licenseDataLoad, which fetches remote JSON and stores it locally. licenseDataActivate
 * writes a record's encrypted text back to the file and reloads. aboutGet reports module versions,
 * server environment and database time and charsets as JSON.
 */
package ru.seltevo.bgbilling.kernel.admin.license.server.service;

import seltevo.billing.common.VersionInfo;
import seltevo.billing.server.Server;
import seltevo.billing.server.util.FileUtils;

import jakarta.jws.WebService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseData;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseDataDTO;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.LicenseItemData;
import ru.seltevo.bgbilling.kernel.admin.license.common.bean.Storage;
import ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService;
import ru.seltevo.bgbilling.kernel.admin.license.server.bean.LicenseLocalDao;
import ru.seltevo.bgbilling.kernel.admin.license.server.bean.LicenseRemoteDao;
import ru.seltevo.bgbilling.kernel.admin.license.server.bean.Temp;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.admin.license.common.service.LicenseService")
public class LicenseServiceImpl
    extends AbstractService
    implements LicenseService
{
    /**
     * Relative path, so java.io.File resolves it against the process working directory; init reads
     * this file and licenseDataActivate overwrites it.
     */
    private static final String FILE_LICENSE = "data" + File.separatorChar + "lic.properties";

    /**
     * Static, so the list loaded by init is seen by every instance; licenseDataList reads it and
     * licenseDataActivate clears its active flags.
     */
    private static List<LicenseData> remoteList = new ArrayList<LicenseData>();
    /**
     * Stays null until init reads the file; licenseDataActivate replaces it with the activated
     * record, and licenseDataList only prepends it when it is non-null.
     */
    private static LicenseData fileLicenseData = null;

    /**
     * Latest build time passed to checkLastBuildTime; it is per instance and never reset, so
     * values from earlier aboutGet calls still count.
     */
    private Date maximumBuildTime = null;

    @Override
    public void init()
        throws BGException, BGMessageException
    {
        // The remote DAO stays open across the local scan because its list is read only
        // afterwards; a missing license file makes FileInputStream throw, and that ends up as the
        // BGException below.
        try (LicenseRemoteDao licenseRemoteDao = new LicenseRemoteDao(getConnection());)
        {
            File file = new File(FILE_LICENSE);
            FileInputStream fileInputStream = new FileInputStream(file);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int bytesRead = 0;
            // Copies the file in 1024-byte chunks until read returns -1.
            while ((bytesRead = fileInputStream.read(buf)) > -1)
                byteArrayOutputStream.write(buf, 0, bytesRead);

            fileInputStream.close();

            // Hex SHA-256 of the raw file bytes, compared against the hash stored on each license
            // record.
            String hash = Utils.bytesToHexString(Utils.getDigestBytes(byteArrayOutputStream.toByteArray(), "SHA-256"));

            // The count is the number of newline-separated pieces minus 2; split drops trailing
            // empty strings, so "a\nb\nc\nd\ne\n" gives 5 pieces and a count of 3. Bytes are
            // decoded with the platform default charset.
            fileLicenseData = LicenseData.builder()
                .setActive(true)
                .setCreateDate(new Date(file.lastModified()))
                .setCount(new String(byteArrayOutputStream.toByteArray()).split("\n").length - 2)
                .setStorage(Storage.FILE)
                .setHash(hash)
                .build();

            // Records whether a local record matched the file; when one did, the remote flags
            // below are left alone.
            boolean setActive = false;

            try (LicenseLocalDao licenseLocalDao = new LicenseLocalDao(getConnection()))
            {
                for (LicenseData licenseData : licenseLocalDao.getLicenseDataList())
                {
                    // Only the first matching record is handled, because of the break.
                    if (licenseData.getHash().equals(hash))
                    {
                        // Activation rewrites the license file, so it runs only when the matching
                        // record is not already active.
                        if (!licenseData.isActive())
                            licenseDataActivate(licenseData.getId());

                        setActive = true;

                        break;
                    }
                }
            }

            // Replaces the shared remote list on every init.
            remoteList = licenseRemoteDao.list();

            if (!setActive)
            {
                // With no local match, each remote entry carrying the file's hash is flagged
                // active in memory only; nothing is persisted.
                remoteList.stream()
                    .filter(license -> license.getHash().equals(hash))
                    .forEach(license -> license.setActive(true));
            }
        }
        catch (Exception e)
        {
            throw new BGException(e);
        }
    }

    @Override
    public List<LicenseDataDTO> licenseDataList()
        throws BGException, BGMessageException
    {
        // Builds local records first, then adds remote ones missing locally, sorts the result, and
        // finally handles the file license.
        List<LicenseDataDTO> list = new ArrayList<>();
        boolean fileLicenseFound = false;

        try (LicenseLocalDao licenseLocalDao = new LicenseLocalDao(getConnection()))
        {
            list.addAll(licenseLocalDao.getLicenseDataList().stream()
                .map(LicenseData::toLicenseDataDTO)
                .toList());

            // Reads the static field once, so the loop walks a single list.
            List<LicenseData> rList = remoteList;
            List<LicenseDataDTO> added = new ArrayList<>();

            for (LicenseData licenseData : rList)
            {
                // Deduplicates by id, compared with ==: for local ids {3,5} and remote ids {5,7},
                // only 7 is added.
                if (!list.stream().anyMatch(item -> item.getId() == licenseData.getId()))
                {
                    added.add(licenseData.toLicenseDataDTO());
                }
            }
            list.addAll(added);

            // Descending order according to LicenseDataDTO's natural ordering.
            Collections.sort(list, Collections.reverseOrder());

            if (fileLicenseData != null)
            {
                for (LicenseDataDTO licenseData : list)
                {
                    if (fileLicenseData.getHash().equals(licenseData.getHash()))
                    {
                        // Listing can therefore activate a record, which rewrites the license
                        // file.
                        if (!licenseData.isActive())
                            licenseDataActivate(licenseData.getId());

                        fileLicenseFound = true;

                        break;
                    }
                }

                // Index 0 puts an unmatched file license at the head of the list.
                if (!fileLicenseFound)
                    list.add(0, fileLicenseData.toLicenseDataDTO());

                return list;
            }

            // Reached only when fileLicenseData is null.
            System.out.println("fileLicenseData = " + fileLicenseData);
        }

        return list;
    }

    @Override
    public LicenseData licenseDataGet(int licenseId)
        throws BGException, BGMessageException
    {
        // Checks the local table first; licenseDataLoad both fetches the record and stores it, so
        // later calls find it locally. Returns null when both steps fail.
        LicenseData licenseData = null;

        try (LicenseLocalDao licenseLocalDao = new LicenseLocalDao(getConnection()))
        {
            licenseData = licenseLocalDao.getLicenseData(licenseId);
        }

        if (licenseData == null)
            licenseData = licenseDataLoad(licenseId);

        return licenseData;
    }

    @Override
    public LicenseData licenseDataLoad(int licenseId)
        throws BGException, BGMessageException
    {
        // The catch below logs instead of rethrowing, so any failure, including the rejection of
        // non-JSON text, returns null.
        LicenseData licenseData = null;
        String licenseText = null;

        try (LicenseRemoteDao licenseRemoteDao = new LicenseRemoteDao(getConnection()))
        {
            licenseText = licenseRemoteDao.getLicenseText(licenseId);

            // Accepts only text that starts with "{"; null or any other text is rejected.
            if (licenseText == null || !licenseText.startsWith("{"))
                throw new BGMessageException("Сбой при загрузке данных лицензии, получено:\n\n" + licenseText);

            JSONObject licenseJson = new JSONObject(licenseText);

            // Without a "license" key no record is built and null is returned without any log
            // entry.
            if (licenseJson.has("license"))
            {
                JSONArray licenseItems = licenseJson.getJSONArray("license");

                // The "encrypt" value is Base64-decoded and read as UTF-8; this text is hashed
                // here and later written to the file by licenseDataActivate.
                String encryptData =
                    new String(Base64.getDecoder().decode(licenseJson.getString("encrypt").getBytes("UTF-8")), "UTF-8");

                // optLong yields 0 when "date" is absent, which gives the epoch as the create
                // date; the count is the number of items in the "license" array.
                licenseData = LicenseData.builder()
                    .setId(licenseId)
                    .setActive(false)
                    .setCreateDate(new Date(licenseJson.optLong("date")))
                    .setCount(licenseItems.length())
                    .setPlainData(licenseItems.toString())
                    .setEncryptData(encryptData)
                    .setStorage(Storage.DATABASE)
                    .setHash(Utils.getDigest(encryptData, "UTF-8", "SHA-256"))
                    .build();

                // Stores the record locally so the next licenseDataGet finds it without a remote
                // call.
                try (LicenseLocalDao licenseLocalDao = new LicenseLocalDao(getConnection()))
                {
                    licenseLocalDao.update(licenseData);
                }
            }
        }
        catch (Exception ex)
        {
            // Logs the error text, the id and the raw response, which is null if the remote call
            // failed before returning.
            getLogger().error("{} Remote license [#{}] -> {}", ex.getLocalizedMessage(), licenseId, licenseText);
        }

        return licenseData;
    }

    @Override
    public void licenseDataDelete(int licenseId)
        throws BGException, BGMessageException
    {
        // Removes only the local row; the shared remote list and the license file are left
        // unchanged.
        try (LicenseLocalDao licenseLocalDao = new LicenseLocalDao(getConnection()))
        {
            licenseLocalDao.deleteLicenseData(licenseId);
        }
    }

    @Override
    public void licenseDataActivate(int licenseId)
        throws BGException, BGMessageException
    {
        // May load the record from the remote side; a null result makes the whole method do
        // nothing.
        LicenseData licenseData = licenseDataGet(licenseId);

        if (licenseData != null)
        {
            try (LicenseLocalDao licenseLocalDao = new LicenseLocalDao(getConnection()))
            {
                // Database activation happens before the file write, so if the write fails the
                // database row stays activated while fileLicenseData keeps its old value.
                licenseLocalDao.activateLicenseData(licenseId);

                List<LicenseData> rList = remoteList;
                // All in-memory remote flags are cleared, since the active license is now the
                // local record.
                rList.stream().forEach(license -> license.setActive(false));
            }

            try
            {
                FileOutputStream fileOutputStream = new FileOutputStream(FILE_LICENSE);
                // The encrypted text is written in Cp1251, replacing the whole file.
                fileOutputStream.write(licenseData.getEncryptData().getBytes("Cp1251"));
                fileOutputStream.flush();
                fileOutputStream.close();

                // Both reloads run only after the stream is closed, so they see the full new
                // content.
                FileUtils.getInstance().reload();

                Temp.getTemp().init();

                licenseData.setActive(true);
                // Marking the record as the file license lets licenseDataList match it by hash.
                licenseData.setStorage(Storage.FILE);
                fileLicenseData = licenseData;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public List<LicenseItemData> currentLicenseList()
        throws BGException, BGMessageException
    {
        List<LicenseItemData> list = new ArrayList<>();

        Temp temp = Temp.getTemp();

        for (String name : temp.getMName())
        {
            // The count reads current:max, for example 120 current and 500 max give "120:500"; the
            // date uses the dd.MM.yyyy pattern.
            list.add(LicenseItemData.builder()
                .setTitle(name)
                .setCount(temp.getMCurrContract(name) + ":" + temp.getMMaxContract(name))
                .setDate(temp.getMDateAvail(name).format(DateTimeFormatter.ofPattern("dd.MM.yyyy")))
                .build());
        }

        return list;
    }

    @Override
    public String aboutGet()
        throws BGException, BGMessageException
    {
        // Builds three sections: a modules array, a server object and a client object. Every build
        // time seen is fed to checkLastBuildTime.
        JSONObject client = new JSONObject();
        JSONObject server = new JSONObject();

        JSONArray modules = new JSONArray();

        try
        {
            // Only rows of type module or plugin are listed, in name order, each paired with its
            // VersionInfo.
            String query = "SELECT name FROM installed_modules WHERE type IN ('module', 'plugin') ORDER BY name";
            Statement st = getConnection().createStatement();
            ResultSet rs = st.executeQuery(query);
            while (rs.next())
            {
                String name = rs.getString(1);
                VersionInfo vi = VersionInfo.getVersionInfo(name);
                JSONObject module = new JSONObject();
                module.put("name", name);
                module.put("version", vi.getVersion());
                module.put("build.time", vi.getBuildTime());
                module.put("build.number", vi.getBuildNumber());
                module.put("versionstring", vi.getVersionString());

                checkLastBuildTime(vi.getBuildTime());

                modules.put(module);
            }
            rs.close();
            st.close();

            // "server" holds the short OS and Java string, which may get warning lines appended
            // below.
            server.put("server", Utils.getOsJavaVersion(false));
            server.put("serverfull", Utils.getOsJavaVersion(true));

            SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm z Z");

            server.put("servertime", df.format(new Date()) + " (" + TimeZone.getDefault().getID() + ")");
            server.put("memory", Utils.memoryStatusShort());
            server.put("serverlocale", Locale.getDefault().toString());
            server.put("servercharset", Charset.defaultCharset().toString());

            // Times come from the master database plus every slave and trash database.
            server.put("serverdbtime", getDbInfos());

            server.put("serverdbcharset", getDbCharsets());

            server.put("uptimestatus", ServerUtils.uptimeStatus(Server.START_TIME).replace('\t', ' '));

            try
            {
                // Problems are reported as a BGException; each line of its message is appended to
                // "server" as a warning instead of being rethrown.
                Utils.checkJava();
            }
            catch (BGException e)
            {
                for (String line : Utils.toList(e.getMessage(), "\n"))
                {
                    server.put("server", server.getString("server") + "\n    ВНИМАНИЕ: " + line);
                }
            }

            final VersionInfo versionInfo = VersionInfo.getVersionInfo("kernel");
            server.put("version", versionInfo.getVersion());
            server.put("build.time", versionInfo.getBuildTime());
            server.put("build.number", versionInfo.getBuildNumber());
            server.put("versionstring", versionInfo.getVersionString());

            checkLastBuildTime(versionInfo.getBuildTime());
        }
        catch (Exception e)
        {
            // Any database or JSON failure above aborts the report, so the client section is never
            // built.
            throw new BGException(e);
        }

        // Reads the same "kernel" version info as the server section, but only this lookup is
        // null-checked.
        final VersionInfo clientVersionInfo = VersionInfo.getVersionInfo("kernel");

        if (clientVersionInfo != null)
        {
            client.put("version", clientVersionInfo.getVersion());
            client.put("build.time", clientVersionInfo.getBuildTime());
            client.put("build.number", clientVersionInfo.getBuildNumber());
            client.put("versionstring", clientVersionInfo.getVersionString());

            checkLastBuildTime(clientVersionInfo.getBuildTime());
        }

        // For example, if the server started at 10:00 and some build time is 11:00, the warning
        // that the server was not restarted after an update is added.
        if (maximumBuildTime != null && maximumBuildTime.after(Server.START_TIME))
        {
            server.put("uptimestatus_warning", "Кажется, сервер не перезагружался после обновления");
        }

        JSONObject rootObject = new JSONObject();
        rootObject.put("modules", modules);
        rootObject.put("server", server);
        rootObject.put("client", client);

        return rootObject.toString();
    }

    private String getDbInfos()
        throws SQLException
    {
        // A set of distinct time strings detects drift: one distinct value means all databases
        // agree to the minute and zone, while more than one appends a warning. An error text from
        // getDbNow also counts as a distinct value.
        StringBuilder sb = new StringBuilder();
        Set<String> allvalues = new HashSet<>();

        String dbNow = getDbNow(getConnection());
        sb.append("master: ").append(dbNow);
        allvalues.add(dbNow);

        for (String id : getSetup().getSlaveBaseId())
        {
            // Each pooled connection is closed at the end of its iteration by try-with-resources.
            try (Connection baseCon = getSetup().getSlaveConnectionFromPool(id))
            {
                dbNow = getDbNow(baseCon);
                sb.append(", ").append("slave@" + id + ": ").append(dbNow);
                allvalues.add(dbNow);
            }
        }

        for (String id : getSetup().getTrashBaseId())
        {
            try (Connection baseCon = getSetup().getTrashConnectionFromPool(id))
            {
                dbNow = getDbNow(baseCon);
                sb.append(", ").append("trash@" + id + ": ").append(dbNow);
                allvalues.add(dbNow);
            }
        }

        if (allvalues.size() != 1)
            sb.append("\n    ВНИМАНИЕ: в некоторых БД поплыло время");

        return sb.toString();
    }

    private static String getDbNow(Connection con)
    {
        // Never throws: returns "?" when no row comes back, or the exception text on failure.
        String serverdbtime = "?";

        try
        {
            Statement st = con.createStatement();
            // Formats NOW() to the minute and reports the session time zone, or the system zone
            // when the session zone is SYSTEM.
            ResultSet rs = st.executeQuery(
                "SELECT DATE_FORMAT(NOW(),'%d.%m.%Y %H:%i'), IF(@@session.time_zone = 'SYSTEM', @@system_time_zone, @@session.time_zone)");
            if (rs.next())
            {
                serverdbtime = rs.getString(1) + " " + rs.getString(2);
            }
            rs.close();
            st.close();
        }
        catch (Exception e)
        {
            serverdbtime = e.toString();
        }

        return serverdbtime;
    }

    private String getDbCharsets()
        throws SQLException
    {
        // Stays "?" when the query returns no row; otherwise a warning is appended when the
        // connection and database charset or collation differ.
        String serverdbcharsets = "?";

        Statement st = getConnection().createStatement();
        ResultSet rs = st.executeQuery(
            "SELECT @@character_set_connection, @@collation_connection, @@character_set_database, @@collation_database");
        if (rs.next())
        {
            String character_set_connection = rs.getString(1);
            String collation_connection = rs.getString(2);
            String character_set_database = rs.getString(3);
            String collation_database = rs.getString(4);

            serverdbcharsets =
                "connection: " + character_set_connection + "(" + collation_connection + "), " + "database: "
                    + character_set_database + "(" + collation_database + ")";

            if (!character_set_connection.equals(character_set_database)
                || !collation_connection.equals(collation_database))
            {
                serverdbcharsets +=
                    "\n    ВНИМАНИЕ: кодировки в коннекшене к БД не соответствуют кодировкам БД";
            }
        }
        rs.close();
        st.close();

        return serverdbcharsets;
    }

    private void checkLastBuildTime(String buildTime)
    {
        // Parses with the pattern dd.MM.yyyy HH:mm:ss in the Asia/Yekaterinburg zone; unparseable
        // values return null and are ignored, and only a strictly later date replaces the maximum.
        final Date date = TimeUtils.parseDate(buildTime, "dd.MM.yyyy HH:mm:ss", TimeZone.getTimeZone("Asia/Yekaterinburg"));

        if (date != null && (maximumBuildTime == null || date.after(maximumBuildTime)))
        {
            maximumBuildTime = date;
        }
    }
}
