/*
 * Gathers information on client libraries and application files and caches each result in a static
 * field on first use. Client jars from four classpath directories are hashed with SHA-256, and
 * their sorted hashes are hashed again into a client version that is written to the setup.
 * Application libraries, extra files and application types are read from /data/apps.xml, with file
 * entries expanded by glob patterns and walked recursively.
 */
package ru.seltevo.bgbilling.kernel.update.server;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

/**
 * Инструменты получения информации о доступных для обновления компонентах системы.
 */
public class LibInfoUtil {
	private static final String SHA_256 = "SHA-256";
	private static final int STREAM_BUFFER_LENGTH = 1024;
	/**
	 * Keyed by library name with the version suffix stripped; when two files share a name, the one
	 * found later wins.
	 */
	private static Map<String, LibInfo> clientLibInfos = null;
	private static Map<String, List<LibInfo>> appsLibInfos = null;
	private static Map<String, List<LibInfo>> appsFilesInfos = null;
	private static Set<String> appsTypesInfos = null;
	
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Builds the map on the first call only. doLibInfos writes into clientLibInfos, so the field
	 * must be set before the four calls below.
	 */
	public static Map<String, LibInfo> getClientLibInfos() {
		if (clientLibInfos == null) {
			clientLibInfos = new HashMap<>();

			// рассчитываем версию клиента, так же засунем хэши так как иногда нужно узнать для 1 файла
			List<LibInfo> list = new ArrayList<>();

			// Scan order matters for the map: a name in lib/ext/common replaces the same name from
			// lib/client, while the list keeps every file.
			doLibInfos(list, "lib/client");
			doLibInfos(list, "lib/common");
			doLibInfos(list, "lib/ext/client");
			doLibInfos(list, "lib/ext/common");

			StringBuilder versions = new StringBuilder();
			// Sorting with the LibInfo comparator makes the version independent of directory
			// listing order, which File.listFiles does not guarantee.
			Collections.sort(list, new LibInfo());
			for (LibInfo libInfo : list) {
				// A file that could not be hashed has a null hash, which StringBuilder appends as
				// the text null.
				versions.append(libInfo.getHash());
			}
			try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
					versions.toString().getBytes("UTF-8"))) {
				final String clientVersion = sha256Hex(byteArrayInputStream);
				// If hashing fails, the error is only logged and this call leaves
				// bg.client.version unset.
				Setup.getSetup().set("bg.client.version", clientVersion);
				logger.debug("Set bg.client.version=" + clientVersion);
			} catch (Exception e) {
				logger.error("error calc bg.client.version", e);
			}
		}

		return clientLibInfos;
	}

	/**
	 * Adds each entry of a classpath directory to both the list and clientLibInfos. A missing
	 * resource makes getSystemResource return null, so toURI throws; the catch logs a warning and
	 * the directory is skipped.
	 */
	private static void doLibInfos(List<LibInfo> list, String dir) {
		URI jars = null;

		try {
			jars = ClassLoader.getSystemResource(dir).toURI();
			logger.debug("lib dir: {} = {}", dir, jars);
		} catch (Exception e) {
			logger.warn("error get resource \"{}\" (not found?)", dir);
		}

		if (jars != null) {
			Path libsDir = Paths.get(jars);
			if (Files.exists(libsDir) && Files.isDirectory(libsDir)) {
				// Entries are not filtered and not recursed, so a subdirectory is added too and
				// gets a null hash from sha256Hex.
				for (File libFile : new File(jars).listFiles()) {
					LibInfo libInfo = new LibInfo();

					libInfo.setFile(libFile);
					libInfo.setName(getLibName(libFile.getName()));
					libInfo.setHash(sha256Hex(libFile.getPath()));

					clientLibInfos.put(libInfo.getName(), libInfo);
					list.add(libInfo);

					logger.debug("\t{}", libFile.getPath());
				}
			}
		}
	}

	/**
	 * Возвращает информацию о типовых приложениях, которые можно загрузить.
	 */
	public static Map<String, List<LibInfo>> getAppsLibInfos() throws BGException {
		// Each apps element becomes one map entry; a blank type aborts with BGException.
		if (appsLibInfos == null) {
			appsLibInfos = new HashMap<>();

			Document appsDocument = getAppsXmlDocument();
			for (Element apps : XMLUtils.selectElements(appsDocument.getDocumentElement(), "/data/apps")) {
				String type = apps.getAttribute("type");
				if (Utils.isBlankString(type)) {
					throw new BGException("/data/apps.xml: missing \"type\"");
				}

				List<LibInfo> list = new ArrayList<>();
				XMLUtils.selectElements(apps, "lib").forEach(e -> {
					// name="*" expands to every jar in the element's dir. Any other name is built
					// from its attributes alone, without touching the file system.
					if ("*".equals(e.getAttribute("name"))) {
						list.addAll( _addAppLib(e.getAttribute("type"), e.getAttribute("dir")));
					}
					else {
						list.add(LibInfo.builder()
								.setType(e.getAttribute("type"))
								.setName(e.getAttribute("name"))
								.setDir(e.hasAttribute("dir") ? e.getAttribute("dir") : null)
								.setToDir(e.hasAttribute("toDir") ? e.getAttribute("toDir") : null)
								.build());
					}
				});

				appsLibInfos.put(type, list);
			}
		}
		return appsLibInfos;
	}

	/**
	 * Lists the jar files directly inside lib/<subdir>. When the lib.dir system property is set it
	 * is used as the base; otherwise the classpath resource /lib/<subdir> is used. A null subdir
	 * or a missing directory gives an empty list.
	 */
	private static List<LibInfo> _addAppLib( final String type, final String subdir ) {
		List<LibInfo> list = new ArrayList<>();

		if (subdir == null) {
			return list;
		}

		String libDir = System.getProperty("lib.dir");

		try {
			File libAppDir = null;
			if (libDir != null) {
				libAppDir = new File( libDir + File.separator + "lib/" + subdir );
			}
			else {
				URL url = LibInfoUtil.class.getResource("/lib/" + subdir);
				if (url != null)
					libAppDir = new File(url.toURI());
			}

			if (libAppDir != null && libAppDir.isDirectory()) {
				for (File libAppFile : libAppDir.listFiles()) {
					if (libAppFile.exists() && libAppFile.isFile() && libAppFile.getName().endsWith(".jar")) {
						String name = libAppFile.getName();
						// Only .jar is cut and the version stays: report-1.2.jar gives report-1.2,
						// unlike getLibName.
						name = name.substring(0, name.length() - 4);

						list.add(LibInfo.builder()
								.setType(type)
								.setName(name)
								.setDir(subdir)
								.build());
					}
				}
			}
		}
		catch (URISyntaxException e) {
			logger.error("error process app lib", e);
		}

		return list;
	}

	/**
	 * Возвращает имя библиотеки для переданного имени jar файла.
	 * 
	 * @param name
	 *            - имя jar файла.
	 * @return имя для библиотеки.
	 */
	private static String getLibName(String name) {
		// Strips .jar, then any version after the last hyphen. For example, commons-io-2.11.0.jar
		// becomes commons-io-2.11.0; its last hyphen is followed by the digit 2, so the result is
		// commons-io.
		if (name.endsWith(".jar")) { // Удаляем .jar в конце для точного
										// совпадения.
			name = name.substring(0, name.length() - 4);
		}

		int index = name.lastIndexOf('-');
		// Only the last hyphen counts, and only if a digit follows. foo-bar stays foo-bar, and a
		// name ending in a hyphen is kept because index + 1 equals the length.
		if (index > -1 && index + 1 < name.length() && Character.isDigit(name.charAt(index + 1))) { // Отсекаем
																									// любые
																									// цифры
																									// после
																									// дефиса.
			name = name.substring(0, index);
		}

		return name;
	}

	/**
	 * Расчитывает хэш файла, при любой ошибке возвращает null.
	 * 
	 * @param fileName
	 *            - имя файла.
	 * @return SHA-256 хэш.
	 */
	public static String sha256Hex(String fileName) {
		// Any failure, including a missing file or a directory path, yields null rather than an
		// exception, so callers store null hashes.
		try (InputStream is = Files.newInputStream(Paths.get(fileName))) {
			return sha256Hex(is);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Расчитывает хэш данных потока.
	 *
	 * @param data    - данные файла.
	 * @return SHA-256 хэш.
	 */
	public static String sha256Hex(final InputStream data) throws Exception {
		// Reads to the end of the stream in 1024-byte chunks. The stream is not closed here, so
		// the caller keeps ownership of it.
		MessageDigest digest = MessageDigest.getInstance(SHA_256);
		byte[] buffer = new byte[STREAM_BUFFER_LENGTH];
		int read = data.read(buffer, 0, STREAM_BUFFER_LENGTH);

		while (read > -1) {
			digest.update(buffer, 0, read);
			read = data.read(buffer, 0, STREAM_BUFFER_LENGTH);
		}

		return Utils.bytesToHexString(digest.digest());
	}

	/**
	 * Возвращает информацию о файлах, которые необходимо загрузить к
	 * типовому приложению с определенным типом.
	 */
	public static Map<String, List<LibInfo>> getAppsFilesInfos() throws BGException {
		// Builds one entry per apps type. Each file element's name is a path whose last segment is
		// a glob, expanded against the file system.
		if (appsFilesInfos == null) {
			appsFilesInfos = new HashMap<>();

			Document appsDocument = getAppsXmlDocument();
			for (Element apps : XMLUtils.selectElements(appsDocument, "/data/apps")) {
				String appType = apps.getAttribute("type");
				if (Utils.isBlankString(appType)) {
					throw new BGException("/data/apps.xml: missing \"type\"");
				}

				List<LibInfo> list = new ArrayList<>();
				for (Element e : XMLUtils.selectElements(apps, "file")) {
					String name = e.getAttribute("name");

					if (Utils.isBlankString(name)) {
						throw new BGException("/data/apps.xml: type=" + appType + ": missing \"name\"");
					}

					_addAppFiles(list, appType, name, e.getAttribute("toDir"));
				}

				appsFilesInfos.put(appType, list);
			}
		}
		return appsFilesInfos;
	}

	private static void _addAppFiles( final List<LibInfo> list, final String appType, final String name, final String toDir ) throws BGException {
		// имя нужно разбить на путь и файл
		int idx = name.lastIndexOf('/');

		if (idx == -1) {
			throw new BGException("/data/apps.xml: type=" + appType + ", name=" + name + ": error root path");
		}

		String fileDir = name.substring(0, idx);
		String fileFile = name.substring(idx + 1);

		if (fileDir.contains("*")) { // подстановочные знаки в path не разрешаем
			throw new BGException(
					"/data/apps.xml: type=" + appType + ", name=" + name + ": error wildcard in middle");
		}

		Path pfileDir = Paths.get(fileDir);
		_addAppFilesR(list, appType, pfileDir, fileFile, toDir );
	}

	/**
	 * Adds each regular file that matches the glob, hashed, as type file with the given toDir. A
	 * matching subdirectory is walked with the glob *, so all of its contents are added. A missing
	 * or unreadable directory only logs a warning, while an I/O error during listing aborts the
	 * lookup.
	 */
	private static void _addAppFilesR( final List<LibInfo> list, final String appType, final Path dirPath, final String fileName, final String toDir ) throws BGException {
		if (Files.isDirectory(dirPath) && Files.isReadable(dirPath)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(dirPath, fileName)) {
				for (Path file : stream) {
					if (Files.isDirectory(file)) {
						_addAppFilesR( list, appType, file, "*", toDir);
					}
					else if (Files.isRegularFile(file)) {
						LibInfo libInfo = new LibInfo();

						libInfo.setFile(file.toFile());
						libInfo.setName(file.toString());
						libInfo.setHash(sha256Hex(file.toString()));
						libInfo.setType("file");
						libInfo.setToDir(toDir);

						list.add(libInfo);
					}
				}
			} catch (IOException e) {
				throw new BGException(
						"/data/apps.xml: type=" + appType + ": error directory " + dirPath + ": " + e.toString(),
						e);
			}
		}
		else {
			// не выбрасываем исключение, защита от дурака. если хочется исключение -
			// используем wildcard в name а не путь.
			logger.warn("/data/apps.xml: type={}: error directory \"{}\" (not found? no directory?)", appType,
					dirPath);
		}
	}

	/**
	 * Reads /data/apps.xml from the classpath on every call; any read or parse failure becomes a
	 * BGException with the cause attached.
	 */
	private static Document getAppsXmlDocument() throws BGException {
		try {
			return XMLUtils.parseDocument(new InputSource(LibInfoUtil.class.getResourceAsStream("/data/apps.xml")),
					XMLUtils.ErrorShowType.EXCEPTION);
		} catch (Exception e) {
			throw new BGException("error parse /data/apps.xml: " + e.toString(), e);
		}
	}

	/**
	 * Возвращает список типов приложений.
	 */
	public static Set<String> getAppsTypes() throws BGException {
		// Collects the distinct type values of the apps elements, so a duplicated type is stored
		// once.
		if (appsTypesInfos == null) {
			appsTypesInfos = new HashSet<>();

			Document appsDocument = getAppsXmlDocument();
			for (Element apps : XMLUtils.selectElements(appsDocument, "/data/apps")) {
				String appType = apps.getAttribute("type");
				if (Utils.isBlankString(appType)) {
					throw new BGException("/data/apps.xml: missing \"type\"");
				}
				appsTypesInfos.add(appType);
			}
		}
		return appsTypesInfos;
	}
}
