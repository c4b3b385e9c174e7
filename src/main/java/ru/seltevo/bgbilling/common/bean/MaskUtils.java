package ru.seltevo.bgbilling.common.bean;

import java.util.StringTokenizer;

import ru.seltevo.common.Utils;

public class MaskUtils
{
	private int	_startValue	= 0;
	private int	_maskLength	= 1;

	/**
	 * Создаем маску
	 * 
	 * @param startValue номер, соответствующий младшему биту
	 * @param maskLength количество номеров в интервале
	 */
	public MaskUtils( int startValue, int maskLength )
	{
		_startValue = startValue;
		_maskLength = maskLength;
	}

	/**
	 * Конвертация строки в число, где каждый бит относится к определённому номеру в указанном интервале
	 *
	 * @param text строка для конвертации, допустимы следующие примеры строки:
	 *             4,8,2-10,16 - номера и интервалы номеров
	 *             *\/3 - номера, кратные 3
	 *             *\3 - все номера, кроме кратных 3
	 * 
	 * @return число где каждый бит отвечает за определённый IP/номер, т.е. если бит выставлен, то соответствующий ему IP/номер присутствует в списке, в противном случае отсутствует
	 */
	public long stringToLong( String text )
	{
		long result = 0;

		StringTokenizer st = new StringTokenizer( text, "," );

		while( st.hasMoreTokens() )
		{
			String token = st.nextToken().trim();

			if( token.startsWith( "*" ) )
			{
				int mode = 1;
				int delim = 1;

				StringTokenizer st1 = new StringTokenizer( token, "/" );

				if( st1.countTokens() == 2 )
				{
					mode = 1;
					st1.nextToken();
					delim = Utils.parseInt( st1.nextToken(), 1 );
				}

				st1 = new StringTokenizer( token, "\\" );

				if( st1.countTokens() == 2 )
				{
					mode = 2;
					st1.nextToken();
					delim = Utils.parseInt( st1.nextToken(), 1 );
				}

				// Guards the modulo below against division by zero.
				if( delim == 0 )
					delim = 1;

				for( int i = 0; i < _maskLength; i++ )
				{
					if( (mode == 1 && (i + _startValue) % delim == 0) ||
						(mode == 2 && (i + _startValue) % delim != 0) )
					{
						long add = (long) 1 << i;
						result |= add;
					}
				}
			}
			else if( token.length() > 0 && Character.isDigit( token.charAt( 0 ) ) )
			{
				StringTokenizer periodSt = new StringTokenizer( token, "-" );

				int start = 0, stop = 0;

				// A malformed number leaves start and stop at 0 or at the part already parsed, so
				// "5-x" still sets number 5.
				try
				{
					start = Integer.parseInt( periodSt.nextToken().trim() );

					stop = start;

					if( periodSt.hasMoreTokens() )
					{
						stop = Integer.parseInt( periodSt.nextToken().trim() );
					}
				}
				catch( Exception ignore )
				{
				}

				// Numbers past the end of the interval are cut off; a start below _startValue
				// gives a negative shift, which Java masks to the low six bits.
				for( int i = start; i <= stop && i <= _maskLength + _startValue - 1; i++ )
				{
					long add = (long) 1 << ((i - _startValue));
					result |= add;
				}
			}
		}

		return result;
	}

	/**
	 * Создание строки по значению маски
	 * 
	 * @param value маска, где каждый бит отвечает за определённый номер
	 * @return строка с номерами и интервалами номеров через запятую
	 */
	public String longToString( long value )
	{
		StringBuffer result = new StringBuffer();

		// границы текущего интервала
		int start = -2;
		int stop = -2;

		for( int i = 0; i < _maskLength; i++ )
		{
			long andMask = (long) 1 << i;

			if( (value & andMask) > 0 )
			{
				int paramValue = _startValue + i;

				// A number directly after the current stop extends the interval; otherwise the
				// finished interval is written and a new one opens.
				if( stop == paramValue - 1 )
				{
					stop = paramValue;
				}
				else
				{
					addInterval( start, stop, result, false );

					start = paramValue;
					stop = paramValue;
				}
			}
		}

		addInterval( start, stop, result, true );

		return result.toString();
	}

	private void addInterval( int start, int stop, StringBuffer sb, boolean last )
	{
		if( start >= 0 )
		{
			sb.append( String.valueOf( start ) );

			// With start 0 and stop 0 only "0" is written; the range form appears only when stop
			// is greater than start, e.g. "2 - 4".
			if( stop > 0 )
			{
				if( stop > start )
				{
					sb.append( " - " );
					sb.append( String.valueOf( stop ) );
				}
			}

			if( !last )
			{
				sb.append( ", " );
			}
		}
	}
}
