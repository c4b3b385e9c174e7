/*
 * Swing panel that chooses which contract search modules the web project uses for access restoring
 * and for payment. Each refresh fetches the module list as JSON from the web service. It sorts
 * modules into the two tab lists by their "use.for.access.restore" and "use.for.payment" params,
 * and into an available list by the flag of the selected tab. The arrow buttons flip that flag on
 * selected modules, send each module's params back and refresh; double-clicking a tab entry opens
 * a dialog for the module's other params. ListItem wraps the live module JSONObject, so buttons
 * and dialog edit the same objects the lists show.
 */
package ru.seltevo.bgbilling.kernel.admin.web.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.model.ParameterTableModel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.GuiTitlable;

/**
 * Настройка поисковых модулей договоров для web-проекта:
 * восстановление доступа и оплата.
 */
public class WebContractSearchConfig
    extends BGUPanel
{
    /**
     * Supplies the web service used both to read the module list and to save module params.
     */
    private WebMenuEditor webMenuEditor;
    private JTabbedPane tabbedPane;
    /**
     * Modules whose flag for the open tab is not "true"; refilled on every refresh.
     */
    private BGUList<ListItem> avaibleSearchModules;
    private BGUList<ListItem> restoreSearchModules;
    private BGUList<ListItem> paymentSearchModules;
    /**
     * Last array fetched by refresh; every ListItem points at one of its objects.
     */
    private JSONArray modules;

    public WebContractSearchConfig(WebMenuEditor webMenuEditor)
    {
        this.webMenuEditor = webMenuEditor;
    }

    /**
     * Tab 0 is access restoring and tab 1 is payment; addDelSearchModule, refresh and edit all
     * rely on this order.
     */
    @Override
    protected void jbInit() throws Exception
    {
        restoreSearchModules = new BGUList<>();
        restoreSearchModules.setCellRenderer(new SearchModuleCellRenderer());
        paymentSearchModules = new BGUList<>();
        paymentSearchModules.setCellRenderer(new SearchModuleCellRenderer());
        tabbedPane = new JTabbedPane();
        tabbedPane.add(getListPanel(restoreSearchModules), "Восстановление доступа");
        tabbedPane.add(getListPanel(paymentSearchModules), "Оплата");
        // The available list depends on which tab is open, so switching tabs reloads everything.
        tabbedPane.addChangeListener(e -> performAction("refresh"));
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, tabbedPane, getAvaiblePanel(), 800);
        setLayout(new GridBagLayout());
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Also creates avaibleSearchModules, which the button listeners read later.
     */
    private JPanel getAvaiblePanel()
    {
        avaibleSearchModules = new BGUList<>();
        avaibleSearchModules.setCellRenderer(new SearchModuleCellRenderer());
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getButtonPanel(), new GridBagConstraints(0, 0, 1, 2, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.VERTICAL, new Insets(25, 10, 0, 15), 0, 0));
        panel.add(new JLabel("Доступные поисковые модули"), new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(new JScrollPane(avaibleSearchModules), new GridBagConstraints(1, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getButtonPanel()
    {
        JButton addButton = new JButton("<<<");
        // "<<<" sets the open tab's flag to "true" on the modules selected in the available list.
        addButton.addActionListener(e -> addDelSearchModule(avaibleSearchModules, "true"));
        JButton delButton = new JButton(">>>");
        // ">>>" sets the flag to "false" on the modules selected in the open tab's list, so after
        // refresh they move to the available list.
        delButton.addActionListener(e -> addDelSearchModule(tabbedPane.getSelectedIndex() == 0 ? restoreSearchModules : paymentSearchModules, "false"));
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(addButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(delButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 1, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));
        return panel;
    }

    /**
     * Only the key belonging to the open tab is changed, in place in each module's params array,
     * and then the whole array is sent under the module's className. Example: on the Payment tab
     * (index 1), ">>>" writes "false" to use.for.payment and leaves use.for.access.restore as it
     * was. A failed save is printed and the loop goes on. The refresh still runs, so the lists
     * show what the server returns.
     */
    private void addDelSearchModule( BGUList<ListItem> modules, String value )
    {
        int index = tabbedPane.getSelectedIndex();
        modules.getSelectedValuesList().forEach(item -> {
            // Expects every module object to carry a params array of objects with key and value.
            JSONArray params = item.jsonObject.optJSONArray("params");
            params.forEach(param -> {
                JSONObject paramJson = (JSONObject) param;
                if (index == 0 && "use.for.access.restore".equals(paramJson.optString("key")) )
                    paramJson.put("value", value);
                else if (index == 1 && "use.for.payment".equals(paramJson.optString("key")) )
                    paramJson.put("value", value);
            });
            try
            {
                webMenuEditor.getWebService().updateContractSearchModuleParams(item.jsonObject.getString("className"), item.jsonObject.optJSONArray("params"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        });
        performAction("refresh");
    }

    private JPanel getListPanel( BGUList<ListItem> modules )
    {
        // A left double-click fires the edit action, which reads the selection of the open tab's
        // list.
        modules.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked( MouseEvent e )
            {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                {
                    performAction("edit");
                }
            }
        });
        // The same minimum and preferred size keeps layouts that honour minimum sizes from
        // shrinking the list below 400 by 200.
        Dimension dimension = new Dimension(400, 200);
        JScrollPane scrollPane = new JScrollPane(modules);
        scrollPane.setMinimumSize(dimension);
        scrollPane.setPreferredSize(dimension);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Выбранные поисковые модули"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
        panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 3, 3), 0, 0));
        return panel;
    }

    @Override
    protected void initActions()
    {
        // A module goes to a tab list when that tab's flag is "true". When the flag is not "true",
        // it goes to the available list only if that tab is open. Example: a module with restore
        // "true" and payment "false" shows in the restore list on either tab, and also in the
        // available list while Payment is open. A module lacking both keys appears nowhere.
        new AbstractBGUPanel.BGActionRefresh((e) -> {
            int tabId = tabbedPane.getSelectedIndex();
            List<ListItem> avaibleData = new ArrayList<>();
            List<ListItem> restoreData = new ArrayList<>();
            List<ListItem> paymentData = new ArrayList<>();
            // Fetched anew each time, so the lists show server data rather than objects edited
            // earlier.
            modules = webMenuEditor.getWebService().getContractSearchModuleList();
            modules.forEach(module -> {
                JSONObject json = (JSONObject) module;
                JSONArray array = json.optJSONArray("params");
                array.forEach(param -> {
                        JSONObject paramJson = (JSONObject) param;
                    if ("use.for.access.restore".equals(paramJson.optString("key")) )
                    {
                        if ("true".equals(paramJson.optString("value")))
                        {
                            restoreData.add(new ListItem(json));
                        }
                        else if (tabId == 0)
                        {
                            avaibleData.add(new ListItem(json));
                        }

                    }
                    if ("use.for.payment".equals(paramJson.optString("key")) )
                    {
                        if ("true".equals(paramJson.optString("value")))
                        {
                            paymentData.add(new ListItem(json));
                        }
                        else if (tabId == 1)
                        {
                            avaibleData.add(new ListItem(json));
                        }
                    }
                });
            });
            // All three lists are reset, including the one on the tab that is not showing.
            restoreSearchModules.setData(restoreData);
            paymentSearchModules.setData(paymentData);
            avaibleSearchModules.setData(avaibleData);
        });

        // Opens the param dialog on the selected module of the open tab; without a selection
        // nothing happens.
        new AbstractBGUPanel.BGActionEdit(e -> {
            int index = tabbedPane.getSelectedIndex();
            BGUList<ListItem> selectedList = (index == 0) ? restoreSearchModules : paymentSearchModules;
            ListItem listItem = selectedList.getSelectedValue();
            if (listItem != null)
                new ContractSeachParamEditor("Редактор параметров поискового модуля", listItem.jsonObject).open();
        });
    }

    /**
     * Holds the module JSON by reference; both text methods return the whole JSON, while the lists
     * draw it through SearchModuleCellRenderer.
     */
    class ListItem implements GuiTitlable
    {
        JSONObject jsonObject;

        public ListItem(JSONObject jsonObject)
        {
            this.jsonObject = jsonObject;
        }

        @Override
        public String toString()
        {
            return jsonObject.toString();
        }

        @Override
        public String getGuiTitle()
        {
            return jsonObject.toString();
        }
    }

    /**
     * Dialog over one module's JSONObject. Its table rows are the params objects themselves, so
     * toggles change data directly and doApply sends them.
     */
    class ContractSeachParamEditor
        extends BGEditorDialog<JSONObject>
    {
        private ParameterTableModel parameterTableModel;

        public ContractSeachParamEditor(String title, JSONObject data)
        {
            super(title, data);
        }

        @Override
        public void doDialogPanel()
        {

            parameterTableModel = new ParameterTableModel();
            BGUTable table = new BGUTable(parameterTableModel);
            table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            table.addMouseListener(new MouseAdapter()
            {
                @Override
                public void mouseClicked(MouseEvent e)
                {
                    // A left double-click on a BOOLEAN row flips its value string. Boolean.valueOf
                    // gives true only for "true", ignoring case, so "true" becomes "false" and any
                    // other text, empty included, becomes "true".
                    if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2)
                    {
                        JSONObject jsonObject = parameterTableModel.getSelectedRow();
                        if (jsonObject != null && "BOOLEAN".equals(jsonObject.optString("type")))
                        {
                            jsonObject.put("value", String.valueOf(!Boolean.valueOf(jsonObject.optString("value"))));
                            // Redraws the table because the row was changed outside the model.
                            parameterTableModel.fireTableDataChanged();
                        }
                    }
                }
            });

            Dimension dimension = new Dimension(1000, 400);
            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.setMinimumSize(dimension);
            scrollPane.setPreferredSize(dimension);
            panel.add(new JLabel("Параметры поискового модуля"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 20, 0), 0, 0));
            List<JSONObject> rows = new ArrayList<>();
            // Keys starting with "use.for." are hidden because the tab buttons manage them; they
            // still stay in the params array that doApply sends.
            if( data.has("params"))
            {
                data.optJSONArray("params").forEach(param -> {
                    if (!((JSONObject) param).optString("key").startsWith("use.for."))
                        rows.add((JSONObject)param);
                });
            }
            parameterTableModel.setData(rows);
        }

        /**
         * Saves the full params array under the module's className and returns true on success. A
         * BGException is shown to the user and yields false; other exceptions propagate.
         */
        @Override
        public boolean doApply() throws Exception
        {
            try
            {
                webMenuEditor.getWebService().updateContractSearchModuleParams(data.getString("className"), data.optJSONArray("params"));
                return true;
            }
            catch (BGException ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
            return false;
        }
    }

    /**
     * One renderer instance reuses the same panel and labels for every cell, resetting text and
     * background on each call.
     */
    class SearchModuleCellRenderer
        extends DefaultListCellRenderer
    {
        private JPanel panel;
        private JLabel title;
        private JLabel className;

        public SearchModuleCellRenderer()
        {
            title = new JLabel();
            className = new JLabel();
            // The title is bold and 1.3 times the label's font size, e.g. a 12-point font becomes
            // 15.6 points.
            title.setFont(title.getFont().deriveFont(Font.BOLD).deriveFont(title.getFont().getSize2D()*1.3f));
            // The class line uses the look and feel's inactive text colour.
            Color fgColor =  UIManager.getColor("TextField.inactiveForeground");
            className.setForeground(fgColor);
            panel = new JPanel(new GridBagLayout());
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 0), 0, 0));
            panel.add(getPropertyPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        }

        private JPanel getPropertyPanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());

            panel.add(className, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            // Transparent so the outer panel's selection background shows behind the class label.
            panel.setOpaque(false);
            return panel;
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Every value must be a ListItem; focus is ignored and only selection changes the
            // background.
            ListItem listItem = (ListItem) value;
            title.setText(listItem.jsonObject.optString("title"));
            className.setText("Класс: " + listItem.jsonObject.optString("className"));
            panel.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());

            return panel;
        }
    }
}
