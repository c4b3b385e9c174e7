/*
 * Directory over the time_type table that ignores the requested module id and always loads with
 * module id 0.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory;

import seltevo.billing.module.tariff.directory.TableDirectory;

public class TimeTypeDirectory extends TableDirectory
{
    @Override
    protected void loadDir( int mid )
    {
        super.loadDir( 0 );
    }

    @Override
    protected String getTableName()
    {
        return "time_type";
    }
}
