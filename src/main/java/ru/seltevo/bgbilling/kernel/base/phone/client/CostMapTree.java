/*
 * Declares a lookup that returns a string for a cost map id.
 */
package ru.seltevo.bgbilling.kernel.base.phone.client;

public interface CostMapTree
{
    public String get(final int costMapId);
}
