/*
 * Sets up the tree type editor with its title and the code 0.
 */
package seltevo.billing.module.contract.directory;

public class PaymentTypesEditor extends TreeTypesEditor {
	public PaymentTypesEditor() {
		super(" Типы платежей ", 0);
	}
}
