/*
 * Brings the client's modules in line with the server and lets other running clients on the same
 * shared install know about it. needInstallList asks the "installer" module which modules the
 * server has and compares each one's version and build with the local VersionInfo, asking the user
 * when a change looks risky. installModule then downloads each chosen module's zip packet and
 * unpacks it into the update folder. performUpdate runs this and closes the client once all
 * installs succeed. The "instances" directory is shared state: addInstanceFile registers one file
 * per running client and polls it, and markAllAsUpdated writes "1" into every file there.
 */
package seltevo.billing.module.common;

import seltevo.billing.common.VersionInfo;
import seltevo.billing.module.admin.TransferManager;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class Updater
{
    /**
     * Module name sent with both server requests, GetInstalledModules and GetClientPacket.
     */
    private final static String module="installer";

    /**
     * Returns true only when the list is non-empty and every module installed. An empty list
     * leaves result false, and the first failed or throwing install stops the loop, so later
     * modules are not tried.
     */
    public static boolean updateModules(boolean force)
    {
        boolean result=false;
        for(String modulename : needInstallList(force)) {
            try {
                if((result=installModule(modulename)))
                    continue;
            }catch (Exception ex) {
                ex.printStackTrace();
                result=false;
            }
            break;
        }
        return result;
    }

    /**
     * Returns module_name values to install. VersionInfo is looked up by the item's name
     * attribute, not by module_name. A failed status check or a declined client/server mismatch
     * yields an empty list.
     */
    private static Vector<String> needInstallList(boolean force)
    {
        Vector<String> result = new Vector<String>();
        Request rv = new Request();
        rv.setModule(module);
        rv.setAction("GetInstalledModules");
        Document doc = TransferManager.getDocument(rv);
        if (ClientUtils.checkStatus(doc)) {
            boolean nocheckversions=false;
            String serverVersionNumber=XMLUtils.selectText(doc,"/data/installed_modules/@serverversion");
            if(serverVersionNumber!=null) {
                String clientVersionNumber= VersionInfo.getVersionInfo("client").getVersion();
                // Accepting the mismatch sets nocheckversions, which skips the per-module version
                // prompt below but not the build-downgrade prompt.
                if(!clientVersionNumber.equals(serverVersionNumber)) {
                    if(ClientUtils.confirm("Текущая версия клиента \""+clientVersionNumber+"\" не соответствует версии сервера \""+serverVersionNumber+"\"\n" +
                            "Такое обновление не рекомендуется. Желаете обновить все компоненты на свой страх и риск?","Обновление")) {
                        nocheckversions=true;
                    }else {
                        return new Vector<String>();
                    }
                }
            }

            for (Element item : XMLUtils.selectElements(doc, "/data/installed_modules/item")) {
                String name=item.getAttribute("name");
                String moduleName=item.getAttribute("module_name");
                String version=item.getAttribute("version");
                String build=item.getAttribute("build");
                VersionInfo vi = VersionInfo.getVersionInfo(name);
                // A forced run or a module with no local version is added without comparing
                // anything.
                if (force || Utils.isBlankString(vi.getVersion()))
                    result.add(moduleName);
                else {
                    if (!vi.getVersion().equals(version)) {
                        if (nocheckversions || ClientUtils.confirm("Текущая версия модуля " + name + " \"" + vi.getVersion() + "\" не соответствует версии модуля с сервера \"" + version + "\". Обновить?","Обновление"))
                            result.add(moduleName);
                    }else if (!vi.getBuildNumber().equals(build)) {
                        // A newer server build is taken silently. An older one needs confirmation,
                        // e.g. local "120" and server "118" gives 118 > 120 false, so the user is
                        // asked.
                        if (Utils.parseInt(build) > Utils.parseInt(vi.getBuildNumber()) || ClientUtils.confirm("Текущая сборка модуля " + name + " \"" + vi.getBuildNumber() + "\" новее сборки модуля с сервера \"" + build + "\". Обновить на более старый билд?","Обновление"))
                            result.add(moduleName);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Будет запрошен пакет для установки и модуль будет установлен
     * @param name имя модуля в системе BGBilling
     * @return результат обновления
     * @throws Exception
     */
    private static boolean installModule(String name) throws Exception {
        boolean result = false;
        // The folder comes from the update.folder system property and defaults to lib.update,
        // relative to the working directory.
        File libs_ant = new File(System.getProperty("update.folder", "lib.update"));
        // && binds tighter than ||, so this passes for an existing writable directory or when
        // mkdir creates it. Otherwise the method only reports the error and returns false.
        if (!(libs_ant.exists() && libs_ant.isDirectory() && libs_ant.canWrite() || libs_ant.mkdir())) {
            String message = "Error setup module " + name + " can't find or create or access path (" + libs_ant.getAbsolutePath() + ") to lib.";
            ClientUtils.showErrorMessageDialog(message);
            System.err.println(message);
        } else {
            Window waitwindow = null;
            try {
                waitwindow = ClientUtils.showWaitWindow(String.format("Install module %s...", name));
                File libDir = libs_ant.getCanonicalFile();
                Request rv = new Request();
                rv.setModule(module);
                rv.setAction("GetClientPacket");
                rv.setAttribute("contentType", "binary");
                rv.setAttribute("module_name", name);
                // Packet entries are streamed one at a time. Each entry's bytes are read fully
                // into memory and then written over any existing file of that name.
                ZipInputStream zis = new ZipInputStream(TransferManager.getInputStream(rv));
                ZipEntry ze = null;
                while ((ze = zis.getNextEntry()) != null) {
                    byte[] jar = Utils.readByBlock(zis);
                    // Canonical paths resolve ".." and links, so isInsideDir compares real
                    // locations. An IOException here aborts the remaining entries, and
                    // updateModules counts it as a failure.
                    File target = new File(libDir, ze.getName()).getCanonicalFile();
                    if (!isInsideDir(libDir, target)) {
                        throw new IOException("Entry " + ze.getName() + " is outside of " + libDir.getPath());
                    }
                    FileOutputStream fos = new FileOutputStream(target);
                    fos.write(jar);
                    fos.close();
                }
                zis.close();
                result = true;
            } finally {
                waitwindow.dispose();
            }
        }
        return result;
    }

    /**
     * Walks up from the file's parent to the root and is true if any ancestor equals dir. For
     * example, with dir /app/lib.update the entry "../x.jar" becomes /app/x.jar, whose ancestors
     * /app and / never match. A file equal to dir itself is false, because only parents are
     * checked.
     */
    private static boolean isInsideDir(File dir, File file) {
        for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
            if (parent.equals(dir)) {
                return true;
            }
        }
        return false;
    }

    /**
     * When every module installed, it optionally signals the other instances and then closes the
     * client with close(true). A forced run that installs nothing tells the user so, while an
     * unforced one stays silent.
     */
    public static void performUpdate(boolean force) {
        if (updateModules(force)) {
            final ClientSetup clientSetup = ClientSetup.getInstance();
            // With a shared distribution, the other clients read the "1" written into their
            // instance files on their next poll.
            if (clientSetup.getBoolean("shared.client.distribution", false)) {
                try {
                    markAllAsUpdated();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            ClientUtils.showMessageDialog("Произошло обновление системы, необходимо перезапустить приложение.");
            BGClientBase.close(true);
        } else if (force)
            ClientUtils.showMessageDialog("Обновления системы не произошло.");
    }

    /**
     * Overwrites every regular file in instances, including this client's own, with the single
     * line "1".
     */
    private static void markAllAsUpdated() throws IOException {
        for (File f : new File("instances").listFiles()) {
            if (f.isFile()) {
                FileWriter w = new FileWriter(f, false);
                w.write("1");
                w.flush();
                w.close();
            }
        }
    }

    /**
     * Registers this client by creating a file in instances and starts a background thread that
     * polls it for a restart signal.
     */
    public static void addInstanceFile() throws IOException {
        String uniqueName = InetAddress.getLocalHost().getHostName();
        final Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
        while (ifaces.hasMoreElements()) {
            NetworkInterface current = ifaces.nextElement();
            // The name defaults to the host name and is replaced by the hex hardware address of
            // the first interface that is up and not loopback.
            if (!current.isLoopback() && current.isUp()) {
                uniqueName = Utils.bytesToHexString(current.getHardwareAddress());
                break;
            }
        }
        final File instanceFile = new File("instances", uniqueName);
        // Deleting first leaves a fresh empty file, so a stale "1" from an earlier run cannot
        // trigger a restart. deleteOnExit removes the file when the JVM exits.
        instanceFile.delete();
        instanceFile.createNewFile();
        instanceFile.deleteOnExit();
        final Thread instanceFileListener = new Thread(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        if (instanceFile.exists() && instanceFile.canRead()) {
                            final BufferedReader reader = new BufferedReader(new FileReader(instanceFile));
                            final String line = reader.readLine();
                            reader.close();
                            // An empty file gives a null line and is skipped. A true value
                            // restarts the client and ends the loop.
                            if (line != null && Utils.parseBoolean(line)) {
                                restartShellFrame();
                                break;
                            }
                        }
                        // The file is checked every 10 seconds, and any exception, including an
                        // interrupt, ends the thread for good.
                        Thread.sleep(10 * 1000);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });
        instanceFileListener.start();
    }

    /**
     * Ends the client with the same close(true) call that performUpdate uses.
     */
    private static void restartShellFrame() {
        ClientUtils.showMessageDialog("Произошло обновление клиента, необходима  перезагрузка клиента.");
        BGClientBase.close(true);
    }
}
