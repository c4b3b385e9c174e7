/*
 * Local event stating that a module was ADDED to or REMOVED from a contract, carrying the module
 * id, contract id and user id.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

@XmlRootElement
public class ContractModifiedModuleEvent
    extends LocalEvent
{

    /**
     * Final and set only by the single constructor; the class has no no-arg constructor.
     */
    private final ModifiedModuleType modifiedModuleType;

    public ContractModifiedModuleEvent(int moduleId, int contractId, int userId, ModifiedModuleType type) {
        super(moduleId, contractId, userId);
        modifiedModuleType = type;
    }

    public ModifiedModuleType getModifiedModuleType() {
        return modifiedModuleType;
    }

    public static enum ModifiedModuleType {
        ADDED, REMOVED
    }

}
