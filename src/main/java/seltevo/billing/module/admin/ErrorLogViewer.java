/*
 * Top-level tab that shows two error-log panels in a tabbed pane filling the whole area: one for
 * log-processing errors and one for periodic-process errors. A refresh reloads both panels, while
 * a delete goes only to the tab the user has selected.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGTabbedPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTabPanel;

public class ErrorLogViewer extends BGTabPanel {

    // id таба
    public static final String TAB_ID = "errorViewer";
    //журнал ошибок
    private ErrorLogViewerPanel logPanel = new ErrorLogViewerPanel();
    //журнал ошибок периодических процессов
    private PeriodicErrorViewerPanel periodicPanel = new PeriodicErrorViewerPanel();
    private BGTabbedPane tabbed;

    public ErrorLogViewer() {
        super(TAB_ID, "Журнал ошибок");

        try {
            // A failure while building the layout is only printed, and the constructor still goes
            // on to load data.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // установка данных
        setData();
    }

    private void jbInit() throws Exception {
        tabbed = new BGTabbedPane();

        tabbed.add("Ошибки обработки логов", logPanel);
        tabbed.add("Ошибки периодических процессов", periodicPanel);

        setLayout(new GridBagLayout());
        add(tabbed, new GridBagConstraints(0, 0, 1, 1, 1, 1
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void setData()
    {
        logPanel.setData();
        periodicPanel.setData();
    }

    /**
     * Delete acts on the visible tab. The selected component is cast to BGPanel, so every tab
     * added in jbInit has to be one.
     */
    @Override
    public void deleteItem()
    {
        ((BGPanel) tabbed.getSelectedComponent()).deleteItem();
    }
}
