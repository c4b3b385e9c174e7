/*
 * Sets up the tree type editor with its title and the code 16.
 */
package seltevo.billing.module.contract.directory;

public class PaybackTypesEditor extends TreeTypesEditor {
	public PaybackTypesEditor() {
		super("Типы возвратов", 16);
	}
}
