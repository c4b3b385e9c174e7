package ru.seltevo.bgbilling.kernel.network.sms;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

/**
 * Sends SMS through a single HTTP GET whose query string carries the login and password, so every
 * built URI holds the credentials in clear text.
 */
public class SmsAgent {

    private static final Logger logger = LogManager.getLogger(SmsAgent.class.getSimpleName());

    private final String login;
    private final String password;

    /**
     * No checks are made here; blank credentials are only rejected when a message is sent.
     */
    public SmsAgent(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /**
     * Single-recipient form; wraps the phone in an immutable one-element list and goes through the
     * same validation.
     */
    public void sendMessage(String phone, String message, String from) throws BGException {
        sendMessage(Collections.singletonList(phone), message, from);
    }

    /**
     * The response body is only logged, never parsed, so a rejection reported in the body does not
     * raise an exception; only a non-2xx status, transport errors, interruption or a malformed URI
     * become BGException.
     */
    public void sendMessage(List<String> phones, String messageText, String from) throws BGException {
        checkValidData(phones, messageText);
        try {
            HttpRequest request = HttpRequest.newBuilder(buildUri(phones, messageText, from)).GET().build();
            logger.info("Request to SmsAgent >>> " + maskPassword(request.toString()));
            // A new client is built per call; the 3-second limit covers connecting only, not
            // waiting for the response.
            HttpClient httpClient = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(3))
                    .build();
            HttpResponse<String> httpResponse = httpClient.send(request, HttpResponse.BodyHandlers.ofString());
            // TODO: данные из ответа - не обрабатываем.
            String responseText = httpResponse.body();
            logger.info("Response from SmsAgent >>> " + responseText);
            int status = httpResponse.statusCode();
            if (status < 200 || status >= 300) {
                throw new IOException("SmsAgent HTTP status " + status + ": " + responseText);
            }
        } catch (IOException | InterruptedException | URISyntaxException e) {
            throw new BGException(e);
        }
    }

    /**
     * Checks run in order, so with blank credentials the error is about the login even if phones
     * or text are also missing.
     */
    private void checkValidData(List<String> phones, String messageText) throws BGIllegalArgumentException {
        if (Utils.isBlankString(login) || Utils.isBlankString(password)) {
            throw new BGIllegalArgumentException("Не задан логин или пароль");
        } else if (Utils.isEmptyCollection(phones)) {
            throw new BGIllegalArgumentException("Не указаны номера для отправки сообщения");
        } else if (Utils.isBlankString(messageText)) {
            throw new BGIllegalArgumentException("Текст сообщения пустой!");
        }
    }

    /**
     * The text, phones and sender are URL-encoded; login and password go in raw, so a space or
     * '&' in either of them breaks URI.create with IllegalArgumentException, which sendMessage does
     * not catch.
     */
    private URI buildUri(List<String> phones, String text, String from) throws URISyntaxException {
        final String webApiPath = "send";
        StringBuilder urlBuilder = new StringBuilder("https://api3.sms-agent.ru/v2.0/");
        // Phones are joined with commas into one "to" parameter, e.g. ["7900", "7901"] gives
        // to=7900,7901 (URL-encoded).
        urlBuilder.append("?login=").append(login)
                .append("&pass=").append(password)
                .append("&act=").append(webApiPath)
                .append("&to=").append(URLEncoder.encode(Utils.toString(phones, ","), StandardCharsets.UTF_8));
        // The sender is optional; a blank value omits the "from" parameter entirely.
        if (Utils.notBlankString(from)) {
            urlBuilder.append("&from=").append(URLEncoder.encode(from, StandardCharsets.UTF_8));
        }
        urlBuilder.append("&text=").append(URLEncoder.encode(text, StandardCharsets.UTF_8));
        logger.debug("Send sms message to SmsAgent >>> " + maskPassword(urlBuilder.toString()));
        return URI.create(urlBuilder.toString());
    }

    /**
     * Скрывает пароль в строке запроса перед записью в лог.
     */
    private String maskPassword(String text) {
        // Masks only an exact "&pass=" plus password match, so it must use the same raw password
        // that buildUri appends; encoding one side would leave the password visible in logs.
        return text.replace("&pass=" + password, "&pass=***");
    }
}
