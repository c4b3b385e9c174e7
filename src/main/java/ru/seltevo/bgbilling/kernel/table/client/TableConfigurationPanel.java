/*
 * A two-pane setup view: the left side stacks a list of table components above the list of tables
 * belonging to the selected component, both fetched from TableService, and the right side is an
 * empty panel. Refresh reloads the components and selects the first one. That selection reaches
 * the listener, which fetches the tables for that component, so every change of selection
 * refreshes the table list, and clearing the selection empties it.
 */
package ru.seltevo.bgbilling.kernel.table.client;

import static java.util.Objects.isNull;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableComponentDto;
import ru.seltevo.bgbilling.kernel.table.common.dto.TableDto;
import ru.seltevo.bgbilling.kernel.table.common.service.TableService;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;

public class TableConfigurationPanel
    extends BGUPanel
{
    private BGUList<TableComponentDto> componentList = new BGUList<>();
    private BGUList<TableDto> tableList = new BGUList<>();

    @Override
    protected void jbInit() throws Exception
    {
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getTablePanel(), getTableEditorPanel(), 400L);

        setLayout(new GridBagLayout());
        add(
            splitPane,
            new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0)
            );
    }

    private JPanel getTablePanel()
    {
        // Single selection guarantees that getSelectedValue in setTableList refers to the only
        // chosen component.
        componentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        componentList.addListSelectionListener(e->{
            // Skips intermediate events while the user drags the selection, so the service is
            // called once per settled change.
            if (!e.getValueIsAdjusting()) {
                setTableList();
            }
        });

        tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount()==2) {

                }
                super.mouseClicked(e);
            }
        });

        // Labels and lists stack in one column through RELATIVE rows; only the table list has
        // vertical weight 1.0, so it absorbs all extra height.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Компоненты:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 3), 0, 0));
        panel.add(BGSwingUtilites.wrapScrollPane(componentList, 300, 200), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 5, 3), 0, 0));
        panel.add(new JLabel("Таблицы:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 3), 0, 0));
        panel.add(BGSwingUtilites.wrapScrollPane(tableList, 300, 300), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 3, 3), 0, 0));

        return panel;
    }

    private JPanel getTableEditorPanel()
    {
        return new JPanel(new GridBagLayout());
    }

    private void setTableList()
    {
        TableComponentDto tableComponentDto = componentList.getSelectedValue();
        // With no selection the table list is emptied without calling the service.
        if (isNull(tableComponentDto)) {
            tableList.setData(new ArrayList<>());
            return;
        }

        try {
            tableList.setData(
                getContext()
                    .getWebService(TableService.class, 0)
                        .tableList(String.valueOf(tableComponentDto.getComponentName()))
                            );
        } catch (Exception e) {
            // On a failed fetch the table list keeps its previous contents and the error is shown
            // in a dialog.
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh(e->{
            componentList.setData(getContext().getWebService(TableService.class, 0).tableComponentList());
            // Selecting index 0 fires the selection listener, which loads the tables of the first
            // component right after the refresh.
            componentList.setSelectedIndex(0);
        });
    }

}
