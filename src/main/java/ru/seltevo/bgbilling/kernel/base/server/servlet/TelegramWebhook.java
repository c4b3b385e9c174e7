/*
 * Works as a Telegram bot webhook endpoint. At startup, if a webhook URL is configured, init
 * registers it through the Bot API setWebhook call with the configured token; any failure there is
 * only logged. Each POST parses the update JSON and takes the chat id from either a message or a
 * callback query. It then writes a Jackson-serialized SendMessage with a fixed text and a
 * three-row reply keyboard as the JSON response body. GET only logs the path and answers 200.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.ServletConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;
import org.telegram.telegrambots.meta.api.methods.send.SendMessage;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.InlineKeyboardMarkup;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.ReplyKeyboardMarkup;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.ReplyKeyboardRemove;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.buttons.InlineKeyboardButton;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.buttons.KeyboardButton;
import org.telegram.telegrambots.meta.api.objects.replykeyboard.buttons.KeyboardRow;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

/**
 * Точка входа для обработки запросов с сервиса Telegram.
 */
@WebServlet(name = "telegramWebhook", urlPatterns = {"/telegramWebhook/*"})
public class TelegramWebhook
        extends HttpServlet {
    private Logger logger = LogManager.getLogger();

    @Override
    public void init(ServletConfig config)
            throws ServletException {
        super.init(config);
        try {
            Setup setup = Setup.getSetup();
            // Registration is skipped entirely when telegram.webhook.url is unset.
            String webhookUrl = setup.get("telegram.webhook.url");
            if (webhookUrl != null) {
                // The URL is form-encoded because it travels as the url query parameter of the
                // setWebhook call.
                String url = URLEncoder.encode(webhookUrl, "UTF-8");
                // The 5-second timeout covers only connecting; the request itself sets no timeout
                // of its own.
                HttpClient httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
                // The token goes into the path right after bot, and X:Y is used when no token is
                // configured.
                HttpRequest request = HttpRequest.newBuilder().uri(
                        URI.create("https://api.telegram.org/bot" + setup.get("telegram.webhook.token", "X:Y") + "/setWebhook?url=" + url)).build();
                // The call is synchronous, so init waits until the API answers or fails; the reply
                // body is logged unchanged.
                logger.info(httpClient.send(request, HttpResponse.BodyHandlers.ofString()).body());
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or a network error, is logged and swallowed, so
            // the servlet still finishes starting.
            logger.error(e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        logger.info(httpServletRequest.getPathInfo());
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    }

    @Override
    protected void doPost(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws ServletException, IOException {
        InputStream inputStream = httpServletRequest.getInputStream();
        // The whole body is read into memory and decoded as UTF-8. A body that is not JSON makes
        // the JSONObject constructor throw out of doPost.
        byte[] bytes = Utils.readByBlock(inputStream);
        String body = new String(bytes, "UTF-8");
        if (logger.isDebugEnabled()) {
            logger.debug("body = " + body);
        }

        String chatId = null;
        JSONObject jsonBody = new JSONObject(body);
        // optJSONObject gives null for an absent key. When an update carries both objects, the
        // message branch is used.
        JSONObject messageObject = jsonBody.optJSONObject("message");
        JSONObject callbackQueryObject = jsonBody.optJSONObject("callback_query");

        if (messageObject != null) {
            if (logger.isDebugEnabled()) {
                for (String key : messageObject.keySet()) {
                    logger.debug(key + " = " + messageObject.optString(key));
                }
            }

            // optQuery follows the JSON pointer /chat/id, and String.valueOf turns its result into
            // text, giving the string "null" when the id is absent.
            chatId = String.valueOf(messageObject.optQuery("/chat/id"));

            String command = null;
            String text = messageObject.optString("text");
            // A command name runs from after the slash to the first space; for example, "/start
            // abc" gives start and "/help" gives help.
            if (text != null && text.startsWith("/")) {
                int pos = text.indexOf(' ');
                command = text.substring(1, pos == -1 ? text.length() : pos);
                if (logger.isDebugEnabled()) {
                    logger.debug("command = " + command);
                }
            }
        } else if (callbackQueryObject != null) {
            // For a button press, the chat is one level deeper, under the message that carried the
            // button.
            chatId = String.valueOf(callbackQueryObject.optQuery("/message/chat/id"));
        }

        // chatId stays null only when the update has neither object; then no body is written and
        // the servlet's default status of 200 applies.
        if (chatId == null) {
            return;
        }

        InlineKeyboardButton inlineKeyboardButton1 = new InlineKeyboardButton("B1");
        inlineKeyboardButton1.setCallbackData("CallbackData");

        List<InlineKeyboardButton> buttonRow1 = new ArrayList<>();
        buttonRow1.add(inlineKeyboardButton1);

        List<List<InlineKeyboardButton>> keyboard = new ArrayList<>();
        keyboard.add(buttonRow1);

        InlineKeyboardMarkup inlineKeyboardMarkup = new InlineKeyboardMarkup();
        inlineKeyboardMarkup.setKeyboard(keyboard);

        // The reply goes back to the chat the update came from, with the reply keyboard attached
        // as its markup.
        SendMessage sendMessage = new SendMessage();
        sendMessage.setChatId(chatId);
        sendMessage.setText("Просто тест");
        sendMessage.setReplyMarkup(getReplyKeyboardMarkup());

        ObjectMapper mapper = new ObjectMapper();
        // Jackson turns the SendMessage bean into a JSON string, which is debug-logged before it
        // is sent.
        String responseData = mapper.writeValueAsString(sendMessage);
        logger.debug("message = " + responseData);

        // The JSON is written as UTF-8 bytes straight to the output stream, to match the
        // application/json header.
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
        httpServletResponse.setHeader("Content-Type", "application/json");
        OutputStream outputStream = httpServletResponse.getOutputStream();
        outputStream.write(responseData.getBytes("UTF-8"));
        outputStream.flush();
    }

    // Builds six text buttons in three rows of two. Resize is on and one-time is off, so under the
    // Bot API the keyboard stays shown after a press.
    private ReplyKeyboardMarkup getReplyKeyboardMarkup() {
        // Create a keyboard
        KeyboardButton keyboardBalanceButton = new KeyboardButton("Баланс");
        KeyboardButton keyboardHelpdeskButton = new KeyboardButton("Техподдержка");
        KeyboardButton keyboardTariffButton = new KeyboardButton("Тариф");
        KeyboardButton keyboardTariffOptionButton = new KeyboardButton("Тарифные опции");
        KeyboardButton keyboardLimitButton = new KeyboardButton("Лимит");
        KeyboardButton keyboardStatusButton = new KeyboardButton("Статус");

        // Create a keyboard Row 1
        KeyboardRow keyboardRow1 = new KeyboardRow();

        // Set each button for the first line
        keyboardRow1.add(keyboardBalanceButton);
        keyboardRow1.add(keyboardHelpdeskButton);

        // Create a keyboard Row 2
        KeyboardRow keyboardRow2 = new KeyboardRow();

        // Set each button for the second line
        keyboardRow2.add(keyboardTariffButton);
        keyboardRow2.add(keyboardTariffOptionButton);

        KeyboardRow keyboardRow3 = new KeyboardRow();

        // Set each button for the third line
        keyboardRow3.add(keyboardLimitButton);
        keyboardRow3.add(keyboardStatusButton);

        // Create a list of keyboard rows
        List<KeyboardRow> keyboardRows = new ArrayList<>();

        // Add the first row to the keyboard
        keyboardRows.add(keyboardRow1);

        // Add the second row to the keyboard
        keyboardRows.add(keyboardRow2);

        keyboardRows.add(keyboardRow3);

        // Create ReplyKeyboardMarkup object
        ReplyKeyboardMarkup replyKeyboardMarkup = new ReplyKeyboardMarkup();

        // Set the keyboard to the markup
        replyKeyboardMarkup.setResizeKeyboard(true);
        replyKeyboardMarkup.setOneTimeKeyboard(false);
        replyKeyboardMarkup.setKeyboard(keyboardRows);
        return replyKeyboardMarkup;
    }

    private ReplyKeyboardRemove getReplyKeyboardRemove() {
        return new ReplyKeyboardRemove();
    }
}
