/*
 * Three cost modes with no attached behaviour: ALL, PER_UNIT and ON_UNITS.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

public enum TariffCostMode
{
    ALL,

    PER_UNIT,

    ON_UNITS
}
