/*
 * Swing panel that shows and edits the parameters of one contract, with a customer-parameter panel
 * on top, a bar of mode, filter, group and copy controls, and a CardLayout area that switches
 * between the parameter table, a parameter history card and a copy-from-another-contract card.
 * setData asks the server for the parameter XML and keeps it in parametersDocument, and
 * setDocument fills the group combo box and the table from it, using the current toggle states.
 * Mode changes reload from the server, while the "filled" and type filters reuse the kept
 * document. Text and flag values edited in the table are written back through ContractService from
 * a table-model listener, and other types open an editor dialog chosen by parameter type. The
 * history and copy cards are built on first use, and the user's toggle choices are saved in the
 * user config under three keys.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import seltevo.billing.module.admin.DialogContractSelect;
import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.contract.ContractParameterTableRow;
import seltevo.billing.module.contract.TableContractParameters;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.bushe.swing.event.EventBus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterHistoryData;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.base.client.ContractTabbedPane;
import ru.seltevo.bgbilling.kernel.customer.client.parameter.CustomerParamPanel;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.function.Async;
import ru.seltevo.common.model.IdTitleValue;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;

/**
 * Компонент для работы с параметрами договора.
 */
public class ContractParamPanel extends BGPanel
{
    /**
     * User-config key for the parameter mode; the button listener stores the action command "all"
     * or "group" here, and "group" is the default when nothing is stored.
     */
    private static final String PARAM_KEY_CONTRACT_PARAMETERS_MODE = "contract.parameters.mode";
    /**
     * User-config key for the "only filled" toggle, stored as the string form of a boolean and
     * read back with getBoolean, default false.
     */
    private static final String PARAM_KEY_CONTRACT_PARAMETERS_FILLED = "contract.parameters.filled";
    /**
     * User-config key for the type filter; it holds the action command of one TypeToggleButton (a
     * type code such as "9"), or an empty string when type filtering is off.
     */
    private static final String PARAM_KEY_CONTRACT_PARAMETERS_FILTER = "contract.parameters.filter";

    /**
     * Stays false until setDocument accepts a reply; while it is false, setData adds list=1 to the
     * request, so the extra list data is requested again if an earlier reply failed its status
     * check.
     */
    private boolean isGet = false;
    /**
     * Set at the end of initCopyPanel, so the copy card and its lists are built only once, on the
     * first press of the copy button.
     */
    private boolean initCopyPanle = false;
    /**
     * Set at the end of initHistoryPanel, so the "history" card is added to tablePanel only once.
     */
    private boolean initHistoryPanel = false;

    private JPanel tablePanel = null;
    /**
     * Cards used here are "param" (added in jbInit), "history" and "copy" (added lazily); each
     * show() call must use one of these names.
     */
    private CardLayout tableLayout = new CardLayout();

    /**
     * Filled from the reply's groups node in setDocument; a user selection here is sent to the
     * server by groups_itemStateChanged.
     */
    private JComboBox<ComboBoxItem> groups = new BGComboBox<>();

    /**
     * One model shared by the history card's table; renewHistoryTable replaces its rows each time
     * a history cell is clicked.
     */
    private HistoryTableModel historyTableModel = new HistoryTableModel();
    /**
     * Stays null until initCopyPanel runs; the copy button handler builds the copy card before
     * touching it.
     */
    private BGControlPanelListSelect paramList = null;

    /**
     * Created with this panel as its argument, before the constructor body runs, so the listeners
     * added in the constructor attach to this instance.
     */
    private TableContractParameters tableContractParameters = new TableContractParameters(this);

    /**
     * Source-contract list of the copy card; its selection drives getParameterList and
     * copyParameters.
     */
    private TitleJList contractPanel = null;
    /**
     * Pattern list of the copy card; choosing an entry ticks the parameters named in that entry's
     * pids attribute.
     */
    private TitleJList patternPanel = null;

    /**
     * Assigned in getButtonPanel; its state is passed to setRowsData in setDocument and saved
     * under the "filled" key.
     */
    private JToggleButton filledButton = null;
    /**
     * Turns type filtering on and off; when it is off, setDocument passes null instead of a type
     * code to the table.
     */
    private JToggleButton typesButton = null;
    /**
     * buttonGroup1 holds the type buttons, each TypeToggleButton adding itself, and buttonGroup2
     * holds the "all" and "group" toggles whose selection setData reads.
     */
    private ButtonGroup buttonGroup1 = new ButtonGroup();
    private ButtonGroup buttonGroup2 = new ButtonGroup();
    /**
     * Created in initCopyPanel for the copy card's "all"/"filled" radio buttons; getParameterList
     * reads its selected action command.
     */
    private ButtonGroup buttonGroupParam = null;

    /**
     * Row of type buttons under the main bar; it is visible only while typesButton is selected.
     */
    private JPanel extPanel = new JPanel(new GridBagLayout());

    /**
     * Parameter id and type whose history is shown; renewHistoryTable sets them after loading, and
     * clearContractHistory sends them to the server.
     */
    private int selectedPid = 0;
    private int selectedPt = 0;

    /**
     * Last reply fetched by setData; the filter toggles re-run setDocument on it so they don't
     * need a new server request.
     */
    private Document parametersDocument = null;

    private ClientSetup clientSetup = ClientSetup.getInstance();
    /**
     * Shown above the button bar and refreshed at the start of every setData.
     */
    private CustomerParamPanel customerParamPanel = new CustomerParamPanel();

    /**
     * Builds the layout, then wires the table: clicks and Enter open history or editors, and model
     * changes write text and flag values back to the server.
     */
    public ContractParamPanel()
    {

        // A failure while building the layout is shown as an error dialog and the constructor goes
        // on, so the listeners below are still attached.
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ClientUtils.showErrorMessageDialog(ex);
        }

        tableContractParameters.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tableContract_mouseClicked(e);
            }
        });

        // The binding in the table's focused input map takes precedence over the table's default
        // Enter handling, so Enter opens the editor for the selected row instead of moving the
        // selection.
        tableContractParameters.getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0), "doEnterEditing");

        tableContractParameters.getActionMap().put
        (
            "doEnterEditing",
            new AbstractAction(){
                @Override
                public void actionPerformed( ActionEvent e )
                {
                    tableContract_enterPressed();
                }
            }
        );

        // Saves inline edits: every change to the table model is checked, and rows of type 1
        // (text) and 5 (flag) are written to the server at once.
        tableContractParameters.getModel().addTableModelListener(new TableModelListener()
        {
            @Override
            public void tableChanged(TableModelEvent e)
            {
                // setDocument sets fl to false while it reloads rows, so the bulk row changes it
                // causes are not sent back to the server; the row count check skips changes on an
                // empty table.
                if(fl && tableContractParameters.getRowCount() > 0)
                {
                    int rowIndex = e.getFirstRow();
                    // Column 0 holds the row object carrying parameter id and type, and column 1
                    // holds the shown value that was just edited.
                    ContractParameterTableRow row = (ContractParameterTableRow) tableContractParameters.getValueAt(rowIndex, 0);
                    String pt = String.valueOf(row.getParameterType());

                    try
                    {
                        // Only these two types are edited inside the table; the other types are
                        // saved by their own editor dialogs opened from openEditor.
                        if("1".equals(pt) || "5".equals(pt))
                        {
                            ContractService contractService = getContext().getWebService(ContractService.class, 0);
                            Object value = tableContractParameters.getValueAt(rowIndex, 1);
                            // A text value is sent as its string form, or null when the cell is
                            // empty; a flag cell is cast to Boolean, as openEditor's case 5 stores
                            // Boolean values there.
                            if("1".equals(pt)){
                                contractService.contractParameterTextUpdate(getContractId(), new EntityAttrText(getContractId(), row.getParameterId(), value != null ? value.toString() : null));
                            }else{
                                contractService.contractParameterBooleanUpdate(getContractId(), new EntityAttrBoolean(getContractId(), row.getParameterId(), (Boolean)value));
                            }

                            // After a successful write, an UpdateContractTreeEvent for this module
                            // and contract is put on the EventBus so subscribers can refresh.
                            EventBus.publish(new UpdateContractTreeEvent(getModuleId(), getContractId()));
                        }
                    }
                    catch (BGException ex)
                    {
                        // On a service error only a dialog is shown; the edited value stays in the
                        // table cell, as nothing here restores it.
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            }
        });
    }
    
    /**
     * Stacks three rows in one column: customer parameters, the button bar and the card area; only
     * the card area has a vertical weight of 1, so it takes any extra height.
     */
    private void jbInit() throws Exception
    {
        tablePanel = new JPanel(tableLayout);
        // The "param" card is added first, so CardLayout shows the parameter table when the panel
        // first appears.
        tablePanel.add(getParamPanel(), "param");

        int gridy = 0;

        this.setLayout(new GridBagLayout());
        this.add(customerParamPanel,    new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(getButtonPanel(),      new GridBagConstraints(0, gridy++, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        this.add(tablePanel,            new GridBagConstraints(0, gridy++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Wraps the parameter table in a scroll pane inside a panel that fills the "param" card.
     */
    private JPanel getParamPanel()
    {
        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JScrollPane(tableContractParameters), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Builds the "history" card: the history table spans three columns, and glue in the middle
     * column pushes the return button to the right edge.
     */
    private void initHistoryPanel()
    {
        BGButton deleteHistory = new BGButton("Очистить историю");
        // The clear action works on selectedPid and selectedPt, the parameter whose history was
        // last loaded.
        deleteHistory.addActionListener( e -> clearContractHistory() );

        JButton returnButton = new JButton(" К списку параметров ");
        returnButton.addActionListener( e -> tableLayout.show(tablePanel, "param") );

        JPanel panel = new JPanel(new GridBagLayout());

        panel.add(new JScrollPane(new BGUTable(historyTableModel)),     new GridBagConstraints(0, 0, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        panel.add(deleteHistory,                                        new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 15, 5, 0), 0, 0));
        panel.add(Box.createHorizontalGlue(),                           new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(returnButton,                                         new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        tablePanel.add(panel, "history");

        initHistoryPanel = true;
    }

    /**
     * Builds the main control bar; initial toggle states come from the three user-config keys,
     * with defaults "group", false and an empty filter.
     */
    private JPanel getButtonPanel()
    {
        final String contractParametersMode = clientSetup.getUserConfig().get( PARAM_KEY_CONTRACT_PARAMETERS_MODE, "group" );
        final boolean contractParametersFilled = clientSetup.getUserConfig().getBoolean( PARAM_KEY_CONTRACT_PARAMETERS_FILLED, false );
        final String contractParametersFilter = clientSetup.getUserConfig().get( PARAM_KEY_CONTRACT_PARAMETERS_FILTER, "" );

        // Shared listener for the mode toggles, the "filled" toggle and every type button: it
        // saves the choice, then either re-filters the kept document or reloads from the server.
        ActionListener buttonActionListener = new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent event ) {
                String actionCommand = event.getActionCommand();
                // Example: pressing "все" stores "all" under the mode key; the request built later
                // by setData then carries all=1.
                if( "all".equals( actionCommand ) || "group".equals( actionCommand ) ) {
                    clientSetup.getUserConfig().set( PARAM_KEY_CONTRACT_PARAMETERS_MODE, actionCommand );
                } else if( "filled".equals( actionCommand ) ) {
                    clientSetup.getUserConfig().set( PARAM_KEY_CONTRACT_PARAMETERS_FILLED, String.valueOf( filledButton.isSelected() ) );
                } else {
                    if( typesButton.isSelected() ) {
                        clientSetup.getUserConfig().set( PARAM_KEY_CONTRACT_PARAMETERS_FILTER, actionCommand );
                    }
                }

                clientSetup.saveUserConfig();
                // Mode changes alter the server request, so they need setData; "filled" and type
                // changes only change the arguments of setRowsData, so the kept document is reused
                // when there is one.
                if( parametersDocument != null &&  !"all".equals( actionCommand ) && !"group".equals( actionCommand ) ) {
                    setDocument( parametersDocument );
                }
                else {
                    setData();
                }

            }
        };

        JToggleButton allParamsButton = new JToggleButton("все");
        allParamsButton.setActionCommand("all");
        allParamsButton.addActionListener(buttonActionListener);
        // Each mode toggle is selected only if its command equals the stored mode, so with "all"
        // or "group" stored exactly one of the pair starts selected.
        allParamsButton.setSelected( allParamsButton.getActionCommand().equals( contractParametersMode ) );
        buttonGroup2.add(allParamsButton);

        JToggleButton groupParamsButton = new JToggleButton("из группы", true);
        groupParamsButton.setActionCommand("group");
        groupParamsButton.addActionListener(buttonActionListener);
        // This call overrides the true passed to the constructor, so the stored mode decides which
        // toggle starts selected.
        groupParamsButton.setSelected( groupParamsButton.getActionCommand().equals( contractParametersMode ) );
        buttonGroup2.add(groupParamsButton);

        filledButton = new JToggleButton("только заполненные");
        filledButton.setActionCommand("filled");
        filledButton.addActionListener(buttonActionListener);
        filledButton.setSelected( contractParametersFilled );

        typesButton = new JToggleButton("фильтр по типам");
        // Toggling type filtering clears the stored type, shows or hides the type row and
        // re-filters the kept document; the type selected in buttonGroup1 is kept and used again
        // when filtering is switched back on.
        typesButton.addActionListener( new ActionListener() {
            @Override
            public void actionPerformed( ActionEvent event ) {
                clientSetup.getUserConfig().set( PARAM_KEY_CONTRACT_PARAMETERS_FILTER, "" );
                clientSetup.saveUserConfig();
                extPanel.setVisible( ((JToggleButton)event.getSource()).isSelected() );
                setDocument( parametersDocument );
            }
        } );
        // Type filtering and its row start switched on only when a non-empty type was stored.
        typesButton.setSelected( !contractParametersFilter.isEmpty() );

        extPanel.setVisible( !contractParametersFilter.isEmpty() );

        // Item events fire for both deselection and selection; groups_itemStateChanged keeps only
        // SELECTED events.
        groups.addItemListener(
                e -> groups_itemStateChanged( e )
        );

        // Selecting text first means buttonGroup1 has a selection from the start: with an empty
        // stored filter text stays selected, and with a stored "9" the phone button selects itself
        // below and the group deselects text.
        TypeToggleButton textButton = new TypeToggleButton("текст", "Папаметр типа текст", "1", contractParametersFilter, buttonActionListener);
        textButton.setSelected(true);

        // The action-command strings are the type codes that openEditor's switch uses for the same
        // types.
        TypeToggleButton phoneButton = new TypeToggleButton("телефон", "Параметр типа телефон", "9", contractParametersFilter, buttonActionListener);
        TypeToggleButton addressButton = new TypeToggleButton("адрес", "Параметр типа адрес", "2", contractParametersFilter, buttonActionListener);
        TypeToggleButton emailButton = new TypeToggleButton("e-mail", "Параметр типа e-mail", "3", contractParametersFilter, buttonActionListener);
        TypeToggleButton dateButton = new TypeToggleButton("дата", "Параметр типа дата", "6", contractParametersFilter, buttonActionListener);
        TypeToggleButton flagButton = new TypeToggleButton("флаг", "Параметр типа флаг", "5", contractParametersFilter, buttonActionListener);
        TypeToggleButton servContractButton = new TypeToggleButton("обсл. договора", "Параметр типа обслуживание договора", "4", contractParametersFilter, buttonActionListener);
        TypeToggleButton listButton = new TypeToggleButton("список", "Параметр типа список", "7", contractParametersFilter, buttonActionListener);
        TypeToggleButton multiListButton = new TypeToggleButton("мультисписок", "Параметр типа мультисписок", "11", contractParametersFilter, buttonActionListener);
        TypeToggleButton contractButton = new TypeToggleButton("договор", "Параметр типа договор", "8", contractParametersFilter, buttonActionListener);

        extPanel.add(new JLabel("Тип: "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));
        extPanel.add(textButton,          new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(addressButton,       new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(phoneButton,         new GridBagConstraints(3, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(emailButton,         new GridBagConstraints(4, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(flagButton,          new GridBagConstraints(5, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(dateButton,          new GridBagConstraints(6, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(listButton,          new GridBagConstraints(7, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(multiListButton,     new GridBagConstraints(8, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(contractButton,      new GridBagConstraints(9, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 0), 0, 0));
        extPanel.add(servContractButton,  new GridBagConstraints(10, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, 
                GridBagConstraints.BOTH, new Insets(5, 10, 5, 5), 0, 0));

        // Opens the copy card and lists, as possible sources, the contracts open in other tabs of
        // the main frame.
        BGButton copyButton = new BGButton("копировать из...");
        copyButton.addActionListener(new ActionListener()
        {

            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The card and its lists are built on the first press, before contractPanel and
                // paramList are used below.
                if (!initCopyPanle)
                {
                    initCopyPanel();
                }

                tableLayout.show(tablePanel, "copy");

                List<BGUListItem> model = new ArrayList<BGUListItem>();
                ContractTabbedPane pane = BGClientBase.getFrame().getTabbedPane();
                for (int index = 0; index < pane.getTabCount(); index++)
                {
                    Component comp = pane.getComponentAt(index);
                    if (comp != null && comp instanceof BGTabPanel)
                    {
                        BGTabPanel panel = (BGTabPanel) comp;
                        String id = panel.getTabId();
                        String title = panel.getTabTitle() + " [ " + panel.getAttribute("contractComment") + " ]";
                        // Only tabs with a "contract_" id count; example: id "contract_125" gives
                        // contract id "125", and its title gets the tab's contractComment
                        // attribute in square brackets.
                        if (id.startsWith("contract_"))
                        {
                            id = id.substring("contract_".length());

                            // копирование из текущего договора в него же не предлагается
                            if (!id.equals(String.valueOf(getContractId())))
                            {
                                model.add(new BGUListItem(id, title));
                            }
                        }
                    }
                }
                contractPanel.getList().setData(model);
                // Clears the parameter list so entries loaded for an earlier source contract don't
                // remain until a new contract is chosen.
                paramList.getList().setModel(new DefaultListModel<BGUListItem>());
            }
        });

        // Row 0 holds the toggles, the copy button and the group combo, which alone takes extra
        // width; row 1 is the type row spanning all seven columns.
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Параметры"));

        panel.add(groupParamsButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
        panel.add(allParamsButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
        panel.add(filledButton,    new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 5, 0), 0, 0));
        panel.add(typesButton,     new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 5, 0), 0, 0));
        panel.add(copyButton,      new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 20, 5, 0), 0, 0));

        panel.add(new JLabel("Группа: "),       new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 25, 5, 5), 0, 0));
        panel.add(groups,                       new GridBagConstraints(6, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        panel.add(extPanel, new GridBagConstraints(0, 1, 7, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Builds the "copy" card: contracts and patterns on the left, the checkable parameter list
     * with an all/filled filter on the right, and copy and return buttons below, then loads the
     * pattern list.
     */
    private void initCopyPanel()
    {
        JButton returnButton = new JButton(" К списку параметров ");
        returnButton.addActionListener( e -> tableLayout.show(tablePanel, "param") );

        JButton copyReplaceButton = new JButton(" Копировать (с заменой) ");
        // "replace" and "add" are sent unchanged as the mode attribute by copyParameters.
        copyReplaceButton.addActionListener( e -> copyParameters("replace") );

        JButton copyAddButton = new JButton(" Копировать (добавить не заполненые) ");
        copyAddButton.addActionListener( e -> copyParameters("add") );

        contractPanel = new TitleJList("Договоры");
        contractPanel.getList().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                // Only the final selection event reloads the parameters, so one click loads the
                // list once.
                if (!event.getValueIsAdjusting()) {
                    getParameterList();
                }
            }
        });

        patternPanel = new TitleJList("Шаблоны");
        patternPanel.getList().addListSelectionListener(new ListSelectionListener()
        {
            @Override
            public void valueChanged(ListSelectionEvent event)
            {
                // Acts only on events fired while the selection is still adjusting, as during a
                // mouse press on the list, and then ticks the parameters listed in the chosen
                // pattern's pids attribute.
                if (event.getValueIsAdjusting())
                {
                    BGUListItem listItem = patternPanel.getList().getSelectedValue();
                    setSelectedParameterList(Utils.toIntegerSet((String) listItem.getAttribute("pids")));
                }
            }
        });

        ActionListener filterActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                getParameterList();
            }
        };

        // The copy card starts in "filled" mode; either radio button reloads the parameter list
        // for the selected source contract.
        JRadioButton allButton = new ParamRadioButton("все", "all", false, filterActionListener);
        // This local variable shadows the filledButton field; the button bar's toggle is not
        // touched here.
        JRadioButton filledButton = new ParamRadioButton("только заполненые", "filled", true, filterActionListener);

        buttonGroupParam = new ButtonGroup();
        buttonGroupParam.add(allButton);
        buttonGroupParam.add(filledButton);

        JPanel filterPanel = new JPanel(new GridBagLayout());
        filterPanel.add(allButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        filterPanel.add(filledButton, new GridBagConstraints(1, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));

        paramList = new BGControlPanelListSelect(false);

        JPanel paramPanel = new JPanel(new GridBagLayout());
        paramPanel.setBorder(new BGTitleBorder("Параметры"));

        paramPanel.add(filterPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        paramPanel.add(paramList, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(copyReplaceButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(copyAddButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        buttonPanel.add(returnButton, new GridBagConstraints(2, 0, 1, 1, 1, 0, GridBagConstraints.EAST,
                GridBagConstraints.VERTICAL, new Insets(5, 5, 5, 5), 0, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(contractPanel, new GridBagConstraints(0, 0, 1, 1, 0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(paramPanel, new GridBagConstraints(1, 0, 1, 2, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(patternPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(Box.createHorizontalGlue(), new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(buttonPanel, new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // The card is added under "copy", the name the copy button handler shows.
        tablePanel.add(panel, "copy");

        // Runs after patternPanel is created, since the loaded list is written into it.
        getContractParameterCopyPatternList();

        // Set last, so the card counts as built only once every part above exists.
        initCopyPanle = true;
    }

    /**
     * Copies the ticked parameters of the selected source contract into this contract on the
     * server; mode is "replace" or "add", as passed by the card's buttons.
     */
    protected void copyParameters(String mode)
    {
        BGUListItem item = contractPanel.getList().getSelectedValue();
        if (item == null)
        {
            // Without a source contract nothing is sent and the copy card stays open.
            return;
        }
        int contractId = item.getId();

        Set<Integer> pids = new HashSet<Integer>();

        DefaultListModel<BGUListItem> model = (DefaultListModel<BGUListItem>) paramList.getList().getModel();
        for (int index = 0; index < model.getSize(); index++)
        {
            item = model.get(index);
            if (item.isSelected())
            {
                // Collects the ids of ticked items; example: ticks on ids 3 and 17 give a set that
                // is joined with commas into the pids attribute, its order following the HashSet.
                pids.add(item.getId());
            }
        }

        Request request = new Request();
        request.setModule("contract");
        request.setAction("CopyContractParameters");
        request.setContractId(getContractId());
        request.setAttribute("fromContractId", contractId);
        request.setAttribute("mode", mode);
        request.setAttribute("pids", Utils.toString(pids, ","));

        Document doc = TransferManager.getDocument(request);
        if (ClientUtils.checkStatus(doc))
        {
            // Only on a good status does the panel go back to the table and reload it, so the
            // copied values appear.
            tableLayout.show(tablePanel, "param");
            setData();
        }
    }

    /**
     * Asks for confirmation, then deletes on the server the history of the parameter whose history
     * is open, and reloads that history.
     */
    protected void clearContractHistory()
    {
        if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы уверены, что хотите очистить историю данного параметра?", "Подтверждение",
                        JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION)
        {
            Request request = new Request();
            request.setModule("contract");
            request.setAction("ClearParameterHistory");
            request.setAttribute("cid", getContractId());
            request.setAttribute("pid", selectedPid);
            request.setAttribute("pt", selectedPt);

            Document doc = TransferManager.getDocument(request);
            if (ClientUtils.checkStatus(doc))
            {
                renewHistoryTable(selectedPid, selectedPt);
            }
        }
    }

    /**
     * Loads the copy patterns from the server; each list entry carries the comma-joined parameter
     * ids of its pattern in a "pids" attribute.
     */
    protected void getContractParameterCopyPatternList()
    {
        Request request = new Request();
        request.setModule("contract");
        request.setAction("GetContractParameterCopyPatternList");

        Document doc = TransferManager.getDocument(request);
        if (ClientUtils.checkStatus(doc))
        {
            List<BGUListItem> items = new ArrayList<BGUListItem>();
            // A leading no-pattern entry with pids "0" is always present, even when the server
            // returns no patterns; every entry has id 0, so only the pids attribute tells them
            // apart.
            items.add(new BGUListItem(0, "Без шаблона").setAttribute("pids", "0"));

            XMLUtils.selectElements(doc, "//data/list/item").forEach(
                item -> {
                        String value = item.getAttribute("value");
                        if (Utils.isBlankString(value))
                        {
                            value = "н/з";
                        }
                        // Each item element gives the entry's title and its pids attribute, which
                        // the pattern list listener reads.
                        items.add(new BGUListItem(0, item.getAttribute("title")).setAttribute("pids", item.getAttribute("pids")));
                    } );

            patternPanel.getList().setData(items);
        }
    }

    /**
     * Reloads the copy card's parameter list for the selected source contract; without a selected
     * contract it does nothing.
     */
    protected void getParameterList()
    {
        BGUListItem listItem = contractPanel.getList().getSelectedValue();
        if (listItem != null)
        {
            int contractId = listItem.getId();
            try
            {
                DefaultListModel<BGUListItem> model = paramList.getListModel();
                model.removeAllElements();

                // "all" or "filled", from the copy card's radio buttons created in initCopyPanel.
                String actionCommand = buttonGroupParam.getSelection().getActionCommand();

                ContractService contractService = getContext().getWebService(ContractService.class, 0);
                List<IdTitleValue> parameters = contractService.contractParameterList( contractId );

                parameters.forEach( parameter -> {
                    String value = parameter.getValue();
                    if (Utils.isBlankString(value))
                    {
                        // Blank values are shown as "н/з"; in "filled" mode the check below then
                        // drops them.
                        value = "н/з";
                    }
                    if (actionCommand.equals("all") || !value.equals("н/з"))
                    {
                        // Example: a parameter "Phone" with a blank value in "all" mode is shown
                        // as <html>Phone:  <i>н/з</i></html>, with the value in italics.
                        model.addElement(new BGUListItem(parameter.getId(), "<html>" + parameter.getTitle() + ":  <i>" + value + "</i></html>"));
                    }
                } );

                // The pattern list is reset to its first entry, the no-pattern item, after each
                // reload.
                patternPanel.getList().setSelectedIndex(0);
            }
            catch (Exception ex)
            {
                // Any failure, including from the service, is shown as a dialog; the list then
                // keeps whatever was added before the error.
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
    }

    /**
     * Ticks exactly the items whose ids are in pids and unticks all others, and only while a
     * pattern is selected.
     */
    protected void setSelectedParameterList(Set<Integer> pids)
    {
        BGUListItem patternItem = patternPanel.getList().getSelectedValue();
        if (patternItem != null)
        {
            DefaultListModel<BGUListItem> model = paramList.getListModel();
            for (int index = 0; index < model.getSize(); index++)
            {
                BGUListItem item = model.get(index);
                item.setSelected(pids.contains(item.getId()));
            }
            // The flags change on the items themselves and the model sends no event, so the list
            // is repainted to show them.
            paramList.getList().repaint();
        }
    }

    /**
     * Refreshes the customer panel, fetches the contract's parameters for the current mode, keeps
     * the reply in parametersDocument and shows it through setDocument.
     */
    @Override
    public void setData()
    {
        customerParamPanel.performAction("refresh");
        Request r = new Request();
        r.setModule(module);
        r.setAction("ContractParameters");
        r.setContractId(getContractId());

        // Reads buttonGroup2 for the mode; "all" adds all=1 to the request.
        if( "all".equals( buttonGroup2.getSelection().getActionCommand() ) ) {
            r.setAttribute("all", "1");
        }

        // list=1 is sent until a reply passes setDocument's status check, after which isGet is
        // true.
        if (!isGet)
        {
            r.setAttribute("list", "1");
        }

        parametersDocument = TransferManager.getDocument(r);
        setDocument(parametersDocument);
    }

    /**
     * Fills the group combo box and the parameter table from a reply that passes the status check;
     * a reply that fails it leaves everything as it was.
     */
    @Override
    public void setDocument(Document d)
    {
        if (ClientUtils.checkStatus(d))
        {
            // Cleared while the combo box and table are rebuilt, so the item and table-model
            // listeners, which both check fl, ignore the events this rebuild fires.
            fl = false;

            Element condel = XMLUtils.selectElement(d, "//condel");

            isGet = true;
            Element groupsNode = XMLUtils.selectElement( d, "//groups" );
            // The combo box model is replaced only when the reply has a non-empty groups node, so
            // a reply without one keeps the earlier groups.
            if( groupsNode != null && groupsNode.hasChildNodes()) {
                groups.setModel( ClientUtils.buildComboBox( groupsNode, null ) );
            }

            // выбираем сохраненную группу

            String pgid = XMLUtils.getAttribute(condel, "pgid", "0");
            // Example: with pgid "3" the loop selects the first item whose object prints as "3";
            // with no match the selection is left as it was.
            for (int i = 0; i < groups.getItemCount(); i++)
            {
                ComboBoxItem item = groups.getItemAt(i);
                if (pgid.equals(item.getObject().toString()))
                {
                    groups.setSelectedIndex(i);
                    break;
                }
            }

            // null means no type filter for setRowsData; otherwise the selected type code, for
            // example "6" for dates.
            String button = null;
            if (typesButton.isSelected())
            {
                button = buttonGroup1.getSelection().getActionCommand();
            }

            tableContractParameters.setRowsData(XMLUtils.selectNode(d, "//parameters"), button, filledButton.isSelected() );

            fl = true;
        }
    }

    /**
     * Saves a group chosen by the user on the server and reloads the table; only SELECTED events
     * arriving while fl is true are handled, so the rebuild in setDocument does not trigger it.
     */
    private void groups_itemStateChanged(ItemEvent e)
    {
        if (fl && e.getStateChange() == ItemEvent.SELECTED)
        {
            ComboBoxItem item = (ComboBoxItem) groups.getSelectedItem();

            try
            {
                ContractService contractService = getContext().getWebService(ContractService.class, 0);
                // The combo item's object is cast to String and parsed as the group id.
                contractService.contractParameterGroupSet(getContractId(), Utils.parseInt( (String) item.getObject() ) );
                setData();
            }
            catch (Exception ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
    }

    /**
     * Loads the change history of one parameter into historyTableModel through Async.ofWithTry.
     */
    private void renewHistoryTable(int parameterId, int parameterType)
    {
        Async.ofWithTry( () -> {
            ContractService contractService = getContext().getWebService(ContractService.class, 0);
            List<ContractParameterHistoryData> data = contractService.contractParameterHistoryList(
                    getContractId(), parameterId, parameterType);
            historyTableModel.setData(data);

            // These are set only after the list has loaded, so if the service call throws,
            // clearContractHistory keeps using the parameter loaded before.
            selectedPid = parameterId;
            selectedPt = parameterType;
        });
    }

    /**
     * Enter opens the editor for the selected row; getSelectedRow returns -1 when no row is
     * selected.
     */
    private void tableContract_enterPressed()
    {
        int row = tableContractParameters.getSelectedRow();
        if (row > -1)
        {
            openEditor(row);
        }
    }

    /**
     * Left clicks only: a single click in column 2 opens the history card for that row's
     * parameter, except for type 10, and a double click opens the editor.
     */
    private void tableContract_mouseClicked(MouseEvent e)
    {
        if (!SwingUtilities.isLeftMouseButton(e))
        {
            return;
        }

        int row = tableContractParameters.getSelectedRow();
        // Swing delivers the first click of a double click with count 1, so double-clicking column
        // 2 first shows the history card and then opens the editor.
        if (e.getClickCount() == 1 && row > -1)
        {
            ContractParameterTableRow tr = (ContractParameterTableRow) tableContractParameters.getValueAt(row, 0);
            int col = tableContractParameters.getSelectedColumn();
            if (col == 2 && tr.getParameterType() != 10)
            {
                if (!initHistoryPanel)
                {
                    initHistoryPanel();
                }
                tableLayout.show(tablePanel, "history");
                renewHistoryTable(tr.getParameterId(), tr.getParameterType());
            }
        }
        else if (e.getClickCount() == 2 && row > -1)
        {
            openEditor( row );
        }
    }

    /**
     * Opens the editing way that fits the row's parameter type; the shared editor data carries
     * context, contract, parameter id, title and entity type.
     */
    private void openEditor( int row )
    {
        ContractParameterTableRow tableRow = (ContractParameterTableRow) tableContractParameters.getValueAt(row, 0);
        int parameterId = tableRow.getParameterId();
        final ContractParamEditorData data = new ContractParamEditorData().setClientContext( getContext() )
                .setContractId( getContractId() ).setParameterId( tableRow.getParameterId() )
                .setParameterTitle( tableRow.getTitle() ).setEntityType( EntityType.CONTRACT_PARAMETER );
        switch (tableRow.getParameterType())
        {
            // Text is edited inside the table; the table-model listener in the constructor saves
            // it when editing stops.
            case 1 :
            {
                tableContractParameters.editCellAt(row, 1);
                break;
            }
            case 2 :
            {
                new ContractParamAddressEditorDialog("Редактор параметра типа \"Адрес\"", data).open();
                break;
            }
            case 3 :
            {
                new ContractParamEmailEditorDialog("Редактор параметра типа \"E-mail\"", data).open();
                break;
            }
            case 4 :
            {
                new ContractParamServiceEditorDialog("Редактор параметра типа \"Обслуживание договора\"", data).open();
                break;
            }
            // Inverts the Boolean in column 1; that change fires the table-model listener, which
            // saves the flag on the server.
            case 5 :
            {
                if (((Boolean) tableContractParameters.getValueAt(row, 1)).booleanValue())
                {
                    tableContractParameters.setValueAt(Boolean.FALSE, row, 1);
                }
                else
                {
                    tableContractParameters.setValueAt(Boolean.TRUE, row, 1);
                }
                break;
            }
            case 6 :
            {
                // The shown value is parsed with the pattern dd.MM.yyyy and passed to the date
                // dialog as its starting value.
                data.value = new EntityAttrDate( getContractId(), tableRow.getParameterId(), TimeUtils.parseDate( (String)tableRow.getValue(), "dd.MM.yyyy" ) );
                new ContractParamDateEditorDialog("Редактор параметра типа \"Дата\"", data).open();
                break;
            }
            case 7 :
            {
                new ContractParamListEditorDialog("Редактор параметра типа \"Список\"", data).open();
                break;
            }
            case 8 :
            {
                // Only the first selected contract id is used; cancel or an empty selection
                // changes nothing, and the dialog is disposed in every case.
                DialogContractSelect dialog = new DialogContractSelect(true, true, 0);
                if ("ok".equals(dialog.showDialog()))
                {
                    String[] selected = dialog.getSelected();
                    if (selected != null && selected.length > 0)
                    {
                        try
                        {
                            ContractService contractService = getContext().getWebService(ContractService.class, 0);
                            contractService.contractParameterContractUpdate( getContractId(),
                                    new EntityAttrContract( getContractId(), parameterId, Utils.parseInt( selected[0] ), "" ) );
                            // The table is reloaded after saving so the new contract value
                            // appears.
                            setData();
                        }
                        catch (BGException e)
                        {
                            ClientUtils.showErrorMessageDialog(e);
                        }
                    }
                }
                dialog.dispose();
                break;
            }
            case 9 :
            {
                try
                {
                    // The phone dialog needs the allowed phone formats, so they are fetched first;
                    // a failure shows a dialog and no editor opens.
                    ContractParameterService contractParameterService = getContext().getWebService(ContractParameterService.class, 0);
                    String formats = contractParameterService.paramPhoneFormats();
                    new ContractParamPhoneEditorDialog("Редактор параметра типа \"Телефон\"", data, formats).open();
                }
                catch (Exception ex)
                {
                    ClientUtils.showErrorMessageDialog(ex);
                }
                break;
            }
            case 11 :
            {
                new ContractParamMultiListEditorDialog("Редактор параметра типа \"Мультисписок\"", data).open();
                break;
            }
        }

        // Published after the switch on every call, whichever case ran, including types with no
        // case here.
        EventBus.publish(new UpdateContractTreeEvent(getModuleId(), getContractId()));
    }

    /**
     * Type filter button; it joins buttonGroup1 and starts selected only when its type code equals
     * the stored filter.
     */
    private class TypeToggleButton extends JToggleButton
    {
        public TypeToggleButton(String text, String toolTipText, String actionCommand, String contractParametersFilter,
                                ActionListener actionListener)
        {
            super(text);
            setToolTipText(toolTipText);
            setActionCommand(actionCommand);
            addActionListener(actionListener);
            buttonGroup1.add(this);
            setSelected( actionCommand.equals( contractParametersFilter ) );
        }
    }

    /**
     * Titled panel holding a single-selection list in a scroll pane, used for the copy card's
     * contract and pattern lists.
     */
    private class TitleJList extends JPanel
    {

        private BGUList<BGUListItem> list = new BGUList<BGUListItem>();

        public TitleJList(String title)
        {
            setBorder(new BGTitleBorder(title));
            setLayout(new GridBagLayout());

            setMinimumSize(new Dimension(200, 100));
            // Minimum 200x100 and preferred 350x200, so each list keeps a usable size in the copy
            // card's grid.
            setPreferredSize(new Dimension(350, 200));

            add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER,
                    GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        }

        public BGUList<BGUListItem> getList()
        {
            return list;
        }
    }

    /**
     * Radio button built with its text, action command, starting state and listener; the caller
     * puts it into a button group.
     */
    private class ParamRadioButton extends JRadioButton
    {

        public ParamRadioButton(String text, String actionCommand, boolean selected, ActionListener actionListener)
        {
            super(text);
            setSelected(selected);
            setActionCommand(actionCommand);
            addActionListener(actionListener);
        }
    }

    /**
     * Table model for the history card, one row per ContractParameterHistoryData entry.
     */
    class HistoryTableModel extends BGTableModel<ContractParameterHistoryData>
    {
        public HistoryTableModel()
        {
            // The class name is passed to the base model as its argument.
            super( HistoryTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            // Columns read the "when", "value" and "who" properties of each entry; the date column
            // is fixed at 180 pixels.
            addColumn( "Дата изменения", 180, 180, 180, "when", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS() );
            addColumn( "Установленное значение", -1, -1, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Кто изменил", 200, 200, 200, "who", true, HorizontalAlignmentTableCellRenderer.CENTER() );
        }
    }

    /**
     * Не поддерживается, используйте init( module, moduleId, contractId ).
     */
    @Override
    @Deprecated
    public void init( final String module, final int mid )
    {
        // The two-argument form sets no contract id, so it fails at once instead of leaving the
        // panel without one.
        throw new UnsupportedOperationException( "Use init( JFrame frame, final String module, final int mid, final int cid )" );
    }

    /**
     * Supported entry point: the base class gets module and module id, then the contract id used
     * by every request here is set.
     */
    public void init( final String module, final int moduleId, final int contractId )
    {
        super.init( module, moduleId );

        super.setContractId( contractId );
    }

    /**
     * Passes the contract id to the base class unchanged.
     */
    @Override
    public void setContractId( int contractId )
    {
        super.setContractId( contractId );
    }
}
