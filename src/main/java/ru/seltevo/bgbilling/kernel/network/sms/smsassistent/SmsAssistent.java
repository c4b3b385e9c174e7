/*
 * Sends one SMS by POSTing a UTF-8 form to a configured HTTP endpoint with Apache HttpClient, then
 * turns the reply body into an int status. The constructor sets the four fields and the setters
 * may replace them, so each send call uses whatever values they hold at that moment; nothing else
 * is kept between calls. Any failure inside send, from a malformed URL to a network error, leaves
 * it as a BGException carrying the original message.
 */
package ru.seltevo.bgbilling.kernel.network.sms.smsassistent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

public class SmsAssistent {

	private static final Logger logger = LogManager.getLogger();

	private String url;
	private String login;
	private String password;
	private String sign;

	public SmsAssistent(String url, String login, String password, String sign) {
		this.url = url;
		this.login = login;
		this.password = password;
		this.sign = sign;
	}

	/**
	 * The sign field goes out as the sender parameter, and validity_period is fixed at 48. The
	 * password is sent in the form but is not written to the debug line.
	 */
	public int send(String recipient, String message) throws BGException {
		try {
			if (logger.isDebugEnabled()) {
				logger.debug(String.format(
						"\t\tПараметры отправки: url = %s; user = %s; recipient = %s; message = %s; sender = %s; validity_period = 48",
						url, login, recipient, message, sign));
			}
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("user", login));
			nvps.add(new BasicNameValuePair("password", password));
			nvps.add(new BasicNameValuePair("recipient", recipient));
			nvps.add(new BasicNameValuePair("message", message));

			nvps.add(new BasicNameValuePair("sender", sign));
			nvps.add(new BasicNameValuePair("validity_period", String.valueOf(48)));

			// URIBuilder parses the stored url, so a malformed value throws here and reaches the
			// catch below as a BGException.
			URIBuilder uriBuilder = new URIBuilder(url);
			HttpPost httpPost = new HttpPost(uriBuilder.build());

			httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
			int result;
			// Each call builds a new client, and the try-with-resources block closes it and both
			// readers when it ends, even if reading fails.
			try (CloseableHttpClient httpClient = HttpClientBuilder.create().build();
					InputStreamReader inputStreamReader = new InputStreamReader(httpClient.execute(httpPost).getEntity().getContent());
					BufferedReader rd = new BufferedReader(inputStreamReader);) {

				StringBuilder r = new StringBuilder();

				String line;
				// readLine strips line terminators, so the lines are joined without separators; a
				// body of "1" followed by a newline reaches parseInt as "1".
				while ((line = rd.readLine()) != null) {
					r.append(line);
				}

				result = Utils.parseInt(r.toString(), -12);
			}

			if (logger.isDebugEnabled()) {
				logger.debug("\t\tРезультат: " + result);
			}

			return result;
		} catch (Exception e) {
			throw new BGException(
					"Ошибка при отправке смс через сервис sms-assistent. Сообщение: " + e.getMessage(), e);
		}
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

}
