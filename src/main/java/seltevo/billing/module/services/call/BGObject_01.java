/*
 * Holds a bit mask over a numeric range and renders the set positions as a compact list, where bit
 * j stands for startValue + j * stepValue.
 */
package seltevo.billing.module.services.call;

public class BGObject_01
{
	private	long value = 0;
	private int startValue = 1;
	private int endValue = 1;
	private int stepValue = 1;

	public BGObject_01(int startValue, int endValue, int stepValue, long value)
	{
		this.startValue = startValue;
		this.endValue = endValue;
		this.stepValue = stepValue;
		this.value = value;
	}

	/**
	 * An unparseable string leaves the mask at 0, so no position is set.
	 */
	public BGObject_01(int startValue, int endValue, int stepValue, String value)
	{
		this.startValue = startValue;
		this.endValue = endValue;
		this.stepValue = stepValue;
		try
		{
			this.value = Long.parseLong( value );
		}
		catch(java.lang.NumberFormatException ex)
		{
			this.value = 0;
		}
	}

	public void setValue(long value)
	{
		this.value = value;
	}

	public long getValue()
	{
		return this.value;
	}

	 /**
	  * Runs of two or more set bits print as first-last and single bits alone; e.g. start 1, end
	  * 5, step 1, value 13 sets the bits for 1, 3 and 4, giving 1,3-4.
	  */
	 public String toString()
	 {
		 StringBuffer buf = new StringBuffer();
		 boolean	b;
		 int	len = 0;
		 int j = 0;
		 for( int i = this.startValue; i <= this.endValue; i+=this.stepValue )
		 {
		 	b = ( ( this.value & (long)Math.pow(2, j++) ) > 0 );

		 	if( b && len == 0 )
		 	{
		 		buf.append( buf.length()==0?("" + i):(","+i));
		 		len++;
		 	}
		 	else if( b && len > 0 )
		 	{
		 		len++;
		 	}
		 	else if( !b && len > 1 )
		 	{
		 		buf.append("-" + (i-1));
				len = 0;
		 	}
		 	else
		 		len = 0;
		 }

		 // A run still open when the loop ends is closed with endValue.
		 if( len > 1 )
		 	buf.append("-"+endValue);

		 return buf.toString();
	 }
}
