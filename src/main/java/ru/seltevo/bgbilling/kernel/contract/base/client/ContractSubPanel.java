/*
 * Contract panel base whose setParentComponent only runs init with the given editor.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

public abstract class ContractSubPanel
    extends ContractPanel
{
	/**
	 * 
	 * @param editor редактор
	 */
	public void setParentComponent( ContractEditor editor )
	{
		init( editor );
	}
}
