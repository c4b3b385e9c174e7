/*
 * Connects anonymously to the update FTP server and indexes the module packages published for the
 * running server version. The constructor creates a temporary directory, opens and logs in the
 * connection, changes into the version directory and fills ftpFiles from the listing; subclasses
 * then use ftpFiles, tmpDirPath and downloadFile over that same open connection. A blank server
 * version, a failed connection or a failed listing ends the JVM with status 1.
 */
package ru.seltevo.bgbilling.server.installer;

import seltevo.billing.common.VersionInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import ru.seltevo.common.Utils;

public class FtpClient {
    protected VersionInfo serverVersionInfo = VersionInfo.getVersionInfo( "server" );

    protected FTPClient ftp;

    /**
     * Download target; stays null if the directory cannot be created, and deleteOnExit removes it
     * only if it is empty by then.
     */
    protected Path tmpDirPath = null;
    protected String updateUrl = null;
    /**
     * Keyed by the module name parsed from each package file name.
     */
    protected Map<String, FileInfo> ftpFiles = new HashMap<>();

    public FtpClient(String set) {
        updateUrl = System.getProperty("update.url", "ftp://ftp.updates.example/pub/dist");

        try {
            tmpDirPath = Files.createTempDirectory("BGBillingServer");
            tmpDirPath.toFile().deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }

        connect(set);
        getFileList();
    }

    private void connect(String set) {
        System.out.println("Update starting...");
        System.out.println("Update from " + updateUrl);

        String serverVersion = serverVersionInfo.getVersion();
        if (Utils.isBlankString(serverVersion)) {
            System.err.println("ERROR: Can't take BGBilling server version, exiting");
            System.exit( 1 );
        }
        System.out.println("Server version is " + serverVersion);

        // A set name is placed under sets/ unless already prefixed: set "abc" with server version
        // 7.2 gives the path update.url/7.2/sets/abc; with no set the path ends at the version.
        if(set != null && !set.startsWith("sets/"))
        	set = "sets/" + set;
        
        URI uri = URI.create(updateUrl.concat("/").concat(serverVersion).concat(set != null ? "/".concat(set) : ""));
        ftp = new FTPClient();
        if (uri.getPort() > 0) {
            ftp.setDefaultPort(uri.getPort());
        }
        try {
            ftp.connect(uri.getHost());

            // Any value other than "passive" selects active mode.
            String mode = System.getProperty("bginstaller.update.ftp.mode", "passive");

            if (mode.equals("passive")) {
                ftp.enterLocalPassiveMode();
                System.out.println("Set passive mode...");
            } else {
                ftp.enterLocalActiveMode();
                System.out.println("Set active mode...");
            }

            // Anonymous login with an empty password; the binary file type keeps zip bytes
            // unchanged in transfer.
            ftp.login("anonymous", "");

            ftp.setFileType(FTP.BINARY_FILE_TYPE);

            System.out.println("Changing dir to " + uri.getPath());
            if (!ftp.changeWorkingDirectory(uri.getPath())) {
                throw new Exception("not change to " + uri.getPath());
            }
        } catch (Exception e) {
            System.err.println("ERROR connect");
            e.printStackTrace();
            System.exit(1);
        }
    }

    private void getFileList() {
        // Matches name_version_build.zip: "inet_7.2_1234.zip" gives name inet and build 1234, and
        // since \w also matches underscores, "a_b_7.2_1.zip" gives name a_b. The version is not
        // kept, and a later file with the same name replaces an earlier one.
        Pattern pattern = Pattern.compile("^(\\w+)_([\\d\\.]+)_(\\d+)\\.zip$");
        try {
            String[] files = ftp.listNames();
            for (String file : files) {
                Matcher m = pattern.matcher(file);
                if (m.find()) {
                    String name = m.group(1);

                    FileInfo fi = new FileInfo();
                    fi.build = m.group(3);
                    fi.fullName = file;
                    ftpFiles.put( name, fi );
                }
            }
        } catch (Exception e) {
            System.err.println("ERROR get file list");
            e.printStackTrace();
            System.exit(1);
        }
    }

    protected static class FileInfo {
        public String build;
        public String fullName;
    }

    protected void downloadFile(String fileName)
            throws IOException {

        System.out.print("Downloading " + fileName);
        Path tmpFilePath = Paths.get(tmpDirPath.toString(), fileName);

        boolean ok;
        try (OutputStream os = Files.newOutputStream(tmpFilePath)) {
            ok = ftp.retrieveFile(fileName, os);
        }
        // A failed transfer deletes the partial local file and throws with the server's last
        // reply.
        if (!ok) {
            Files.deleteIfExists(tmpFilePath);
            throw new IOException("Can't download " + fileName + ": " + ftp.getReplyString());
        }

        System.out.println(" OK");
    }

}
