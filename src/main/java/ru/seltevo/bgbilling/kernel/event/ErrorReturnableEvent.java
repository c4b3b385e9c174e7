/*
 * An event that can carry an error text, read and set through accessors.
 */
package ru.seltevo.bgbilling.kernel.event;

public interface ErrorReturnableEvent
{
    public String getError();
    public void setError(String error);
}
