/*
 * Value types a contract search parameter can be declared with.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

public enum WebContractSearchParamType
{
    BOOLEAN,
    STRING,
    INTEGER,
    DECIMAL,
}
