/*
 * Schedule condition stored as four bit masks: hours, weekdays, days of the month and months. Bit
 * i of a mask marks value i, or i+1 for the last three fields. parseString builds a mask from a
 * comma list, valueToString turns a mask back into a list, and toString joins the non-empty masks
 * into a readable line.
 */
package seltevo.billing.module.contract;

import java.util.StringTokenizer;

public class Condition implements Cloneable
{
	/**
	 * Index 0 holds hours, 1 weekdays, 2 days of the month and 3 months; each is a bit mask, and 0
	 * means the field is unset.
	 */
	private int[] values = new int[4];
	
	public Condition()
	{
		// часы (24), дни недели (7), дни месяца (31), месяца (12)
		this( 0, 0, 0, 0 );
	}
	
	public Condition( int[] values )
	{
		setValues( values );
	}
	
	public Condition( int val1, int val2, int val3, int val4 )
	{
		values[0] = val1;
		values[1] = val2;
		values[2] = val3;
		values[3] = val4;
	}
	
	public void setValues( int[] values )
	{
		this.values = values;
	}
	
	public int[] getValues()
	{
		return values;
	}
	
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		
		// Only non-zero masks are printed; for example, values {0,5,0,0} give "день недели => (
		// 1,3 );", and the final trim removes the leading space left when no hour part is printed.
		if( values[0] > 0 )
		{
			buf.append( "час => ( " );
			buf.append( valueToString( 0, false ) );
			buf.append( " );" );
		}
		
		if( values[1] > 0 )
		{
			buf.append( " день недели => ( " );
			buf.append( valueToString( 1, true ) );
			buf.append( " );" );
		}
		
		if( values[2] > 0 )
		{
			buf.append( " день месяца => ( " );
			buf.append( valueToString( 2, true ) );
			buf.append( " );" );
		}
		
		if( values[3] > 0 )
		{
			buf.append( " месяц => ( " );
			buf.append( valueToString( 3, true ) );
			buf.append( " )" );
		}
		
		return buf.toString().trim();
	}
	
	public String valueToString( int index, boolean flag )
	{
		StringBuffer buf = new StringBuffer();
		
		// An index past the array gives 0 and so an empty string.
		int value = values != null && index < values.length ? values[index] : 0;
		
		// Only the 31 lowest bits are read; the hour mask is printed from 0, and the others are
		// shifted to start at 1.
		for( int i = 0; i < 31; i++ )
		{
			if( ( value & 1 ) > 0 )
			{
				if( buf.length() > 0 )
					buf.append( ',' );
				buf.append( i + ( flag ? 1 : 0 ) );
			}
			value = value >> 1;
		}
		
		return buf.toString();
	}
	
	public boolean isEmpty()
	{
		return values[0] == 0 && values[1] == 0 && values[2] == 0 && values[3] == 0;
	}
	
	public Object clone()
	{
		return new Condition( values );
	}
	
	public static int parseString( String s, int startValue, int maxValue )
	{
		int value = 0;
		
		// Nothing is parsed unless the bounds are ordered and maxValue stays below 32, so the mask
		// fits in an int.
		if( s != null && startValue < maxValue && maxValue < 32 )
		{
			StringTokenizer st = new StringTokenizer( s, "," );
			while( st.hasMoreTokens() )
			{
				try
				{
					int v = Integer.parseInt( st.nextToken() );
					if( v >= startValue && v <= maxValue )
					{
						// Sets bit v-startValue; for example, parseString("1,3", 1, 7) sets bits 0
						// and 2 and returns 5. Tokens that are not numbers or fall outside the
						// range are skipped silently.
						value |= (int)Math.pow( 2, v - startValue );
					}
				}
				catch( Exception e )
				{
				}
			}
		}
		return value;
	}
}
