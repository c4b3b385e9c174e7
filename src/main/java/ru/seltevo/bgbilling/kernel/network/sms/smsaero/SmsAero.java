package ru.seltevo.bgbilling.kernel.network.sms.smsaero;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class SmsAero {

    // логин клиента
    String login;
    // пароль
    String password;
    // использовать HTTPS протокол
    boolean SMSC_HTTPS = true;


    // конструктор
    // login - ваш логин
    // password - ваш пароль
    public SmsAero(String login, String password)
    {
        this.login = login;
        this.password = password;
    }

    // отправляет SMS-сообщение
    // phone - телефон получателя
    // message - отправляемое сообщение
    // date - дата отправки сообщения, если требуется назначить отсрочку
    public String sendMsg(String phone, String message, String from, String from2, Date date) throws IOException {
        // кодировка сообщения, отправляемого на сервер
        final String charset = "utf-8";

        // The scheme follows SMSC_HTTPS, which is true unless changed after construction, so by
        // default the credentials travel over HTTPS.
        StringBuilder url = new StringBuilder((SMSC_HTTPS ? "https" : "http") + "://gate.smsaero.ru/send/?");
        url.append("user="    + URLEncoder.encode(login, charset));
        url.append("&password=" + URLEncoder.encode(password, charset));
        url.append("&to="      + URLEncoder.encode(phone, charset));
        url.append("&text="    + URLEncoder.encode(message, charset));
        // Every value is URL-encoded as UTF-8; login, password, phone, message and from must be
        // non-null, since only from2 and date are checked.
        url.append("&from=")   .append(URLEncoder.encode(from, charset));

        if (from2 != null)
            url.append("&from2=")   .append(URLEncoder.encode(from2, charset));

        // The gateway takes the delay in whole Unix seconds, so milliseconds are truncated:
        // 1700000000999 ms becomes 1700000000.
        if ( date != null )
            url.append("&date=" + Long.toString(date.getTime() / 1000L));

        // получение содержимого ссылки в виде строки
        URL u = new URL(url.toString());
        InputStream is = u.openStream();
        // No charset is given, so the reply is decoded with the platform default charset.
        InputStreamReader reader = new InputStreamReader(is);

        int a;
        String line = "";

        // The reply is read char by char and returned raw; the caller must interpret the gateway's
        // answer text.
        while ( (a = reader.read()) != -1)
            line += (char)a;

        reader.close();

        return line;
    }
}
