package ru.seltevo.test;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.function.UnaryOperator;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.bgbilling.kernel.container.ws.server.WSClient;
import ru.seltevo.common.Preferences;

/**
 * The started test server (TestServer) as the administrator reaches it: SOAP services through the program's own
 * WSClient (the auth header of user admin), old actions through /executer, and its database.
 */
public class AdminClient
{
    /**
     * One shared client, holding admin's credentials, for all admin calls.
     */
    private static final WSClient CLIENT = new WSClient(new Preferences("system.username=admin\nsystem.password=admin", "\n"), false);

    public static <T> T port(Class<T> iface)
        throws Exception
    {
        // Every SOAP port is reached through /executer of the running test server.
        return CLIENT.getPort(TestServer.url() + "/executer", iface, 0);
    }

    /**
     * A service as another staff user calls it.
     */
    public static <T> T port(Class<T> iface, String user, String password)
        throws Exception
    {
        return new WSClient(new Preferences("system.username=" + user + "\nsystem.password=" + password, "\n"), false).getPort(TestServer.url() + "/executer", iface, 0);
    }

    /**
     * The answer of an old action called by admin; params are name, value pairs.
     */
    public static Element action(String module, String action, String... params)
        throws Exception
    {
        return actionAs("admin", "admin", module, action, params);
    }

    /**
     * The answer of an old action called by another staff user.
     */
    public static Element actionAs(String user, String password, String module, String action, String... params)
        throws Exception
    {
        StringBuilder query = new StringBuilder("/executer?user=").append(user).append("&pswd=").append(password).append("&module=").append(module)
            .append("&action=").append(action);
        // Params are read in name, value pairs. An odd last name without a value is skipped.
        for(int i = 0; i + 1 < params.length; i += 2)
        {
            // Values are URL-encoded as UTF-8; names are appended as given.
            query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        String body = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestServer.url() + query)).build(), HttpResponse.BodyHandlers.ofString()).body();
        // The body is re-encoded as UTF-8 before parsing. The root element of the answer is
        // returned.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8))).getDocumentElement();
    }

    /**
     * Changes the kernel settings of the test server (they reach its Setup a moment later).
     *
     * @return the settings as they were
     */
    public static String kernelSettings(UnaryOperator<String> change)
        throws Exception
    {
        ConfigService config = port(ConfigService.class);
        ConfigData kernel = config.moduleConfigActiveGet(0);
        String before = kernel.getConfig();
        kernel.setConfig(change.apply(before));
        // The changed text is written back as module 0's config. The old text is returned so the
        // caller can restore it.
        config.moduleConfigUpdate(0, kernel);
        return before;
    }

    public static Connection db()
        throws Exception
    {
        // Called only for its side effect, before the test server's database is opened; its value
        // is unused.
        TestServer.url();
        return DriverManager.getConnection("jdbc:mariadb://" + TestDatabase.HOST + "/" + TestServer.DB, "root", "");
    }
}
