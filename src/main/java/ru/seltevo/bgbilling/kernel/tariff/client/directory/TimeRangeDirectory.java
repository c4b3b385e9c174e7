/*
 * Directory over the time_range table, whose toString returns a fixed Russian label in place of
 * the inherited text.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory;

import seltevo.billing.module.tariff.directory.TableDirectory;

public class TimeRangeDirectory extends TableDirectory
{
    @Override
    protected String getTableName()
    {
        return "time_range";
    }

    @Override
    public String toString()
    {
        return "Диапазоны времени";
    }
}
