/*
 * Parses a prefix specification and tests whether number strings begin with one of its prefixes.
 * The constructor splits off an optional common prefix written before '|'. It turns the rest into
 * ranges of equal-length decimal prefixes and throws BGException on any malformed item.
 * checkPrefixWithResult first strips and compares the common prefix. It then tries the ranges in
 * list order, stops at the first match and reports how many leading digits matched.
 */
package ru.seltevo.bgbilling.common.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

/**
 * Утилита для проверки номера на соответствие набору префиксов
 */
public class RangeParser
{
	/**
	 * commonPrefixLength also acts as a flag: it is positive only when data had at least one
	 * character before '|'.
	 */
	private long commonPrefix;
	private int commonPrefixLength;
	private List<Range> rangeList = new ArrayList<Range>();

	/**
	 * формат data строка вида
	 * 452|20,21,30-32; ...
	 */
	public RangeParser( String data ) throws BGException
	{
		rangeList.clear();

		// indexOf returns -1 when there is no '|' and 0 when data starts with '|'; in both cases
		// no common prefix is parsed.
		commonPrefixLength = data.indexOf( "|" );
		if( commonPrefixLength > 0 )
		{
			try
			{
				commonPrefix = Long.parseLong( data.substring( 0, commonPrefixLength ) );
			}
			catch( Exception e )
			{
				throw new BGException( "Неверный единый префикс: " + data.substring( 0, commonPrefixLength ) );
			}

			data = data.substring( commonPrefixLength + 1 );
		}

		// Items are separated by ';' or ','. For example, "452|20,21,30-32" yields ranges 20-20,
		// 21-21 and 30-32, each two digits long.
		StringTokenizer st = new StringTokenizer( data, ";," );
		while( st.hasMoreTokens() )
		{
			String token = st.nextToken().trim().replaceAll( "\\s", "" );

			Range range = new Range();

			int lengthFrom = 0;
			int lengthTo = 0;

			int pos = token.indexOf( "-" );
			if( pos > 0 )
			{
				try
				{
					String fromToken = token.substring( 0, pos ).trim();
					String toToken = token.substring( pos + 1 ).trim();

					lengthFrom = fromToken.length();
					lengthTo = toToken.length();

					range.from = Long.parseLong( fromToken );
					range.to = Long.parseLong( toToken );
				}
				catch( Exception e )
				{
					throw new BGException( "Ошибка разбора диапазона: " + token );
				}
			}
			else
			{
				try
				{
					range.from = range.to = Long.parseLong( token );
					lengthFrom = lengthTo = token.length();
				}
				catch( Exception e )
				{
					throw new BGException( "Ошибка парсинга префикса: " + token );
				}
			}

			// From and to must have the same digit count, because that count decides how many
			// digits of a number get compared; "9-10" is rejected.
			if( lengthFrom != lengthTo )
			{
				throw new BGException( "Не совпадают длины префксисов: " + token );
			}

			range.length = lengthFrom;

			if( range.from > range.to )
			{
				throw new BGException( "Конец диапазона меньше начала: " + token );
			}

			rangeList.add( range );
		}
	}

	public boolean checkPrefix( String number )
	{
		return checkPrefixWithResult( number ).result;
	}

	public CheckResult checkPrefixWithResult( String number )
	{
		CheckResult result = new CheckResult();
		result.result = false;

		if( commonPrefixLength > 0 )
		{
			// The number must be strictly longer than the common prefix. An equal or shorter
			// number leaves result false, and no range is tried.
			if( commonPrefixLength < number.length() )
			{
				String start = number.substring( 0, commonPrefixLength );

				number = number.substring( commonPrefixLength );

				result.result = Utils.parseLong( start ) == commonPrefix;
				result.length += commonPrefixLength;
			}
		}
		else
		{
			result.result = true;
		}

		if( result.result )
		{
			result.result = false;

			long prefix = 0;

			long lastPrefix = 0;
			int lastLength = 0;

			for( Range range : rangeList )
			{
				// A range longer than the remaining digits is skipped rather than treated as an
				// error.
				if( range.length > number.length() )
					continue;

				// When consecutive ranges have the same length, the prefix parsed last time is
				// reused instead of parsing the substring again.
				if( range.length == lastLength )
				{
					prefix = lastPrefix;
				}
				else
				{
					prefix = Utils.parseLong( number.substring( 0, range.length ) );
				}

				result.result = range.from <= prefix && prefix <= range.to;
				if( result.result )
				{
					// length adds the common-prefix digits and the range digits. For example,
					// "452|20,30-32" with "452311234" skips 20, reuses 31 for 30-32 and returns
					// true with length 5.
					result.length += range.length;
					break;
				}

				lastPrefix = prefix;
				lastLength = range.length;
			}
		}

		return result;
	}

	/**
	 * length is complete only when result is true; after a failed range match it can still hold
	 * the common prefix length.
	 */
	public static class CheckResult
	{
		public boolean result;
		public int length;
	}

	private static class Range
	{
		public long from;
		public long to;
		public int length;
	}
}
