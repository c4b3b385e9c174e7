package seltevo.billing.server.contract.action;

/**
 * The log of the person type (face) changes of a contract.
 */
public class ActionContractFace extends ActionContractModeFaceBase {

	@Override
	protected String getTableName() {
		// Log table read by the shared base action.
		return "log_contract_face";
	}
}
