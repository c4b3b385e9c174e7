/*
 * Configures a table-backed directory over the "nas" table, using the "identifier" column as each
 * entry's title.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory;

import seltevo.billing.module.tariff.directory.TableDirectory;

public class ModuleNasDirectory extends TableDirectory
{
    @Override
    protected String getTableName()
    {
        return "nas";
    }

    @Override
    protected String getTitleColumn()
    {
        return "identifier";
    }
}
