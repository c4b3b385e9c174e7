/*
 * Installer step run on a module file with a parameter, reporting success.
 */
package ru.seltevo.bgbilling.server.installer;

import java.io.File;

import ru.seltevo.bgbilling.server.util.Setup;

public interface InstallationCall {
	boolean call(Setup setup, File file, String string);
}
