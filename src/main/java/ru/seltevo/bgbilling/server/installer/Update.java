/*
 * Checks each installed module, plus "client", "server" and "update_lib", against the build
 * numbers the inherited ftpFiles map holds for the FTP server. It collects the archive names whose
 * builds differ and asks on the console whether to install them. If the answer is yes, it
 * downloads every archive first and then installs each one through InstallerModule. All of this
 * runs from the constructor, so creating an Update performs the whole update, using one pooled
 * connection that is closed at the end.
 */
package ru.seltevo.bgbilling.server.installer;

import seltevo.billing.common.VersionInfo;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Обновление системы биллинга из файлов на FTP сервере.
 */
public class Update extends FtpClient {

    /**
     * Создает класс обновления системы биллинга.
     * 
     */
    public Update() {
        this(null);
    }

    /**
     * Создает класс обновления системы биллинга.
     */
    public Update(String set) {
        super(set);
        // Runs only after super(set) returns, because it reads the inherited serverVersionInfo,
        // ftpFiles and tmpDirPath.
        update();
    }

    /**
     * Загружает файлы обновлений, сообщает о наличии обновлений. Запускает
     * установку обновдений.
     */
    private void update() {
        List<String> needToUpdate = new ArrayList<String>();

        Connection con = Setup.getSetup().getDBConnectionFromPool();

        try {
            ModuleManager moduleManager = new ModuleManager(con);
            List<String> modules = moduleManager.getInstalledModules();
            // The list returned by getInstalledModules is changed in place here, so it must accept
            // additions.
            modules.add("client");
            modules.add("server");
            modules.add("update_lib");

            ScanUtils.ModuleInfo clientVersionInfo = new ScanUtils.ModuleInfo();
            // If the "update" packet has no "client" entry, the local client build counts as "0",
            // so any other build on the server is reported as an update.
            clientVersionInfo.build = "0";

            List<ScanUtils.ModuleInfo> modulesInfo = new ScanUtils(con).getModulesInfo("update");
            for (ScanUtils.ModuleInfo moduleInfo : modulesInfo) {
                if (moduleInfo.name.equals("client")) {
                    clientVersionInfo = moduleInfo;
                    break;
                }
            }

            for (String module : modules) {
                System.out.println("Checking updates for " + module + "...");

                String localBuildNumber = VersionInfo.getVersionInfo(module).getBuildNumber();
                String nameOnServer = null;
                String downloadFromServer = null;
                if (module.equals("server")) {
                    nameOnServer = "BGBillingServer";
                    // Server and client map to the same update_<version>.zip, so the duplicate
                    // check below downloads it only once when both are out of date.
                    downloadFromServer = "update_" + serverVersionInfo.getVersion() + ".zip";
                } else if (module.equals("client")) {
                    nameOnServer = "BGBillingClient";
                    downloadFromServer = "update_" + serverVersionInfo.getVersion() + ".zip";
                    localBuildNumber = clientVersionInfo.build;
                } else {
                    // Dotted names keep only their last segment, so "a.b.inet" is looked up as
                    // "inet"; a name whose only dot is at position 0 is used whole.
                    int pos = module.lastIndexOf('.');
                    if (pos > 0) {
                        module = module.substring(pos + 1);
                    }
                    nameOnServer = module;
                    downloadFromServer = null;
                }

                FileInfo fileInfo = ftpFiles.get(nameOnServer);
                // Builds are compared as strings for inequality, so an older build on the server
                // also counts as an update.
                if (fileInfo != null && !fileInfo.build.equals(localBuildNumber)) {
                    if (downloadFromServer == null) {
                        downloadFromServer = fileInfo.fullName;
                    }

                    System.out.println("Found update for " + nameOnServer + " build " + localBuildNumber + " packet " + downloadFromServer + " updating to build " + fileInfo.build);

                    if (!needToUpdate.contains(downloadFromServer)) {
                        needToUpdate.add(downloadFromServer);
                    }
                }
            }

            if (needToUpdate.size() == 0) {
                System.out.println("Not updates found, press any key for exit...");
                System.in.read();
                System.exit(0);
                return;
            }

            System.out.println("Install " + needToUpdate.size() + " updates (y/N): ");
            // Reads a single byte; anything other than y or Y skips installation.
            int entered = System.in.read();
            if (entered == 'y' || entered == 'Y') {
                for (String fileName : needToUpdate) {
                    downloadFile(fileName);
                }

                System.out.println("Start installing...");
                Thread.sleep(2000);
                List<String> replacedFiles = new ArrayList<String>();
                for (String fileName : needToUpdate) {
                    File file = new File(tmpDirPath + File.separator + fileName);
                    // The constructor installs the archive and records every replaced file in the
                    // shared list, which is reported once after the loop.
                    new InstallerModule(file, replacedFiles);
                    file.deleteOnExit();
                }

                InstallerModule.replacedReport(replacedFiles);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ServerUtils.closeConnection(con);
        }

    }
}
