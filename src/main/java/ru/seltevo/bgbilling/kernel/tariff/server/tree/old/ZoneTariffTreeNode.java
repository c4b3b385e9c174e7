/*
 * Reset goes straight to the children. Otherwise, if nothing is accepted yet and children exist,
 * each child runs with the accepted flag cleared, and the node counts the children that accepted
 * or raised the relevance. The zone is accepted only when exactly two counted; any other count
 * clears acceptance.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import seltevo.billing.server.tariff.TariffTreeNode;

/**
* Обработчик дочерней вершины дерева ZoneTariffTreeNode.
* 
*/
public class ZoneTariffTreeNode
    extends DefaultTariffTreeNode
{
    @Override
    public void processRequest(TariffRequest request)
    {
        if (TariffConstants.ACTION_RESET.equals(request.getRequestParam("action")))
        {
            processForChilds(request);
            return;
        }

        if (!request.wasAccepted() && _childs != null)
        {
            // The history is cleared so that it describes only this zone's evaluation.
            request.clearHistory();
            request.addHistoryMsg("Зона " + _data + " вошел ");

            int size = _childs.size();

            TariffTreeNode child = null;
            int acceptCount = 0;
            for (int i = 0; i < size; i++)
            {
                child = _childs.get(i);

                int relBefore = request.getRelevance();

                request.setNoAccepted();
                child.processRequest(request);

                int relAfter = request.getRelevance();

                if (request.wasAccepted() || relAfter > relBefore)
                    acceptCount++;
            }

            // Example: three children that all match give 3, and the zone is rejected.
            if (acceptCount == 2)
                request.setAccepted();
            else
            {
                request.setNoAccepted();
                // setRelevance only raises the value, so this lifts -1 to 0 and leaves any higher
                // relevance unchanged.
                request.setRelevance(0);
            }

            request.addHistoryMsg(" принят: " + request.wasAccepted() + "; relevance: " + request.getRelevance()
                    + "; acceptCount: " + acceptCount);
        }
    }
}
