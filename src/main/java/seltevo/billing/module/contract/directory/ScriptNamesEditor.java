/*
 * Configures SimpleEditor to list and edit behaviour script names, mode 15.
 */
package seltevo.billing.module.contract.directory;

public class ScriptNamesEditor extends SimpleEditor {

    public ScriptNamesEditor() {
        // name, title, mode
        super(" Скрипты поведения ", "наименования скрипта поведения", 15);
    }

}
