/*
 * Generic contract for an object that returns its parent, typed as N.
 */
package ru.seltevo.common.model;

public interface Child<N>
{
    public N getParent();
}
