package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import java.util.Map;

import ru.seltevo.common.Utils;

/**
 * Обработчик вершины дерева SetNZoneTariffTreeItem.
 *
 *
 * Вершина устанавливает номер зоны для последующих дочерних вершин, как вершин,
 * так и вершина услуг.
 *
 *
 */
public class SetNZoneTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Номер зоны.
     */
    private int zone;

    /**
     * A zone value that is missing or cannot be parsed gives 0.
     */
    @Override
    public void init(String data, int deep, int nodeId)
    {
        super.init(data, deep, nodeId);

        Map<String, String> map = getDataInHash();
        zone = Utils.parseInt(map.get("zone"), 0);
    }

    @Override
    public void processRequest(TariffRequest request)
    {
        // Writes the zone on every action, reset included, then passes the request to the children.
        request.setResponseParam("zone", zone);
        super.processRequest(request);
    }
}
