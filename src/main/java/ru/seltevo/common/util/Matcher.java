/*
 * Single-method predicate telling whether an item matches.
 */
package ru.seltevo.common.util;

public interface Matcher<C>
{
    boolean matched(final C item);
}
