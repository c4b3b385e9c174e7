/*
 * Integer result codes for authorization and call processing, with a lookup that turns some of
 * them into user-facing messages. The codes are not contiguous: 5 and 20 to 30 are unassigned
 * here, and the 21 to 27 of LC_LimitCheckerError fall in that gap.
 */
package seltevo.billing.server.processor;

public class ErrorCodes
{
	public static final int PIN_CODE_ERROR = 1;
	public static final int PASSWORD_ERROR = 2;
	public static final int TARIFF_NOT_FOUND = 3;
	public static final int BALANCE_ON_ZERO = 4;
	public static final int NAS_NOT_FOUND = 6;
	public static final int SID_NOT_FOUND = 7;
	public static final int CARD_EXPIRED = 8;
	public static final int CARD_LOCK = 9;
	public static final int CARD_ACTIVATE_BALANCE = 10;
	public static final int PRICE_NOT_FOUND = 11;
	public static final int SET_CONNECTION_ERROR = 12;
	public static final int CALL_TYPE_NOT_RECOGNIZED = 13;
	public static final int LOGIN_AND_CARD_NOT_FOUND_ERROR = 14;
	public static final int NOT_MONEY_FOR_THIS_CALL = 15;
	public static final int CALL_NOT_TARIFF = 16;
	public static final int CANT_ACTIVATE_CARD_AT_THIS_NAS = 17;
	public static final int CANT_USE_THIS_REALM = 18;
	public static final int SERVICE_DENY = 19;
	public static final int SET_CALCULATE_PERIOD_ERROR = 31;
	public static final int PREFIX_DENY_ERROR = 32;
	public static final int CONTRACT_STATUS_NOT_OPEN = 33;
	public static final int NAS_DENY = 34;
	public static final int CARD_CONTRACT_EXPIRED = 35;
	public static final int AUTH_DENY = 36;
	public static final int DESTINATION_NOT_FOUND = 40;
	
	/**
	 * Only seven codes have a message. Every other code, including those defined above without a
	 * case, returns null, so callers must handle a missing text.
	 */
	public static String toString( int code )
	{
		switch( code )
		{
			case PIN_CODE_ERROR:
				return "Неверный PIN-код!";
			case PASSWORD_ERROR:
				return "Неверный пароль!";
			case BALANCE_ON_ZERO:
				return "Ваш баланс ниже лимита!";
			case CANT_USE_THIS_REALM:
				return "Вы не можете использовать данный реалм!";
			case CARD_ACTIVATE_BALANCE:
				return "Карта активирована для пополнения баланса!";
			case CARD_EXPIRED:
				return "Карта просрочена!";
			case LOGIN_AND_CARD_NOT_FOUND_ERROR:
				return "Логин не найден!";
		}
		return null;
	}
}
