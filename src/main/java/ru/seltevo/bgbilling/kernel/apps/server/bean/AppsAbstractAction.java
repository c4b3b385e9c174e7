/*
 * Base class for extra actions run by AppsManager. After setContext copies the connection, data
 * map, request, contract id and parameter map from an AppsContext, a subclass runs execute or
 * another public no-argument method and reads request values through the helper getters. Each
 * getter parses a raw string from the parameter map and returns the given default when the value
 * is absent or does not parse. Results for the caller go into actionMap, which AppsManager stores
 * in dataMap under the action name.
 */
package ru.seltevo.bgbilling.kernel.apps.server.bean;

import jakarta.servlet.http.HttpServletRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

/**
 * Базовые классы для реализации дополнительных действий.
 */
public abstract class AppsAbstractAction
{

	protected AppsContext context = null;
	protected int contractId = 0;
	protected Connection con = null;
	protected Map<String, Object> dataMap;
	/**
	 * A fresh map is created on every setContext call, so results never carry over from an earlier
	 * context.
	 */
	protected Map<String, Object> actionMap;
	protected HttpServletRequest request = null;
	protected Map<String, String> requestParamsMap = null;

	public AppsAbstractAction()
	{
	}

	/**
	 * Must run before any getter, because requestParamsMap stays null until then.
	 */
	public void setContext(AppsContext appsContext)
	{
		this.context = appsContext;
		this.con = this.context.getConnection();
		this.dataMap = context.getDataMap();
		this.request = context.getRequest();
		this.contractId = context.getContractId();
		this.actionMap = new HashMap<String, Object>();
		this.requestParamsMap = appsContext.getRequestParamsMap();
	}

	public abstract void execute() throws BGException;

	/*
	  * Возвращает значение параметра запроса.
	  */
	public String getParameter(String name)
	{
		return this.requestParamsMap.get(name);
	}

	/*
	  * Возвращает значение целочисленного параметра запроса.
	  */
	public int getIntParameter(String name, int defaultValue)
	{
		return Utils.parseInt(requestParamsMap.get(name), defaultValue);
	}

	/**
	 * Возвращает период ("date1", "date2") из строки запроса.
	 */
	protected Period getPeriod()
	{
		return getPeriod(null);
	}

	/**
	 * Возвращает период ("date1", "date2") из строки запроса.
	 */
	protected Period getPeriod(String pattern)
	{
		Period result = new Period();

		// A blank pattern falls back to two-digit day, two-digit month and four-digit year,
		// separated by dots.
		if (Utils.isBlankString(pattern))
		{
			pattern = "dd.MM.yyyy";
		}

		// A missing or unparsable date1 or date2 leaves that end of the period null.
		result.setDateFrom(getDateParameter("date1", pattern, null));
		result.setDateTo(getDateParameter("date2", pattern, null));

		return result;
	}

	/**
	 * Извлекает из запроса значение параметра с заданным именем. Конвертирует его в {@link BigDecimal}.
	 *
	 * @param key имя параметра.
	 * @param def значение по умолчанию, если указанный параметр отсуствует в запросе.
	 */
	public BigDecimal getBigDecimal(final String key, final BigDecimal def)
	{
		BigDecimal result = def;

		try
		{
			final String value = getParameter(key);
			// The value is trimmed and a decimal comma becomes a dot, so " 12,5 " gives 12.5. A
			// value that still does not parse leaves result at def through the empty catch.
			result = Utils.isEmptyString(value) ? def : new BigDecimal(value.trim().replace(',', '.'));
		}
		catch (final Exception e)
		{
			// nothing
		}

		return result;
	}

  final protected Date getDateParameter( String name, String pattern, Date defaultValue )
  {
    Date outDate = defaultValue;
    String inDate = requestParamsMap.get( name );

    // The string 00.00.0000 counts as no date, like null and empty, and yields the default without
    // parsing.
    if( inDate != null && !"".equals( inDate ) && !"00.00.0000".equals( inDate ) )
    {
      try
      {
        // A new formatter is made on each call because SimpleDateFormat instances must not be
        // shared across threads. A parse failure keeps the default.
        SimpleDateFormat format = new SimpleDateFormat( pattern );
        outDate = new Date( format.parse( inDate ).getTime() );
      }
      catch( Exception ex )
      {
      }
    }
    return outDate;
  }

    protected boolean getBoolean( String name, boolean defaultValue )
    {
        return Utils.parseBoolean( requestParamsMap.get( name ), defaultValue );
    }
}
