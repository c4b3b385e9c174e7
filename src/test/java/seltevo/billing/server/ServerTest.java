package seltevo.billing.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import ru.seltevo.test.TestServer;

/**
 * {@code Server start} brings the server up on its HTTP connector, with no error logged on the way (the
 * converters find their columns); {@code Server status} and
 * {@code Server stop} answer over the admin port.
 */
public class ServerTest
{
    @Test
    public void startsListensAnswersStatusAndStops()
        throws Exception
    {
        String url = TestServer.url();
        String log = TestServer.log();
        assertTrue(log.contains("Start BGBillingServer OK"));
        // Only the log written before the start line is searched for " ERROR ", so errors logged
        // after startup do not fail this check.
        String start = log.substring(0, log.indexOf("Start BGBillingServer OK"));
        assertFalse(start.contains(" ERROR "), start);
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "/executer")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());

        String status = TestServer.command("status");
        assertTrue(status.contains("Uptime"), status);
        assertTrue(status.contains("Connection pool master"), status);
        assertTrue(TestServer.command("nosuch").contains("Unknown admin command: nosuch"));

        assertTrue(TestServer.command("stop").contains("OK stopping"));
        // The stop reply can come before the process has ended; waitFor gives false if it is still
        // running after 30 seconds.
        assertTrue(TestServer.process().waitFor(30, TimeUnit.SECONDS));
        assertFalse(TestServer.process().isAlive());
    }
}
