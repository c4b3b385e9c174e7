/*
 * Configures a table-backed directory over the tariff_detail_cost_type table, keeping the
 * inherited title column.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory;

import seltevo.billing.module.tariff.directory.TableDirectory;

public class TariffDetailDirectory extends TableDirectory
{
    @Override
    protected String getTableName()
    {
        return "tariff_detail_cost_type";
    }
}
