/*
 * Decides whether a permission kit grants a module action. It gathers the kit's own actions plus
 * those of every action group and looks for one whose module id and action id both match; a null
 * action is never allowed.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;

public class CheckPermissionKitToAllowAction {

    protected static boolean check(PermissionKit kit, String moduleId, ModuleAction moduleAction){
        boolean result = false;
        if (moduleAction != null) {

        // Copies into a new list, so addAll does not change the kit's own action list.
        List<BGSAction> allActions = new ArrayList<>(kit.getActions());
        for (BGSActionGroup actionGroup : kit.getActionGroups()) {
        allActions.addAll(actionGroup.getActions());
        }

        for (BGSAction bgsAction : allActions) {
        if (bgsAction.mid.equals(moduleId) && bgsAction.actionID.equals(moduleAction.id)) {
        result = true;
        break;
        }
        }
        return result;
        }
        return result;
    }
}
