/*
 * Extends an editor so that each BGUPanel form gets a history view. addForm registers a second
 * form named "log." plus the form name, holding a table of LogEntry rows with a "close" action
 * that shows the original form again. It also puts a "left.history" action on the panel. On click,
 * that action asks the service class given to the constructor, through the context's port, for log
 * entries, loads them into the table and shows the log form. Components that are not BGUPanels are
 * added unchanged.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JComponent;

import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.client.table.Column;
import ru.seltevo.common.model.LogEntry;
import ru.seltevo.common.model.LoggableService;

/**
 * Редактор, который позволяет просматривать историю изменений форм.
 */
public class BGLoggedEditor extends BGEditor {

    // Таблица истории изменений
    private class BGLogTable extends BGUPanel {

        private BGUTable table;
        private BGTableModel<LogEntry> model;

        @Override
        protected void jbInit() {
            setLayout(new GridBagLayout());
            // The model shows the date, object code, action, description and user of each entry.
            model = new BGTableModel<LogEntry>("history") {
                @Override
                protected void initColumns() {
                    addColumnId();
                    addColumn("Дата", Column.DateTime.class, 160, 160, 200, "date", true);
                    addColumn("Код объекта", 100, 100, 100, "objectId", true, DecimalTableCellRenderer.INTEGER());
                    addColumn("Действие", 100, 100, 100, "action", true, HorizontalAlignmentTableCellRenderer.CENTER());
                    addColumn("Описание", -1, -1, -1, "description", true, HorizontalAlignmentTableCellRenderer.LEFT());
                    addColumn("Пользователь", 140, 140, 180, "userName", true, HorizontalAlignmentTableCellRenderer.LEFT());
                }

                @Override
                public Object getValue(LogEntry val, int column) throws BGException {
                    // Only the "action" column is translated: codes 0, 1 and 2 become create,
                    // change and delete text. Any other code, and every other column, uses the
                    // model's default value.
                    switch (getIdentifier(column)) {
                        case "action":
                            switch (val.getAction()) {
                                case 0:
                                    return "создание";
                                case 1:
                                    return "изменение";
                                case 2:
                                    return "удаление";
                                default:
                                    return super.getValue(val, column);
                            }
                        default:
                            break;
                    }
                    return super.getValue(val, column);
                }
            };

            table = new BGUTable(model);
            // The scroll pane takes all the space (weights 1.0 in both directions).
            add(BGSwingUtilites.wrapScrollPane(table, 200, 400), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

        @Override
        protected void initActions() {

        }

        public void setData(List<LogEntry> data) {
            model.setData(data);
        }
    }

    /**
     * Port class that addForm's history action asks for log entries when it is clicked.
     */
    private Class<? extends LoggableService> service = null;

    public BGLoggedEditor(String defaultName, Class<? extends LoggableService> service) {
        super(defaultName);
        this.service = service;
    }

    /**
     * The panel has no content but is still a BGUPanel, so addForm gives it a history action and a
     * log form under this title.
     */
    public JComponent addEmptyForm(String title, final LogRequestParameters params) {
        JComponent component = new BGUPanel() {
            @Override
            protected void jbInit() {

            }
        };
        component.setName(title);
        return addForm(component, params);
    }

    public JComponent addForm(JComponent component, LogRequestParameters params) {
        // The component's name serves as the form constraints and so names its log form.
        return addForm(component, component.getName(), params);
    }

    public JComponent addForm(JComponent component, Object constraints, final LogRequestParameters params) {
        if (component instanceof BGUPanel) {
            BGUPanel pane = (BGUPanel) component;
            // For a BGUPanel the constraints must be a String, because the cast makes them the
            // form name; anything else throws here.
            final String name = (String) constraints;
            final BGLogTable logPane = new BGLogTable();
            // "Назад" returns from the log view to the form it belongs to.
            logPane.getActionMap().put("close", new BGUAction("close", "Назад") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    show(name);
                }
            });
            // The log form is registered before the form itself.
            super.addForm(logPane, "log." + name);

            pane.getActionMap().put("left.history", new BGUAction("left.history", "История") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The filter and args are read from params at each click, so later changes
                        // to params affect the next request.
                        logPane.setData(((LoggableService) getContext().getPort(service)).logList(params.getFilter(), params.getArgs()));
                        show("log." + name);
                    } catch (Exception ex) {
                        // A failed request shows an error dialog and stays on the current form,
                        // because show runs only after setData succeeds.
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            });
        }
        return super.addForm(component, constraints);
    }
}
