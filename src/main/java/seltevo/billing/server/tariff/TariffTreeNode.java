/*
 * Contract for tariff tree nodes: TariffModuleTree creates each one reflectively, calls init with
 * the item's attributes, links children through loadChilds and then routes requests through
 * processRequest.
 */
package seltevo.billing.server.tariff;

import java.util.HashMap;
import java.util.Vector;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.TariffRequest;

public interface TariffTreeNode
{
    void init(String data, int deep, int id);

    int getId();

    void loadChilds(TariffTreeNode parent, HashMap<Integer, Vector<TariffTreeNode>> childsByParents);

    Vector<TariffTreeNode> getChilds();
    
    void processRequest(TariffRequest request);
}
