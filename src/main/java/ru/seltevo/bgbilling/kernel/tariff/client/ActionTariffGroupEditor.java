/*
 * Opens the tariff plan group editor as a new tab, keyed "tariffPlanGroupEditor", in the main
 * client frame's tabbed pane whenever the action fires.
 */
package ru.seltevo.bgbilling.kernel.tariff.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ru.seltevo.bgbilling.client.BGClientBase;

/**
 * Создание/редактирование группы тарифов.
 */
public class ActionTariffGroupEditor
    implements ActionListener
{
    @Override
    public void actionPerformed( ActionEvent actionEvent )
    {
        BGClientBase.getFrame().getTabbedPane().addTab("tariffPlanGroupEditor", TariffPlanGroupEditor.class);
    }
}
