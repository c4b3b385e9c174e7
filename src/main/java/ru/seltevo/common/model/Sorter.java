/*
 * Orders two lists of different element types, each by its own comparable key, then merges them
 * into one sequence by those keys. sort() must run first for the merge to come out ordered.
 * hasNext and getNext then walk both lists through two cursors that are never reset, so each
 * instance yields its merged sequence once. Keys from both lists are compared with each other, so
 * they must share one order.
 */
package ru.seltevo.common.model;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class Sorter<O, T, V extends Comparable<V>> {
    private List<O> listOne;
    private List<T> listTwo;
    private boolean ascending;

    private int indexOne = 0;
    private int indexTwo = 0;

    public Sorter(List<O> listOne, List<T> listTwo,
	    boolean ascending) {
	this.listOne = listOne;
	this.listTwo = listTwo;
	this.ascending = ascending;
    }

    public abstract V getFirstValue(O item);

    public abstract V getSecondValue(T item);

    /**
     * Both lists are sorted in place in the order given by the ascending flag.
     */
    public void sort() {
	Collections.sort(listOne, new Comparator<O>() {

	    @Override
	    public int compare(O o1, O o2) {
		// Descending order swaps the operands instead of negating the result; keys must be
		// non-null.
		return ascending ? getFirstValue(o1).compareTo(getFirstValue(o2))
			: getFirstValue(o2).compareTo(getFirstValue(o1));
	    }
	});
	Collections.sort(listTwo, new Comparator<T>() {

	    @Override
	    public int compare(T o1, T o2) {
		return ascending ? getSecondValue(o1).compareTo(getSecondValue(o2))
			: getSecondValue(o2).compareTo(getSecondValue(o1));
	    }
	});
    }

    public boolean hasNext() {
	return indexOne < listOne.size() || indexTwo < listTwo.size();
    }

    public Object getNext() {
	O one = indexOne < listOne.size() ? listOne.get(indexOne) : null;
	T two = indexTwo < listTwo.size() ? listTwo.get(indexTwo) : null;
	// A null here means that list is used up, so the other list's item is taken.
	if (one == null) {
	    indexTwo++;
	    return two;
	}
	if (two == null) {
	    indexOne++;
	    return one;
	}
	// When ascending the smaller key goes first, and when descending the larger. For example,
	// ascending with keys 5 and 3, compare is positive and the second list's item is returned. On
	// equal keys the first list's item is returned and only its cursor moves, so ties keep
	// first-list items ahead.
	int compare = getFirstValue(one).compareTo(getSecondValue(two));
	if (compare > 0) {
	    Object result = null;
	    if (ascending) {
		result = two;
		indexTwo++;
	    } else {
		result = one;
		indexOne++;
	    }
	    return result;
	} else if (compare < 0) {
	    Object result = null;
	    if (!ascending) {
		result = two;
		indexTwo++;
	    } else {
		result = one;
		indexOne++;
	    }
	    return result;
	} else {
	    indexOne++;
	    return one;
	}
    }
}
