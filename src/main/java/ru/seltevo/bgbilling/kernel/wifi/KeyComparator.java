package ru.seltevo.bgbilling.kernel.wifi;

import java.util.Comparator;
import java.util.Map;

/**
 * Упорядочивает секции конфигурации по значению "key": числовые ключи по числу, прочие по строке.
 */
public class KeyComparator
	implements Comparator<Map<String, String>>
{
	@Override
	public int compare( Map<String, String> o1, Map<String, String> o2 )
	{
		String key1 = o1.get( "key" );
		String key2 = o2.get( "key" );
		try
		{
			// Numeric keys compare by value, so "9" sorts before "10". If either key is null or
			// not a number, both are compared as strings, and a null becomes "null".
			return Long.compare( Long.parseLong( key1 ), Long.parseLong( key2 ) );
		}
		catch( NumberFormatException e )
		{
			return String.valueOf( key1 ).compareTo( String.valueOf( key2 ) );
		}
	}
}
