/*
 * Shared constants for payment handling: default sum bounds, brace-wrapped placeholder tokens,
 * default autopayment days, configuration and lookup keys, request parameter and attribute names,
 * and query-string separators. Besides the constants, getIntConstantByName reads an int field by
 * its name through reflection and returns a fallback value when the lookup fails.
 */
package ru.seltevo.bgbilling.common.bean;

import java.lang.reflect.Field;

public class BGBaseConstants
{
	/**
	 * Integer bounds for a payment sum, 100 and 5000; getIntConstantByName can return them by
	 * name.
	 */
	public static final int DEFAULT_SUM_MIN = 100;
	public static final int DEFAULT_SUM_MAX = 5000;
	public static final String DEFAULT_FISCALIZATION_CUSTOMER_ADDRESS_TITLE = "Укажите E-mail или номер сотового для отправки чека";

	/**
	 * Literal brace-wrapped tokens; each constant's text is exactly the token itself.
	 */
	public static final String PATTERN_CONTRACT_TITLE = "{CONTRACT_TITLE}";
	public static final String PATTERN_CONTRACT_COMMENT = "{CONTRACT_COMMENT}";
	public static final String PATTERN_TRANSACTION_ID = "{TRANSACTION_ID}";
	public static final String PATTERN_CARD = "{CARD}";

	/**
	 * Default day for the weekly and the monthly autopayment mode; both are 1.
	 */
	public static final int AUTOPAYMENT_MODE_WEEK_DAY_DEFAULT = 1;
	public static final int AUTOPAYMENT_MODE_MONTH_DAY_DEFAULT = 1;

	/**
	 * Plain value keys. Several share their text with the request parameter names below, such as
	 * "year", "month" and "status", so a value can keep the same name from request to key.
	 */
	public static final String KEY_PAGE = "page";
	public static final String KEY_YEAR = "year";
	public static final String KEY_MONTH = "month";
	public static final String KEY_STATUS = "status";
	public static final String KEY_PERIOD = "period";
	public static final String KEY_SUM_MIN = "sumMin";
	public static final String KEY_SUM_MAX = "sumMax";
	public static final String KEY_STATUS_LIST = "statusList";
	public static final String KEY_TRANSACTIONS = "transactions";
	public static final String KEY_COMMISSION_TYPE = "commissionType";
	public static final String KEY_COMMISSION_PERCENT = "commissionPercent";
	public static final String KEY_CUSTOMER_EMAIL = "customerEmail";
	public static final String KEY_CUSTOMER_EMAIL_ENABLE = "customerEmailEnable";
	public static final String KEY_CUSTOMER_EMAIL_REQUIRED = "customerEmailRequired";
	public static final String KEY_CUSTOMER_ADDRESS= "customerAddress";
	public static final String KEY_CUSTOMER_ADDRESS_ENABLE = "customerAddressEnable";
	public static final String KEY_CUSTOMER_ADDRESS_TITLE = "customerAddressTitle";
	public static final String KEY_CUSTOMER_ADDRESS_REQUIRED = "customerAddressRequired";
	public static final String KEY_PAYMENT_PHONE = "paymentPhone";
	public static final String KEY_BILLING_NAME = "billing.name";

	/**
	 * Dotted autopayment keys: a global enable and mode, then enable, day and sum-bound keys for
	 * the week and month modes, and day, week and month sum keys with maxima for the auto mode.
	 */
	public static final String KEY_AUTOPAYMENT_ENABLE = "autopayment.enable";
	public static final String KEY_AUTOPAYMENT_MODE = "autopayment.mode";
	public static final String KEY_AUTOPAYMENT_MODE_WEEK_ENABLE = "autopayment.mode.week.enable";
	public static final String KEY_AUTOPAYMENT_MODE_WEEK_DAY = "autopayment.mode.week.day";
	public static final String KEY_AUTOPAYMENT_MODE_WEEK_SUM = "autopayment.mode.week.sum";
	public static final String KEY_AUTOPAYMENT_MODE_WEEK_SUM_MIN = "autopayment.mode.week.sum.min";
	public static final String KEY_AUTOPAYMENT_MODE_WEEK_SUM_MAX = "autopayment.mode.week.sum.max";
	public static final String KEY_AUTOPAYMENT_MODE_MONTH_ENABLE = "autopayment.mode.month.enable";
	public static final String KEY_AUTOPAYMENT_MODE_MONTH_DAY = "autopayment.mode.month.day";
	public static final String KEY_AUTOPAYMENT_MODE_MONTH_SUM = "autopayment.mode.month.sum";
	public static final String KEY_AUTOPAYMENT_MODE_MONTH_SUM_MIN = "autopayment.mode.month.sum.min";
	public static final String KEY_AUTOPAYMENT_MODE_MONTH_SUM_MAX = "autopayment.mode.month.sum.max";
	public static final String KEY_AUTOPAYMENT_MODE_AUTO_ENABLE = "autopayment.mode.auto.enable";
	public static final String KEY_AUTOPAYMENT_MODE_AUTO_DAY_SUM = "autopayment.mode.auto.day.sum";
	public static final String KEY_AUTOPAYMENT_MODE_AUTO_DAY_SUM_MAX = "autopayment.mode.auto.day.sum.max";
	public static final String KEY_AUTOPAYMENT_MODE_AUTO_WEEK_SUM = "autopayment.mode.auto.week.sum";
	public static final String KEY_AUTOPAYMENT_MODE_AUTO_WEEK_SUM_MAX = "autopayment.mode.auto.week.sum.max";
	public static final String KEY_AUTOPAYMENT_MODE_AUTO_MONTH_SUM = "autopayment.mode.auto.month.sum";
	public static final String KEY_AUTOPAYMENT_MODE_AUTO_MONTH_SUM_MAX = "autopayment.mode.auto.month.sum.max";

	public static final String KEY_AUTOPAYMENT_ID = "autopaymentId";

	/**
	 * Request parameter names. The payment email and phone parameters use dotted names, unlike the
	 * customer ones.
	 */
	public static final String REQUEST_PARAM_SUM = "sum";
	public static final String REQUEST_PARAM_YEAR = "year";
	public static final String REQUEST_PARAM_MONTH = "month";
	public static final String REQUEST_PARAM_STATUS = "status";
	public static final String REQUEST_PARAM_CONTENT_TYPE = "contentType";
	public static final String REQUEST_PARAM_CUSTOMER_ADDRESS = "customerAddress";
	public static final String REQUEST_PARAM_CUSTOMER_EMAIL = "customerEmail";
	public static final String REQUEST_PARAM_PAYMENT_EMAIL = "payment.email";
	public static final String REQUEST_PARAM_PAYMENT_PHONE = "payment.phone";

	/**
	 * The same text as REQUEST_PARAM_CONTENT_TYPE, used as a request attribute name instead of a
	 * parameter name.
	 */
	public static final String REQUEST_ATTR_CONTENT_TYPE = "contentType";

	/**
	 * Separators for assembling query strings such as "sum=100&year=2".
	 */
	public static final String STRING_EQUALS = "=";
	public static final String STRING_AMP = "&";

	/**
	 * getDeclaredField searches only the fields declared in the runtime class itself, not
	 * inherited ones. Called on a plain BGBaseConstants, "DEFAULT_SUM_MAX" gives 5000, but on a
	 * subclass instance that same name is not found and defaultValue comes back. Because the
	 * constants are static, getInt ignores the instance argument. A missing name, a non-int field,
	 * an inaccessible field or any other reflection exception returns defaultValue.
	 */
	public int getIntConstantByName( String name, int defaultValue )
	{
		try
		{
			Field field = getClass().getDeclaredField( name );
			return field.getInt( this );
		}
		catch( Exception e )
		{
			return defaultValue;
		}
	}
}
