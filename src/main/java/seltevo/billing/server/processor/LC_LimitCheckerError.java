/*
 * LoginError carrying one of the limit-checker codes 21 to 27 with a fixed English description;
 * LC_CheckingLogin.canLoginComeIn produces all seven of them.
 */
package seltevo.billing.server.processor;

public class LC_LimitCheckerError
	implements LoginError
{
	public static final int LC_TOO_MANY_SESSIONS_ERROR = 21;
	public static final int LC_INCOMING_PHONE_ERROR = 22;
	public static final int LC_INCOMING_TIME_ERROR = 23;
	public static final int LC_SERVICE_LIMIT_OVER_ERROR = 24;
	public static final int LC_MONEY_LIMIT_OVER_ERROR = 25;
	public static final int LOGIN_IS_LOCKED = 26;
	public static final int LC_FROM_PHONE_ERROR = 27;

	private String errorStr = null;
	private int code = 0;
	
	/**
	 * The text is chosen from the code. Any other code is kept as given, but getErrorString then
	 * returns null.
	 */
	public LC_LimitCheckerError( int code )
	{
		this.code = code;
		
		if( code == LC_TOO_MANY_SESSIONS_ERROR )
			errorStr = "Too many sessions for login";
		else if( code == LC_INCOMING_PHONE_ERROR )
			errorStr = "Login can't come in on this phone";
		else if( code == LC_INCOMING_TIME_ERROR )
			errorStr = "Login can't come in at this time";
		else if( code == LC_SERVICE_LIMIT_OVER_ERROR )
			errorStr = "Time limit is over for login";
		else if( code == LC_MONEY_LIMIT_OVER_ERROR )
			errorStr = "Money limit is over for login";
		else if( code == LOGIN_IS_LOCKED )
			errorStr = "Login is locked";
		else if( code == LC_FROM_PHONE_ERROR )
			errorStr = "Login can't come in from this phone";
	}
	
	public String getErrorString()
	{
		return errorStr;
	}
	
	public int getErrorCode()
	{
		return code;
	}
}
