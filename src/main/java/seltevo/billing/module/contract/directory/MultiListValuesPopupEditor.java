/*
 * The list popup editor, whose action "MultiList" yields MultiListValues,
 * UpdateMultiListCustomValue and DeleteMultiListCustomValue requests.
 */
package seltevo.billing.module.contract.directory;

public class MultiListValuesPopupEditor extends ListValuesPopupEditor {
    public MultiListValuesPopupEditor() {
        super();
        action = "MultiList";
    }
}
