package ru.seltevo.bgbilling.client.bean;

public class Constants
{
	/**
	 * Класс находится в плагине или в pattern
	 */
	public static final String KEY_IS_PATTERN = "isPattern";

	/**
	 * Путь к домашней директории пользователя.
	 */
	public static final String KEY_USER_HOME = "user.home";

	/**
	 * Путь к папке, содержащей плагины и библиотеки.
	 */
	public static final String KEY_UPDATE_FOLDER = "update.folder";

	/**
	 * Имя файла настройки, хранящего идентификатор настроечного файла.
	 */
	public static final String KEY_LOCAL_CONFIG_ID = "local.config.id";

	/**
	 * Путь к файлу настройки БД, хранящему идентификатор настроечного файла.
	 */
	public static final String KEY_LOCAL_CONFIG_PATH = "local.config.path";

	/**
	 * Имя файла настроек клиента.
	 */
	public static final String KEY_LOCAL_SETTING_FILE_NAME = "local.setting.file.name";

	/**
	 * Имя папки настроек клиента.
	 */
	public static final String KEY_LOCAL_SETTING_FOLDER_NAME = "local.setting.folder.name";

	/*
	 * Ключ для получения url открывающего изображения окна
	 */
	public static final String KEY_BGBILLING_FRAME_ICON_URL = "bgbilling.frame.icon.url";

	/**
	 * Ключ для включения отладочного режима в BG-WS.
	 */
	public static final String KEY_BGBILLING_TRANSFER_DEBUG = "bgbilling.transfer.debug";

	/**
	 * Ключ для включения отладочного режима в ShellTaskExecuter
	 */
	public static final String KEY_DEBUG_SHELL_TASK_EXECUTER = "debug.ShellTaskExecuter";

	/**
	 * Значение записи поля debugMessage для объектов {@link ru.seltevo.common.ws.Message}
	 * при котором длина строки будет сокращаться до этого значения.
	 * Если значение не указано, то строка не сокращается.
	 */
	public static final String KEY_DEBUG_MESSAGE_MAX_LENGTH = "debug.message.max.length";

	/**
	 * Тема, применяемая к {@link com.jgoodies.looks.plastic.PlasticLookAndFeel Plastic LookAndFeel}.
	 * Применяется если указан класс LAF. Возможные значения {@link com.jgoodies.looks.plastic.theme.ExperienceBlue} или {@link com.jgoodies.looks.plastic.theme.SkyBluerTahoma}
	 */
	public static final String KEY_LOOK_AND_FEEL_DEFAULT_THEME = "look.and.feel.default.theme";

	/**
	 * Класс {@link javax.swing.LookAndFeel}, используемый при запуске клиента
	 */
	public static final String KEY_LOOK_AND_FEEL_DEFAULT = "look.and.feel.default";

	/**
	 * Key for the contract ids opened when the client starts.
	 */
	public static final String KEY_CLIENT_START_OPEN_CONTRACT_IDS = "client.start.open.contractIds";
	public static final String KEY_SHORT_CODE_FOR_SEARCH_OF_CLASSES = "shortCodeForSearchOfClasses";

	/**
	 * Name of the local settings directory; the leading dot makes it hidden on Unix-like systems.
	 */
	public static final String LOCAL_SETTINGS_DIR_NAME = ".bgbilling";
	public static final String LOCAL_SETTINGS_FILE_NAME = "config";
}
