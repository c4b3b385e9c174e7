package ru.seltevo.common.util;

/**
 * Converts A to B
 */
@Deprecated
public interface Converter<A, B> {
	B convert(A a);
}
