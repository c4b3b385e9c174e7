/*
 * Swing sub-panel listing a contract's accounting periods in a paged, sortable table, with an
 * editor dialog for creating and changing them. setData sends the contract id, current sort and
 * current page to the table model. It then takes back the page the load produced and shows the
 * record total. Page navigation and saves call setData again. Edit first reloads the selected
 * period by id through the lazily obtained ContractPeriodService, and new and edited periods are
 * both saved with contractPeriodUpdate.
 */
package ru.seltevo.bgbilling.kernel.contract.period.client;

import seltevo.billing.module.common.BGControlPanelDateWithTime;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.BGClient;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.sorter.BGUTableRowSorterExt;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractSubPanel;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.contract.period.common.service.ContractPeriodService;
import ru.seltevo.bgbilling.kernel.table.client.BGDataSourceTableModel;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;

public class ContractSubPanel_Period extends ContractSubPanel {

    /**
     * The table is built in getTablePanel during jbInit. setData reads its sort, so it must not
     * run before construction finishes.
     */
    private BGUTable table = null;

    private JLabel recordCount = new JLabel();

    private ContractPeriodService contractPeriodService = null;

    private BGControlPanelPages pages = new BGControlPanelPages();

    /**
     * The model is keyed by the table name and both loads the rows and returns the selected row as
     * a ContractPeriod.
     */
    private BGDataSourceTableModel tableModel = new BGDataSourceTableModel("ContractPeriod");

    /**
     * Any exception while building the layout is shown in an error dialog instead of being thrown,
     * so construction always completes.
     */
    public ContractSubPanel_Period() {
        try {
            jbInit();
        } catch( Exception ex ) {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    private void jbInit() throws Exception {
        int gridy = 0;

        this.setLayout( new GridBagLayout() );

        // The filter row has vertical weight 0 and the table row has 1.0, so all extra height goes
        // to the table.
        this.add( getFilterPanel(), new GridBagConstraints( 0, gridy++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
        this.add( getTablePanel(), new GridBagConstraints( 0, gridy++, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    private JPanel getFilterPanel() {

        // Reloads only for property names that begin with "to". Every other property change from
        // the page control is ignored.
        pages.addPropertyChangeListener( e -> {
            if( e.getPropertyName().startsWith( "to" ) ) {
                setData();
            }
        } );

        int gridx = 0;

        JPanel panel = new JPanel( new GridBagLayout() );

        // Horizontal weight 1.0 on the label, together with EAST anchoring, pushes the label and
        // the page control to the right edge.
        panel.add( recordCount, new GridBagConstraints( gridx++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        panel.add( pages, new GridBagConstraints( gridx++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
                GridBagConstraints.NONE, new Insets( 0, 15, 0, 0 ), 0, 0 ) );

        return panel;
    }

    @SuppressWarnings("serial")
    private JPanel getTablePanel() {

        table = new BGUTable( tableModel );
        // setData passes table.getSort() to the load, so sorting reaches the data through the load
        // parameters.
        table.setRowSorter( new BGUTableRowSorterExt( tableModel, this ) );
        // Single selection matches getSelectRow, which returns one row for edit and delete.
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        table.addMouseListener( new MouseAdapter() {

            @Override
            public void mouseClicked( MouseEvent mouseEvent ) {
                // Only a double click opens the editor. Single clicks just change the selection.
                if( mouseEvent.getClickCount() == 2 ) {
                    editItem();
                }
            }
        } );

        JPanel panel = new JPanel( new GridBagLayout() );

        panel.add( new JScrollPane( table ), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        return panel;
    }

    @Override
    public void setData() {
        try {
            BGUTableParams tableParams = new BGUTableParams();
            tableParams.setContractId( getContractId() );
            tableParams.setSort( table.getSort() );
            // The page sent is the one currently held by the page control, for example the one
            // chosen by navigation.
            tableParams.setPage( pages.getPage() );

            tableModel.loadData( getKernelContext(), tableParams );

            Page page = tableModel.getPage();
            // The page returned by the load replaces the control's page, so the page number and
            // the total reflect the loaded result.
            pages.setPage( page );

            // The total comes from the loaded page, not from the number of rows shown on screen.
            recordCount.setText( "Всего записей: " + Utils.formatInteger( page.getRecordCount() ) );
        } catch( Exception e ) {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    public void newItem() {
        // A new period carries only the contract id. It goes through the same editor and the same
        // contractPeriodUpdate call as an existing one.
        ContractPeriod contractPeriod = new ContractPeriod();
        contractPeriod.setContractId( getContext().getContractId() );
        getEditorDialog( contractPeriod ).setVisible( true );
    }

    @Override
    public void editItem() {
        // The table row may hold only the displayed columns. The period is fetched again by id so
        // the editor works on the full current record.
        ContractPeriod contractPeriod = tableModel.getSelectRow( ContractPeriod.class );
        if( contractPeriod == null ) {
            ClientUtils.showErrorMessageDialog( "Выберите период для редактирования" );
            return;
        }
        try {
            contractPeriod = getContractPeriodService().contractPeriodGet( contractPeriod.getId() );
            getEditorDialog( contractPeriod ).setVisible( true );
        } catch( BGException ex ) {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    @Override
    public void deleteItem() {
        try {
            // Without a selection the method shows a message and stops before asking for
            // confirmation.
            ContractPeriod contractPeriod = tableModel.getSelectRow( ContractPeriod.class );
            if( contractPeriod == null ) {
                ClientUtils.showErrorMessageDialog( "Выберите период для удаления" );
                return;
            }
            try {
                // Only OK deletes and reloads. Cancel or closing the dialog leaves everything
                // unchanged.
                if( JOptionPane.showConfirmDialog( BGClient.getFrame(),
                        "Вы уверены, что хотите удалить выбранный учетный период?",
                        "Подтверждение удаления учетного периода", JOptionPane.OK_CANCEL_OPTION ) == JOptionPane.OK_OPTION ) {
                    getContractPeriodService().contractPeriodDelete( contractPeriod.getId() );
                    setData();
                }
            } catch( BGException ex ) {
                ClientUtils.showErrorMessageDialog( ex );
            }
        } catch( Exception e ) {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    /**
     * Диалог редактора учетного периода.
     *
     * @param contractPeriod редактируемый учетный период
     * @return диалог редактора
     */
    private JDialog getEditorDialog(ContractPeriod contractPeriod) {
        // Each call builds a new dialog and new controls. The only shared state is the
        // contractPeriod object passed in, which the save handler changes.
        BGControlPanelDateWithTime periodFrom = new BGControlPanelDateWithTime();
        BGControlPanelDateWithTime periodTo = new BGControlPanelDateWithTime();
        JCheckBox generateCloseEvent = new JCheckBox("генерировать событие окончания периода");

        int gridy = 0;
        JPanel panel = new JPanel(new GridBagLayout());

        // Начало
        panel.add(new JLabel("Начало периода: "),
                new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0)
        );
        panel.add(periodFrom,
                new GridBagConstraints(1, gridy++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0)
        );

        // Окончание
        panel.add(new JLabel("Окончание периода: "),
                new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0,
                        GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0)
        );
        panel.add(periodTo,
                new GridBagConstraints(1, gridy++, 1, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0)
        );

        // Чекбокс для генерации события закрытия учетного периода
        panel.add(generateCloseEvent,
                new GridBagConstraints(0, gridy, 2, 1, 0.0, 0.0,
                        GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0)
        );
        // Glue
        panel.add(Box.createGlue(), new GridBagConstraints(1, gridy++, 1, 3, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // A new period has no period yet, so both date controls start empty.
        PeriodWithTime period = contractPeriod.getPeriod();

        periodFrom.setDate(period != null ? period.getDateFrom() : null);
        periodTo.setDate(period != null ? period.getDateTo() : null);

        // The checkbox shows the stored flag, and the save handler writes it back.
        generateCloseEvent.setSelected(contractPeriod.isGenerateCloseEvent());

        BGOptionPane optionPane = new BGOptionPane(panel, "Редактор учетного периода");
        JDialog dialog = optionPane.getDialog();

        ((JButton) optionPane.getOptions()[0]).addActionListener(e -> {
            // Both dates are required. The end must then be strictly after the start, so an equal
            // start and end is rejected with an error message.
            boolean periodPartsOk = (periodFrom.getDate() != null) && (periodTo.getDate() != null);
            if (periodPartsOk) {
                // Обе границы периода заполнены
                if (periodTo.getDate().after(periodFrom.getDate())) {
                    // Границы учетного периода корректны
                    // - заполнение учетного периода
                    PeriodWithTime periodWithTime = new PeriodWithTime();
                    // Both dates are converted to LocalDateTime and stored on contractPeriod
                    // before saving. If the save fails, the object still holds the entered values.
                    periodWithTime.setLocalDateTimeFrom(TimeUtils.convertDateToLocalDateTime(periodFrom.getDate()));
                    periodWithTime.setLocalDateTimeTo(TimeUtils.convertDateToLocalDateTime(periodTo.getDate()));
                    contractPeriod.setPeriod(periodWithTime);
                    contractPeriod.setGenerateCloseEvent(generateCloseEvent.isSelected());

                    // - сохранение учетного периода
                    try {
                        // After a successful save the dialog is hidden, the table reloads and the
                        // dialog is disposed. On an exception only the error is shown, and the
                        // dialog stays open for correction.
                        getContractPeriodService().contractPeriodUpdate(contractPeriod);
                        dialog.setVisible(false);
                        setData();
                        dialog.dispose();
                    } catch (Exception ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                } else {
                    // Границы учетного периода некорректны
                    JOptionPane.showMessageDialog(BGClient.getFrame(), "Время окончания учетного периода указано ДО времени его начала!", "Ошибка", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                // Граница учетного периода не заполнена (или обе)
                String message = "Не заполнен";
                // The message is built from fragments: one ending for both dates missing, another
                // for one date missing.
                if ((periodFrom.getDate() == null) && (periodTo.getDate() == null)) {
                    message += "ы обе границы";
                } else {
                    message += "а одна из границ";
                }
                message += " периода";
                JOptionPane.showMessageDialog(BGClient.getFrame(), message, "Ошибка", JOptionPane.ERROR_MESSAGE);
            }
        });

        return dialog;
    }

    /**
     * The service port is fetched from the context on first use and then reused for the life of
     * the panel.
     */
    private ContractPeriodService getContractPeriodService() {
        if (contractPeriodService == null) {
            contractPeriodService = getContext().getPort(ContractPeriodService.class);
        }
        return contractPeriodService;
    }
}
