/*
 * Configures SimpleEditor to list and edit contract servicing entries, mode 11.
 */
package seltevo.billing.module.contract.directory;

public class ServiceContractEditor extends SimpleEditor {

    public ServiceContractEditor() {
        super(" Обслуживание договора ", "обслуживания договора", 11);
    }

}
