/*
 * A tariff tree node that looks up the call's phone number in the cost map chosen by costMapId. On
 * a match that has a cost, it exposes the item's cost and id, plus a positive destination id when
 * one is found, to its children while they run. The cost is set only for the time processForChilds
 * runs, then restored to the enclosing value or dropped. A marker keyed by the parent id lets the
 * first matching sibling win, and later siblings under the same parent skip the request.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.GeographicCode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.old.TariffRequest;
import ru.seltevo.common.Utils;

/**
 * Нода тарифного плана для выставления стоимости звонка из стоимостного блока.
 */
public class CostMapTariffTreeNode extends DefaultTariffTreeNode {
    private static final Logger logger = LogManager.getLogger();

    /**
     * Stays -1 until init reads costMapId from the node data, with -1 passed as the parseInt
     * fallback.
     */
    private int costMapId = -1;

    @Override
    public void init(String data, int deep, int nodeId) {
        super.init(data, deep, nodeId);

        Map<String, String> params = getDataInHash();
        this.costMapId = Utils.parseInt(params.get("costMapId"), -1);
    }

    @Override
    public void processRequest(TariffRequest request) {
        // A reset request goes straight to the children, without any lookup.
        if ("reset".equals(request.getRequestParam("action"))) {
            processForChilds(request);
            return;
        }

        String phone = (String) request.getRequestParam("phone");
        // For parent id 12 the marker key is "c_m_a_12", which all siblings under that parent
        // share.
        String paramName = "c_m_a_" + _parent.getId();
        String costMapAccepted = (String) request.getResponseParam(paramName);

        // Nothing is done for a blank phone, or when a sibling has already claimed the call.
        if (Utils.notBlankString(phone) && costMapAccepted == null) {
            try {
                // The caller must put a CostMapCache into the request under "costMapCache".
                CostMapCache cmc = (CostMapCache) request.getRequestParam("costMapCache");
                CostMapItem root = cmc.getTree(costMapId);

                if (root != null) {
                    CostMapItem item = root.findCode(phone);

                    // An item without a cost counts as no match, so the marker stays unset and a
                    // later sibling may still try.
                    if (item != null && item.getCost() != null) {
                        // The enclosing node's cost is saved so that nested cost map nodes can
                        // restore it afterwards.
                        BigDecimal parentCost = (BigDecimal) request.getResponseParam("costMapCost");

                        request.setResponseParam("costMapCost", item.getCost());
                        request.setResponseParam("costMapItemId_", item.getId());

                        //Найдём код направления
                        GeographicCode code = cmc.getGeographicCode().findCode(phone);
                        // Unlike the cost, dest is not restored after the children run.
                        if(code != null && code.getDestinationId() > 0){
                           request.setResponseParam("dest", code.getDestinationId());
                        }

                        processForChilds(request);

                        if (parentCost == null) {
                            request.dropResponseParam("costMapCost");
                        } else {
                            request.setResponseParam("costMapCost", parentCost);
                        }

                        // Set only after the children have run, which marks the call as handled
                        // for this parent.
                        request.setResponseParam(paramName, "true");
                    }
                } else {
                    // A missing map adds an error and leaves the marker unset.
                    request.addError("CostMap with id=" + costMapId + " not found!");
                }
            } catch (BGException e) {
                request.addError(e.getMessage());
                logger.error(e.getMessage(), e);
            }
        }
    }
}
