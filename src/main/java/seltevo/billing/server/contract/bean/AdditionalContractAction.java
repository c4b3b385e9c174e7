/*
 * Thin subclass of the kernel AdditionalContractAction whose constructors pass their arguments
 * straight to the parent.
 */
package seltevo.billing.server.contract.bean;

public class AdditionalContractAction
        extends ru.seltevo.bgbilling.kernel.contract.script.common.bean.AdditionalContractAction {

    public AdditionalContractAction(int id, String title) {
        super(id, title);
    }

    public AdditionalContractAction(int id, String title, String description) {
        super(id, title, description);
    }
}
