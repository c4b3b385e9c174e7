/*
 * Loads a tariff tree node's whole subtree depth-first on its own thread.
 */
package seltevo.billing.module.tariff;

import java.util.List;

import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;

public class TreeNodeLoader extends Thread
{
    private TariffTreeNode _forLoad;

    public TreeNodeLoader(TariffTreeNode node, TariffTree tree)
    {
        _forLoad = node;
        // The thread is started in the constructor, so creating the object is enough to begin
        // loading.
        start();
    }

    @Override
    public void run()
    {
        loadNode(_forLoad);
    }

	// recursively loads the whole subtree of the node
	private void loadNode(TariffTreeNode context )
    {
        // Each node's children are loaded before the method recurses into them, so getChilds
        // returns the freshly loaded list.
        context.loadChilds();
        List<TariffTreeNode> childs = context.getChilds();

        for (TariffTreeNode node : childs)
        	loadNode(node);
    }
}
