/*
 * Serves the desktop client's update protocol at one URL. A request that carries a user name gets
 * a plain-text authentication reply, which on success includes the client version and library
 * hashes. Requests without a user name are dispatched by their parameters: runner files,
 * application library lists, the files.dat text, or library and file contents. The branches are
 * tried in a fixed order, so credentials take precedence over any action parameter. Library
 * metadata comes from LibInfoUtil, and its LibInfo entries may have their file and hash filled in
 * here for later requests. Text replies are UTF-8 lines; binary replies are length-prefixed
 * frames.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import seltevo.billing.common.VersionInfo;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.kernel.update.server.LibInfo;
import ru.seltevo.bgbilling.kernel.update.server.LibInfoUtil;
import ru.seltevo.bgbilling.server.util.ServletUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.io.Base64;
import ru.seltevo.common.logging.BGNestedContext;

@WebServlet(name = "ClientUpdate", urlPatterns = "/clientUpdate/*")
public class ClientUpdate extends HttpServlet {
    /**
     * Loaded in init() and used only to resolve the caller's IP for the authentication-failure log
     * lines.
     */
    private Setup setup = null;
    private final Logger logger = LoggerFactory.getLogger(ClientUpdate.class);

    @Override
    public void init() throws ServletException {
        super.init();

        // Sets a nested logging context for the lines logged during start-up. The result of
        // getClientLibInfos is discarded; the call only runs it once at start-up, before any
        // request arrives.
        BGNestedContext.push("apps_update");
        logger.info("init()");

        setup = Setup.getSetup();
        LibInfoUtil.getClientLibInfos();
        UserMap.initUserMap();
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // GET and POST are handled identically, so parameters may arrive in the query string or in
        // a form body.
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        String userName = request.getParameter("userName");
        String userPassword = request.getParameter("userPassword");

        String authorization = request.getHeader("Authorization");
        // A Basic Authorization header overrides the userName and userPassword parameters, but
        // only when the decoded text contains a colon. Splitting with limit 2 keeps any later
        // colons in the password, so 'user:pa:ss' gives user 'user' and password 'pa:ss'.
        if (authorization != null && authorization.startsWith("Basic ")) {
            // Authorization: Basic base64credentials
            authorization = authorization.substring(6).trim();
            String unencoded = Base64.decode(authorization, "UTF-8");
            String[] userPass = unencoded.split(":", 2);
            if (userPass.length > 1) {
                try {
                    userName = userPass[0];
                    userPassword = userPass[1];
                } catch (Exception e) {
                }
            }
        }

        String appsType = request.getParameter("appsType");
        String[] libNames = request.getParameterValues("libName");

        try {
            // Any user name, from a parameter or the header, selects the authentication reply;
            // every other branch runs only for requests without one.
            if (userName != null) {
                // auth stays 'Error' both for an unknown login and for a wrong password; only the
                // logged message tells the two cases apart.
                String auth = "Error";
                String message = null;
                boolean needChangePassword = false;
                boolean disableSavePassword = false;

                User user = UserMap.getUserByLogin(userName);
                if (user != null) {
                    if (user.equalsPasswordPlainText(userPassword)) {
                        auth = "Ok";

                        String newUserPassword = request.getParameter("newUserPassword");
                        // A pending password change is applied only after the submitted password
                        // has matched and when newUserPassword is sent. The flag is cleared first,
                        // so needChangePassword read below is already false.
                        if (user.isNeedChangePassword() && newUserPassword != null) {
                            user.setPasswordPlainText(newUserPassword);
                            user.setNeedChangePassword(false);

                            // The user is written through UserManager, and the user map is rebuilt
                            // on the same pooled connection. A failure here is only logged, and
                            // the in-memory user keeps the new password and the cleared flag.
                            try (Connection connection = Setup.getSetup().getDBConnectionFromPool();
                                 UserManager userManager = new UserManager(connection)) {
                                userManager.update(user);
                                UserMap.initUserMap(connection);
                            } catch (Exception ex) {
                                logger.error(ex.getMessage(), ex);
                            }
                        }
                        needChangePassword = user.isNeedChangePassword();
                        disableSavePassword = user.isDisableSavePassword();
                    } else {
                        message = String.format("%s [%s] Ошибка аутентификации, неправильный пароль", userName, ServletUtils.getIpFromHeader(request, setup));
                    }
                }

                // A non-null message means the wrong-password path ran; null means no user had
                // that login.
                if ("Error".equals(auth)) {
                    if (message == null) {
                        message = String.format("%s [%s] Ошибка аутентификации, пользователь не найден", userName, ServletUtils.getIpFromHeader(request, setup));
                    }
                    logger.warn(message);
                }

                response.setContentType("text/plain;charset=UTF-8");
                // The reply lines come in this order: an optional disable.save.password line, then
                // auth, then an optional need.change.password line. Only on success do version and
                // one 'lib=name TAB hash' line per client library follow. The runner.version and
                // billing.version lines are written for every caller.
                OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
                if (disableSavePassword) {
                    writer.write("disable.save.password=true\n");
                }
                writer.write("auth=" + auth + "\n");
                if (needChangePassword) {
                    writer.write("need.change.password=true\n");
                }
                if ("Ok".equals(auth)) {
                    writer.write("version=" + Setup.getSetup().get("bg.client.version") + "\n");
                    for (LibInfo libInfo : LibInfoUtil.getClientLibInfos().values()) {
                        writer.write("lib=" + libInfo.getName() + "\t" + libInfo.getHash() + "\n");
                    }
                }
                try {
                    // Each file in the runner resource directory whose name starts with the
                    // 7-character 'runner_' prefix contributes the next 10 characters as its
                    // version. For example, 'runner_0123456789.jar' gives '0123456789'. Any
                    // exception here, such as a missing runner resource, just leaves these lines
                    // out.
                    URI runnerDir = ClassLoader.getSystemResource("runner").toURI();
                    File libsDir = new File(runnerDir);
                    if (libsDir.exists() && libsDir.isDirectory()) {
                        for (File file : libsDir.listFiles()) {
                            if (file.isFile() && file.getName().startsWith("runner_")) {
                                writer.write("runner.version=" + file.getName().substring(7, 17) + "\n");
                            }
                        }
                    }
                } catch (Exception e) {}

                VersionInfo vi = VersionInfo.getVersionInfo("~");
                writer.write("billing.version=" + vi.getVersion() + "\n");

                writer.flush();
                writer.close();
            } else if (Boolean.valueOf(request.getParameter("updateRunner"))) {
                response.setContentType("application/octet-stream");
                OutputStream outputStream = response.getOutputStream();

                try {
                    URI runnerDir = ClassLoader.getSystemResource("runner").toURI();
                    File libsDir = new File(runnerDir);
                    if (libsDir.exists() && libsDir.isDirectory()) {
                        for (File file : libsDir.listFiles()) {
                            if (file.isFile() && file.getName().startsWith("runner_")) {
                                FileInputStream inputStream = new FileInputStream(file);

                                outputStream.write(longToBytes(Long.parseLong(file.getName().substring(7, 17))));
                                outputStream.write(longToBytes(file.length()));

                                Utils.flush(inputStream, outputStream);
                                inputStream.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    logger.error("error process update runner lib (updateRunner)", e);
                }
            } else if ("getAppsLibInfos".equals(request.getParameter("action"))) {
                checkAppsType(appsType);
                List<LibInfo> libInfos = LibInfoUtil.getAppsLibInfos().get(appsType);
                // Hashes are resolved on the first request that finds an entry without one. The
                // LibInfo objects from LibInfoUtil are updated in place, so this search is skipped
                // once every entry has a hash.
                if (libInfos != null && libInfos.stream().anyMatch(libInfo -> libInfo.getHash() == null)) {
                    try {
                        String libDir = System.getProperty("lib.dir");
                        // The search root is the lib.dir system property, otherwise the classpath
                        // root of this class. Five lib subfolders are scanned, and a missing
                        // folder adds nothing.
                        File dir = libDir == null ? new File(ClientUpdate.class.getResource("/").toURI()) : new File(libDir);
                        List<File> files = new ArrayList<>();
                        files.addAll(listDirFiles(new File(dir, "lib" + File.separatorChar + "apps")));
                        files.addAll(listDirFiles(new File(dir, "lib" + File.separatorChar + "common")));
                        files.addAll(listDirFiles(new File(dir, "lib" + File.separatorChar + "server")));
                        files.addAll(listDirFiles(new File(dir, "lib" + File.separatorChar + "ext" + File.separatorChar + "common")));
                        files.addAll(listDirFiles(new File(dir, "lib" + File.separatorChar + "ext" + File.separatorChar + "server")));
                        for (LibInfo libInfo : libInfos) {
                            for (File file : files) {
                                String fileName = file.getName();
                                // A jar matches when its name starts with the library name
                                // followed by '-' or '.'. For example, library 'core' matches
                                // 'core-1.2.jar' and 'core.jar' but not 'corelib.jar'. The first
                                // match in folder order wins.
                                if (fileName.endsWith(".jar") && (fileName.startsWith(libInfo.getName() + "-") || fileName.startsWith(libInfo.getName() + "."))) {
                                    libInfo.setFile(file);
                                    libInfo.setHash(LibInfoUtil.sha256Hex(file.getPath()));
                                    break;
                                }
                            }
                        }
                    } catch (URISyntaxException e) {
                        // If the classpath root cannot become a URI, no library lines are written
                        // and the reply body is empty.
                        libInfos = null;
                    }
                    // Libraries still without a hash are logged together as one error block, one
                    // name per line.
                    if (libInfos != null) {
                        StringBuffer buffer = new StringBuffer();
                        libInfos.forEach((libInfo) -> {
                            if (libInfo.getHash() == null) {
                                buffer.append(libInfo.getName()).append("\n");
                            }
                        });
                        if (buffer.length() > 0) {
                            logger.error("######################## НЕ НАЙДЕНЫ ФАЙЛЫ БИБЛИОТЕК ########################\n" + buffer.toString() + "############################################################################");
                        }
                    }
                }

                response.setContentType("text/plain;charset=UTF-8");
                OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
                if (libInfos != null) {
                    for (LibInfo libInfo : libInfos) {
                        // One line per library: type TAB name TAB hash, with a fixed placeholder
                        // text in place of a blank hash.
                        writer.write(libInfo.getType() + "\t" + libInfo.getName() + "\t" + Utils.maskBlank(libInfo.getHash(), "ОТСУТСТВУЕТ НА СЕРВЕРЕ") + '\n');
                    }
                }
                writer.flush();
                writer.close();
            } else if (Boolean.valueOf(request.getParameter("updateFilesDat"))) {
                response.setContentType("text/plain;charset=UTF-8");
                OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
                // Sends data/files.dat, resolved against the working directory, unchanged.
                writer.write(Files.readString(Paths.get("data", "files.dat")));
                writer.flush();
                writer.close();
            } else if ("getAppsLibs".equals(request.getParameter("action"))) {
                checkAppsType(appsType);
                if (libNames != null) {
                    // Requested names must use the 'type*name' form of the keys built here.
                    // Unknown names and libraries without a hash are skipped, and the rest are
                    // written back to back by serializeLib.
                    Map<String, LibInfo> libInfoMap = new HashMap<>();
                    LibInfoUtil.getAppsLibInfos().get(appsType).forEach((libInfo) -> {
                        libInfoMap.put(libInfo.getType() + "*" + libInfo.getName(), libInfo);
                    });
                    response.setContentType("application/octet-stream");
                    OutputStream outputStream = response.getOutputStream();
                    for (String libName : libNames) {
                        if (libInfoMap.containsKey(libName)) {
                            LibInfo libInfo = libInfoMap.get(libName);
                            if (libInfo.getHash() != null) {
                                libInfo.serializeLib(outputStream);
                            }
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                }
            } else if ("getAppsFilesInfos".equals(request.getParameter("action"))) {
                checkAppsType(appsType);
                List<LibInfo> libInfos = LibInfoUtil.getAppsFilesInfos().get(appsType);

                response.setContentType("text/plain;charset=UTF-8");
                OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
                if (libInfos != null) {
                    for (LibInfo libInfo : libInfos) {
                        // Same layout as the library list, plus a fourth column holding the target
                        // directory, which is empty when blank.
                        writer.write(libInfo.getType() + "\t" + libInfo.getName() + "\t" + Utils.maskBlank(libInfo.getHash(), "ОТСУТСТВУЕТ НА СЕРВЕРЕ") + "\t" + Utils.maskBlank(libInfo.getToDir(), "") + '\n');
                    }
                }
                writer.flush();
                writer.close();
            } else if ("getAppsFiles".equals(request.getParameter("action"))) {
                checkAppsType(appsType);
                if (libNames != null) {
                    Map<String, LibInfo> libInfoMap = new HashMap<>();
                    LibInfoUtil.getAppsFilesInfos().get(appsType).forEach((libInfo) -> {
                        libInfoMap.put(libInfo.getType() + "*" + libInfo.getName(), libInfo);
                    });
                    response.setContentType("application/octet-stream");
                    OutputStream outputStream = response.getOutputStream();
                    for (String libName : libNames) {
                        if (libInfoMap.containsKey(libName)) {
                            LibInfo libInfo = libInfoMap.get(libName);
                            // Unlike getAppsLibs, entries are sent here without checking for a
                            // hash.
                            libInfo.serializeLib(outputStream);
                        }
                    }
                    outputStream.flush();
                    outputStream.close();
                }
            } else if (libNames != null) {
                response.setContentType("application/octet-stream");
                OutputStream outputStream = response.getOutputStream();
                for (String libName : libNames) {
                    LibInfo libInfo = LibInfoUtil.getClientLibInfos().get(libName);
                    if (libInfo != null) {
                        byte[] bytes = libName.getBytes("UTF-8");
                        // Each known library is sent as a frame: name length, name, hash length,
                        // hash, 8-byte file length, then the file bytes. OutputStream.write(int)
                        // keeps only the low 8 bits, so each length field holds values up to 255.
                        // Unknown names are skipped.
                        outputStream.write(bytes.length);
                        outputStream.write(bytes);

                        bytes = libInfo.getHash().getBytes("UTF-8");
                        outputStream.write(bytes.length);
                        outputStream.write(bytes);

                        long length = libInfo.getFile().length();
                        outputStream.write(longToBytes(length));

                        FileInputStream fileInputStream = new FileInputStream(libInfo.getFile());

                        Utils.flush(fileInputStream, outputStream);

                        fileInputStream.close();
                    }
                }
                outputStream.flush();
                outputStream.close();
            }
        } catch (BGException e) {
            // Only BGException, thrown by checkAppsType, is turned into a text reply here;
            // IOException propagates to the container.
            writeError(response, "ошибка: " + e.toString());
        }
    }

    /**
     * Rejects a blank type and any type not in LibInfoUtil.getAppsTypes(), each with its own
     * message.
     */
    private void checkAppsType(String appsType) throws BGException {
        if (Utils.isBlankString(appsType)) {
            throw new BGException("Ошибка при получении параметра appsType, проверьте конфигурацию приложения");
        }
        if (!LibInfoUtil.getAppsTypes().contains(appsType)) {
            throw new BGException("Неизвестное значение параметра appsType, проверьте конфигурацию приложения");
        }
    }

    private void writeError(HttpServletResponse response, String text)
            throws IOException {
        response.setContentType("text/plain;charset=UTF-8");
        OutputStreamWriter writer = new OutputStreamWriter(response.getOutputStream(), "UTF-8");
        writer.write(text);
        writer.flush();
        writer.close();
    }

    /**
     * Produces 8 bytes in ByteBuffer's default big-endian order, so 1 becomes 00 00 00 00 00 00 00
     * 01.
     */
    private byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        buffer.putLong(x);
        return buffer.array();
    }

    /**
     * File.listFiles returns null for a missing path or a non-directory, so that case becomes an
     * empty list. The fixed-size Arrays.asList result is only read by addAll.
     */
    private List<File> listDirFiles(File dir) {
        File[] list = dir.listFiles();
        return list == null ? new ArrayList<>() : Arrays.asList(list);
    }
}
