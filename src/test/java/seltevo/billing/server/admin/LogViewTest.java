/*
 * Checks two admin log views on the running server: the query log of old actions, read through
 * UserService.bgsQueryLog while bgsecure.log is on, and the subscribers' web logon log together
 * with the user filter of the LogViewer action. Subscriber logons go through the /webexecuter
 * servlet on a client of their own. Old actions run through AdminClient.action, and their XML
 * answers are read as row and item elements.
 */
package seltevo.billing.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * The logs the administrator views - the users' query log that old actions write (UserService.bgsQueryLog), the subscribers' web
 * logons (old action WebLogonLog) and the filters of the query log screen (old action LogViewer).
 */
public class LogViewTest
{
    /**
     * With bgsecure.log on, admin's old actions are written to the month's query log, found by user and contract.
     */
    @Test
    public void queryLogOfAUserAndAContract()
        throws Exception
    {
        int cid;
        // The contract titled 100 must exist; its id is read straight from the database.
        try(Connection con = AdminClient.db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT id FROM contract WHERE title='100'"))
        {
            rs.next();
            cid = rs.getInt(1);
        }
        BGSQueryLogParam param = new BGSQueryLogParam().setUserId(1).setContractIds(List.of(cid));
        Period today = new Period(LocalDate.now(), LocalDate.now());
        List<BGSQueryLogEntry> entries = List.of();
        // The settings text returned here is written back in finally, which switches bgsecure.log
        // off again.
        String settings = AdminClient.kernelSettings(text -> text + "\nbgsecure.log=1");
        try
        {
            // For up to 15 s, 300 ms apart, each turn runs ContractParameters for the contract and
            // reads page 1 of today's log for user 1 and that contract; repeating covers actions
            // run before the setting took effect.
            for(long until = System.currentTimeMillis() + 15000; entries.isEmpty() && System.currentTimeMillis() < until; Thread.sleep(300))
            {
                AdminClient.action("contract", "ContractParameters", "cid", String.valueOf(cid));
                entries = AdminClient.port(UserService.class).bgsQueryLog(param, today, new Page(1, 50)).getList();
            }
        }
        finally
        {
            AdminClient.kernelSettings(text -> settings);
        }
        assertFalse(entries.isEmpty(), "no query log rows of admin");
        // The entry carries resolved names, not ids: the user's name, the contract title, the
        // module and the action's title.
        assertEquals("Администратор", entries.get(0).getUserName());
        assertEquals("100", entries.get(0).getContractTitle());
        assertEquals("Ядро", entries.get(0).getModuleName());
        assertEquals("Договоры - Договоры (XML-действия)", entries.get(0).getActionTitle());
        // The query string lists the request parameters in the form name => value.
        assertTrue(entries.get(0).getQueryString().contains("action => ContractParameters"), entries.get(0).getQueryString());
    }

    @Test
    public void webLogonsOfSubscribersAndQueryLogFilters()
        throws Exception
    {
        HttpClient http = HttpClient.newHttpClient();
        // One right and one wrong logon of subscriber 100, so both the ok and the error logs get a
        // row for today.
        for(String pswd : new String[] { "secret", "wrong" })
        {
            http.send(HttpRequest.newBuilder(URI.create(TestServer.url() + "/webexecuter?ct=json&user=100&pswd=" + pswd + "&module=contract.basic&action=Balance")).build(),
                HttpResponse.BodyHandlers.ofString());
        }
        // The date filter takes a day-first text; both ends of the range are today.
        String today = TimeUtils.format(new Date(), "dd.MM.yyyy");

        NodeList ok = AdminClient.action("admin", "WebLogonLog", "logType", "ok", "date1", today, "date2", today).getElementsByTagName("row");
        assertTrue(ok.getLength() > 0);
        assertEquals("100", ((Element)ok.item(0)).getAttribute("contract"));
        NodeList errors = AdminClient.action("admin", "WebLogonLog", "logType", "error", "date1", today, "date2", today).getElementsByTagName("row");
        assertTrue(errors.getLength() > 0);

        Element filters = AdminClient.action("admin", "LogViewer");
        // The users filter lists a catch-all item first, then each user as login followed by the
        // name in brackets.
        NodeList users = ((Element)filters.getElementsByTagName("users").item(0)).getElementsByTagName("item");
        assertEquals("Любой", ((Element)users.item(0)).getAttribute("title"));
        assertEquals("admin [ Администратор ]", ((Element)users.item(1)).getAttribute("title"));
    }
}
