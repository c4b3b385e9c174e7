package ru.seltevo.bgbilling.kernel.admin.common.bean;

/**
 * Represents an SQL field of a bgbilling object.
 */
public enum FieldNameSQL
{
    /**
     * Constant names are what travel on the wire for the fieldNameSQL parameter, so renaming or
     * reordering them changes the service contract.
     */
    ID,
    TITLE
}
