package ru.seltevo.bgbilling.client.runner;

import org.json.JSONObject;

/**
 * Информация по серверу базы данных
 */
public class BGClientRunnerDbInfo {
	/** Ключ - идентификатор */
	protected static final String KEY_KEY = "key";
	/** Избранный */
	protected static final String KEY_FAVORITE = "favorite";
	/** Сохранять аутентификацию */
	protected static final String KEY_SAVEACCOUNT = "safe";
	/** javaHOME */
	protected static final String KEY_JAVA_HOME = "javaHome";
	/** Порт прокси-сервера */
	protected static final String KEY_PROXY_PORT = "proxyPort";
	/** URL прокси-сервера */
	protected static final String KEY_PROXY_HOST = "proxyHost";
	/** Аутентификация */
	protected static final String KEY_AUTH = "auth";
	/** URL подключения */
	protected static final String KEY_URL = "url";
	/** Название */
	protected static final String KEY_TITLE = "title";
	/** Тип подключения */
	protected static final String KEY_TYPE = "type";
	/** VM параметры подключения */
	protected static final String KEY_VM_ARGS = "VMArgs";

	/** Ключ (Идентификатор) */
    private String dbServerKey = null;
	/** Название */
    private String dbServerTitle = null;
	/** URL подключения */
    private String dbServerURL = null;
    /** JavaHome */
    private String dbServerJavaHome = null;
	/** URL прокси-сервера */
    private String dbServerProxyHost = null;
	/** Порт прокси-сервера */
    private String dbServerProxyPort = null;
	/** Логин аутентификации */
    private String dbServerLogin = null;
    /** Пароль аутентификации */
    private String dbServerPassword = null;
	/** Тип подключения */
    private String dbServerType = null;
	/** VM параметры подключения */
    private String dbServerVMArgs = null;
	/** Избранный */
    private boolean favorite = false;
	/** Сохранять аутентификацию */
    private boolean saveAccount = false;
    
    /**
     * Установка данных прокси-сервера.  
     */
	public void setProxy(){
		// proxySet is reset on every call, but proxyHost and proxyPort from an earlier call stay
		// in the system properties.
		System.getProperties().setProperty("proxySet", "false");
		// Both host and port must be non-blank after trimming; the values are stored as given,
		// untrimmed.
		if (dbServerProxyHost != null && dbServerProxyHost.trim().length()>0 
			&& dbServerProxyPort!=null && dbServerProxyPort.trim().length()>0){
			System.getProperties().put("proxySet", "true");
			System.getProperties().put("proxyHost", dbServerProxyHost);
			System.getProperties().put("proxyPort", dbServerProxyPort);
		}
	}
	
    /**
     * Получить ключ подключения
     * @return String
     */
	public String getDbServerKey() {
		return dbServerKey;
	}
	
    /**
     * Установить ключ подключения
     * @param dbServerKey ключ
     */
	public void setDbServerKey(String dbServerKey) {
		this.dbServerKey = dbServerKey;
	}
	
    /**
     * Получить название подключения
     * @return String
     */
	public String getDbServerTitle() {
		return dbServerTitle;
	}
	
    /**
     * Установить название подключения
     * @param dbServerTitle название
     */
	public void setDbServerTitle(String dbServerTitle) {
		this.dbServerTitle = dbServerTitle;
	}
	
    /**
     * Получить URL подключения
     * @return String
     */
	public String getDbServerURL() {
		return dbServerURL;
	}
	
    /**
     * Установить URL подключения
     * @param dbServerURL URL
     */
	public void setDbServerURL(String dbServerURL) {
		this.dbServerURL = dbServerURL;
	}
	
    /**
     * Получить JavaHome
     * @return String
     */
	public String getDbServerJavaHome() {
		return dbServerJavaHome;
	}
	
    /**
     * Установить JavaHome
     * @param dbServerJavaHome JavaHome
     */
	public void setDbServerJavaHome(String dbServerJavaHome) {
		this.dbServerJavaHome = dbServerJavaHome;
	}
	
    /**
     * Получить Хоста прокси-сервера
     * @return String
     */
	public String getDbServerProxyHost() {
		return dbServerProxyHost;
	}
	
    /**
     * Установить Хоста прокси-сервера
     * @param dbServerProxyHost Хостом
     */
	public void setDbServerProxyHost(String dbServerProxyHost) {
		this.dbServerProxyHost = dbServerProxyHost;
	}
	
	/**
     * Получить Порт прокси-сервера
     * @return String
     */
	public String getDbServerProxyPort() {
		return dbServerProxyPort;
	}
	
    /**
     * Установить Порт прокси-сервера
     * @param dbServerProxyPort Порт
     */
	public void setDbServerProxyPort(String dbServerProxyPort) {
		this.dbServerProxyPort = dbServerProxyPort;
	}
	
    /**
     * Получить Логин аутентификации
     * @return String
     */
	public String getDbServerLogin() {
		return dbServerLogin;
	}
	
    /**
     * Установить Логин аутентификации
     * @param dbServerLogin логин
     */
	public void setDbServerLogin(String dbServerLogin) {
		this.dbServerLogin = dbServerLogin;
	}
	
    /**
     * Получить пароль аутентификации
     * @return String
     */
	public String getDbServerPassword() {
		return dbServerPassword;
	}
	
    /**
     * Установить пароль аутентификации
     * @param dbServerPassword пароль
     */
	public void setDbServerPassword(String dbServerPassword) {
        // A null password is stored as an empty string and surrounding whitespace is trimmed, so "
        // pass " is kept as "pass".
        if (dbServerPassword == null) {
            dbServerPassword = "";
        }
		this.dbServerPassword = dbServerPassword.trim();
	}
	
    /**
     * Установить пароль аутентификации
     * @param dbServerPassword пароль
     */
	public void setDbServerPassword(char[] dbServerPassword) {
		// A null array maps to null and from there to an empty password.
		setDbServerPassword(dbServerPassword != null ? String.valueOf(dbServerPassword) : null);
	}

    /**
     * Получить признак - избранный
     * @return boolean
     */
	public boolean isFavorite() {
		return favorite;
	}

    /**
     * Установить признак - избранный
     * @param favorite признак
     */
	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

    /**
     * Получить тип серва
     * @return String
     */
	public String getDbServerType() {
		return dbServerType;
	}
	
    /**
     * Установить тип серва
     * @param dbServerType тип
     */
	public void setDbServerType(String dbServerType) {
		this.dbServerType = dbServerType;
	}

    /**
     * Получить VM параметры подключения
     * @return String
     */
	public String getDbServerVMArgs() {
		return dbServerVMArgs;
	}
	
    /**
     * Установить VM параметры подключения
     * @param dbServerVMArgs параметры
     */
	public void setDbServerVMArgs(String dbServerVMArgs) {
		this.dbServerVMArgs = dbServerVMArgs;
	}

    /**
     * Получить признак сохранения аутентификации
     * @return boolean
     */
	public boolean isSaveAccount() {
		return saveAccount;
	}

    /**
     * Установить признак сохранения аутентификации
     * @param saveAccount признак
     */
	public void setSaveAccount(boolean saveAccount) {
		this.saveAccount = saveAccount;
	}

	/**
	 * Получить строковое представление
     * @return String
	 */
	@Override
	public String toString() {
		// Shown as "-" when no title is set; an empty title stays empty.
		return (getDbServerTitle() != null) ? getDbServerTitle() : "-";
	}

	/**
	 * Получить данные сервера на основании JSON-объекта 
	 * @param jsonObject JSON-объект
	 * @return BGClientRunnerDbInfo
	 */
	public static BGClientRunnerDbInfo parseBGClientRunnerDbInfoFromJson(JSONObject jsonObject) {
		// A null JSON object yields null instead of an empty server.
		BGClientRunnerDbInfo bgClientRunnerDbInfo = null;
		if (jsonObject != null) {
			bgClientRunnerDbInfo = new BGClientRunnerDbInfo();
			// Every other absent string key becomes "", never null.
			bgClientRunnerDbInfo.setDbServerKey(jsonObject.optString(BGClientRunnerDbInfo.KEY_KEY, ""));
			bgClientRunnerDbInfo.setDbServerTitle(jsonObject.optString(BGClientRunnerDbInfo.KEY_TITLE, ""));
			bgClientRunnerDbInfo.setDbServerURL(jsonObject.optString(BGClientRunnerDbInfo.KEY_URL, ""));
			bgClientRunnerDbInfo.setDbServerJavaHome(jsonObject.optString(BGClientRunnerDbInfo.KEY_JAVA_HOME, ""));
			bgClientRunnerDbInfo.setDbServerProxyHost(jsonObject.optString(BGClientRunnerDbInfo.KEY_PROXY_HOST, ""));
			bgClientRunnerDbInfo.setDbServerProxyPort(jsonObject.optString(BGClientRunnerDbInfo.KEY_PROXY_PORT, ""));
			// Only the type defaults to null, so the manager can fill in the label of the source
			// the entry came from.
			bgClientRunnerDbInfo.setDbServerType(jsonObject.optString(BGClientRunnerDbInfo.KEY_TYPE, null));
			bgClientRunnerDbInfo.setDbServerVMArgs(jsonObject.optString(BGClientRunnerDbInfo.KEY_VM_ARGS, ""));
			// Boolean.valueOf is true only for "true" in any case; "1" or "yes" give false here.
			bgClientRunnerDbInfo.setFavorite(Boolean.valueOf(jsonObject.optString(BGClientRunnerDbInfo.KEY_FAVORITE, "false")));
			bgClientRunnerDbInfo.setSaveAccount(Boolean.valueOf(jsonObject.optString(BGClientRunnerDbInfo.KEY_SAVEACCOUNT, "false")));
			
			String auth = jsonObject.optString(KEY_AUTH, null);
			if (auth != null) {
				// The stored text is "login\tpassword" as written by toJsonObject with cipher flag
				// false; reading uses flag true.
				auth = BGClientRunnerCipher.cipher(auth, true);
				// Split with limit -1 keeps empty fields, so "admin\t" gives login "admin" and an
				// empty password. Text without a tab fails on index 1, and anything after a second
				// tab is dropped.
				String[] loginPassword = auth.split("\t", -1);
				bgClientRunnerDbInfo.setDbServerLogin(loginPassword[0]);
				bgClientRunnerDbInfo.setDbServerPassword(loginPassword[1]);
			}
		}
		return bgClientRunnerDbInfo;
	}
	
	/**
	 * Получить JSON-объект на основании данных сервера 
	 * @return JSONObject
	 */
	public JSONObject toJsonObject() {
		// org.json drops a key whose value is null, so unset fields are left out. They come back
		// as "" on parsing, except type, which comes back null.
		JSONObject serverJSONObject = new JSONObject();
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_KEY, getDbServerKey());
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_TITLE, getDbServerTitle());
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_URL, getDbServerURL());
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_JAVA_HOME, getDbServerJavaHome());
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_PROXY_HOST, getDbServerProxyHost());
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_PROXY_PORT, getDbServerProxyPort());
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_TYPE, getDbServerType());
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_VM_ARGS, getDbServerVMArgs());
		// Flags are written as the strings "true" and "false" to match how the parser reads them
		// back.
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_FAVORITE, String.valueOf(isFavorite()));
		serverJSONObject.put(BGClientRunnerDbInfo.KEY_SAVEACCOUNT, String.valueOf(isSaveAccount()));
		// Login and password are persisted only when saveAccount is set; otherwise the auth key is
		// absent and a reload leaves them null.
		if (isSaveAccount()) {
			serverJSONObject.put(
					KEY_AUTH, 
					BGClientRunnerCipher.cipher(getDbServerLogin() + "\t" + getDbServerPassword(), false)
				);
		}
		return serverJSONObject;
	}
}
