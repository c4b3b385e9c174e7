/*
 * Directory of product specifications read from the inv_product_spec table, loaded the same way
 * whatever mid value the caller passes.
 */
package ru.seltevo.oss.systems.inventory.product.client.tariff;

import seltevo.billing.module.tariff.directory.TableDirectory;

public class ProductSpecDirectory extends TableDirectory
{
	@Override
	protected void loadDir(int mid)
	{
        // The mid argument is dropped and 0 is passed instead, so every caller gets the same list.
        super.loadDir(0);
	}

	@Override
	protected String getTableName()
	{
		return "inv_product_spec";
	}

    @Override
    public String toString()
    {
        return "Справочник спецификаций продуктов";
    }
}
