/*
 * A call cost tariff node whose base class reads its field names from the "oper" set that
 * getFieldNames returns.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.CallCostTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.CallTypeCostTariffTreeNode;

public class OperCostTariffTreeNode extends CallCostTariffTreeNode {

    public static CallTypeCostTariffTreeNode.FieldNames NAMES = new CallTypeCostTariffTreeNode.FieldNames("oper");

    @Override
    protected CallTypeCostTariffTreeNode.FieldNames getFieldNames() {
        return NAMES;
    }

}
