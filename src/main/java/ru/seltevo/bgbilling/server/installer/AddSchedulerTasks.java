/*
 * Registers scheduler task classes listed in one entry of a module zip. The entry whose name
 * equals param is read as UTF-8 text, one task per line, and each class not yet present in
 * scheduled_class is inserted with its title. Both prepared statements are prepared once and
 * reused for every line. Any exception is printed and ends the scan, and the pooled connection is
 * closed in the finally block.
 */
package ru.seltevo.bgbilling.server.installer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;

public class AddSchedulerTasks implements InstallationCall {
	@Override
	public boolean call(Setup setup, File zip, String param) {
		boolean result = false;
		Connection con = setup.getDBConnectionFromPool();
		String query = null;
		PreparedStatement psSelect = null;
		PreparedStatement psInsert = null;

		try {
			query = "SELECT class FROM scheduled_class WHERE class=?";
			psSelect = con.prepareStatement(query);

			query = "INSERT INTO scheduled_class( title, class ) VALUES(?, ?)";
			psInsert = con.prepareStatement(query);

			FileInputStream fis = new FileInputStream(zip);
			ZipInputStream zis = new ZipInputStream(fis);
			ZipEntry ze = null;
			// Scanning continues past the matching entry, so any later entry with the same name is
			// processed too.
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.getName().equals(param)) {
					BufferedReader br = new BufferedReader(
							new InputStreamReader(zis, "UTF-8"));
					String line = null;
					while ((line = br.readLine()) != null) {
						StringTokenizer st = new StringTokenizer(line, "\t");
						// A line needs exactly a class name and a title separated by tabs;
						// StringTokenizer skips empty tokens, so repeated tabs count as one
						// separator.
						if (st.countTokens() == 2) {
							String className = st.nextToken();
							String title = st.nextToken();
							psSelect.setString(1, className);
							ResultSet rs = psSelect.executeQuery();
							// An existing class row is only reported, never updated.
							if (rs.next()) {
								System.out.println("Scheduled class "
										+ className + " already exists!");
								continue;
							} else {
								psInsert.setString(1, title);
								psInsert.setString(2, className);
								if (psInsert.executeUpdate() > 0) {
									System.out.println("Scheduled class "
											+ className
											+ " inserted into database.");
								}
							}
						}
					}
				}
			}
			fis.close();
		} catch (Exception ex) {
			System.err.println("Error in call: " + ex.getMessage());
		} finally {
			ServerUtils.closeConnection(con);
		}
		return result;
	}
}
