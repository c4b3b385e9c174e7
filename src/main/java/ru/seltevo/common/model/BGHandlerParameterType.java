/*
 * Enumerates three value kinds: string, integer and date.
 */
package ru.seltevo.common.model;

public enum BGHandlerParameterType
{
    STRING,
    INT,
    DATE
}
