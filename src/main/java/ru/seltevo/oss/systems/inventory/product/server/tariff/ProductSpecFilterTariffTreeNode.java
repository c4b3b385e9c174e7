/*
 * A tariff tree node that passes a request only when the product specifications active at the
 * request time match a configured set of spec IDs. The constructor reads the ID set and an any-of
 * or all-of mode from the node parameters. executeImpl gets the active specs through
 * getActiveProductSpecIds and tests them against the set. On a match it records the parent node ID
 * in the request's accepted set for this class and returns 1, otherwise 0.
 */
package ru.seltevo.oss.systems.inventory.product.server.tariff;

import java.util.HashSet;
import java.util.Set;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.AbstractTariffRequest;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TreeContext;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

public class ProductSpecFilterTariffTreeNode extends
        TariffTreeNode<AbstractTariffRequest<?>, TariffContext, TreeContext, ThreadContext> {

    private final Set<Integer> productSpecIds;
    private final boolean modeOr;

    public ProductSpecFilterTariffTreeNode(int id, ParameterMap parameterMap) {
        super(id, parameterMap);

        // Duplicate IDs in the parameter collapse in the HashSet.
        productSpecIds = new HashSet<Integer>(Utils.toIntegerList(parameterMap.get("productSpecIds", "")));
        // По умолчанию или.
        modeOr = parameterMap.getInt("mode", 0) == 0;
    }

    /**
     * Protected so a subclass can supply the active specs another way; the base version asks the
     * request for the specs active at the request's own time, passing null as the second argument.
     */
    protected Set<Integer> getActiveProductSpecIds(final AbstractTariffRequest<?> req) {
        long time = req.getTime().getTimeInMillis();
        return req.getActiveProductSpecIds(time, null);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected int executeImpl(final Long treeNodeId, final Long parentTreeNodeId, final AbstractTariffRequest<?> req,
            TariffContext ctx, TreeContext treeContext, ThreadContext workerContext) {

        // Без заданных спецификаций узел срабатывает один раз на родительский узел.
        if (productSpecIds.size() == 0) {
            // The request's accepted set for this class records parents already passed; once it
            // holds parentTreeNodeId, later calls for that parent return 0.
            Set<Long> acceptedSet = req.getAcceptedSet(ProductSpecFilterTariffTreeNode.class);
            if (!acceptedSet.contains(parentTreeNodeId)) {
                acceptedSet.add(parentTreeNodeId);
                return 1;
            }
            return 0;
        }

        Set<Integer> activeProductSpecIds = getActiveProductSpecIds(req);
        // With no active spec data, neither mode can match.
        if (activeProductSpecIds == null) {
            return 0;
        }

        if (modeOr) {
            // The loop walks whichever set is smaller and probes the other, so 2 active specs
            // against 50 configured IDs take at most 2 lookups; the first shared ID records the
            // parent and returns 1.
            if (activeProductSpecIds.size() < productSpecIds.size()) {
                for (Integer id : activeProductSpecIds) {
                    if (productSpecIds.contains(id)) {
                        Set<Long> acceptedSet = req.getAcceptedSet(ProductSpecFilterTariffTreeNode.class);
                        acceptedSet.add(parentTreeNodeId);
                        return 1;
                    }
                }
            } else {
                for (Integer id : productSpecIds) {
                    if (activeProductSpecIds.contains(id)) {
                        Set<Long> acceptedSet = req.getAcceptedSet(ProductSpecFilterTariffTreeNode.class);
                        acceptedSet.add(parentTreeNodeId);
                        return 1;
                    }
                }
            }
        } else {
            // Every configured ID must be active, and extra active specs do not matter: configured
            // {1,2} with active {1,2,5} matches, while active {1,5} does not.
            if (activeProductSpecIds.containsAll(productSpecIds)) {
                Set<Long> acceptedSet = req.getAcceptedSet(ProductSpecFilterTariffTreeNode.class);
                acceptedSet.add(parentTreeNodeId);
                return 1;
            }
        }

        return 0;
    }

}
