/*
 * Builds a Swing form for setting contract periods from tab-separated rows and sends those rows to
 * a server-side util named by class. The title, a two-column area and the button panel are stacked
 * vertically. The left column shows a format hint above the data and file inputs, and both inputs
 * receive the same data reference. The right column is the read-only import result area. When run,
 * the util checks that data is not blank, sends it with an empty JSON config, writes the returned
 * text into the result area and then confirms; any exception shows an error instead of the
 * confirmation.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.common.Utils;

public class SetContractPeriodPanel
    extends UtilPanel
{
    public static final String TITLE = "Установка периода договора";
    public static final String CARD_NAME = "setContractPeriod";

    /**
     * Input holder shared by the data panel and the file panel, so doUtil always reads the value
     * most recently stored by either one.
     */
    private AtomicReference<String> data = new AtomicReference<String>();

    @Override
    protected void jbInit()
        throws Exception
    {
        setLayout( new GridBagLayout() );
        add(new PanelTitleLabel(TITLE), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));

        // This is the only row with weighty 1, so it takes all extra height; the title and buttons
        // keep their preferred size.
        add(getColumnPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 5, 2, 5), 0, 0));

        add(getButtonPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    private JPanel getColumnPanel()
    {
        // One row and two equal-width columns with a 10-pixel gap: input on the left, import
        // result on the right.
        JPanel columnPanel = new JPanel(new GridLayout(1, 2, 10, 0));
        columnPanel.add(getSourcePanel());
        columnPanel.add(getColumn2Panel());
        return columnPanel;
    }

    private JPanel getSourcePanel()
    {
        // The first lines name the fields with a TAB placeholder, while the two example rows use
        // real tab characters. The hint accepts rows with or without the end date.
        String text = "НОМЕР_ДОГОВОРА<TAB>ДАТА_НАЧАЛА<TAB>ДАТА_ОКОНЧАНИЯ\n" +
                "или\nНОМЕР_ДОГОВОРА<TAB>ДАТА_НАЧАЛА\n" +
                "например\n" +
                "B0885-21\t20.06.2020\t31.12.2021\n" +
                "B0885-21\t20.12.2020";

        JTextArea info = new JTextArea(6, 30);
        info.setText(text);

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(getInfoPanel(info), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

        panel.add(getDataPanel(data), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        panel.add(getFilePanel(data), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getColumn2Panel()
    {
        // The result area is only written by doUtil and must not be edited by the user.
        importResult.setMargin(new Insets(3, 3, 3, 3));
        importResult.setEditable(false);

        JPanel result = new JPanel(new GridBagLayout());
        result.add(new JLabel("Результаты импорта:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        result.add(new JScrollPane(importResult), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

        return result;
    }

    @Override
    protected void doUtil()
    {
        // Stops before any server call when nothing has been entered or loaded.
        if(Utils.isBlankString(data.get()))
        {
            ClientUtils.showErrorMessageDialog("Введите данные");
            return;

        }
        // No options are needed, so the server receives the empty object "{}".
        JSONObject config = new JSONObject();
        try
        {
            // The server util is chosen by its fully qualified class name string, and its reply
            // text replaces the previous result.
            importResult.setText(getLoaderService().doUtil("ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderSetContractPeriodUtil",
                    data.get(), config.toString()));
        }
        catch(Exception e)
        {
            ClientUtils.showErrorMessageDialog(e);
            // Returning here keeps the success message from appearing after a failure.
            return;
        }
        ClientUtils.showMessageDialog("Данные загружены");
    }

    @Override
    protected void initActions()
    {
        // Registers the refresh action with a no-op handler because this form has no lists to
        // reload.
        new BGActionRefresh(e -> {});
    }
}
