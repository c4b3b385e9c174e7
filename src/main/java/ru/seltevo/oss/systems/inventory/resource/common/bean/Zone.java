/*
 * Id-title pair for zones; three shared preset zones use the negative ids -1, -2 and -3 with fixed
 * titles.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import ru.seltevo.common.model.IdTitle;

public class Zone extends IdTitle {

	public static final Zone NO_ZONE = new Zone(-1, "Нет зоны");
	public static final Zone PERSONAL_ZONE = new Zone(-2, "Персональная зона");
    public static final Zone GLOBAL_ZONE = new Zone(-3, "Глобальная зона");

    /**
     * Создание пустой зоны
     */
    public Zone() {
    }

    public Zone(int id, String title) {
        this.id = id;
        this.title = title;
    }
}
