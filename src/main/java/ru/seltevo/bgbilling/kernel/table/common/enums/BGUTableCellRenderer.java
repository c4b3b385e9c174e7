package ru.seltevo.bgbilling.kernel.table.common.enums;

/**
 * Рендер по умолчанию для данных ячейки в информированиях
 */
public enum BGUTableCellRenderer
{
	/**
	 * Default cell renderers. The DATE_TIME value also drives date formatting in the base table
	 * class.
	 */
	TEXT_LEFT,
	TEXT_CENTER,
	TEXT_RIGHT,
	INTEGER,
	DECIMAL,
	DATE,
	DATE_TIME,
	BOOLEAN,
	RADIO_LEFT,
	RADIO_CENTER
}
