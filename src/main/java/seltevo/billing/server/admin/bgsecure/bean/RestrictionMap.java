package seltevo.billing.server.admin.bgsecure.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * Хранит информацию об ограничений
 * 
 */
public class RestrictionMap {

	/**
	 * Maps a level to its restrictions (menu id → hidden). Level 0 always exists and holds the
	 * user's own entries.
	 */
	private Map<Integer, Map<String, Boolean>> map;

	public RestrictionMap() {
		map = new HashMap<Integer, Map<String, Boolean>>();
		// 0 уровень доступа (ограничения пользователя)
		map.put(0, new HashMap<String, Boolean>());
	}

	/**
	 * Добавить ограничение
	 * 
	 * @param groupId
	 *            - группа
	 */
	public void put(int groupId, String key, Boolean value) {
		Map<String, Boolean> groupMap = map.get(groupId);
		if (groupMap == null) {
			groupMap = new HashMap<String, Boolean>();
			map.put(groupId, groupMap);
		}
		groupMap.put(key, value);
	}

	/**
	 * добавить ограничение пользователя(0 уровня)
	 */
	public void put(String key, Boolean value) {
		map.get(0).put(key, value);
	}

	/**
	 * Возвращает значение для уровня
	 * 
	 * @param groupId
	 *            - группа
	 */
	private Boolean get(int groupId, String key) {
		// A missing level or key counts as false, meaning not hidden.
		return
		(map.get(groupId) != null
		// нет ключа - нет запрета
		&& map.get(groupId).get(key) != null && map.get(groupId).get(key));
	}

	/**
	 * Возвращает значение для пользователя с учетом групп
	 */
	public Boolean get(String key) {
		// A user-level entry always wins. Otherwise the result is the AND over all groups, so an
		// item stays hidden only if every group hides it. Groups without the key count as false.
		// With no groups at all the result is null.
		Boolean result = null;
		// В начале проверяем ограничения пользователя
		if (map.get(0).get(key) != null) {
			// ограничения пользователя есть - проверяем только их
			return map.get(0).get(key);
		}

		// ищем ключ у каждой группы
		for (Integer groupId : map.keySet()) {
			// кроме ограничений пользователя(0)
			if (groupId == 0)
				continue;

			Boolean part = get(groupId, key);

			// пока не нашли ключ
			if (result == null) {
				result = part;
			} else {
				// разрешение если хотя бы в одной группе разрешение
				result &= part;
			}
		}
		return result;
	}
}
