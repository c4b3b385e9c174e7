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
 * S1 and S2: {@code Server start} brings the server up on its HTTP connector; {@code Server status} and
 * {@code Server stop} answer over the admin port.
 */
public class ServerTest
{
    @Test
    public void startsListensAnswersStatusAndStops()
        throws Exception
    {
        String url = TestServer.url();
        assertTrue(TestServer.log().contains("Start BGBillingServer OK"));
        HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "/executer")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(200, response.statusCode());

        String status = TestServer.command("status");
        assertTrue(status.contains("Uptime"), status);
        assertTrue(status.contains("Connection pool master"), status);
        assertTrue(TestServer.command("nosuch").contains("Unknown admin command: nosuch"));

        assertTrue(TestServer.command("stop").contains("OK stopping"));
        assertTrue(TestServer.process().waitFor(30, TimeUnit.SECONDS));
        assertFalse(TestServer.process().isAlive());
    }
}
