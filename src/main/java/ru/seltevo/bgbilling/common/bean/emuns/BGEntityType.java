/*
 * Declares two entity kinds, CONTRACT and CONTRACT_OBJECT, as plain constants with no fields.
 */
package ru.seltevo.bgbilling.common.bean.emuns;

public enum BGEntityType
{
    CONTRACT,
    CONTRACT_OBJECT
}
