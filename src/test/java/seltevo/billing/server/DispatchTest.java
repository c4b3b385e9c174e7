/*
 * Drives a running test server over HTTP through its entry points: old XML actions, SOAP and JSON
 * services, file download, client update, public pages and web APIs, a compiled custom REST API, a
 * bot webhook and the subscriber cabinet. Every request goes through get, post or json, which
 * prefix TestServer.url() and share one HttpClient whose cookie manager carries session cookies
 * from call to call within a test. xml turns an answer into its root element. Tests that change
 * kernel settings or roles undo them in finally blocks, and poll with awaitJson until a settings
 * change shows in the answers.
 */
package seltevo.billing.server;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.Utils;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * Requests to the started server through its servlets, as the client, the subscriber and outside systems send
 * them.
 */
public class DispatchTest
{
    /**
     * Basic authorization value for the admin account: user name and password joined by a colon,
     * then Base64-encoded as the scheme requires; kassa below is built the same way.
     */
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));
    /**
     * Used after /executer for SOAP and WSDL requests and after /executer/json for JSON calls.
     */
    private static final String MODULE_SERVICE = "/ru.seltevo.bgbilling.kernel.module/ModuleService";

    /**
     * The cookie manager keeps the session cookie of a logon, so later calls in the same test act
     * as the logged-in subscriber; JUnit makes a new instance, and so a new client, for each test
     * method.
     */
    private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();

    private HttpResponse<String> get(String path, String... headers)
        throws Exception
    {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(TestServer.url() + path));
        // HttpRequest.Builder.headers throws on an empty array, so it is called only when
        // name-value pairs are given.
        if(headers.length > 0)
        {
            request.headers(headers);
        }
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private HttpResponse<String> post(String path, String body, String... headers)
        throws Exception
    {
        // Every caller passes at least a Content-Type pair, so headers is called here without a
        // guard.
        return http.send(HttpRequest.newBuilder(URI.create(TestServer.url() + path)).headers(headers).POST(HttpRequest.BodyPublishers.ofString(body)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    private JSONObject json(String auth, String service, String method, String params)
        throws Exception
    {
        // params is pasted in as raw JSON text, so callers pass an object literal; service is
        // appended to the kernel package, e.g. contract.api/ContractService.
        return new JSONObject(post("/executer/json/ru.seltevo.bgbilling.kernel." + service, "{\"method\": \"" + method + "\", \"params\": " + params + "}",
            "Authorization", auth, "Content-Type", "application/json").body());
    }

    /**
     * The JSON answer of a call repeated until its status is the one given (settings reach the server by an event).
     */
    private JSONObject awaitJson(String status, String auth, String service, String method, String params)
        throws Exception
    {
        // Ten-second deadline; the loop below always makes at least one call.
        long until = System.currentTimeMillis() + 10000;
        JSONObject answer;
        // Stops on the wanted status or at the deadline; at the deadline the last answer is
        // returned as it is, so the caller's assertion fails with that answer.
        while(!status.equals((answer = json(auth, service, method, params)).getString("status")) && System.currentTimeMillis() < until)
        {
            Thread.sleep(200);
        }
        return answer;
    }

    private static Element xml(String text)
        throws Exception
    {
        // The text is encoded to UTF-8 bytes, and the parser reads it from that byte stream.
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
        return doc.getDocumentElement();
    }

    @Test
    public void xmlActionAnswersSignedAndRefusesWrongPassword()
        throws Exception
    {
        // The nonce differs from call to call, so the expected signature is tied to this request.
        String nonce = "n" + System.nanoTime();
        // The nonce is passed under a parameter name built by Utils.swapWords.
        Element data = xml(get("/executer?module=admin&action=GetContractGroupList&user=admin&pswd=admin&" + Utils.swapWords("GBiBllniSgceert") + "=" + nonce)
            .body());
        assertTrue(!"error".equals(data.getAttribute("status")), data.getTextContent());
        assertEquals(1, data.getElementsByTagName("table").getLength());
        // The answer's attribute, whose name also comes from Utils.swapWords, must equal the
        // cp1251 digest of the nonce, Utils.PART and the message of the whole answer document.
        assertEquals(Utils.getDigest(nonce + Utils.PART + Utils.getMessage(data.getOwnerDocument()), "cp1251"), data.getAttribute(Utils.swapWords("esrcte")));

        // The same action with a wrong password gives an error status and no table.
        Element refused = xml(get("/executer?module=admin&action=GetContractGroupList&user=admin&pswd=wrong").body());
        assertEquals("error", refused.getAttribute("status"));
        assertEquals(0, refused.getElementsByTagName("table").getLength());
    }

    @Test
    public void soapServiceNeedsAuthHeaderAndDescribesItself()
        throws Exception
    {
        // %s is the SOAP header content, so one envelope serves the call both with and without the
        // auth element.
        String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Header>%s</S:Header><S:Body>"
            + "<m:moduleList xmlns:m=\"http://service.common.module.kernel.bgbilling.seltevo.ru/\"/></S:Body></S:Envelope>";
        // Credentials travel as attributes of an auth element in the SOAP header, not as HTTP
        // headers.
        String auth = "<auth xmlns=\"http://ws.base.kernel.bgbilling.seltevo.ru/\" user=\"admin\" pswd=\"admin\"/>";
        String answer = post("/executer" + MODULE_SERVICE, String.format(envelope, auth), "Content-Type", "text/xml; charset=utf-8").body();
        assertTrue(answer.contains("moduleListResponse") && answer.contains("name=\"call\""), answer);

        // With an empty header the service answers a Fault and no moduleList result.
        String refused = post("/executer" + MODULE_SERVICE, String.format(envelope, ""), "Content-Type", "text/xml; charset=utf-8").body();
        assertTrue(refused.contains("Fault") && !refused.contains("moduleListResponse"), refused);

        // ?wsdl returns the service description, which must name the moduleList operation.
        String wsdl = get("/executer" + MODULE_SERVICE + "?wsdl").body();
        assertTrue(wsdl.contains("definitions") && wsdl.contains("moduleList"), wsdl);
    }

    @Test
    public void jsonServiceAndFileDownload()
        throws Exception
    {
        // The name filter load must match exactly one module.
        JSONObject answer = new JSONObject(post("/executer/json" + MODULE_SERVICE, "{\"method\": \"moduleByNameList\", \"params\": {\"name\": \"load\"}}",
            "Authorization", ADMIN, "Content-Type", "application/json").body());
        assertEquals("ok", answer.getString("status"));
        assertEquals(1, answer.getJSONArray("data").length());
        assertEquals("load", answer.getJSONArray("data").getJSONObject(0).getString("name"));

        // Without an Authorization header the call is refused with status error.
        JSONObject refused = new JSONObject(post("/executer/json" + MODULE_SERVICE, "{\"method\": \"moduleList\"}", "Content-Type", "application/json").body());
        assertEquals("error", refused.getString("status"));

        // contractNoteUpdate returns the new note's id in data; reading the note back checks that
        // dateTime comes back exactly as sent.
        int noteId = json(ADMIN, "contract.api/ContractNoteService", "contractNoteUpdate",
            "{\"contractId\": 1, \"contractNote\": {\"contractId\": 1, \"title\": \"Звонок\", \"comment\": \"\", \"dateTime\": \"2024-03-05T10:15:00\"}}").getInt("data");
        assertEquals("2024-03-05T10:15:00", json(ADMIN, "contract.api/ContractNoteService", "contractNoteGet", "{\"contractId\": 1, \"id\": " + noteId + "}")
            .getJSONObject("data").getString("dateTime"));

        // with bgsecure.check=1 an action expression of the kernel refuses contract 1 to a role whose kit lacks it
        RoleService roles = AdminClient.port(RoleService.class);
        // Id 0 makes a new permission kit; the id it returns is given to the new role.
        int kitId = roles.updatePermissionKit(new PermissionKit(0, "Касса JSON"));
        roles.updateRole(Role.builder().setTitle("Касса JSON").setPermissionKits(List.of(new PermissionKit(kitId, null))).build());
        // The role id is looked up by title among all roles; if several share the title, the first
        // is taken.
        int roleId = roles.getRoleItems(false, false).stream().filter(r -> "Касса JSON".equals(r.getTitle())).findFirst().orElseThrow().getId();
        // The expression limits ContractService.contractGet for contract 1; its title is what the
        // refusal message is matched against.
        roles.actionExpressionDataUpdate(ActionExpressionData.builder().setComponentId("kernel").setTitle("Договор 1").setServiceId(11)
            .setServiceName("ContractService").setServiceOperation("contractGet").setServiceExpression("contractId == 1").build());
        // Creates login kassa1 with that role and no groups; its Basic header is built on the next
        // line.
        json(ADMIN, "bgsecure/UserService", "updateUser", "{\"name\": {\"login\": \"kassa1\", \"name\": \"Касса\", \"email\": \"\", \"description\": \"\","
            + " \"passwordPlainText\": \"secret\", \"config\": \"\", \"roleId\": " + roleId + "}, \"groups\": []}");
        String kassa = "Basic " + Base64.getEncoder().encodeToString("kassa1:secret".getBytes(StandardCharsets.UTF_8));
        // Appends bgsecure.check=1 to the kernel settings; the returned text is written back in
        // the finally block.
        String settings = AdminClient.kernelSettings(text -> text + "\nbgsecure.check=1");
        try
        {
            // Polls until kassa1's contractGet on contract 1 is refused with a message naming the
            // expression's title.
            JSONObject denied = awaitJson("error", kassa, "contract.api/ContractService", "contractGet", "{\"contractId\": 1}");
            assertTrue(denied.getString("message").contains("Договор 1\" запрещено"), denied.toString());
        }
        finally
        {
            // The settings and the expression are undone even if the assertion failed, so later
            // tests see the kernel as before.
            AdminClient.kernelSettings(text -> settings);
            roles.actionExpressionDataDelete(roles.actionExpressionDataList("kernel", List.of()).stream().filter(a -> "Договор 1".equals(a.getTitle())).findFirst()
                .orElseThrow().getId());
        }
        // After both are undone the same call must succeed again; it is polled because the
        // settings change arrives by an event.
        assertEquals("ok", awaitJson("ok", kassa, "contract.api/ContractService", "contractGet", "{\"contractId\": 1}").getString("status"));

        // The file is written under home/webroot/img, relative to the working directory, and
        // deleted afterwards.
        Path icon = Paths.get("home", "webroot", "img", "test-download.bin");
        Files.createDirectories(icon.getParent());
        byte[] content = { 1, 2, 3, 4 };
        Files.write(icon, content);
        try
        {
            // The bgbilling-handler header names the component kernel, the 0 after it, the
            // operation downloadWebIconFile and the file name; the body must be the four bytes
            // written.
            HttpResponse<byte[]> file = http.send(HttpRequest.newBuilder(URI.create(TestServer.url() + "/executer/download")).headers("Authorization", ADMIN,
                "bgbilling-handler", "kernel/0/downloadWebIconFile/test-download.bin").build(), HttpResponse.BodyHandlers.ofByteArray());
            assertArrayEquals(content, file.body());
        }
        finally
        {
            Files.delete(icon);
        }
    }

    @Test
    public void clientUpdateChecksTheUser()
        throws Exception
    {
        // The plain-text answer holds auth=Ok and a version= entry for a right password, and
        // auth=Error for a wrong one.
        String answer = get("/clientUpdate?userName=admin&userPassword=admin").body();
        assertTrue(answer.contains("auth=Ok") && answer.contains("version="), answer);
        assertTrue(get("/clientUpdate?userName=admin&userPassword=wrong").body().contains("auth=Error"));
    }

    @Test
    public void publicPagesAndWebApi()
        throws Exception
    {
        // ct=xml asks for an XML answer; the navigation action runs with no logon.
        Element data = xml(get("/pubexecuter?module=admin.navigation&action=Navigation&ct=xml").body());
        assertEquals("ok", data.getAttribute("status"));
        assertEquals("execute", data.getAttribute("operation"));
        // Without ct the answer is an HTML page whose links carry the /bgbilling prefix.
        assertTrue(get("/pubexecuter?module=admin.navigation").body().contains("<a href=\"/bgbilling/pubexecuter?l=AccessRestore\">"));
        assertTrue(get("/pubexecuter?module=admin&action=CheckHouse&ct=html").body().contains("name=\"street\""));

        // Unknown web API paths answer in that API's own format: JSON with status Error and
        // errorCode 4, XML with errorCode 5.
        JSONObject api = new JSONObject(get("/jsonWebApi/nosuch").body());
        assertEquals("Error", api.getString("status"));
        assertEquals(4, api.getInt("errorCode"));
        Element xmlApi = xml(get("/xmlWebApi/a/b/c").body());
        assertEquals("5", xmlApi.getElementsByTagName("errorCode").item(0).getTextContent());
    }

    @Test
    public void customRestApiAndTelegramWebhook()
        throws Exception
    {
        DynamicCodeService code = AdminClient.port(DynamicCodeService.class);
        // The source defines a custom API named echo with a POST method hello that returns hello
        // followed by the who field; it must compile before it can be called.
        code.updateSource("test.api.Echo", "package test.api;\nimport ru.seltevo.bgbilling.server.api.rest.*;\n@CustomApiClass(name = \"echo\")\n"
            + "public class Echo extends AbstractCustomApi {\n  public Echo(jakarta.servlet.http.HttpServletRequest q, jakarta.servlet.http.HttpServletResponse r,\n"
            + "    ru.seltevo.bgbilling.kernel.container.managed.ServerContext c, ru.seltevo.bgbilling.server.util.Setup s) { super(q, r, c, s); }\n"
            + "  @CustomApiMethod(name = \"hello\", method = \"POST\")\n  public String hello(org.json.JSONObject in) { return \"hello \" + in.getString(\"who\"); }\n}\n");
        CompilationResult result = code.compile("test.api.Echo");
        // If compilation fails, the first error's message becomes the assertion message; the
        // supplier runs only then.
        assertTrue(result.getErrors().isEmpty(), () -> result.getErrors().get(0).getMessage());
        // The path gives 0, the API name echo and the method hello; the body is the JSON object
        // that hello reads.
        HttpResponse<String> api = post("/api/rest/0/echo/hello", "{\"who\": \"world\"}", "Content-Type", "application/json");
        assertEquals("hello world", api.body());
        // An API name with no class behind it answers HTTP 500.
        assertEquals(500, post("/api/rest/0/nosuch/hello", "{}", "Content-Type", "application/json").statusCode());

        // A /start message from chat 42 is answered in the webhook reply itself: a sendmessage
        // call whose chat_id is the string 42.
        JSONObject reply = new JSONObject(post("/telegramWebhook/bot", "{\"message\": {\"chat\": {\"id\": 42}, \"text\": \"/start\"}}", "Content-Type", "application/json").body());
        assertEquals("sendmessage", reply.getString("method"));
        assertEquals("42", reply.getString("chat_id"));
    }

    @Test
    public void subscriberLogsInAndRunsWebAction()
        throws Exception
    {
        // A wrong password for subscriber 100 gives errorCode passwordInvalid in the JSON page.
        JSONObject refused = new JSONObject(get("/webexecuter?ct=json&user=100&pswd=wrong&module=contract.basic&action=Balance").body());
        assertEquals("passwordInvalid", refused.getString("errorCode"));

        // With the right password the Balance action answers ok and names the JSP that renders it.
        JSONObject page = new JSONObject(get("/webexecuter?ct=json&user=100&pswd=secret&module=contract.basic&action=Balance").body());
        assertEquals("ok", page.getString("status"), page.toString());
        assertEquals("contract/balance_body.jsp", page.getString("jspPage"));

        // the session keeps the subscriber logged in
        JSONObject again = new JSONObject(get("/webexecuter?ct=json&module=contract.basic&action=Balance").body());
        // No credentials are sent here: the session cookie kept by the cookie manager
        // authenticates the call.
        assertEquals("contract/balance_body.jsp", again.getString("jspPage"));

        // the pages: the cabinet with its menu, a page with the contract's data, the error page of a wrong password
        String cabinet = get("/webexecuter").body();
        // With no module given, the cabinet page is shown, with menu links to Balance and Exit.
        assertTrue(cabinet.contains("action=Balance") && cabinet.contains("action=Exit"), cabinet);
        HttpResponse<String> balance = get("/webexecuter?module=contract.basic&action=Balance&operation=balanceInfo");
        assertEquals(200, balance.statusCode());
        // The balanceInfo operation renders the contract's data as table rows, here its title 100.
        assertTrue(balance.body().contains("<th>contractTitle</th><td>100</td>"), balance.body());
        // A fresh client has no cookies, so the logged-in session does not hide the page for the
        // refused logon.
        String refusedPage = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(TestServer.url() + "/webexecuter?user=100&pswd=wrong")).build(),
            HttpResponse.BodyHandlers.ofString()).body();
        assertTrue(refusedPage.contains("error: passwordInvalid"), refusedPage);
    }

    @Test
    public void subscriberLoginLocksAfterFailures()
        throws Exception
    {
        // Subscriber 101 is used because other tests log in as 100, and a lock would break them.
        String wrong = "/webexecuter?ct=json&user=101&pswd=" + URLEncoder.encode("wrong", StandardCharsets.UTF_8) + "&module=contract.basic&action=Balance";
        // Five wrong passwords in a row, each refused as passwordInvalid.
        for(int i = 0; i < 5; i++)
        {
            assertEquals("passwordInvalid", new JSONObject(get(wrong).body()).getString("errorCode"));
        }
        // After them even the right password is refused, with accountLock.
        JSONObject locked = new JSONObject(get("/webexecuter?ct=json&user=101&pswd=secret&module=contract.basic&action=Balance").body());
        assertEquals("accountLock", locked.getString("errorCode"));
    }
}
