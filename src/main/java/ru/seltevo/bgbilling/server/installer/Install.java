/*
 * Installs one named module package from the update server after asking the operator. The
 * superclass constructor has already connected and listed packages; install looks the module up in
 * ftpFiles, shows local and server build numbers, and on a y or Y answer downloads the zip and
 * hands it to InstallerModule with a list later passed to replacedReport. Exceptions are printed
 * and not rethrown.
 */
package ru.seltevo.bgbilling.server.installer;

import seltevo.billing.common.VersionInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.common.Utils;

public class Install extends FtpClient {
    public Install(String module, String set) {
        super(set);
        install(module);
    }

    private void install(String module) {
        try {
            System.out.println("Checking component for " + module + "...");

            String localBuildNumber = VersionInfo.getVersionInfo( module ).getBuildNumber();
            String downloadFromServer = null;

            FileInfo fi = ftpFiles.get( module );
            if (fi == null) {
                // For an unknown module the available names are shown sorted, leaving out those
                // starting with BG.
                List<String> avs = ftpFiles.keySet().stream()
                        .filter(u -> !u.startsWith("BG"))
                        .sorted().collect(Collectors.toList());
                System.out.println("No component name " + module + ", available: " + Utils.toString(avs, ", "));
                return;
            }

            if (downloadFromServer == null) {
                downloadFromServer = fi.fullName;
            }

            System.out.println("Found component for " + module
					+ " local build " + localBuildNumber +
                    " packet " + downloadFromServer + " ftp build " + fi.build);

			System.out.println("Install component (y/N): ");
			// Reads a single byte from standard input; anything other than y or Y, including end
			// of input, declines.
			int entered = System.in.read();

			if (entered == 'y' || entered == 'Y') {
				downloadFile( downloadFromServer );
                System.out.println("Start installing...");
                Thread.sleep( 2000 );
                List<String> replacedFiles = new ArrayList<String>();
				String fileName = downloadFromServer;
				File file = new File( tmpDirPath + File.separator + fileName );
				new InstallerModule( file, replacedFiles );
				// Registered after the temporary directory, so on exit this file is deleted first
				// and the directory deletion can then succeed.
				file.deleteOnExit();
                InstallerModule.replacedReport( replacedFiles );
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
