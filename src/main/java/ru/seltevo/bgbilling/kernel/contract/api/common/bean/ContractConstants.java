package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

/**
 * Codes for parts of the contract XML; the numbers must stay stable for everyone that uses them.
 */
public class ContractConstants
{
	/** Каталог параметров */
	public static final int XML_CONSIST_PARAMS = 1;
	/** Параметры */
	public static final int XML_CONSIST_VALUES = 2;
	/** Баланс */
	public static final int XML_CONSIST_BAlANCE = 3;
	/**
	 * Городская тарация
	 *
	 * @see ru.seltevo.bgbilling.kernel.tariff.api.common.bean.ContractTariff
	 */
	public static final int XML_CONSIST_TARIFF = 4;
	/** Индивидуальный тариф */
	public static final int XML_CONSIST_TARIFF_PERSONAL = 5;
	/** Услуги */
	public static final int XML_CONSIST_TARIFF_OPTION = 6;
	/** Сервисы */
	public static final int XML_CONSIST_SERVICE = 7;
	/** Пометки */
	public static final int XML_CONSIST_COMMENT = 8;
	/** Аналитики (подключенные объекты) */
	public static final int XML_CONSIST_OBJECT = 9;
	/** Исполнитель определенной аналитики (подключенного объекта) */
	public static final int XML_CONSIST_CUSTOMER = 10;
}
