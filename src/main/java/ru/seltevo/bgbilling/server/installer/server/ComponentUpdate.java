/*
 * On construction, first normalises old rows in installed_modules and module by stripping
 * ".action" and ".register" suffixes and renaming yamoney to yoomoney. It then walks each entry
 * under ./components whose "update" file reads true. From that entry's module.xml, init and
 * uninstall files it inserts or updates the installed_modules row, then re-initialises module
 * instances or the plugin, or for type "update" runs the listed SQL scripts. The three prepared
 * statements are created once on the pooled connection and reused for every component.
 */
package ru.seltevo.bgbilling.server.installer.server;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.server.installer.InstallerModule;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.XMLUtils;

public class ComponentUpdate {

	private Logger logger = LogManager.getLogger();

	public ComponentUpdate(Setup setup) {
		try {
			Connection connection = setup.getDBConnectionFromPool();
			Statement st = connection.createStatement();
			st.executeUpdate("UPDATE installed_modules SET pack_server=LEFT(pack_server,LENGTH(pack_server)-7) WHERE pack_server LIKE '%.action'");
			st.executeUpdate("UPDATE installed_modules SET pack_server=LEFT(pack_server,LENGTH(pack_server)-9) WHERE pack_server LIKE '%.register'");
			st.executeUpdate("UPDATE `module` SET `title`='Yoomoney', `name`='yoomoney' WHERE name='yamoney'");
			st.executeUpdate("UPDATE `installed_modules` SET `pack_server`=REPLACE(`pack_server`, 'yamoney', 'yoomoney'), `pack_client`=REPLACE(`pack_client`, 'yamoney', 'yoomoney'), name='yoomoney', title='Yoomoney' WHERE name='yamoney'");
			st.close();

			// Insert and update share one SET clause, so both bind the same seven values in the
			// same order; the update adds the id as an eighth parameter.
			String querySet = " SET `name`=?, `title`=?, `pack_server`=?, `pack_client`=?, `type`=?, `init`=?, `uninstall`=?";
			PreparedStatement psSelect = connection.prepareStatement("SELECT id FROM installed_modules WHERE name=?");
			PreparedStatement psInsert = connection.prepareStatement("INSERT INTO installed_modules" + querySet);
			PreparedStatement psUpdate = connection.prepareStatement("UPDATE installed_modules" + querySet + " WHERE id=?");

			try {
				Path path = Paths.get("./components");
				logger.debug("Component path => {}", path);
				if (Files.exists(path)) {
					// An entry that is not a directory has no "update" file beneath it, so it is
					// skipped.
					Files.newDirectoryStream(path).forEach(componentDir -> {
						logger.debug("Found component directory => {}", componentDir);
						try {
							boolean update = false;
							Path updatePath = Paths.get(componentDir.toString(), "update");
							logger.debug("Component updatePath => {}", updatePath);
							if (Files.exists(updatePath) && Files.isRegularFile(updatePath)) {
								// Boolean.valueOf yields true only for the text "true" in any case
								// with nothing around it, so "true\n" leaves the component
								// untouched.
								update = Boolean.valueOf(Files.readString(updatePath));
							}
							logger.debug("Component update flag => {}", update);
							if (update) {
								// A missing init or uninstall file is stored as an empty string.
								String init = "";
								Path initPath = Paths.get(componentDir.toString(), "init");
								logger.debug("Component initPath => {}", initPath);
								if (Files.exists(initPath) && Files.isRegularFile(initPath)) {
									init = Files.readString(initPath);
								}
								logger.debug("Component init:\n{}", init);

								String uninstall = "";
								Path uninstallPath = Paths.get(componentDir.toString(), "uninstall");
								logger.debug("Component uninstallPath => {}", uninstallPath);
								if (Files.exists(uninstallPath) && Files.isRegularFile(uninstallPath)) {
									uninstall = Files.readString(uninstallPath);
								}
								logger.debug("Component uninstall:\n{}", uninstall);

								Path moduleXmlPath = Paths.get(componentDir.toString(), "module.xml");
								logger.debug("Component moduleXmlPath => {}", moduleXmlPath);
								if (Files.exists(moduleXmlPath) && Files.isRegularFile(moduleXmlPath)) {
									logger.debug("Component module.xml:\n{}", Files.readString(moduleXmlPath));
									Document document = XMLUtils.parseDocument(Files.readAllBytes(moduleXmlPath));
									Element informationElement = XMLUtils.selectElement(document, "/module/information");
									if (informationElement != null) {
										String componentName = XMLUtils.getAttribute(informationElement, "name");
										String componentType = XMLUtils.getAttribute(informationElement, "type");
										String componentTitle = XMLUtils.selectText(informationElement, "title");
										String clientPackage = XMLUtils.getAttribute(informationElement, "pack_client");
										String serverPackage = XMLUtils.getAttribute(informationElement, "pack_server");
										if (logger.isDebugEnabled()) {
											logger.debug("componentName = " + componentName);
											logger.debug("componentType = " + componentType);
											logger.debug("componentTitle = " + componentTitle);
											logger.debug("clientPackage = " + clientPackage);
											logger.debug("serverPackage = " + serverPackage);
										}

										// Zero means no row with this name exists; if several rows
										// share the name, the last id read wins.
										int componentId = 0;
										psSelect.setString(1, componentName);
										ResultSet rs = psSelect.executeQuery();
										while (rs.next()) {
											componentId = rs.getInt(1);
										}
										rs.close();

										if (componentId > 0) {
											int parameterIndex = 1;
											psUpdate.setString(parameterIndex++, componentName);
											psUpdate.setString(parameterIndex++, componentTitle);
											psUpdate.setString(parameterIndex++, serverPackage);
											psUpdate.setString(parameterIndex++, clientPackage);
											psUpdate.setString(parameterIndex++, componentType);
											psUpdate.setString(parameterIndex++, init);
											psUpdate.setString(parameterIndex++, uninstall);
											psUpdate.setInt(parameterIndex++, componentId);
											if (logger.isDebugEnabled()) {
												logger.debug(psUpdate.toString());
											}
											psUpdate.executeUpdate();
										} else {
											int parameterIndex = 1;
											psInsert.setString(parameterIndex++, componentName);
											psInsert.setString(parameterIndex++, componentTitle);
											psInsert.setString(parameterIndex++, serverPackage);
											psInsert.setString(parameterIndex++, clientPackage);
											psInsert.setString(parameterIndex++, componentType);
											psInsert.setString(parameterIndex++, init);
											psInsert.setString(parameterIndex++, uninstall);
											psInsert.executeUpdate();
											if (logger.isDebugEnabled()) {
												logger.debug(psInsert.toString());
											}
											// The new row's id is needed below when a plugin is
											// initialised.
											componentId = ServerUtils.lastInsertId(connection);
										}

										// A module.xml without a type attribute throws here; the
										// catch below logs it, and the update flag stays true, so
										// the component is retried on the next run.
										if (componentType.equals("module")) {
											logger.debug("Reinit module instanses");
											// Modules are re-initialised once per instance id,
											// while plugins use the installed_modules row id.
											for (BGModule module : new ModuleManager(connection).getModules(componentName)) {
												logger.debug("ReInit module => {}", module.getId());
												InstallerModule.initModule(connection, componentName, module.getId());
											}
										} else if (componentType.equals("plugin")) {
											logger.debug("ReInit plugin id={}", componentId);
											InstallerModule.initModule(connection, componentName, componentId);
										} else if (componentType.equals("update")) {
											// update kernel components
											logger.debug("Update kernel...");
											// Only calls whose class is ExecuteSQL are acted on;
											// their param is a file path relative to the component
											// directory.
											for (Element element : XMLUtils.selectElements(document, "/module/resources/call")) {
												String clazz = element.getAttribute("class");
												String param = element.getAttribute("param");
												if ("ExecuteSQL".equals(clazz)) {
													if (logger.isDebugEnabled()) {
														logger.debug("ExecuteSQL: class = " + clazz + "; param = " + param);
													}
													String query = null;
													Path sqlPath = Paths.get(componentDir.toString(), param);
													if (Files.exists(sqlPath) && Files.isRegularFile(sqlPath)) {
														query = Files.readString(sqlPath);
													} else {
														logger.error(sqlPath + " не найден");
													}
													if (query != null) {
														Connection con = null;
														try {
															// Scripts run on a separate connection from
															// getDBConnection, which is closed after each
															// script.
															con = setup.getDBConnection();
															// Statements are split at a semicolon followed by
															// optional whitespace and a newline, so "A;\nB;\n"
															// gives "A" and "B", while "A;\nB;" leaves the final
															// piece as "B;".
															InstallerModule.executeSqlComands(con, query.split(";\\s*\n"), "0");
															logger.info("Executing database update... OK");
														} finally {
															ServerUtils.closeConnection(con);
														}
													}
												}
											}
										}
									}
								}
								// Reached whenever no exception occurred, even if module.xml was
								// missing, so such a component is not processed again until its
								// flag is set back to true.
								Files.writeString(updatePath, "false");
							}
						} catch (Exception e) {
							// A failure in one component is logged, and the remaining directories
							// are still processed.
							logger.error(e);
						}
					});
				}
			} catch (IOException e) {
				logger.error(e);
			}

			// Closes the statements and the connection only after every component has been
			// handled.
			psSelect.close();
			psInsert.close();
			psUpdate.close();
			ServerUtils.closeConnection(connection);
		} catch (SQLException e) {
			logger.error(e);
		}
	}
}
