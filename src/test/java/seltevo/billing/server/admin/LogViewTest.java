package seltevo.billing.server.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.test.AdminClient;
import ru.seltevo.test.TestServer;

/**
 * A2: the logs the administrator views - the users' query log (UserService.bgsQueryLog), the subscribers' web
 * logons (old action WebLogonLog) and the filters of the query log screen (old action LogViewer).
 */
public class LogViewTest
{
    @Test
    public void queryLogOfAUserAndAContract()
        throws Exception
    {
        try(Connection con = AdminClient.db(); Statement st = con.createStatement())
        {
            st.executeUpdate("CREATE TABLE IF NOT EXISTS " + BGSQueryLogDao.getTableName(new Date())
                + " (id INT AUTO_INCREMENT PRIMARY KEY, dtime DATETIME NOT NULL, uid INT NOT NULL, ip CHAR(40) NOT NULL, cid INT NOT NULL,"
                + " mid_aid VARCHAR(255) NOT NULL, query TEXT NOT NULL)");
            st.executeUpdate("INSERT INTO " + BGSQueryLogDao.getTableName(new Date()) + " (dtime, uid, ip, cid, mid_aid, query) VALUES"
                + " (NOW(), 1, '127.0.0.1', (SELECT id FROM contract WHERE title='100'), '0_1', 'action => ContractInfo\n'),"
                + " (NOW(), 2, '127.0.0.2', 0, '0_2', 'action => Other\n')");
        }
        BGSQueryLogParam param = new BGSQueryLogParam().setUserId(1);
        Period today = new Period(LocalDate.now(), LocalDate.now());
        List<BGSQueryLogEntry> entries = AdminClient.port(UserService.class).bgsQueryLog(param, today, new Page(1, 50)).getList();
        assertEquals(1, entries.size());
        assertEquals("Администратор", entries.get(0).getUserName());
        assertEquals("100", entries.get(0).getContractTitle());
        assertEquals("Ядро", entries.get(0).getModuleName());
    }

    @Test
    public void webLogonsOfSubscribersAndQueryLogFilters()
        throws Exception
    {
        HttpClient http = HttpClient.newHttpClient();
        for(String pswd : new String[] { "secret", "wrong" })
        {
            http.send(HttpRequest.newBuilder(URI.create(TestServer.url() + "/webexecuter?ct=json&user=100&pswd=" + pswd + "&module=contract.basic&action=Balance")).build(),
                HttpResponse.BodyHandlers.ofString());
        }
        String today = TimeUtils.format(new Date(), "dd.MM.yyyy");

        NodeList ok = AdminClient.action("admin", "WebLogonLog", "logType", "ok", "date1", today, "date2", today).getElementsByTagName("row");
        assertTrue(ok.getLength() > 0);
        assertEquals("100", ((Element)ok.item(0)).getAttribute("contract"));
        NodeList errors = AdminClient.action("admin", "WebLogonLog", "logType", "error", "date1", today, "date2", today).getElementsByTagName("row");
        assertTrue(errors.getLength() > 0);

        Element filters = AdminClient.action("admin", "LogViewer");
        NodeList users = ((Element)filters.getElementsByTagName("users").item(0)).getElementsByTagName("item");
        assertEquals("Любой", ((Element)users.item(0)).getAttribute("title"));
        assertEquals("admin [ Администратор ]", ((Element)users.item(1)).getAttribute("title"));
    }
}
