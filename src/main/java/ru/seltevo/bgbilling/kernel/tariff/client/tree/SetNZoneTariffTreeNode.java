/*
 * Reuses the zone node behaviour from NZoneTariffTreeNode and changes only the label title.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import ru.seltevo.bgbilling.kernel.tariff.client.tree.zone.NZoneTariffTreeNode;

public class SetNZoneTariffTreeNode
    extends NZoneTariffTreeNode
{
        @Override
        protected String getLabelTitle()
        {
            return "Уст. зону: ";
        }
}
