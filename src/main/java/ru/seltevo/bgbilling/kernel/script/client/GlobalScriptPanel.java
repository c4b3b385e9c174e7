/*
 * Manages links between global script titles and Java classes: a table lists the links and an
 * initially hidden editor sits below it. Refresh loads the links from GlobalScriptService and then
 * refreshes the editor so its class chooser reloads. In the editor, new or edit first sets the
 * current link and fills the fields. "ok" then checks the class, writes title and class into that
 * link, saves it and reloads the table. "execute" runs a saved link by id and shows the text the
 * service returns.
 */
package ru.seltevo.bgbilling.kernel.script.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicClassChooser;
import ru.seltevo.bgbilling.kernel.script.common.bean.GlobalScriptLink;
import ru.seltevo.bgbilling.kernel.script.common.service.GlobalScriptService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class GlobalScriptPanel extends BGUPanel
{
    /**
     * Shared with the editor, whose edit and delete actions read the row selected here.
     */
    private GlobalScriptLinkTableModel model;

    private GlobalScriptEditor scriptEditor;

    public GlobalScriptPanel()
    {
        model = new GlobalScriptLinkTableModel(GlobalScriptPanel.class.getName());
        scriptEditor = new GlobalScriptEditor();
    }

    @Override
    protected void jbInit()
    {
        BGUTable table = new BGUTable(model);
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // Only a left-button double click triggers "edit"; single clicks just select.
                if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2)
                {
                    performAction("edit");
                }
            }
        });

        BGEditor editor = new BGEditor();
        editor.addForm(BGSwingUtilites.wrapBorder(scriptEditor, "Редактор"));
        // The editor form is hidden when the panel is first built.
        editor.setVisible(false);

        setLayout(new GridBagLayout());
        add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Vertical weight 0 keeps the editor at its own height, so the table above takes the
        // remaining space.
        add(editor, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    protected void initActions()
    {
        new AbstractBGUPanel.BGActionRefresh(e ->
        {
            model.setData(getContext().getPort(GlobalScriptService.class).getGlobalScriptLinkList());
            // The editor refresh reloads the chooser's interface and superclass names along with
            // its class list.
            scriptEditor.performAction("refresh");
        });
    }

    private class GlobalScriptLinkTableModel extends BGTableModel<GlobalScriptLink>
    {
        public GlobalScriptLinkTableModel(String settingsName)
        {
            super(settingsName);
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn("Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Класс", -1, -1, -1, "className", true, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    private class GlobalScriptEditor extends BGUPanel
    {
        /**
         * Action name shared by the button listener and the DefaultAction defined in initActions.
         */
        private static final String EXECUTE = "execute";
        
        /**
         * Link being edited. New, edit and delete replace it, and "ok" and "execute" act on
         * whatever it holds at that moment.
         */
        private GlobalScriptLink current;
        private BGTextField titleField;
        private DynamicClassChooser chooser;
        private JButton execute;
        private JTextArea logArea;
        private JScrollPane logAreaPane;

        public GlobalScriptEditor()
        {
            titleField = new BGTextField(50);
            chooser = new DynamicClassChooser(false, 1);
            execute = new JButton("Выполнить сейчас");
            logArea = new JTextArea();
            logAreaPane = new JScrollPane(logArea);
        }

        @Override
        protected void jbInit()
        {
            // Two equal columns: on the left are the title, run button and output; on the right is
            // the class chooser.
            setLayout(new GridLayout(1, 2));
            add(getLeftPanel());
            add(getClassPanel());
            execute.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    performAction(EXECUTE);
                }
            });
        }

        private JPanel getLeftPanel()
        {
            logArea.setEditable(false);

            // Fixing both the preferred and the minimum size stops GridBagLayout from shrinking
            // the output area below 100x200.
            logAreaPane.setPreferredSize(new Dimension(100, 200));
            logAreaPane.setMinimumSize(new Dimension(100, 200));

            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(new JLabel("Название: "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
            panel.add(titleField, new GridBagConstraints(0, 1, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
            // WEST anchor with NONE fill keeps the button at its natural size, aligned left.
            panel.add(execute, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 15, 5), 0, 0));
            panel.add(new JLabel("Результат выполнения: "), new GridBagConstraints(0, 3, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(logAreaPane, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            return panel;
        }

        private JPanel getClassPanel()
        {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Класс: "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            panel.add(chooser, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
            return panel;
        }

        @Override
        protected void initActions()
        {
            new BGActionRefresh(e ->
            {
                // Both names come from the service and are set before the chooser refreshes, so
                // the listing uses them.
                chooser.setIfaceName(getContext().getPort(GlobalScriptService.class).getInterfaceName());
                chooser.setSuperclassName(getContext().getPort(GlobalScriptService.class).getSuperclassName());
                chooser.performAction("refresh");
            });

            new BGActionNew(e ->
            {
                // A fresh link, not yet saved; "execute" rejects links whose id is not positive.
                current = new GlobalScriptLink();
                titleField.setText("");
                chooser.setSelectedIndex(0);
                // Clears output from an earlier run so it does not look like it belongs to this
                // script.
                logArea.setText("");

                performActionOpen();
            });
            
            new BGActionEdit(e ->
            {
                // Takes the row selected in the outer table; with no selection the message is
                // raised and the editor does not open.
                current = model.getSelectedRow();
                if (current == null)
                {
                    throw new BGMessageException("Выберите скрипт!");
                }

                titleField.setText(current.getTitle());
                // The chooser entry is matched by the stored class name.
                chooser.setSelectedItem(current.getClassName());
                logArea.setText("");

                performActionOpen();
            });

            new BGActionDelete(e ->
            {
                // With no row selected nothing is deleted, but the editor still closes.
                current = model.getSelectedRow();
                if (current != null)
                {
                    getContext().getPort(GlobalScriptService.class).deleteGlobalScriptLink(current.getId());
                    // Reloads the outer table so the deleted row disappears and the chooser
                    // refreshes.
                    GlobalScriptPanel.this.performAction("refresh");
                }
                performActionClose();
            });

            new DefaultAction("ok", "OK")
            {
                @Override
                public void actionPerformedImpl(ActionEvent arg0) throws Exception
                {
                    // The class is checked before any field of the current link changes, so a
                    // rejected save leaves that link as it was.
                    if (Utils.isBlankString(chooser.getSelectedClass()))
                        throw new BGMessageException("Не выбран класс!");
                    current.setTitle(titleField.getText());
                    current.setClassName(chooser.getSelectedClass());
                    getContext().getPort(GlobalScriptService.class).updateGlobalScriptLink(current);
                    // The editor closes first, then the outer panel reloads the table to show the
                    // saved link.
                    performActionClose();
                    GlobalScriptPanel.this.performAction("refresh");
                }
            };

            new DefaultAction(EXECUTE, "Выполнить")
            {
                @Override
                public void actionPerformedImpl(ActionEvent arg0) throws Exception
                {
                    // Only a link with a positive id can run; the message asks the user to save
                    // first.
                    if (current.getId() <= 0)
                        throw new BGMessageException("Сначала сохраните скрипт!");
                    // The service's returned text replaces the whole content of the output area.
                    logArea.setText(getContext().getPort(GlobalScriptService.class).executeGlobalScript(current.getId()));
                }
            };
        }
    }
}
