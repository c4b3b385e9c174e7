/*
 * The list value editor, switched by its inherited action field to MultiListValue.
 */
package seltevo.billing.module.contract.directory;

public class MultiListParamValuesEditor extends ListParamValuesEditor {

    public MultiListParamValuesEditor() {
        super();
        action = "MultiListValue";
    }
}
