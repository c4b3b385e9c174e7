/*
 * Client panel for choosing which contract search implementations are active. The table shows the
 * currently selected implementations fetched from ContractSearchService. The refresh action first
 * asks the server to reload its implementation cache and then refills the table. The add dialog
 * lists every available implementation, drops those already in the table and sends the rest to the
 * server, while delete removes the selected rows one by one.
 */
package ru.seltevo.bgbilling.kernel.search.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.bgbilling.kernel.contract.search.common.service.ContractSearchService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;

public class ContractSearchRules extends BGUPanel
{
    /**
     * Created lazily by getService on first use; read it only through that method.
     */
    private ContractSearchService searchService;
    private SearchImplementationTableModel tableModel = new SearchImplementationTableModel();

    @Override
    protected void jbInit() throws Exception
    {
        BGUTable table = new BGUTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The button and the refresh action share one path, so pressing it both reloads the server
        // cache and refills the table.
        JButton reloadImplCache = new JButton("Перечитать пользовательские реализации на сервере");
        reloadImplCache.addActionListener(e -> {
            performAction("refresh");
        });

        setLayout(new GridBagLayout());
        add(reloadImplCache, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
        add(new JScrollPane(table), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

        // Runs the refresh once while the panel is being built, so the table is filled without
        // user action.
        performAction("refresh");
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh(e -> {
            getService().reloadCache();
            tableModel.setData(getService().getSelectedSearches());
        });
        new BGActionNew(e -> {
            SelectSearchDialog dialog = new SelectSearchDialog("Доступные модули поиска", new SearchImplementation());
            dialog.open();
            dialog.getData();
        });
        new BGActionDelete(e -> {
            SearchImplementation searchImplementation = tableModel.getSelectedRow();
            // Nothing happens when no row is selected or the user declines the confirmation.
            if (searchImplementation != null && ClientUtils.confirmDelete(searchImplementation))
            {
                deleteSearch();
            }
        });
    }

    private void deleteSearch()
    {
        List<SearchImplementation> searchImplementations = tableModel.getSelectedRows();
        if (Utils.notEmptyCollection(searchImplementations))
        {
            // Each row is deleted in its own call, so a failure shows an error dialog and the loop
            // goes on with the next row; the table is refreshed once after all attempts.
            searchImplementations.forEach(search -> {
                try
                {
                    getService().deleteSearch(search);
                }
                catch (BGException e)
                {
                    ClientUtils.showErrorMessageDialog(e);
                }
            });
            performAction("refresh");
        }
    }

    private ContractSearchService getService()
    {
        if (searchService == null)
        {
            searchService = getContext().getPort(ContractSearchService.class);
        }
        return searchService;
    }

    class SearchImplementationTableModel extends BGTableModel<SearchImplementation>
    {
        public SearchImplementationTableModel()
        {
            super(SearchImplementation.class.getName());
        }

        @Override
        protected void initColumns()
        {
            // Columns bind to bean properties by name: title, pathToImplClass and moduleTitle;
            // only the module column gives explicit width values.
            addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Класс реализации", -1, -1, -1, "pathToImplClass", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Модуль", 100, 200, 300, "moduleTitle", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    class SelectSearchDialog extends BGEditorDialog<SearchImplementation>
    {
        private BGUList<SearchImplementation> searchesList = new BGUList<>();

        public SelectSearchDialog(String title, SearchImplementation data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {
            panel.add(BGSwingUtilites.wrapScrollPane(searchesList, 600, 300), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
            panel.add(selectButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

            try
            {
                // The available implementations are loaded when the dialog panel is built; on
                // failure an error is shown and the list keeps whatever it held.
                searchesList.setData(getService().getSearches());
            }
            catch (Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }

        private JPanel selectButtonPanel()
        {
            JButton selectAll = new JButton("Выбрать всё");
            selectAll.addActionListener(e -> {
                // Selects from the first index up to the model size, covering the whole list.
                searchesList.setSelectionInterval(0, searchesList.getModel().getSize());
            });
            JButton unselectAll = new JButton("Снять выделение");
            unselectAll.addActionListener(e -> {
                searchesList.clearSelection();
            });

            JPanel panel = new JPanel(new GridLayout(1, 2, 5, 0));
            panel.add(selectAll);
            panel.add(unselectAll);
            return panel;
        }

        @Override
        public boolean doApply() throws Exception
        {
            try
            {
                List<SearchImplementation> selectedSearches = searchesList.getSelectedValuesList();
                // With nothing selected, the method returns false without calling the server.
                if (Utils.isEmptyCollection(selectedSearches))
                {
                    ClientUtils.showMessageDialog("Вы не выбрали ни одну запись");
                    return false;
                }

                // Drops every chosen implementation whose class path and module id match a table
                // row, so re-adding is skipped. Example: the table holds X in module 2 and the
                // user picks X and Y in module 2, so only Y is sent. If all picks are already
                // present, an empty list is still sent.
                tableModel.getRows().forEach(row -> {
                    selectedSearches.removeIf(selected -> {
                        return selected.getPathToImplClass().equals(row.getPathToImplClass()) &&
                            selected.getModuleId() == row.getModuleId();
                    });
                });

                getService().updateSearchList(selectedSearches);
                tableModel.setData(getService().getSelectedSearches());
            }
            catch (BGException ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
            return true;
        }
    }
}
