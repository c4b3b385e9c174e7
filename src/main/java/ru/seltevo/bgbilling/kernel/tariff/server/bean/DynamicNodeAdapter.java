/*
 * Implements DynamicNodeHandler with an execute that ignores its setup, request and context and
 * always returns false. Subclasses can override it where they need real behaviour.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.AbstractTariffRequest;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.ServiceCost;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.server.util.Setup;

public class DynamicNodeAdapter implements DynamicNodeHandler
{
    @Override
    public boolean execute(Setup setup, AbstractTariffRequest<? extends ServiceCost> req, TariffContext ctx)
            throws Exception
    {
        return false;
    }
}
