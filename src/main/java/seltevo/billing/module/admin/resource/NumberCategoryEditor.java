/*
 * Category editor whose Get and Update requests use the NumberResourceCategory prefix.
 */
package seltevo.billing.module.admin.resource;

public class NumberCategoryEditor
		extends CategoryEditor
{
	@Override
	protected void init()
	{
		this.actionPrefix = "NumberResourceCategory";
	}
}
