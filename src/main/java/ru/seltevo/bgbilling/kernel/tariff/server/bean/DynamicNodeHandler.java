/*
 * Single-method callback contract: execute takes the server Setup, a tariff request over any
 * ServiceCost type and the tariff context, returns a boolean, and may throw any Exception.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import ru.seltevo.bgbilling.kernel.tariff.server.tree.AbstractTariffRequest;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.ServiceCost;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffContext;
import ru.seltevo.bgbilling.server.util.Setup;

public interface DynamicNodeHandler
{
    boolean execute(Setup setup, AbstractTariffRequest<? extends ServiceCost> req, TariffContext ctx) throws Exception;
}
