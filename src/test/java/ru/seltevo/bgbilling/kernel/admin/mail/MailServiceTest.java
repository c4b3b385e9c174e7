/*
 * Runs a small SMTP server of its own on a loopback socket and points the billing server's mail
 * settings at it. ContractService.sendWebPasswordOfContractToEmail then sends a letter, and what
 * arrives is parsed as a MIME message. receive runs on another thread while that call is made, and
 * the test waits until configList shows the new port before sending. The other two tests check
 * that a cleared default pattern is read back as null and which settings configParamUpdate
 * refuses.
 */
package ru.seltevo.bgbilling.kernel.admin.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.common.service.MailService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.test.AdminClient;

/**
 * The mail settings (MailService.configParamUpdate), a letter's subject set by its config (mailConfigUpdate) and a
 * letter the server sends with them - to an SMTP stand-in of this test on the loopback address.
 */
public class MailServiceTest
{
    /**
     * Takes one SMTP session on the socket and answers the message it carries (RCPT line, then the data).
     */
    private static String receive(ServerSocket server)
        throws Exception
    {
        // Accepts a single connection, and the socket and its streams close when the dialogue
        // ends.
        try(Socket socket = server.accept();
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            PrintWriter out = new PrintWriter(socket.getOutputStream(), true))
        {
            StringBuilder result = new StringBuilder();
            // The client waits for this 220 greeting before it sends its first command.
            out.print("220 localhost\r\n");
            out.flush();
            String line;
            while((line = in.readLine()) != null)
            {
                // RCPT lines are kept with \n and the message lines after DATA with \r\n. The
                // result is therefore the recipients first and then the raw message, which the
                // test splits at the first \n.
                if(line.startsWith("RCPT"))
                {
                    result.append(line).append('\n');
                }
                if(line.equals("DATA"))
                {
                    out.print("354 go\r\n");
                    out.flush();
                    // Lines are read up to the lone dot that ends the data. The loop then falls
                    // through with line set to ".", so the reply below is the 250 that accepts the
                    // message.
                    while(!(line = in.readLine()).equals("."))
                    {
                        result.append(line).append("\r\n");
                    }
                }
                // Every command other than QUIT gets 250. QUIT gets 221 and ends the session.
                out.print(line.equals("QUIT") ? "221 bye\r\n" : "250 ok\r\n");
                out.flush();
                if(line.equals("QUIT"))
                {
                    break;
                }
            }
            return result.toString();
        }
    }

    @Test
    public void serverSendsLetterWithConfiguredSubject()
        throws Exception
    {
        MailService mail = AdminClient.port(MailService.class);
        // Port 0 takes a free port, and a backlog of 1 is enough for the one expected connection.
        try(ServerSocket smtp = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            mail.configParamUpdate(new KeyValue("mail.smtp.host", "127.0.0.1"));
            mail.configParamUpdate(new KeyValue("mail.smtp.port", String.valueOf(smtp.getLocalPort())));
            mail.configParamUpdate(new KeyValue("mail.from.email", "billing@localhost"));
            long until = System.currentTimeMillis() + 10000;
            // Polls configList every 200 ms for up to 10 seconds until the new port shows, and
            // fails if it never does.
            while(!mail.configList().stream().anyMatch(kv -> "mail.smtp.port".equals(kv.getKey()) && String.valueOf(smtp.getLocalPort()).equals(kv.getValue())))
            {
                assertTrue(System.currentTimeMillis() < until, "the server did not take the mail settings");
                Thread.sleep(200);
            }

            // The letter's subject comes from the kernel config send.web.password, switched here
            // to a custom subject that the received message must carry.
            MailConfig config = mail.mailConfigGet("kernel", 0, "send.web.password");
            config.setSubjectMode(MailConfig.SubjectMode.CUSTOM);
            config.setSubjectCustom("Доступ к личному кабинету");
            mail.mailConfigUpdate(config);

            int contractId;
            // The test expects a contract titled 100 to exist.
            try(Connection con = AdminClient.db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT id FROM contract WHERE title='100'"))
            {
                rs.next();
                contractId = rs.getInt(1);
            }
            // receive runs on another thread, so the SMTP dialogue can go on while the service
            // call below has not yet returned.
            CompletableFuture<String> received = CompletableFuture.supplyAsync(() -> {
                try
                {
                    return receive(smtp);
                }
                catch(Exception e)
                {
                    throw new RuntimeException(e);
                }
            });
            AdminClient.port(ContractService.class).sendWebPasswordOfContractToEmail("subscriber@localhost", contractId);

            String session = received.get(30, TimeUnit.SECONDS);
            assertTrue(session.startsWith("RCPT TO:<subscriber@localhost>"), session);
            MimeMessage message = new MimeMessage(Session.getInstance(new java.util.Properties()),
                new ByteArrayInputStream(session.substring(session.indexOf('\n') + 1).getBytes(StandardCharsets.UTF_8)));
            assertEquals("Доступ к личному кабинету", message.getSubject());
            // The sender may come with a display name. The pattern strips everything up to < and
            // the closing >, leaving the bare address.
            assertEquals("billing@localhost", message.getFrom()[0].toString().replaceAll(".*<|>", ""));
        }
    }

    @Test
    public void aClearedDefaultPatternStaysCleared()
        throws Exception
    {
        MailService mail = AdminClient.port(MailService.class);
        MailConfig config = mail.mailConfigGet("kernel", 0, "send.web.password");
        config.setPatternDefault("Здравствуйте! {{BODY}}");
        mail.mailConfigUpdate(config);
        assertEquals("Здравствуйте! {{BODY}}", mail.mailConfigGet("kernel", 0, "send.web.password").getPatternDefault());

        // Saving with a null pattern must clear the stored pattern, not keep the earlier one.
        config.setPatternDefault(null);
        mail.mailConfigUpdate(config);
        assertNull(mail.mailConfigGet("kernel", 0, "send.web.password").getPatternDefault());
    }

    @Test
    public void onlyMailSettingsOnOneLineAreTaken()
        throws Exception
    {
        MailService mail = AdminClient.port(MailService.class);
        // Only mail keys are accepted. A value with a line break is refused too, because here it
        // would carry a second key=value line.
        assertThrows(BGMessageException.class, () -> mail.configParamUpdate(new KeyValue("web.api.enable", "false")));
        assertThrows(BGMessageException.class, () -> mail.configParamUpdate(new KeyValue("mail.smtp.host", "127.0.0.1\nweb.api.enable=false")));
    }
}
