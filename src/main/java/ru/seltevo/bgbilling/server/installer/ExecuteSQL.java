/*
 * Runs an SQL script stored in a module zip, splitting it into statements and passing them to
 * InstallerModule together with this object's id. Returns true only when the entry exists and
 * execution finished without an exception; any failure is printed with its stack trace.
 */
package ru.seltevo.bgbilling.server.installer;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Connection;
import java.util.Map;
import java.util.zip.ZipInputStream;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

public class ExecuteSQL implements InstallationCall {
	/**
	 * Tag passed along with the statements; empty until setId is called.
	 */
	private String id = "";

	/**
	 * Executes the SQL script stored in the module zip under the name param
	 */
	@Override
	public boolean call(Setup setup, File file, String param) {
		boolean result = false;
		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			ZipInputStream zipInputStream = new ZipInputStream(fileInputStream);
			Map<String, byte[]> map = ServerUtils.getEntriesFromZip(
					zipInputStream, param);
			if (!map.containsKey(param)) {
				System.err.println("Can't find " + param + " in module zip!");
			} else {
				Connection con = null;
				try {
					con = setup.getDBConnection();
					String query = new String(map.get(param), "UTF-8");
					// statements end with ';' followed by optional whitespace and a line break
					String[] queries = query.split(";\\s*\n");

					// For example "A;\n\nB;  \nC" yields A, B and C, since the whitespace run also
					// absorbs blank lines.
					InstallerModule.executeSqlComands(con, queries, id);

					System.out.println("Executing database update... OK");
					result = true;
				} finally {
					ServerUtils.closeConnection(con);
				}
			}
		} catch (Exception ex) {
			System.err.println("error execute ExecuteSQL.call("
					+ file.getAbsolutePath() + ", " + param + ")");
			ex.printStackTrace();
		}
		return result;
	}

	public void setId(String newid) {
		this.id = newid;
	}
}
