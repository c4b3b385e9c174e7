package seltevo.billing.server.contract.action;

/**
 * The log of the balance mode (credit/debit) changes of a contract.
 */
public class ActionContractMode extends ActionContractModeFaceBase {

	@Override
	protected String getTableName() {
		// Log table read by the shared base action.
		return "log_contract_mode";
	}
}
