package ru.seltevo.bgbilling.modules.inet.common.bean.enums;

/**
 * Коды отказа в доступе, которые RADIUS-обработчик возвращает в Reply-Message (коды
 * AbstractRadiusProcessor).
 */
public enum AccessCode
{
	UNDEFINED( -1 ),
	INVALID_PIN( 2 ),
	BALANCE_INSUFFICIENT( 4 ),
	INVALID_ACCOUNT( 14 ),
	AUTH_DENY( 26 ),
	SERVICE_CLOSED( 33 );

	private final int code;

	AccessCode( int code )
	{
		this.code = code;
	}

	/**
	 * @return код по числу или UNDEFINED
	 */
	public static AccessCode getAccessCode( int code )
	{
		// A linear scan over the constants, so with a code listed twice the first declared wins.
		for( AccessCode value : values() )
		{
			if( value.code == code )
			{
				return value;
			}
		}
		// Any code not listed lands here instead of throwing, so callers must handle UNDEFINED.
		return UNDEFINED;
	}
}
