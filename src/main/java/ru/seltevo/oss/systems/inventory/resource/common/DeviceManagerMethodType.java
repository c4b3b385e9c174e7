package ru.seltevo.oss.systems.inventory.resource.common;

/**
 * Типы вызываемых методов DeviceManager.
 */
public enum DeviceManagerMethodType {
	/**
	 * Аудит устройства, конфигуратор.
	 */
	DEVICE,
	/**
	 * Статистика лицевого счета.
	 */
	ACCOUNT,
	/**
	 * Соединения.
	 */
	CONNECTION
}
