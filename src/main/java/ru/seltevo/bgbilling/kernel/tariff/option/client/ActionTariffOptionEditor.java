/*
 * Client action whose panel is a TariffOptionServiceConfig built from the caller's ClientContext.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.client;

import java.awt.event.ActionEvent;

import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.common.AbstractActionServiceConfig;
import ru.seltevo.bgbilling.client.common.ClientContext;

public class ActionTariffOptionEditor extends AbstractActionServiceConfig {

    public ActionTariffOptionEditor() {
        super("Редактор тарифных опций");
    }

    /**
     * Builds a fresh panel on each call and ignores the event argument.
     */
    @Override
    public JPanel newPanel(ActionEvent e, ClientContext ctx){
        return new TariffOptionServiceConfig(ctx);
    }
}
