/*
 * Charge types editor: a TreeTypesEditor built with this title and argument 1.
 */
package seltevo.billing.module.contract.directory;

public class ChargeTypesEditor
	extends TreeTypesEditor
{
	public ChargeTypesEditor()
	{
		super( " Типы расходов ", 1 );
	}
}
