/*
 * Displays whether autopayment is enabled for the current contract, lets the user flip that state
 * after a confirmation dialog, and shows the contract's change history in a popup table. jbInit
 * builds the table, the popup, both button listeners and the layout. refresh asks the service for
 * the current state, stores it in enadled and updates the field and button texts. The toggle
 * button sends the opposite of that cached value, so refresh must have run before it is trusted.
 * Both actions call refresh after their service call, and every service error is shown in an error
 * dialog rather than thrown.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.service.ContractAutopaymentService;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

public class ContractAutopaymentPanel extends BGUPanel {
    
    /**
     * Cached result of the last successful isEnabled call; the toggle button inverts it, and the
     * field and button texts are derived from it.
     */
    private boolean enadled = false;
    private BGButton setButton = new BGButton();
    /**
     * Self-reference so the anonymous table and the lambdas can reach the panel, because inside
     * the anonymous BGUTable subclass plain this means the table.
     */
    private ContractAutopaymentPanel contractAutopaymentPanel;
    private StateTextField stateTextField = new StateTextField();
    /**
     * The model is named after the popup class, which gives the history table a fixed identifier.
     */
    private LogTableModel logTableModel = new LogTableModel(LogPopup.class.getName());
    private BGUTable logTable = null;
    private LogPopup popup = null;
    private ContractAutopaymentService contractAutopaymentService = null;

    public ContractAutopaymentPanel() {
        this.contractAutopaymentPanel = this;
    }

    protected void jbInit() {
        
        // The anonymous subclass borrows the panel's context, and its instance initializer makes
        // the table opaque with black text.
        logTable = new BGUTable(logTableModel) {
            @Override
            public ClientContext getContext() {
                return contractAutopaymentPanel.getContext();
            }
            {
                setOpaque(true);
                setForeground(Color.BLACK);
            }
        };

        // Must run after logTable is assigned, because the LogPopup constructor wraps logTable in
        // a scroll pane.
        popup = new LogPopup();
        BGButton logButton = new BGButton("История изменения состояния...");

        logButton.addActionListener(e -> {
            try {
                // Loads only the first page of up to 25 history records for the contract, passing
                // "dateFrom:1" as the ordering specification.
                SearchResult<ContractAutopayment> searchResult =
                        getContractAutopaymentService().searchContractAutopayment(
                                contractAutopaymentPanel.getContext().getContractId(), 
                                null,
                                new String[] {"dateFrom:1"},
                                new Page(1, 25));
                logTableModel.setData(searchResult.getList());
                refresh();
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
            }
            // The popup opens whether or not loading succeeded, so after a failure it still shows
            // the rows from the previous load. It sits just below the panel, offset 10 px in from
            // the right edge.
            popup.show(contractAutopaymentPanel,
                        contractAutopaymentPanel.getWidth() - popup.getWidth() - 10, 
                        contractAutopaymentPanel.getHeight());
        });

        setButton.addActionListener( (e) -> {
            if( JOptionPane.showConfirmDialog(
                    JOptionPane.getRootFrame(), "Изменить состояние?", "Подтверждение", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) 
                    == JOptionPane.YES_OPTION) {
                try {
                    // Sends the negation of the cached state. For example, if refresh last read
                    // true, this sends false, and the refresh that follows reloads the state the
                    // server now holds.
                    getContractAutopaymentService().setEnabled(getContext().getContractId(), !enadled );
                    refresh();
                } catch (Exception ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
        });

        setLayout( new GridBagLayout());
        setBorder( new BGTitleBorder("Управление автоплатежом"));
        add(new JLabel( "Текущее состояние:"),         new GridBagConstraints( 0, 0, 1, 1, 0.0f, 0.0f, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        add( stateTextField,   new GridBagConstraints( 1, 0, 1, 1, 0.0f, 0.0f, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 0), 0, 0));
        add( setButton,        new GridBagConstraints( 2, 0, 1, 1, 0.0f, 0.0f, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 15, 5, 0), 0, 0));
        // Only the history button has horizontal weight 1.0, so it takes all extra width and is
        // anchored to the east edge, while the other three controls keep their preferred sizes on
        // the left.
        add( logButton,        new GridBagConstraints( 3, 0, 1, 1, 1.0f, 0.0f, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 25, 5, 5), 0, 0));
    }
    
    /**
     * If the service call fails, enadled and both texts keep their previous values and only the
     * error dialog appears.
     */
    public void refresh() {
        try {
            enadled = getContractAutopaymentService().isEnabled(getContext().getContractId());
            stateTextField.setText( enadled ? "РАЗРЕШЕН" : "ЗАПРЕЩЕН");
            setButton.setText( enadled ? "ЗАПРЕТИТЬ" : "РАЗРЕШИТЬ");
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }
    
    /**
     * The service port is fetched from the context on first use and cached for the life of the
     * panel, so a context must be available by then.
     */
    protected ContractAutopaymentService getContractAutopaymentService() {
        if (contractAutopaymentService == null) {
            contractAutopaymentService = getContext().getPort(ContractAutopaymentService.class);
        }
        return contractAutopaymentService;
    }

    /**
     * Read-only state display: disabling it blocks editing, and setting the disabled text colour
     * to the normal foreground keeps the text from looking greyed out.
     */
    class StateTextField extends BGTextField {

        public StateTextField() {
            setColumns(15);
            setEnabled(false);
            setDisabledTextColor(getForeground());
            setHorizontalAlignment(JTextField.CENTER);
        }
    }
    
    class LogTableModel extends BGTableModel<ContractAutopayment> 
    {
        static final String COLUMN_DATE_FROM = "dateFrom";
        static final String COLUMN_USER_FROM_NAME = "userFromName";
        static final String COLUMN_DATE_TO = "dateTo";
        static final String COLUMN_USER_TO_NAME = "userToName";

        public LogTableModel(String name) {
            super(name);
        }

        @Override
        protected void initColumns()
        {
            // The id column comes first, followed by four columns: activation date and user, then
            // deactivation date and user.
            addColumnId();

            addColumn("Дата активации", 150, 200, -1, COLUMN_DATE_FROM, false, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
            addColumn("Активировал", 150, 150, -1, COLUMN_USER_FROM_NAME, false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Дата деактивации", 150, 200, -1, COLUMN_DATE_TO, false, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS());
            addColumn("Деактивировал", 150, 150, -1, COLUMN_USER_TO_NAME, false, HorizontalAlignmentTableCellRenderer.CENTER());
        }

        /**
         * Both date columns read their values from the nested period and return null when the
         * record has no period. Every other column, including the user names, goes to the base
         * implementation by identifier.
         */
        @Override
        public Object getValue(ContractAutopayment val, int column) throws BGException 
        {
            String identifier = getIdentifier(column);
            if(COLUMN_DATE_FROM.equals(identifier)) {
                Date date = null;
                PeriodWithTime period = val.getPeriod();
                if( period != null)
                    date = period.getDateFrom();
                return date;
            } else if(COLUMN_DATE_TO.equals(identifier)) {
                Date date = null;
                PeriodWithTime period = val.getPeriod();
                if( period != null) {
                    date = period.getDateTo();
                }
                return date;
            }
            return super.getValue(val, column);
        }
    }

    /**
     * Popup with a fixed 800×500 preferred size, holding the history table in a scroll pane that
     * fills all of it.
     */
    class LogPopup extends JPopupMenu {
        public LogPopup() {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setOpaque(false);
            panel.add(new JScrollPane( logTable),
                new GridBagConstraints(0, 0, 1, 1, 1.0f, 1.0f, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            setBackground(Color.WHITE);
            setPreferredSize(new Dimension(800, 500));
            setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5),
                    new BGTitleBorder("История изменения состояния")));

            add("Center", panel);
        }
    }
}
