package ru.seltevo.bgbilling.server.installer;

import seltevo.billing.common.VersionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Утилитный класс для проверки установленных модулей и их версии.
 */
public class ScanUtils {
    // соединение с БД
    private Connection con;

    /**
     * Создает обьект получения сведений об уустанволненных модулях.
     * 
     * @param con соединение с БД
     */
    public ScanUtils(Connection con) {
        this.con = con;
    }

    /**
     * Возвращает список установленных модулей биллинга.
     * 
     * @param packetName если указан то выборка осуществяется по данному пакету,
     *            иначе по всем
     * @return список установленных модулей билинга
     */
    public List<ModuleInfo> getModulesInfo(String packetName) {
        List<ModuleInfo> result = new ArrayList<ModuleInfo>();

        try {
            File clientJarsDir = new File("client.jars");

            // With a null packetName every row of installed_modules is read; otherwise only the
            // row whose name matches.
            String query = "SELECT name FROM installed_modules";
            if (packetName != null) {
                query += " WHERE name=?";
            }

            PreparedStatement ps = con.prepareStatement(query);
            if (packetName != null) {
                ps.setString(1, packetName);
            }
            ResultSet rs = ps.executeQuery();

            while (rs.next()) {
                // Each row names a subdirectory of client.jars, and only its .jar files are
                // scanned; a module whose directory is missing adds nothing to the result.
                File moduleDir = new File(clientJarsDir, rs.getString(1));
                if (moduleDir.exists())
                    for (String fileName : moduleDir.list()) {
                        if (fileName.endsWith(".jar")) {
                            // A jar that fails to open or read is reported and skipped, so the
                            // other jars still get scanned; the stream is not closed when the scan
                            // throws.
                            try {
                                ZipInputStream zis = new ZipInputStream(new FileInputStream(new File(moduleDir, fileName)));
                                scanStream(rs.getString(1), result, zis);
                                zis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
            }
            rs.close();
            ps.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Сканирует Jar файлы на наличие файлов описывающих версионность модулей.
     * 
     * @param packetName имя пакета, к которому пренадлежит модуль
     * @param result список установленных модулей системы
     * @param zis поток чтения zip/jar файла
     * @throws IOException в случае ошибки чтения zip/jar файла
     */
    private void scanStream(String packetName, List<ModuleInfo> result, ZipInputStream zis) throws IOException {
        ZipEntry entry = null;
        // The walk is recursive, so a jar nested inside a jar is read as its own stream from the
        // outer stream's current entry, and its version files land in the same list.
        while ((entry = zis.getNextEntry()) != null) {
            String entryName = entry.getName();
            if (entryName.endsWith(".jar")) {
                ZipInputStream subStream = new ZipInputStream(zis);
                scanStream(packetName, result, subStream);
            } else if (entryName.startsWith("ru/seltevo/bgbilling/properties/") && entryName.endsWith(".properties")) {
                Properties properties = new Properties();
                properties.load(zis);

                VersionInfo versionInfo = new VersionInfo();
                versionInfo.setProperties(properties);

                ModuleInfo moduleInfo = new ModuleInfo();
                moduleInfo.name = versionInfo.getModuleName();
                moduleInfo.version = versionInfo.getVersion();
                moduleInfo.build = versionInfo.getBuildNumber();
                moduleInfo.buildtime = versionInfo.getBuildTime();
                moduleInfo.packetName = packetName;

                result.add(moduleInfo);
            }
        }
    }

    /**
     * Хранит информацию о модулях билинга.
     */
    static public class ModuleInfo {
        public String name;
        public String version;
        public String build;
        public String buildtime;
        public String packetName;
    }
}
