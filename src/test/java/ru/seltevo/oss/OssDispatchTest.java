/*
 * Drives a running test server over HTTP the way its clients do. JSON web service calls are posted
 * to /executer/json/ with basic authorization and must answer status "ok". Old XML actions of the
 * resource module are sent as GET requests with the credentials in the query. The tests create
 * domains and IP categories and read them back, add a number resource out of date order, rename a
 * contract group to see the cached directory refreshed, and write contract parameters of the
 * e-mail and address types. The parameter definitions for those last two are inserted straight
 * into the database first.
 */
package ru.seltevo.oss;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ru.seltevo.test.TestServer;

/**
 * OSS services and old resource actions answering a client of the started server: a
 * domain tree and IP categories over JSON web services, old IP resource categories of module 1
 * over the XML actions; the contract parameters of the e-mail and address attribute types written by the old actions.
 */
public class OssDispatchTest
{
    /**
     * Header value for basic authorization: user and password joined by a colon, then
     * base64-encoded.
     */
    private static final String ADMIN = "Basic " + Base64.getEncoder().encodeToString("admin:admin".getBytes(StandardCharsets.UTF_8));

    /**
     * One client reused for every request of a test instance.
     */
    private final HttpClient http = HttpClient.newHttpClient();

    /**
     * Posts a JSON body with method and params to the service path. An answer whose status is not
     * "ok" fails the test with the whole answer as the message, so callers don't check it again.
     */
    private JSONObject call(String service, String method, JSONObject params)
        throws Exception
    {
        String body = new JSONObject().put("method", method).put("params", params).toString();
        HttpRequest request = HttpRequest.newBuilder(URI.create(TestServer.url() + "/executer/json/" + service))
            .headers("Authorization", ADMIN, "Content-Type", "application/json").POST(HttpRequest.BodyPublishers.ofString(body)).build();
        JSONObject answer = new JSONObject(http.send(request, HttpResponse.BodyHandlers.ofString()).body());
        assertEquals("ok", answer.getString("status"), answer.toString());
        return answer;
    }

    /**
     * Sends a GET to the old action endpoint of module admin.resource, mid 1; params must begin
     * with '&'. The raw body is returned, and callers search it for status="error".
     */
    private String action(String action, String params)
        throws Exception
    {
        return http.send(HttpRequest.newBuilder(URI.create(TestServer.url() + "/executer?module=admin.resource&mid=1&action=" + action
            + "&user=admin&pswd=admin" + params)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    public void ossServicesAndActionsAnswerTheClient()
        throws Exception
    {
        String domains = "ru.seltevo.oss.kernel.directories.domain/DomainService";
        // id 0 creates a new domain, and the test reads its id from "data". The next call creates
        // a child under it with parentId.
        int parent = call(domains, "domainUpdate", new JSONObject().put("domain", new JSONObject().put("id", 0).put("title", "Север"))).getInt("data");
        call(domains, "domainUpdate", new JSONObject().put("domain", new JSONObject().put("id", 0).put("parentId", parent).put("title", "Север-1")));
        JSONArray top = call(domains, "domainTree", new JSONObject()).getJSONObject("data").getJSONArray("children");
        JSONObject north = null;
        // Other domains may sit at the top level, so the new parent is picked by its id. The child
        // is its first child because it is its only one.
        for (int i = 0; i < top.length(); i++)
        {
            north = top.getJSONObject(i).getInt("id") == parent ? top.getJSONObject(i) : north;
        }
        assertEquals("Север-1", north.getJSONArray("children").getJSONObject(0).getString("title"));

        String resources = "ru.seltevo.oss.systems.inventory.resource/0/ResourceService";
        // id 0 creates the category in the same way. The root listing is checked as text only.
        call(resources, "ipCategoryUpdate", new JSONObject().put("category", new JSONObject().put("id", 0).put("title", "Публичные")));
        assertTrue(call(resources, "ipCategoryRoot", new JSONObject()).toString().contains("Публичные"));

        // The Cyrillic title is URL-encoded in UTF-8 for the query string. The update answer must
        // carry no error, and the table must list the title.
        String title = URLEncoder.encode("Серые", StandardCharsets.UTF_8);
        assertTrue(!action("IPResourceCategoryUpdate", "&id=0&parent_id=0&title=" + title).contains("status=\"error\""));
        assertTrue(action("IPResourceCategoryTable", "").contains("Серые"));
    }

    /**
     * A number added from a date before a later period of the same number is refused (it would be open-ended over it).
     */
    @Test
    public void numberBeforeItsLaterPeriodIsRefused()
        throws Exception
    {
        // The same number in category 0, added first from a later date and then from an earlier
        // one. The first call must pass and the second must be refused.
        assertTrue(!action("NumberResourceAdd", "&category_id=0&date=01.03.2026&numbers=5550100").contains("status=\"error\""));
        assertTrue(action("NumberResourceAdd", "&category_id=0&date=01.01.2026&numbers=5550100").contains("status=\"error\""));
    }

    /**
     * A contract group renamed through the old action is seen by the next read of the cached group directory (its
     * modified event clears the cache).
     */
    @Test
    public void oldActionChangeRefreshesTheDirectoryCache()
        throws Exception
    {
        String groups = "ru.seltevo.bgbilling.kernel.contract.api/ContractGroupService";
        JSONObject all = new JSONObject().put("all", true).put("order", "");
        // A read before the change, so that if nothing cleared the cache the second read would
        // return the old list.
        call(groups, "contractGroupList", all);
        // Group 21 is renamed through the old action, and its answer must not have status error.
        // Its text is the failure message.
        org.w3c.dom.Element answer = ru.seltevo.test.AdminClient.action("admin", "UpdateContractGroup", "id", "21", "title", "Ремонт", "enable", "1", "comment", "");
        assertTrue(!"error".equals(answer.getAttribute("status")), answer.getTextContent());
        assertTrue(call(groups, "contractGroupList", all).toString().contains("Ремонт"));
    }

    /**
     * The cabinet's e-mail parameter (old web action): a contact added as "index, address, name" keeps its address and
     * name apart.
     */
    @Test
    public void cabinetEmailContactKeepsAddressAndName()
        throws Exception
    {
        int parameterId;
        // Inserts an e-mail parameter definition with pt=3, the type that updateParameterType3 and
        // getParameterType3 address. The generated key is the parameter id for the web requests.
        try (java.sql.Connection con = ru.seltevo.test.AdminClient.db(); java.sql.Statement st = con.createStatement())
        {
            st.executeUpdate("INSERT INTO contract_parameters_pref SET title='E-mail кабинета', sort=90, flags=6, pt=3", java.sql.Statement.RETURN_GENERATED_KEYS);
            try (java.sql.ResultSet rs = st.getGeneratedKeys())
            {
                rs.next();
                parameterId = rs.getInt(1);
            }
        }
        // A cabinet request as contract 100 with JSON output, credentials in the query string.
        String page = TestServer.url() + "/webexecuter?ct=json&user=100&pswd=secret&module=contract&action=ContractParameter&parameterId=" + parameterId;
        // The value is three tab-separated fields: -1, the address and the name. URL-encoding
        // turns the tabs and the Cyrillic into percent escapes.
        String value = URLEncoder.encode("-1\tivan@example.ru\tИван", StandardCharsets.UTF_8);
        String updated = http.send(HttpRequest.newBuilder(URI.create(page + "&operation=updateParameterType3&parameterValue=" + value)).build(), HttpResponse.BodyHandlers.ofString()).body();
        assertEquals("ok", new JSONObject(updated).getString("status"), updated);
        String shown = http.send(HttpRequest.newBuilder(URI.create(page + "&operation=getParameterType3")).build(), HttpResponse.BodyHandlers.ofString()).body();
        // Spaces are removed so only the content counts. The address and name must come back as
        // two separate strings in one JSON array.
        assertTrue(shown.replace(" ", "").contains("[\"ivan@example.ru\",\"Иван\"]"), shown);
    }

    /**
     * A contract's address parameter given as free text (old action AddAddressCustom) is written, not cleared.
     */
    @Test
    public void customAddressOfAContractIsWritten()
        throws Exception
    {
        try (java.sql.Connection con = ru.seltevo.test.AdminClient.db(); java.sql.Statement st = con.createStatement())
        {
            // Inserts an address parameter definition with pt=2 and reads its generated id.
            st.executeUpdate("INSERT INTO contract_parameters_pref SET title='Адрес подключения', sort=91, flags=6, pt=2", java.sql.Statement.RETURN_GENERATED_KEYS);
            int pid;
            try (java.sql.ResultSet rs = st.getGeneratedKeys())
            {
                rs.next();
                pid = rs.getInt(1);
            }
            // Contract 100 and the new parameter get a free-text address and an empty comment.
            org.w3c.dom.Element answer = ru.seltevo.test.AdminClient.action("contract", "AddAddressCustom", "cid", "100", "pid", String.valueOf(pid), "address", "Садовая, 5", "comment", "");
            // "message" carries the licence notice beside the answer
            assertTrue(!"error".equals(answer.getAttribute("status")), answer.getTextContent());
            // The stored row is read straight from the table. Its address must equal the text
            // sent, with the Cyrillic and the comma intact.
            try (java.sql.ResultSet rs = st.executeQuery("SELECT address FROM contract_parameter_type_2 WHERE cid=100 AND pid=" + pid))
            {
                assertTrue(rs.next(), "the address row");
                assertEquals("Садовая, 5", rs.getString(1));
            }
        }
    }
}
