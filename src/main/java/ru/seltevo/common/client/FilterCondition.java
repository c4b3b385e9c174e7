/*
 * Single test deciding whether a value passes a filter.
 */
package ru.seltevo.common.client;

public interface FilterCondition<T>
{
	public boolean filter(T value);
}
