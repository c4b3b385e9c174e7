/*
 * Abstract base whose subclasses supply an argument array and a filter string.
 */
package ru.seltevo.bgbilling.client.common;

public abstract class LogRequestParameters {
    abstract public Object[] getArgs();
    abstract public String getFilter();
}
