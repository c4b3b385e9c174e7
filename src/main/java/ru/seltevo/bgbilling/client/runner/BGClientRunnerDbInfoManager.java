package ru.seltevo.bgbilling.client.runner;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Менеджер настроек подключения к базам данных.Собирает данные из локальной настройки пользователя + конфигурационного файла + файла по умолчанию
 */
public class BGClientRunnerDbInfoManager implements Comparator<BGClientRunnerDbInfo> {
	
	/** Режим отладки */
    private boolean debug = false;
	/** Признак ANY SSL сертификата */
    private boolean anySSL = false;
	/** Путь к конфигурационному файлу */
    private String configURL = null;
	/** Ключ сервера по умолчанию */
    private String defaultServerKey = null;
    /**
     * Режим отображения списка серверов (по умолчанию все - all)
     */
    private String serversListMode = "all";

    /** Менеджер настроек (singleton) */
	private static BGClientRunnerDbInfoManager manager;
	/** список серверов (для подключения) */
	private Map<String, BGClientRunnerDbInfo> servers = new HashMap<String, BGClientRunnerDbInfo>();
    
    /**
     * Получить менеджер подключений к базам данных
     * @return BGClientRunnerDbInfoManager
     */
	public static BGClientRunnerDbInfoManager getManager() {
		// Created on first call; the constructor reads the bundled config, the web config and the
		// user file.
		if (manager == null) {
			manager = new BGClientRunnerDbInfoManager();
		}
		return manager;
	}

    /**
     * Конструктор
     */
	private BGClientRunnerDbInfoManager() {
        // Read before parsing because parsing already logs through it.
        debug = Boolean.parseBoolean(System.getProperty("debug", "false"));
		parseServersConfig();
	}
	
	/**
	 * Учитавает настройки подключений
	 */
	private void parseServersConfig() {
        // --- загрузка конфигурации по умолчанию
        try {
	        // Sources load in this order: bundled default, web server, user file. The web request
	        // uses configURL and anySSL, which the "param" block of the default config may set, so
	        // the default config has to come first.
	        String serversConfig = BGClientRunnerUtil.loadDefaultConfig();
	        parseConfig( serversConfig, "config" );
        }catch(Exception e){
        	System.err.println( "Error load DefaultConfig! ["+e.getLocalizedMessage()+"]" );
        	e.printStackTrace();
        }
        // --- загрузка конфигурационного файла с web-сервера
        try {
        	String serversConfig = BGClientRunnerUtil.loadDefaultHttpConfig( 
        			configURL, "http://billing.local/servers.json", anySSL );
   	        parseConfig( serversConfig, "server" );
        }catch(Exception e){
        	System.err.println( "Error load DefaultHttpConfig! ["+e.getLocalizedMessage()+"]" );
        	e.printStackTrace();
        }
		// --- загрузка настроек пользователя
        try {
        	// The properties file is read inside the same try, so a failure in the user JSON also
        	// skips it.
        	String serversConfig = BGClientRunnerUtil.loadServersConfig();
        	parseConfig( serversConfig, "user" );
        	// загрузка данных из properties
        	loadDBInfoFromProperties();
        }catch(Exception e){
        	System.err.println( "Error load ServersConfig! ["+e.getLocalizedMessage()+"]" );
        	e.printStackTrace();
        }
	}
	
	/**
	 * Обрабатывает настройки подключений
	 * @param serversConfig настройки
	 * @param dbServerType тип подключения
	 */
	private void parseConfig(String serversConfig, String dbServerType) {
        // A null or empty config adds nothing.
        if (serversConfig != null && serversConfig.length() > 0) {
            JSONObject serversJsonObject = new JSONObject(serversConfig);
            // первоначальные параметры
            if (serversJsonObject.has("param")) {
                JSONObject serversParamJSONObject = serversJsonObject.getJSONObject("param");
                // Absent keys keep the current value, so a later source overrides only what it
                // names.
                defaultServerKey = getJSONObjectValue(serversParamJSONObject, "defaultServerKey", defaultServerKey);
                serversListMode = getJSONObjectValue(serversParamJSONObject, "serversListMode", serversListMode);
                configURL = getJSONObjectValue(serversParamJSONObject, "configURL", configURL);
    			anySSL = Boolean.valueOf( getJSONObjectValue(serversParamJSONObject, "anySSL", String.valueOf(anySSL)));
            }
            // список серверов
            if (serversJsonObject.has("servers")) {
                JSONArray serversJSONArray = serversJsonObject.getJSONArray("servers");

                for (int index=0; index < serversJSONArray.length(); index++) {
                	// Each entry has its own try, so one bad entry is logged and the rest still
                	// load.
                	try {
	        			if (debug) System.out.println(dbServerType+": index = "+index);
	                    JSONObject dbInfoJSONObject = serversJSONArray.getJSONObject(index);
	        			if (debug) System.out.println(dbServerType+": dbInfoJSONObject = " + dbInfoJSONObject.toString());
	                    BGClientRunnerDbInfo dbInfo = BGClientRunnerDbInfo.parseBGClientRunnerDbInfoFromJson(dbInfoJSONObject);
	        			if (debug) System.out.println(dbServerType+": dbInfo = "+dbInfo);
	        			if (debug) System.out.println(dbServerType+": dbInfo.getDbServerKey() = "+dbInfo.getDbServerKey());
	        			if (debug) System.out.println(dbServerType+": dbInfo.getDbServerType() = "+dbInfo.getDbServerType());
	        			if (debug) System.out.println(dbServerType+": dbInfo.getDbServerLogin() = "+dbInfo.getDbServerLogin());
	        			
            			// A type given in the JSON wins over the source label passed in.
            			if (dbInfo.getDbServerType() == null) {
            				dbInfo.setDbServerType(dbServerType);
            			}
	        			// для уже загруженного не пользовательского сервера обновляются аутентификация, прокси, VM параметры и признаки
	                    BGClientRunnerDbInfo dbInfoOld = servers.get(dbInfo.getDbServerKey());
	                    // Merge rule for a repeated key: an entry from a non-"user" source keeps
	                    // its title and URL and only takes the newer auth, proxy, VM arguments and
	                    // flags. A "user" entry is replaced whole.
	                    if (dbInfoOld != null && !dbInfoOld.getDbServerType().equals("user")) {
	        				if (debug) System.out.println(dbServerType+": dbInfoOld = "+dbInfoOld);
	        				if (debug) System.out.println(dbServerType+": dbInfoOld.getDbServerType() = "+dbInfoOld.getDbServerType());
	        				if (debug) System.out.println(dbServerType+": dbInfoOld.getDbServerLogin() = "+dbInfoOld.getDbServerLogin());
	                    	dbInfoOld.setDbServerLogin(dbInfo.getDbServerLogin());
	                    	dbInfoOld.setDbServerPassword(dbInfo.getDbServerPassword());
	                    	dbInfoOld.setDbServerProxyHost(dbInfo.getDbServerProxyHost());
	                    	dbInfoOld.setDbServerProxyPort(dbInfo.getDbServerProxyPort());
	                    	dbInfoOld.setDbServerVMArgs(dbInfo.getDbServerVMArgs());
	                    	dbInfoOld.setFavorite(dbInfo.isFavorite());
	                    	dbInfoOld.setSaveAccount(dbInfo.isSaveAccount());
	                    }else{
		        			if (debug) System.out.println(dbServerType+": Add to servers = "+dbInfo);
		                    servers.put(dbInfo.getDbServerKey(), dbInfo);
	                    }
                	}catch (Exception e){
                    	System.err.println("Error load server #"+index+" from config ("+dbServerType+")!");
                    	e.printStackTrace();
                	}
                }
            }
        }
	}
	
    /**
     * Получить значение свойство (преобразование из JSON-объекта) 
     * @param jsonObject JSON-объект
     * @param key ключ
     * @param defaultValue значение
     * @return String
     */
    private String getJSONObjectValue (JSONObject jsonObject, String key, String defaultValue) {
    	return (jsonObject != null && jsonObject.has(key)) ? jsonObject.getString(key) : defaultValue;
    }
	
    /**
     * Установить ключ сервера подключения по умолчанию
     * @param defaultServerKey ключ
     */
	public void setDefaultServerKey(String defaultServerKey) {
		this.defaultServerKey = defaultServerKey;
	}
	
    /**
     * Получить ключ сервера подключения по умолчанию
     * @return String
     */
	public String getDefaultServerKey() {
		return defaultServerKey;
	}

    /**
     * Установить режим отображения списка серверов
     * @param serversListMode режим
     */
	public void setServersListMode(String serversListMode) {
		this.serversListMode = serversListMode;
	}
	

    /**
     * Проверка на ANY SSL сертификат
     * @return boolean
     */
	public boolean isAnySSL() {
		return anySSL;
	}
	
    /**
     * Установить признак ANY SSL сертификата
     * @param anySSL признак
     */
	public void setAnySSL(boolean anySSL) {
		this.anySSL = anySSL;
	}
	
    /**
     * Получить путь к конфигурационному файлу
     * @return String
     */
	public String getConfigURL() {
		return configURL;
	}
	
    /**
     * Установить путь к конфигурационному файлу
     * @param configURL путь
     */
	public void setConfigURL(String configURL) {
		this.configURL = configURL;
	}
	
    /**
     * Добавить сервер подключения в список
     * @param info данные сервера
     */
	public void addServer(BGClientRunnerDbInfo info) {
		servers.put(info.getDbServerKey(), info);
	}

    /**
     * Удалить сервере подключения из списка
     * @param info данные сервера
     */
	public void removeServer(BGClientRunnerDbInfo info) {
		// Removes from memory and from the user properties file, then saves the full sorted list,
		// including servers that came from the bundled and web configs.
		servers.remove(info.getDbServerKey());
		removeServerFromUserConfig(info.getDbServerKey());
		BGClientRunnerUtil.saveServersConfig(getInfoLists(), getDefaultServerKey(), getServersListMode(), isAnySSL());
	}

    /**
     * Получить режим отображения списка серверов
     * @return String
     */
	public String getServersListMode() {
		// A null mode reads as "all".
		return (serversListMode != null) ? serversListMode : "all";
	}
	
    /**
     * Получить данные подключения к серверу БД по его идентификатору
     * @param key идентификатор
     * @return BGClientRunnerDbInfo
     */
	public BGClientRunnerDbInfo getBGClientRunnerDbInfo(String key) {
		// A null key returns null without a map lookup.
		return (key != null) ? servers.get(key) : null;
	}
	
	/**
	 * Получить список данных подключения к серверам БД
	 * @return List<BGClientRunnerDbInfo>
	 */
	public List<BGClientRunnerDbInfo> getInfoLists() {
		List<BGClientRunnerDbInfo> result = new ArrayList<BGClientRunnerDbInfo>();
		for (Map.Entry<String, BGClientRunnerDbInfo> entry : servers.entrySet()) {
			result.add(entry.getValue());
		}
		// Returns a new sorted list on each call; its elements are the same objects held in the
		// map.
		Collections.sort(result, this);
		return result;
	}
	
	/**
	 * Получить список данных подключения к серверам БД
	 * @param favorite признак - избранный
	 * @return List<BGClientRunnerDbInfo>
	 */
	public List<BGClientRunnerDbInfo> geInfoLists(boolean favorite) {
		List<BGClientRunnerDbInfo> allList = getInfoLists();
		List<BGClientRunnerDbInfo> result = new ArrayList<BGClientRunnerDbInfo>();
		if (favorite) {
			result.addAll(allList.stream().filter(w -> w.isFavorite()).collect(Collectors.toList()));
		} else {
			result.addAll(allList.stream().filter(w -> !w.isFavorite()).collect(Collectors.toList()));
		}
		return result;
	}
	
	/**
	 * Загрузить пользовательский конфигурационный файл
	 * @return Map<String, String>
	 */
    private Map<String, String> loadUserConfig() {
    	Map<String, String> properties = new HashMap<String, String>();
    	File file = BGClientRunnerUtil.getLocalSettingsFile();
        if (file != null) {
	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
	
	            String line = null;
	            while ((line = reader.readLine()) != null) {
	                // Splits at the first '=', so values may contain '='. Lines without '=' are
	                // skipped and a repeated key keeps its last value. A missing or unreadable
	                // file gives an empty map.
	                int pos = line.indexOf('=');
	                if (pos >= 0 && pos < line.length()) {
	                	properties.put(line.substring(0, pos), line.substring(pos + 1));
	                }
	            }
	            reader.close();
	        } catch (Exception ex) {
	            ex.printStackTrace();
	        }
        }
        return properties;
    }

    /**
     * Загрузить данные подключения к базам данных из конфигурационного файла
     */
    private void loadDBInfoFromProperties() {
        /*
        # ключ сервера по умолчанию сервера
        db.server.default.key={KEY}
        
        # список серверов
        # {KEY} - идентификатор сервера
        # {TITLE} - название сервера
        # {URL} - адрес сервера
        # {PROXY_HOST} - адрес proxy хоста
        # {PROXY_PORT} - порт proxy хоста
        # {FAVORITE} - признак избранного
        
        # параметры сервера
        db.server.{KEY}.title={TITLE}
        db.server.{KEY}.info={TITLE}\t{URL}\t{PROXY_HOST}\t{PROXY_PORT}\t{FAVORITE}
        
        #  параметры авторизации на сервере (sauth - в зашифрованном виде)
        db.server.{KEY}.auth={LOGIN}\t{PASSWORD}
        db.server.{KEY}.sauth=data
        */
        Map<String, String> preferences = loadUserConfig();
    	// The properties file supplies the default key only when no JSON source has set one.
    	if (defaultServerKey == null) {
    		defaultServerKey = preferences.getOrDefault("db.server.default.key", defaultServerKey);
    	}
        // получение из настроечного файла данных
        Map<String, String> serversMap = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : preferences.entrySet()) {
        	if (entry.getKey().startsWith("db.server.")) {
        		// Strips the 10-character prefix "db.server.", e.g. "db.server.main.info" becomes
        		// "main.info".
        		serversMap.put(entry.getKey().substring(10), entry.getValue()); 
        	}
        }
        
        // --- добавление
        Pattern pattern = Pattern.compile("^([\\d\\w]+)\\.(info|title)$");
        for (Map.Entry<String, String> entry : serversMap.entrySet()) {
        	Matcher m = pattern.matcher(entry.getKey());
			if (m.find()) {
        		addServer(m.group(1), serversMap);
        	}
        }

        // --- обновление
        pattern = Pattern.compile("^([\\d\\w]+)\\.(s*auth)$");
        for (Map.Entry<String, String> entry : serversMap.entrySet()) {
        	Matcher m = pattern.matcher(entry.getKey());
			if (m.find()) {
        		updateServer(m.group(1), serversMap.get(m.group(1) + ".auth"), serversMap.get(m.group(1) + ".sauth"));
        	}
        }
    }

    /**
     * Добавить сервер в список подключаемых к базам данных
     * @param key ключ
     * @param serversMap Map с данными сервера 
     */
    private void addServer(String key, Map<String, String> serversMap) {
		BGClientRunnerDbInfo info = servers.get(key);
		// A key already loaded from a JSON source is never overridden by the properties file.
		if (info != null) return;
		info = new BGClientRunnerDbInfo();
		// Put into the map before filling, so a key with only a .title line stays as an entry with
		// no key, title or URL, shown as "-".
		servers.put(key, info);

		String value = serversMap.get(key + ".info");
		if (value != null) {
			// Plain split drops trailing empty fields. At least title and URL, one tab apart, are
			// required; otherwise the index error aborts the rest of the properties loading and
			// leaves this key in the map empty.
			String[] values = value.split("\t");

        	int idx = 0;
			String title = values[idx++];
			String url = values[idx++];
			String proxy = "";
			String port = "";
			boolean favorite = false;

        	if (idx < values.length) {
				proxy = values[idx++];
        	}
        	if (idx < values.length) {
        		port = values[idx++];
        	}
        	if (idx < values.length) {
	    		String val = values[idx++];
	    		// "1", "true", "yes" and "on" count as favorite, the words in any case.
	    		favorite = (val.equals("1") 
	    				|| val.equalsIgnoreCase("true") 
	    				|| val.equalsIgnoreCase("yes") 
	    				|| val.equalsIgnoreCase("on"));
        	}

	        info.setDbServerKey(key);
			info.setDbServerTitle(title);
			info.setDbServerURL(url);
			info.setDbServerProxyHost(proxy);
			info.setDbServerProxyPort(port);
			info.setFavorite(favorite);
		}

		String auth = serversMap.get(key + ".auth");
		String sauth = serversMap.get(key + ".sauth");
		// Encrypted sauth takes precedence over plain auth.
		if (sauth != null) {
			auth = BGClientRunnerCipher.cipher(sauth, true);
		}
	
		if (auth != null) {
			// Format is login\tpassword with an optional favorite flag in the fourth field; the
			// third is skipped. For "u\tp\tx\ton" favorite becomes true. At least one tab is
			// required.
			String[] values = auth.split("\t", -1);
        	int idx = 0;
			String login = values[idx++];
			String password =  values[idx++];
			boolean favorite = info.isFavorite();

			if (values.length > 3) {
        		idx++;
	    		String val = values[idx];
	    		favorite = (val.equals("1")
	    				|| val.equalsIgnoreCase("true") 
	    				|| val.equalsIgnoreCase("yes") 
	    				|| val.equalsIgnoreCase("on"));
	    	}
			info.setDbServerLogin(login);
			info.setDbServerPassword(password);
			info.setFavorite(favorite);
			// Saving the account is switched on only when a non-empty login was found.
			info.setSaveAccount(info.getDbServerLogin() != null && !info.getDbServerLogin().isEmpty());
		}
	}
    
    /**
     * Обновить данные сервере по ключу
     * @param key ключ
     * @param auth данные аутентификации
     * @param sauth данные аутентификации
     */
    private void updateServer(String key, String auth, String sauth) {
		BGClientRunnerDbInfo info = servers.get(key);
		// Servers that already hold a non-empty login keep it, so credentials from JSON sources
		// win over the properties file. Unlike addServer, saveAccount is left unchanged.
		if (info == null || (info.getDbServerLogin() != null && !info.getDbServerLogin().isEmpty())) {
			return;
		}

		if (sauth != null) {
			auth = BGClientRunnerCipher.cipher(sauth, true);
		}
	
		if (auth != null) {
			String[] values = auth.split("\t", -1);
        	int idx = 0;
			String login = values[idx++];
			String password =  values[idx++];
			boolean favorite = info.isFavorite();

			if (values.length > 3) {
        		idx++;
	    		String val = values[idx];
	    		favorite = (val.equals("1")
	    				|| val.equalsIgnoreCase("true") 
	    				|| val.equalsIgnoreCase("yes") 
	    				|| val.equalsIgnoreCase("on"));
	    	}
			info.setDbServerLogin(login);
			info.setDbServerPassword(password);
			info.setFavorite(favorite);
		}
	}

    /**
     * Удалить сервер из пользовательского файла с настройками подключений по его ключу
     * @param serverKey ключ
     */
	private void removeServerFromUserConfig(String serverKey) {
        /*
        # ключ сервера по умолчанию сервера
        db.server.default.key={KEY}
        
        # список серверов
        # {KEY} - идентификатор сервера
        # {TITLE} - название сервера
        # {URL} - адрес сервера
        # {PROXY_HOST} - адрес proxy хоста
        # {PROXY_PORT} - порт proxy хоста
        # {FAVORITE} - признак избранного
        
        # параметры сервера
        db.server.{KEY}.title={TITLE}
        db.server.{KEY}.info={TITLE}\t{URL}\t{PROXY_HOST}\t{PROXY_PORT}\t{FAVORITE}
        
        #  параметры авторизации на сервере (sauth - в зашифрованном виде)
        db.server.{KEY}.auth={LOGIN}\t{PASSWORD}
        db.server.{KEY}.sauth=data
        */
		Map<String, String> preferences = loadUserConfig();
		boolean change = false;
        Map<String, String> preferencesNew = new HashMap<String, String>();
        for (Map.Entry<String, String> entry : preferences.entrySet()) {
        	// Prefix match, so a key that merely begins with one of these names, such as
        	// "...info2", is removed too; db.server.default.key is kept.
        	if (entry.getKey().startsWith("db.server." + serverKey + ".info") || 
        			entry.getKey().startsWith("db.server." + serverKey + ".title") ||
        			entry.getKey().startsWith("db.server." + serverKey + ".auth") ||
        			entry.getKey().startsWith("db.server." + serverKey + ".sauth")) {
        		change = true;
        	} else {
        		preferencesNew.put(entry.getKey(), entry.getValue()); 
        	}
        }
        // The file is rewritten only when a line was removed.
        if (change) {
        	saveUserConfig(preferencesNew);
        }
	}

	/**
	 * Сохранить пользовательский конфигурационный файл
	 * @param properties данные
	 */
	public void saveUserConfig(Map<String, String> properties) {
		File file = BGClientRunnerUtil.getLocalSettingsFile();
		// canWrite is false for a file that does not exist, so nothing is created; an existing
		// file is truncated and rewritten.
		if (file != null && file.canWrite()) {
			try (OutputStreamWriter fileWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
				if (properties != null) {
					List<String> keys = new ArrayList<String>();
					for (Map.Entry<String, String> e : properties.entrySet()) {
						keys.add(e.getKey());
					}
					// Keys are sorted so the file order is stable; values are written as they are,
					// with "\n" line endings.
					Collections.sort(keys);
					for (String key : keys) {
						fileWriter.write(String.format("%s=%s\n", key, properties.get(key)));
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Сравнение серверов по названию (без названия - в конце списка).
	 */
	@Override
	public int compare(BGClientRunnerDbInfo dbInfo1, BGClientRunnerDbInfo dbInfo2) {
		// Titles compare with String.compareTo, which is case-sensitive; a server without a title
		// sorts after one that has a title.
		int result = -1;
		if (dbInfo1.getDbServerTitle() != null && dbInfo2.getDbServerTitle() != null) {
			result = dbInfo1.getDbServerTitle().compareTo(dbInfo2.getDbServerTitle());
		} else if (dbInfo2.getDbServerTitle() != null) {
			result = 1;
		}
		return result;
	}
}
