package ru.seltevo.bgbilling.kernel.command.server.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Команды пользователей по коду пользователя.
 */
public class CommandMap {

	/**
	 * Keys are user codes and values are command keys; the map is created once and shared through
	 * the single instance, so every caller sees the same entries.
	 */
	private Map<Integer, String> map = null;
	private static CommandMap commandMap = new CommandMap();

	/**
	 * Конструктор. Доступен только внутри класса.
	 */
	private CommandMap() {
		// A concurrent map lets several threads put and remove at once, and it rejects null keys
		// and values, which is why put turns a null command into a removal.
		map = new ConcurrentHashMap<>();
	}

	/**
	 * Получение единственного экземпляра.
	 */
	public static CommandMap getCommandMap() {
		return commandMap;
	}

	/**
	 * Удалить команду пользователя.
	 */
	public String remove(Integer userId) {
		// Returns the removed command, or null when the user had none.
		return map.remove(userId);
	}

	/**
	 * Сохранить команду пользователя; при null команда удаляется.
	 */
	public String put(int userId, String commandKey) {
		// Returns the previous command for the user, or null if there was none; passing null
		// removes the entry rather than storing it.
		return commandKey == null ? map.remove(userId) : map.put(userId, commandKey);
	}

}
