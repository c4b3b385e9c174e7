/*
 * Deprecated subclass of TariffPanel that only adds a tab identifier constant.
 */
package seltevo.billing.module.tariff;

import ru.seltevo.bgbilling.kernel.tariff.client.TariffPanel;

@Deprecated
public class NewTariffPlanEditor extends TariffPanel
{
    public static final String TAB_ID = "newTariffPlanEditor";
}
