/*
 * Shows contract history records in a table, with period filter buttons below it; a double-click
 * opens the contract in an editor tab and hides the popup. applyFilter(null) loads the first page
 * of 50 records from the contract service and shows them all. Every other mode filters that cached
 * list in memory by each record's last-open date, so a null call must come first to fill it.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.temporal.ChronoField;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.search.client.ContracHistoryTableModel;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Page;

/**
 * История.
 */
public class BGClientHistoryResultPopup extends BGClientBaseResultPopup {

    /**
     * Built once and reused on later calls.
     */
    private JPanel filterPanel;

    /**
     * Page loaded by the last applyFilter(null) call; the filter modes only read it.
     */
    private List<ContractHistoryRecord> contracts;

    private ContracHistoryTableModel tableModel = new ContracHistoryTableModel();

    /**
     * Создает экземпляр.
     */
    public BGClientHistoryResultPopup(ClientContext context) {
        super(context);
        add("Center", getTablePanel());
        add("South", getFilterPeriodPanel());
    }

    private JPanel getTablePanel() {
        BGUTable table = new BGUTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // On a double-click, opens the selected row's contract and closes the popup;
                // nothing happens when no row is selected.
                if (e.getClickCount() == 2) {
                    tableModel.optSelectedRow()
                            .ifPresent(contractHistoryRecord -> {
                                BGClientBase.getFrame().getTabbedPane().addContractEditorTab(contractHistoryRecord.getContractId());
                                setVisible(false);
                            });
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setOpaque(false);
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setOpaque(false);
        panel.add(scrollPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getFilterPeriodPanel() {
        if (filterPanel == null) {
            // Each button's action command is the period mode handed to applyFilter.
            ActionListener actionListener = e -> applyFilter(e.getActionCommand());

            filterPanel = new JPanel(new GridBagLayout());
            filterPanel.setOpaque(false);
            filterPanel.setBorder(BorderFactory.createCompoundBorder(
                            BorderFactory.createEmptyBorder(0, 5, 5, 5),
                            new BGTitleBorder("Фильтр по периоду")
                    )
            );
            filterPanel.add(new PeriodFilterButton("За весь период", "all", actionListener),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            filterPanel.add(new PeriodFilterButton("Сегодня", "now", actionListener),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            filterPanel.add(new PeriodFilterButton("Вчера", "yesterday", actionListener),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            filterPanel.add(new PeriodFilterButton("Текущая неделя", "currWeek", actionListener),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            filterPanel.add(new PeriodFilterButton("Предыдущая неделя", "prevWeek", actionListener),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            filterPanel.add(new PeriodFilterButton("Текущий месяц", "currMonth", actionListener),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            filterPanel.add(new PeriodFilterButton("Предыдущий месяц", "prevMonth", actionListener),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
            // The glue takes the spare width, so the buttons stay packed to the left.
            filterPanel.add(Box.createGlue(),
                    new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }
        return filterPanel;
    }

    public void applyFilter(String periodMode) {
        if (periodMode == null) {
            // If the service throws, an error dialog is shown and contracts keeps its previous
            // value.
            try {
                contracts = getContractService().searchContractHistoryRecord(new Page(1, 50)).getList();
            } catch (BGException e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }
        // After a reload, null is treated as "all".
        periodMode = periodMode == null ? "all" : periodMode;
        LocalDate now = LocalDate.now();
        List<ContractHistoryRecord> list = new ArrayList<>();
        switch (periodMode) {
            case "now":
                contracts.stream()
                        .filter(e -> TimeUtils.convertDateToLocalDate(e.getLastOpen()).isEqual(now))
                        .forEach(e -> list.add(e));
                break;
            case "yesterday": {
                LocalDate dateFrom = now.minusDays(1);
                contracts.stream()
                        .filter(e -> TimeUtils.convertDateToLocalDate(e.getLastOpen()).isEqual(dateFrom))
                        .forEach(e -> list.add(e));
                break;
            }
            case "currWeek": {
                // DAY_OF_WEEK runs from Monday = 1 to Sunday = 7. On a Wednesday, dateFrom = now −
                // 3 − 1 = the Saturday before last. isAfter then also keeps the Sunday before this
                // Monday, and any later date.
                LocalDate dateFrom = now.minusDays(now.get(ChronoField.DAY_OF_WEEK)).minusDays(1);
                contracts.stream()
                        .filter(e -> TimeUtils.convertDateToLocalDate(e.getLastOpen()).isAfter(dateFrom))
                        .forEach(e -> list.add(e));
                break;
            }
            case "prevWeek": {
                // On a Wednesday, dateTo is the previous Sunday and dateFrom is 8 days before it.
                // The strict comparisons keep the 7 days up to, but not including, that Sunday.
                LocalDate dateFrom = now.minusDays(now.get(ChronoField.DAY_OF_WEEK)).minusDays(8);
                LocalDate dateTo = now.minusDays(now.get(ChronoField.DAY_OF_WEEK));
                contracts.stream()
                        .filter(e -> TimeUtils.convertDateToLocalDate(e.getLastOpen()).isAfter(dateFrom)
                                &&
                                TimeUtils.convertDateToLocalDate(e.getLastOpen()).isBefore(dateTo))
                        .forEach(e -> list.add(e));
                break;
            }
            case "currMonth": {
                // On day 15 after a 30-day month, dateFrom is day 29 of the previous month. The
                // previous month's last day therefore passes isAfter.
                LocalDate dateFrom = now.minusDays(now.get(ChronoField.DAY_OF_MONTH)).minusDays(1);
                contracts.stream()
                        .filter(e -> TimeUtils.convertDateToLocalDate(e.getLastOpen()).isAfter(dateFrom))
                        .forEach(e -> list.add(e));
                break;
            }
            case "prevMonth": {
                // dateTo is the last day of the previous month and is excluded. If that month has
                // 30 days and the one before has 31, dateFrom is day 29 of the earlier month. That
                // keeps its days 30 and 31 plus days 1–29 of the previous month.
                LocalDate dateFrom = now.minusDays(now.get(ChronoField.DAY_OF_MONTH)).minusMonths(1).minusDays(1);
                LocalDate dateTo = now.minusDays(now.get(ChronoField.DAY_OF_MONTH));
                contracts.stream()
                        .filter(e -> TimeUtils.convertDateToLocalDate(e.getLastOpen()).isAfter(dateFrom)
                                &&
                                TimeUtils.convertDateToLocalDate(e.getLastOpen()).isBefore(dateTo))
                        .forEach(e -> list.add(e));
                break;
            }
            default:
                // "all" and any unrecognized mode show the whole cached list.
                list.addAll(contracts);
        }
        tableModel.setData(list);
    }

    /**
     * Button whose action command carries its period mode to the shared listener.
     */
    class PeriodFilterButton extends JButton {
        public PeriodFilterButton(String text, String actionCommand, ActionListener actionListener) {
            super(text);
            setActionCommand(actionCommand);
            addActionListener(actionListener);
        }
    }
}
