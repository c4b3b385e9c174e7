/*
 * Static helpers for ranges given as a start bound and an end bound, where a null bound (or 0 in
 * the long overloads) means the range is open on that side. The min and max methods come in two
 * kinds: the Null ones return null when either input is null, so an open bound wins, while the
 * plain ones ignore a null input. intersectionOr and intersectionAnd build on them and write into
 * a caller-supplied two-element array, returning it, or return null when the ranges do not
 * overlap. The list filters read each element's bounds through a Ranger.
 */
package ru.seltevo.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import ru.seltevo.common.util.Matcher;
import ru.seltevo.common.util.Ranger;

public class RangeUtils
{
	/**
	 * Ties return x. intersectionOr uses this for a union's start, where an open start in either
	 * range leaves the union open.
	 */
	public static <C extends Comparable<C>> C minNull( C x, C y )
	{
		if( x == null || y == null )
			return null;
		return x.compareTo( y ) <= 0 ? x : y;
	}

	/**
	 * A null input is ignored, and two nulls give null.
	 */
	public static <C extends Comparable<C>> C min( C x, C y )
	{
		if( x == null )
			return y;
		if( y == null )
			return x;
		return x.compareTo( y ) <= 0 ? x : y;
	}

	public static <C> C minNull( Comparator<C> comp, C x, C y )
	{
		if( x == null || y == null )
			return null;
		return comp.compare( x, y ) <= 0 ? x : y;
	}

	public static <C> C min( Comparator<C> comp, C x, C y )
	{
		if( x == null )
			return y;
		if( y == null )
			return x;
		return comp.compare( x, y ) <= 0 ? x : y;
	}

	public static <C extends Comparable<C>> C maxNull( C x, C y )
	{
		if( x == null || y == null )
			return null;
		return x.compareTo( y ) >= 0 ? x : y;
	}

	public static <C extends Comparable<C>> C max( final C x, final C y )
	{
		if( x == null )
			return y;
		if( y == null )
			return x;
		return x.compareTo( y ) >= 0 ? x : y;
	}

	public static <C> C maxNull( Comparator<C> comp, C x, C y )
	{
		if( x == null || y == null )
			return null;
		return comp.compare( x, y ) >= 0 ? x : y;
	}

	public static <C> C max( Comparator<C> comp, C x, C y )
	{
		if( x == null )
			return y;
		if( y == null )
			return x;
		return comp.compare( x, y ) >= 0 ? x : y;
	}

	public static <C extends Comparable<C>, R> List<R> subListIn( final Collection<R> list, final Ranger<R, C> ranger, final C x, final C y )
	{
		List<R> result = new ArrayList<R>( list.size() / 2 );

		for( R r : list ){
			C x1, y1;
			// Keeps elements whose own range lies inside [x, y], meaning start >= x and end <= y.
			// An element with an open bound fails when the query bound on that side is set, and an
			// open query bound accepts any element.
			if( (x == null || (x1 = ranger.getMinValue( r )) != null && x.compareTo( x1 ) <= 0) &&
				(y == null || (y1 = ranger.getMaxValue( r )) != null && y1.compareTo( y ) <= 0) )
				result.add( r );
		}

		return result;
	}

	public static <C extends Comparable<C>, R> List<R> subListContains( final Collection<R> list, final Ranger<R, C> ranger, final C x, final C y )
	{
		List<R> result = new ArrayList<R>( Math.min(5, list.size() / 2) );

		for( R r : list ){
			C x1 = ranger.getMinValue( r );
			C y1 = ranger.getMaxValue( r );
			// Keeps elements whose range covers [x, y]: start null or <= x, and end null or >= y.
			// Example: an element [1, 10] covers [3, 5], but neither [3, 12] nor [null, 5].
			if( (x1 != null && (x == null || x1.compareTo( x ) > 0)) || (y1 != null && (y == null || y.compareTo( y1 ) > 0)) )
				continue;
			result.add( r );
		}

		return result;
	}

	public static <C extends Comparable<C>, R> List<R> subListContains( final Collection<R> list, final Matcher<R> matcher, final Ranger<R, C> ranger, final C x, final C y )
	{
		List<R> result = new ArrayList<R>( Math.min(5, list.size() / 2) );

		for( R r : list ){
			C x1 = ranger.getMinValue( r );
			C y1 = ranger.getMaxValue( r );
			// The same covering test as the overload without a matcher, applied only to elements
			// the matcher accepts.
			if( matcher.matched( r ) && (x1 == null || (x != null && x1.compareTo( x ) <= 0)) && (y1 == null || (y != null && y.compareTo( y1 ) <= 0)) )
				result.add( r );
		}

		return result;
	}

	public static <C extends Comparable<C>, R> List<R> extractListContains( final Collection<R> list, final Ranger<R, C> ranger, final C x, final C y )
	{
		List<R> result = new ArrayList<R>( Math.min(5, list.size() / 2) );

		Iterator<R> iter = list.iterator();
		while( iter.hasNext() ){
			R r = iter.next();
			C x1 = ranger.getMinValue( r );
			C y1 = ranger.getMaxValue( r );
			if( (x1 != null && (x == null || x1.compareTo( x ) > 0)) || (y1 != null && (y == null || y.compareTo( y1 ) > 0)) )
				continue;
			result.add( r );
			// Covering elements are removed from the source collection, so its iterator must
			// support remove.
			iter.remove();
		}

		return result;
	}

	public static <C extends Comparable<C>> C[] intersectionOr( final C[] result, final C x1, final C y1, final C x2, final C y2 )
	{
		assert result != null && result.length == 2;

		// Disjoint ranges give null and leave result untouched; touching ranges such as [1, 5] and
		// [5, 9] still merge into [1, 9].
		if( (x1 != null && y2 != null && x1.compareTo( y2 ) > 0) || (x2 != null && y1 != null && x2.compareTo( y1 ) > 0) )
			return null;

		result[0] = minNull( x1, x2 );
		result[1] = maxNull( y1, y2 );

		return result;
	}

	public static <C> C[] intersectionOr( final C[] result, Comparator<C> comp, final C x1, final C y1, final C x2, final C y2 )
	{
		assert result != null && result.length == 2;

		if( (x1 != null && y2 != null && comp.compare( x1, y2 ) > 0) || (x2 != null && y1 != null && comp.compare( x2, y1 ) > 0) )
			return null;

		result[0] = minNull( comp, x1, x2 );
		result[1] = maxNull( comp, y1, y2 );

		return result;
	}

	public static <C extends Comparable<C>> C[] intersectionAnd( final C[] result, final C x1, final C y1, final C x2, final C y2 )
	{
		assert result != null && result.length == 2;

		// The overlap runs from the later start to the earlier end: [1, 10] and [5, null] give [5,
		// 10], while [1, 4] and [5, 9] give null.
		C c1 = max( x1, x2 );
		C c2 = min( y1, y2 );
		if( c1 != null && c2 != null && c1.compareTo( c2 ) > 0 )
			return null;

		result[0] = c1;
		result[1] = c2;

		return result;
	}

	public static long[] intersectionAnd( final long[] result, final long x1, final long y1, final long x2, final long y2 )
	{
		assert result != null && result.length == 2;

		// Zero is the open bound here: [0, 8] and [5, 10] give [5, 8].
		long c1 = x1 == 0 ? x2 : (x2 == 0 ? x1 : (x1 >= x2 ? x1 : x2));
		long c2 = y1 == 0 ? y2 : (y2 == 0 ? y1 : (y1 <= y2 ? y1 : y2));
		if( c1 != 0 && c2 != 0 && c1 > c2 ){
			return null;
		}

		result[0] = c1;
		result[1] = c2;

		return result;
	}

	public static <C> C[] intersectionAnd( final C[] result, final Comparator<C> comp, final C x1, final C y1, final C x2, final C y2 )
	{
		assert result != null && result.length == 2;

		if( (x1 != null && y2 != null && comp.compare( x1, y2 ) > 0) || (x2 != null && y1 != null && comp.compare( x2, y1 ) > 0) )
			return null;

		result[0] = max( comp, x1, x2 );
		result[1] = min( comp, y1, y2 );

		return result;
	}

	public static <C extends Comparable<C>> boolean inRange( final C checking1, final C checking2, final C rangeStart, final C rangeEnd )
	{
		// True when [checking1, checking2] lies inside the range; an open checking bound fails
		// against a set range bound on that side.
		return (rangeStart == null || (checking1 != null && rangeStart.compareTo( checking1 ) <= 0)) && (rangeEnd == null || (checking2 != null && rangeEnd.compareTo( checking2 ) >= 0));
	}

	public static <C> boolean inRange( final Comparator<C> comparator, final C checking1, final C checking2, final C rangeStart, final C rangeEnd )
	{
		return (rangeStart == null || (checking1 != null && comparator.compare( rangeStart, checking1 ) <= 0)) && (rangeEnd == null || (checking2 != null && comparator.compare( rangeEnd, checking2 ) >= 0));
	}

	public static boolean inRange( final long checking1, final long checking2, final long rangeStart, final long rangeEnd )
	{
		// The same test with 0 as the open bound: (3, 7) is inside (1, 9), but (0, 7) is not.
		return (rangeStart == 0 || (checking1 != 0 && rangeStart <= checking1)) && (rangeEnd == 0 || (checking2 != 0 && rangeEnd >= checking2));
	}

	public static <C extends Comparable<C>> boolean intersects( final C checking1, final C checking2, final C rangeStart, final C rangeEnd )
	{
		// Overlap test where a null on either side of a comparison counts as open and lets that
		// comparison pass.
		return (rangeStart == null || checking2 == null || rangeStart.compareTo( checking2 ) <= 0) && (rangeEnd == null || checking1 == null || rangeEnd.compareTo( checking1 ) >= 0);
	}

	public static boolean intersects( final long x1, final long y1, final long x2, final long y2 )
	{
		// Zero is open: (1, 5) and (6, 0) do not intersect because 6 > 5, while (1, 0) and (6, 10)
		// do.
		return (x2 == 0 || y1 == 0 || x2 <= y1) && (y2 == 0 || x1 == 0 || y2 >= x1);
	}

	public static <C> boolean intersects( final Comparator<C> comparator, final C checking1, final C checking2, final C rangeStart, final C rangeEnd )
	{
		return (rangeStart == null || checking2 == null || comparator.compare( rangeStart, checking2 ) <= 0) && (rangeEnd == null || checking1 == null || comparator.compare( rangeEnd, checking1 ) >= 0);
	}
}
