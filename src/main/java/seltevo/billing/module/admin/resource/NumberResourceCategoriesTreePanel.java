/*
 * Category tree for number resources, set up with the NumberResourceCategory action prefix and a
 * NumberCategoryEditor as its editing panel.
 */
package seltevo.billing.module.admin.resource;

public class NumberResourceCategoriesTreePanel
		extends ResourceCategoriesTreePanel
{
	public NumberResourceCategoriesTreePanel( boolean isEdit )
	{
		super( isEdit );
	}

	@Override
	protected void init()
	{
		this.actionPrefix = "NumberResourceCategory";
		this.editorPanel = new NumberCategoryEditor();
	}
}
