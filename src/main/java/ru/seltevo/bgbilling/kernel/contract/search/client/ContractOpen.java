/*
 * Builds the contract search tab: a left pane with a contract number/comment field, face-type and
 * label filters plus parameter filter tabs, and a right pane that shows results as a list, a
 * table, recent history or the contract tabs now open. Searches take two paths. The title, label
 * and parameter searches call ContractService.contractList0 (or an XML request for object filters
 * and memo search) and mark SearchData as old mode. A search implementation picked from the popup
 * calls ContractSearchService.search and stores raw JSON rows with server-supplied titles and list
 * layout. Both paths leave their rows in the shared SearchData.dataForUI, and switchViewMode then
 * rebuilds the visible card from it. Checkbox states, the AND/OR label choice and the preferred
 * list or table view are kept in the user configuration.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGToggleButton;

import jakarta.xml.ws.Holder;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.BGClientInit;
import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.label.client.ContractLabelTree;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.bgbilling.kernel.contract.search.common.SearchImplementation;
import ru.seltevo.bgbilling.kernel.contract.search.common.service.ContractSearchService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.LookAndFeelUtils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * Implements SearchPopup.CustomSearch so the search popup attached to the title field can hand a
 * chosen SearchImplementation to customSearchImpl. The service-based searches report BGException
 * through an error dialog rather than rethrowing it.
 */
public class ContractOpen extends BGTabPanel implements SearchPopup.CustomSearch {
    /**
     * User config key for the preferred result view. The view-mode listener writes only the list
     * and table commands under it, skipping history and tabs, so setViewMode can fall back from it
     * to a results view.
     */
    private static final String VIEW_MODE_KEY = "contractOpenViewMode";
    private static final String VIEW_MODE_LIST = "list";
    private static final String VIEW_MODE_TABS = "tabs";
    private static final String VIEW_MODE_TABLE = "table";
    private static final String VIEW_MODE_HISTORY = "history";
    public static final String TAB_ID = "findContract";

    /**
     * Action commands of the contract/object toggle buttons and also card names in the parameter
     * bottom panel, so a button's command can be passed straight to CardLayout.show;
     * getSelectFilter and doFilter compare the group's selection to TAB_CONTRACT.
     */
    private static final String TAB_OBJECT = "object";
    private static final String TAB_CONTRACT = "contract";

    /**
     * Count label prefix; each count update concatenates it with the found-records text.
     */
    final String prefix = "Договоров/объектов";

    /**
     * Title or comment criterion from the last Enter in the title field; simpleFind and the -10
     * parameter search pass both fields to getContractList, while other parameter searches set
     * them to null first.
     */
    private TitleComment titleComment = new TitleComment();
    /**
     * Ids of the ticked label-tree items, rebuilt by groups_valueChanged. The same set instance is
     * passed to getContractList and kept in lastRequestData, so getSearchData re-runs with
     * whatever the set holds at that moment.
     */
    private Set<Integer> selectedLabels = new HashSet<Integer>();

    /**
     * Paging control; property changes whose name starts with "to" re-run the current search for
     * the new page (see jbInit).
     */
    private BGControlPanelPages pagePanel = new BGControlPanelPages();

    private JTabbedPane tabPane = new JTabbedPane();

    private final JTextField contractTitleField = new JTextField();
    private SearchPopup searchPopup;

    /**
     * Each checkbox's action command is a one-character token; getBottomPanel keeps the ticked
     * ones concatenated in the "searchFilters" user setting, for example "24" when hidden and
     * closed are ticked.
     */
    private final SearchCheckBox showHidden = new SearchCheckBox("Учитывать скрытые", "2");
    private final SearchCheckBox showSub = new SearchCheckBox("Учитывать субдоговоры", "3");
    private final SearchCheckBox showClosed = new SearchCheckBox("Учитывать закрытые", "4");
    private final SearchCheckBox searchAll = new SearchCheckBox("Поиск по всем параметрам", "1");

    private final JLabel labelCount = new JLabel();

    /**
     * Contract/object parameter mode; its selected command decides which filter tab
     * getSelectFilter reads and which branch doFilter takes.
     */
    private final ButtonGroup group = new ButtonGroup();
    private final ButtonGroup viewMode = new ButtonGroup();
    /**
     * Face-type toggles with commands "-1", "0" and "1"; the service-based searches parse the
     * selected command with Utils.parseInt(..., -1) and send it as the fc argument.
     */
    private final ButtonGroup typeContractButton = new ButtonGroup();

    private final ContractLabelTree contractLabelTree = new ContractLabelTree();
    /**
     * AND/OR choice for label matching; inAll.isSelected() is sent as the last contractList0
     * argument and is also stored in lastRequestData.
     */
    private final JRadioButton inAll = new JRadioButton("И");
    private final JRadioButton inSelected = new JRadioButton("ИЛИ");

    private JTabbedPane contractFiltersTab = new JTabbedPane();
    private JTabbedPane objectFiltersTab = new JTabbedPane();

    /**
     * Filters of both tabs, in the order addFilter registered them; setDocument feeds each one the
     * server document, and the search-all path in doFilter reads criteria from the ones whose
     * class name is not an object filter.
     */
    private ArrayList<ContractFilter_Default> contractFilters = new ArrayList();

    /**
     * Arguments of the last contractList0 call in call order, with the page holder at index 8 and
     * the AND flag at index 9; null means getSearchData has nothing to re-run.
     */
    private Object[] lastRequestData = new Object[]{};
    /**
     * Single results holder shared by the list renderer and each table model built here, so
     * replacing its rows or mode changes what those components show on their next repaint or
     * rebuild.
     */
    private final SearchData searchData = new SearchData();

    /**
     * Cached service port, created on first use by getContractSearchService.
     */
    private ContractSearchService contractSearchService = null;

    /**
     * Contracts from the last old-mode search; each assignment is followed by
     * searchData.setContractList so the views see the same rows.
     */
    private List<Contract> findedContracts = new ArrayList<>();

    /**
     * Result cards keyed by the view-mode commands (list, table, tabs, history), so switchViewMode
     * can show the card named by the selected view button.
     */
    private CardLayout contractListCardLayout = new CardLayout();
    private JPanel contractListPanel = new JPanel(contractListCardLayout);
    /**
     * Viewport of the table card; switchViewMode puts a new ContractTable into it each time table
     * mode is shown.
     */
    private JScrollPane tableScroll = new JScrollPane();
    private final JList<JSONObject> contractList = new JList();

    /**
     * Models for the open-tabs and history cards, refilled by loadContractTabsRecordData and
     * loadContractHistoryRecordData.
     */
    private ContracTabsTableModel contracTabsTableModel = new ContracTabsTableModel();
    private ContracHistoryTableModel contracHistoryTableModel = new ContracHistoryTableModel();

    /**
     * Replaced by switchViewMode whenever table mode is shown, because the model decides its
     * columns only in its constructor, from the rows then in searchData; openContract reads the
     * selection from whichever instance is current.
     */
    private ContracTableModel contracTableModel = new ContracTableModel("contractTableModel", searchData);

    /**
     * Order matters: jbInit creates the view-mode buttons that switchViewMode reads, the filters
     * are added after the UI so addFilter can place them in the tabs built there, and setData runs
     * last to load the server document into the filters and the label tree and then the history
     * card. An exception from jbInit or switchViewMode is only printed, leaving a partly built
     * panel.
     */
    public ContractOpen() {
        super(TAB_ID, "Поиск договоров");

        try {
            jbInit();
            switchViewMode();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagePanel.setKey(getClass().getName());

        // The label tree is read-only here; its "changeSelected" property event is what re-reads
        // the ticked labels and starts a new search.
        contractLabelTree.setCtrlDown(false);
        contractLabelTree.setEditable(false);
        contractLabelTree.onNodeSelectionListener();
        contractLabelTree.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent pce) {
                if ("changeSelected".equals(pce.getPropertyName())) {
                    groups_valueChanged();
                }
            }
        });

        // Contract filters go to contractFiltersTab and object filters to objectFiltersTab; the
        // tab order here is the order getSelectFilter sees and contractFilters holds.
        addFilter(new ContractFilter_Text("c1"), contractFiltersTab, "Текст");
        addFilter(new ContractFilter_Address("c8"), contractFiltersTab, "Адрес");
        addFilter(new ContractFilter_Email(), contractFiltersTab, "E-Mail");
        addFilter(new ContractFilter_Date(), contractFiltersTab, "Дата");
        addFilter(new ContractFilter_List(), contractFiltersTab, "Списки");
        addFilter(new ContractFilter_Phone(), contractFiltersTab, "Телефон");
        addFilter(new ContractFilter_Id("ID договора"), contractFiltersTab, "ID договора");
        addFilter(new ContractFilter_Memo(), contractFiltersTab, "Примечание");
        addFilter(new ContractFilter_MultiList(), contractFiltersTab, "Мультисписки");

        addFilter(new ContractFilter_Text("o1"), objectFiltersTab, "Текст");
        addFilter(new ContractFilter_Address("o4"), objectFiltersTab, "Адрес");
        addFilter(new ObjectFilter_Date(), objectFiltersTab, "Дата");
        addFilter(new ObjectFilter_List(), objectFiltersTab, "Списки");
        addFilter(new ObjectFilter_Id("ID объекта"), objectFiltersTab, "ID объекта");

        initRadioButtons();

        LookAndFeelUtils.updateOnChangeLookAndFeel(this);

        setData();
    }

    /**
     * Keeps the AND/OR choice under the "inAll" user setting and re-runs the label search on each
     * click; when the setting is absent, AND is preselected.
     */
    private void initRadioButtons() {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(inAll);
        buttonGroup.add(inSelected);

        // Both radio buttons share this listener: it saves the choice and then re-runs the search,
        // which reads inAll.isSelected() when it builds the request.
        ActionListener radioButtonsListener = e -> {
            setup.getUserConfig().set("inAll", inAll.isSelected() ? "true" : "false");
            setup.saveUserConfig();
            groups_valueChanged();
        };

        inAll.addActionListener(radioButtonsListener);
        inSelected.addActionListener(radioButtonsListener);

        if (setup.getUserConfig().getBoolean("inAll", true)) {
            inAll.setSelected(true);
        } else {
            inSelected.setSelected(true);
        }
    }

    /**
     * Registers one filter: it first gets a back-reference to this panel, then joins its tab and
     * the contractFilters list, and init(module, getModuleId()) runs last, once the filter is
     * already in place.
     */
    private void addFilter(ContractFilter_Default c, JTabbedPane tab, String title) {
        c.setOpenPanel(this);
        tab.add(c, title);
        contractFilters.add(c);
        c.init(module, getModuleId());
    }

    /**
     * Builds the two-pane layout. The left tabbed pane holds the title, face-type and label search
     * at index 0 and the parameter filters at index 1; the right pane holds the view-mode bar, the
     * result cards and the checkbox/OK bar.
     */
    private void jbInit() throws Exception {
        // нижняя панель
        CardLayout cardLayoutParam = new CardLayout();
        JPanel bottomPanel = new JPanel(cardLayoutParam);

        // Label's
        labelCount.setText("");

        // TextField's
        contractTitleField.setHorizontalAlignment(SwingConstants.CENTER);

        // страницы
        pagePanel.init();
        // Paging events re-run the search without resetting paging. On the first tab
        // simpleFind(false) keeps the page index; on the parameter tab doFilter(null, "-1", false)
        // falls through to the selected filter's own doFilter(false), because params is null and
        // the type is not -10.
        pagePanel.addPropertyChangeListener(e -> {
            String propertyName = e.getPropertyName();
            if (propertyName != null && propertyName.startsWith("to")) {
                if (tabPane.getSelectedIndex() == 0) {
                    simpleFind(false);
                } else {
                    // поиск по параметрам
                    doFilter(null, "-1", false);
                }
            }
        });

        // Hovering over the title field moves focus into it, so typing can start without a click.
        contractTitleField.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                contractTitleField.requestFocus();
            }
        });

        // The popup is created before getContractPanel, whose key and document listeners use it.
        searchPopup = new SearchPopup(this.getContext(), this, true);
        // договор
        JPanel contractsPanel = new JPanel(new GridBagLayout());
        contractsPanel.setRequestFocusEnabled(false);
        contractsPanel.add(getContractPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
        contractsPanel.add(getFaceTypeFilterPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        contractsPanel.add(getContractFilterPanel(), new GridBagConstraints(0, 3, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // параметры
        JPanel paramFindTab = new JPanel(new GridBagLayout());

        tabPane.setMinimumSize(new Dimension(280, 61));
        tabPane.setPreferredSize(new Dimension(280, 170));
        tabPane.setRequestFocusEnabled(false);
        tabPane.add(contractsPanel, "Договоры");
        tabPane.add(paramFindTab, "Параметры");

        // выбор режима параметров
        JToggleButton contractParamButton = new JToggleButton("Договоров");
        contractParamButton.setActionCommand(TAB_CONTRACT);
        // Contract mode starts selected, matching the TAB_CONTRACT card shown below.
        contractParamButton.setSelected(true);

        JToggleButton objectParamButton = new JToggleButton("Объектов");
        objectParamButton.setActionCommand(TAB_OBJECT);

        group.add(contractParamButton);
        group.add(objectParamButton);

        // верхняя панель
        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(contractParamButton, new GridBagConstraints(0, 0, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
        topPanel.add(objectParamButton, new GridBagConstraints(1, 0, 1, 1, 0.5, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        paramFindTab.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
        paramFindTab.add(bottomPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        bottomPanel.add(contractFiltersTab, TAB_CONTRACT);
        bottomPanel.add(objectFiltersTab, TAB_OBJECT);
        cardLayoutParam.show(bottomPanel, TAB_CONTRACT);

        // Disables search-all while the parameter tab is showing and either object mode is on or
        // the selected contract filter is a phone or ID filter; doFilter honours search-all only
        // when the checkbox is both enabled and ticked.
        ChangeListener changeListener = new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                ContractFilter_Default fil = getSelectFilter();
                if (tabPane.getSelectedComponent() == paramFindTab && (objectParamButton.isSelected() || fil instanceof ContractFilter_Phone || fil instanceof ContractFilter_Id)) {
                    searchAll.setEnabled(false);
                } else {
                    searchAll.setEnabled(true);
                }
            }
        };
        tabPane.addChangeListener(changeListener);
        contractFiltersTab.addChangeListener(changeListener);

        // Switching between contract and object parameter mode also toggles search-all, because
        // search-all criteria are collected only in the contract branch of doFilter.
        ActionListener al = e -> {
            searchAll.setEnabled(!objectParamButton.isSelected());
        };
        objectParamButton.addActionListener(al);
        contractParamButton.addActionListener(al);

        // Shows the parameter card whose name equals the pressed button's command.
        ActionListener actionListener = e -> {
            cardLayoutParam.show(bottomPanel, e.getActionCommand());
        };
        contractParamButton.addActionListener(actionListener);
        objectParamButton.addActionListener(actionListener);

        // Each time the panel becomes visible, the title field takes focus.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                contractTitleField.requestFocusInWindow();
            }
        });

        // список договоров
        contractList.setBorder(new EmptyBorder(2, 2, 2, 2));
        // Several rows can be selected; openContract opens an editor tab for each.
        contractList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        contractList.setCellRenderer(new SearchRowListRendered(searchData));

        // One open action is shared by the list, history and tabs views; the table view attaches
        // its own in switchViewMode because its table is recreated.
        AWTEventListener openContractEventListener = e -> openContract();
        ClientUtils.addOpenAction(contractList, openContractEventListener);

        BGUTable contractHistoryTable = new BGUTable(contracHistoryTableModel);
        ClientUtils.addOpenAction(contractHistoryTable, openContractEventListener);

        BGUTable contractTabsTable = new BGUTable(contracTabsTableModel);
        // The open-tabs view allows a single row, since openContract reads only getSelectedRow
        // there.
        contractTabsTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        ClientUtils.addOpenAction(contractTabsTable, openContractEventListener);

        // Card names equal the view-mode action commands used by switchViewMode.
        contractListPanel.add(new JScrollPane(contractList), VIEW_MODE_LIST);
        contractListPanel.add(tableScroll, VIEW_MODE_TABLE);
        contractListPanel.add(new JScrollPane(contractTabsTable), VIEW_MODE_TABS);
        contractListPanel.add(new JScrollPane(contractHistoryTable), VIEW_MODE_HISTORY);

        // панель просмотра
        JPanel rightPanel = new JPanel(new GridBagLayout());
        rightPanel.add(getViewModePanel(), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        rightPanel.add(contractListPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 10, 5), 0, 0));
        rightPanel.add(getBottomPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        setLayout(new GridBagLayout());
        add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, tabPane, rightPanel, 200L), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getContractFilterPanel() {
        JPanel filterPanel = new JPanel(new GridBagLayout());
        filterPanel.setBorder(new BGTitleBorder(" Метки договоров "));
        filterPanel.add(getContractLabelFilterPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        return filterPanel;
    }

    /**
     * Face-type buttons in one group; "Any" starts selected, so the group has a selection from the
     * start for the parse in the search methods.
     */
    private JPanel getFaceTypeFilterPanel() {
        JToggleButton aFaceTypeButton = new JToggleButton("Любое", true);
        aFaceTypeButton.setActionCommand("-1");
        typeContractButton.add(aFaceTypeButton);

        JToggleButton fFaceTypeButton = new JToggleButton("Физич.");
        fFaceTypeButton.setActionCommand("0");
        typeContractButton.add(fFaceTypeButton);

        JToggleButton uFaceTypeButton = new JToggleButton("Юрид.");
        uFaceTypeButton.setActionCommand("1");
        typeContractButton.add(uFaceTypeButton);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Лицо "));
        panel.add(aFaceTypeButton, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(fFaceTypeButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(uFaceTypeButton, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getViewModePanel() {
        // History and tabs are not saved as the preferred mode, so the stored value stays list or
        // table; each click then refreshes the chosen card through switchViewMode.
        ActionListener viewModeActionListener = e -> {
            String actionCommand = e.getActionCommand();
            if (!VIEW_MODE_HISTORY.equals(actionCommand) && !VIEW_MODE_TABS.equals(actionCommand)) {
                ClientSetup.getInstance().getUserConfig().set(VIEW_MODE_KEY, e.getActionCommand());
            }
            switchViewMode();
        };

        // The stored mode selects its button at creation; with no stored value, the list view
        // starts selected.
        String viewModeConf =  ClientSetup.getInstance().getUserConfig().get(VIEW_MODE_KEY, VIEW_MODE_LIST);

        ViewModeButton viewListButton = new ViewModeButton(VIEW_MODE_LIST, "list.png", "список", viewMode, viewModeActionListener, VIEW_MODE_LIST.equals(viewModeConf));
        ViewModeButton viewTableButton = new ViewModeButton(VIEW_MODE_TABLE, "table.png", "таблица", viewMode, viewModeActionListener, VIEW_MODE_TABLE.equals(viewModeConf));
        ViewModeButton viewHistoryButton = new ViewModeButton(VIEW_MODE_HISTORY, "fugue/clock", "история", viewMode, viewModeActionListener, VIEW_MODE_HISTORY.equals(viewModeConf));
        ViewModeButton viewTabsButton = new ViewModeButton(VIEW_MODE_TABS, "opened.png", "открытые вкладки", viewMode, viewModeActionListener, VIEW_MODE_TABS.equals(viewModeConf));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(viewListButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(viewTableButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        panel.add(viewHistoryButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        panel.add(viewTabsButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 3, 0, 0), 0, 0));
        panel.add(labelCount, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));
        panel.add(pagePanel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    private JPanel getContractPanel() {
        // Hint labels; on macOS the second hint is relabelled for the Command key below.
        NoteLabel hintLabel = new NoteLabel("Enter - искать по договору", false);
        NoteLabel secondHintLabel = new NoteLabel("Ctrl+Enter - искать по комментарию", false);

        BGButton contractMaskClearButton = new BGButton("X");
        contractMaskClearButton.setColumns(1);
        contractMaskClearButton.setMargin(new Insets(2, 2, 2, 2));
        // Clear resets the title text and all label ticks; with search-all ticked it also resets
        // each filter on the contract filter tab and leaves object filters untouched. No search is
        // started.
        contractMaskClearButton.addActionListener(e -> {
            contractTitleField.setText("");
            contractLabelTreeClearSelection();
            if (searchAll.isSelected()) {
                for (Component comObject : contractFiltersTab.getComponents()) {
                    if (comObject instanceof ContractFilter_Default) {
                        ((ContractFilter_Default) comObject).resetAction();
                    }
                }
            }
        });

        contractTitleField.setFont(new Font("Dialog", Font.BOLD, 25));
        // Keyboard handling of the title field while the search popup may be open.
        contractTitleField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent keyEvent) {
                // Up and Down are forwarded to the visible popup, so its selection moves while
                // focus stays in the field.
                if (searchPopup.isVisible() && (keyEvent.getKeyCode() == KeyEvent.VK_UP || keyEvent.getKeyCode() == KeyEvent.VK_DOWN)) {
                    // пробрем нажатие в popup'е
                    searchPopup.dispatchEvent(keyEvent);
                } else if (keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter with a highlighted popup row runs that search implementation through
                    // customSearchImpl; otherwise Enter searches by title and Ctrl+Enter by
                    // comment through simpleFind(true). The popup is hidden in both cases.
                    if (searchPopup.isVisible() && searchPopup.getSelectionModel().getSelectedIndex() >= 0) {
                        // выбираем по enter'у из popup'a
                        ContractOpen.this.searchPopup.getSearchImplementationByIndex(searchPopup.getSelectionModel().getSelectedIndex()).ifPresent(selectedImpl -> {
                            searchPopup.setVisible(false);
                            customSearchImpl(selectedImpl);
                        });
                    } else {
                        // обрабатываем enter
                        titleComment.setValue(keyEvent.isControlDown());
                        simpleFind(true);
                    }
                    searchPopup.setVisible(false);
                }
            }
        });

        // On macOS, Command+Enter is bound through the input map to the comment search, since the
        // keyPressed handler checks only the Control modifier.
        if (BGClientInit.isMacOs()) {
            Action commandAndEnter = new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    titleComment.setValue(true);
                    simpleFind(true);
                }
            };
            // Menu shortcut mask of the platform, which is the Command key on macOS.
            int modif = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();

            contractTitleField.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, modif), "commandAndEnter");
            contractTitleField.getActionMap().put("commandAndEnter", commandAndEnter);
            secondHintLabel.setText("⌘ + Enter - искать по комментарию");
        }
        hintLabel.setVisible(true);
        secondHintLabel.setVisible(true);

        JPanel contractMaskPanel = new JPanel(new GridBagLayout());
        // The shared SearchPopup document listener reacts to edits of the title field and drives
        // the popup anchored at this panel.
        contractTitleField.getDocument().addDocumentListener(SearchPopup.getDocumentListenerBySearchField(contractMaskPanel, contractTitleField, searchPopup));

        contractMaskPanel.setBorder(new BGTitleBorder(" Номер договора(комментарий) "));
        contractMaskPanel.add(contractTitleField, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 0), 0, 0));
        contractMaskPanel.add(contractMaskClearButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 3, 5), 0, 0));
        contractMaskPanel.add(hintLabel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 1, 5), 0, 0));
        contractMaskPanel.add(secondHintLabel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 3, 5), 0, 0));
        return contractMaskPanel;
    }

    /**
     * Builds the search-all, hidden, sub-contract and closed checkboxes and the OK bar; the
     * checkbox states come from the "searchFilters" user setting, default
     * "dbinfo.contract.searchDefaultFilters" from setup, and are written back to it.
     */
    private JPanel getBottomPanel() {
        searchAll.setToolTipText("Поиск по всем введенным параметрам");
        ActionListener al = e -> {
            // Removes this checkbox's token from the stored string and appends it again if ticked.
            // For example, stored "24" plus ticking the sub-contract box ("3") gives "243";
            // unticking hidden ("2") then gives "43".
            String configurationString = setup.getUserConfig().get("searchFilters", setup.get("dbinfo.contract.searchDefaultFilters")).replace(e.getActionCommand(), "") + (((JCheckBox) e.getSource()).isSelected() ? e.getActionCommand() : "");
            setup.getUserConfig().set("searchFilters", configurationString);
            setup.saveUserConfig();
        };

        String configurationString = setup.getUserConfig().get("searchFilters", setup.get("dbinfo.contract.searchDefaultFilters"));
        // When neither the user setting nor the setup default exists, the boxes stay unticked and
        // get no listener, so their changes are not saved.
        if (configurationString != null) {
            Arrays.asList(searchAll, showHidden, showSub, showClosed).forEach(e -> {
                e.addActionListener(al);
                e.setSelected(configurationString.contains(e.getActionCommand()));
            });
        }

        BGButtonPanel buttonPanel = new BGButtonPanel(BGButtonPanel.GLUE, BGButtonPanel.OK);
        // OK opens the contracts selected in the current view; focus is first handed back to the
        // pressed button.
        buttonPanel.addActionListener(e -> {
            // вернуть фокус
            ((JComponent) e.getSource()).requestFocus();

            String actionCommand = e.getActionCommand();
            if (BGButtonPanel.OK.getActionCommand().equals(actionCommand)) {
                openContract();
            }
        });

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(searchAll, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(showHidden, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(showSub, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(showClosed, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(buttonPanel, new GridBagConstraints(4, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 10, 10), 0, 0));

        return panel;
    }

    /**
     * Clears the title field, asks the server for the "OpenContract" document of the contract
     * module, passes it to setDocument and reloads the history card.
     */
    @Override
    public void setData() {
        contractTitleField.setText("");
        Request request = new Request();
        request.setModule("contract");
        request.setAction("OpenContract");
        setDocument(TransferManager.getDocument(request));
        loadContractHistoryRecordData();
    }

    /**
     * Feeds the document to each registered filter and resets paging only when its status check
     * passes; the label directory sync and the label tree reload run in any case, and a
     * BGException from them is shown as a dialog.
     */
    @Override
    public void setDocument(Document doc) {
        if (ClientUtils.checkStatus(doc)) {
            for (ContractFilter_Default filter : contractFilters) {
                filter.setParametersList(doc.getDocumentElement());
                filter.trySetDocument(doc);
            }
            pagePanel.init();
        }
        try {
            getContext().getPort(ContractLabelService.class).syncLabelAndGroupDirectory();
            contractLabelTree.setData(getContext().getPort(ContractLabelService.class).getContractLabelTreeItemListForUser(getSetup().getUserId()));
        } catch (BGException e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    /**
     * When history or open tabs is the current view, switches back to the stored list/table button
     * so a new search shows its results. This only selects the button in the group; switchViewMode
     * has to run afterwards to show its card, as both callers do.
     */
    private void setViewMode() {
        String viewModeValue = viewMode.getSelection().getActionCommand();
        if (VIEW_MODE_HISTORY.equals(viewModeValue) || VIEW_MODE_TABS.equals(viewModeValue)) {
            String contractOpenViewMode = ClientSetup.getInstance().getUserConfig().get(VIEW_MODE_KEY, VIEW_MODE_LIST);
            Enumeration<AbstractButton> enumeration = viewMode.getElements();
            while (enumeration.hasMoreElements()) {
                AbstractButton abstractButton = enumeration.nextElement();
                if (contractOpenViewMode.equals(abstractButton.getActionCommand())) {
                    viewMode.setSelected(abstractButton.getModel(), true);
                    break;
                }
            }
        }
    }

    /**
     * Lazily creates the search service port with the extra argument 0 and caches it for later
     * calls.
     */
    private ContractSearchService getContractSearchService() {
        if (contractSearchService == null) {
            contractSearchService = getContext().getPort(ContractSearchService.class, 0);
        }
        return contractSearchService;
    }

    /**
     * Runs a popup-selected search: the title text, face type and checkbox flags go to
     * ContractSearchService.search with the current page, and the JSON rows plus the column titles
     * and list layout returned by getTitles become the new-mode contents of searchData.
     */
    @Override
    public void customSearchImpl(SearchImplementation searchImplementation) {
        try {
            int typeContract = Utils.parseInt(typeContractButton.getSelection().getActionCommand(), -1);
            boolean showSubContracts = showSub.isSelected();
            // The closed argument is the inverse of the closed checkbox, the same convention the
            // contractList0 calls use.
            boolean showClosed = !this.showClosed.isSelected();
            boolean showHidden = this.showHidden.isSelected();

            Holder<Page> pageHolder = new Holder<>(pagePanel.getPage());

            // New mode makes the list renderer and the table model read server titles instead of
            // the fixed contract columns.
            searchData.isOldMode = false;
            List<JSONObject> searchResult = getContractSearchService().search(searchImplementation, contractTitleField.getText(), typeContract,
                    showSubContracts, showClosed, showHidden, pageHolder);

            // Titles and layout are replaced only when rows came back. Titles stay from before
            // when the metadata has no "titles" entry, while listLayout becomes null when it has
            // no "listLayout" entry; a null metadata changes neither.
            if (Utils.notEmptyCollection(searchResult)) {    // найдено
                JSONObject metadata = getContractSearchService().getTitles(searchImplementation);
                if (metadata != null) {
                    if (metadata.has("titles")) {
                        searchData.titlesOfNewMode = metadata.getJSONArray("titles");
                    }

                    searchData.listLayout = metadata.has("listLayout") ? metadata.getJSONObject("listLayout") : null;
                }

                // A copy of the result list becomes dataForUI, so later clear() calls do not touch
                // the list the service returned.
                searchData.dataForUI = new ArrayList<>(searchResult);
            } else if (Utils.notEmptyCollection(searchData.dataForUI)) {   // сброс предыдущего результата поиска, т.к. текущий оказадся пуст
                searchData.dataForUI.clear();
            }

            // Fallback when the server sends no record count: seven rows with a count of 0 make
            // the count 7.
            if (pageHolder.value.getRecordCount() <= 0 && searchResult.size() > 0) {
                pageHolder.value.setRecordCount(searchResult.size());
            }

            // Copies paging into the pager and the count label, then redraws the current view from
            // searchData.
            updatePageHolder(pageHolder);
            switchViewMode();
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Collects the ids of all ticked labels from the tree root down, switches TitleComment to
     * title mode from the current field text and starts a new search, which reinitialises the
     * pager.
     */
    private void groups_valueChanged() {
        DefaultTreeModel treeModel = (DefaultTreeModel) contractLabelTree.getModel();
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode) treeModel.getRoot();

        selectedLabels.clear();
        getSelectedLabels(rootNode);
        titleComment.setValue(false);
        simpleFind(true);
    }

    /**
     * Old-mode search by title or comment, face type, labels and checkbox flags. new_find true
     * returns the view to list/table and reinitialises the pager; false keeps the current page, as
     * the pager listener needs.
     */
    private void simpleFind(boolean new_find) {
        if (new_find) {
            setViewMode();
            pagePanel.init();
        }

        // With search-all ticked, the request goes through doFilter with type -10, which adds the
        // contract filters' criteria while keeping the title/comment and labels.
        if (searchAll.isSelected()) {
            // поиск по параметрам
            doFilter(null, "-10", false);
            return;
        }

        // старый варинат поиска
        int fc = Utils.parseInt(typeContractButton.getSelection().getActionCommand(), -1);
        // No attribute filters on this path; only title/comment, labels and flags narrow the
        // result.
        ArrayList<FilterEntityAttr> entityFilter = new ArrayList<>();
        boolean subContracts = showSub.isSelected();
        boolean closed = !showClosed.isSelected();
        boolean hidden = showHidden.isSelected();

        Holder<Page> pageHolder = new Holder<>(pagePanel.getPage());
        try {
            // lastRequestData is cleared first and set again inside getContractList;
            // switchViewMode runs in finally so the view is redrawn even when the request fails.
            lastRequestData = null;
            searchData.isOldMode = true;
            searchData.listLayout = null;

            findedContracts = getContractList(0, titleComment.title, titleComment.comment, fc, selectedLabels, entityFilter, subContracts, closed, hidden, pageHolder);
            searchData.setContractList(findedContracts);
            updatePageHolder(pageHolder);
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        } finally {
            switchViewMode();
        }
    }

    /**
     * Writes the returned paging into the pager and the count label. A page index or page count of
     * 0 or less leaves the pager's value unchanged; the label is first set to 0 and then to the
     * returned record count.
     */
    private void updatePageHolder(Holder<Page> pageHolder) {
        labelCount.setText(prefix + " найдено: 0");
        if (pageHolder.value != null) {
            if (pageHolder.value.getPageIndex() > 0) {
                pagePanel.setPageIndex(pageHolder.value.getPageIndex());
            }
            if (pageHolder.value.getPageCount() > 0) {
                pagePanel.setPageCount(pageHolder.value.getPageCount());
            }
        }
        labelCount.setText(prefix + " найдено: " + pageHolder.value.getRecordCount());
    }

    /**
     * Refreshes the card for the selected view and shows it: table builds a new model and table
     * from searchData, list copies dataForUI into a new list model, history reloads from the
     * server, and tabs reads the editor tabs currently open.
     */
    private void switchViewMode() {
        String viewModeValue = viewMode.getSelection().getActionCommand();

        switch (viewModeValue) {
            case VIEW_MODE_TABLE:
                // A new model is needed because ContracTableModel decides its columns (fixed
                // old-mode columns or server titles) only when constructed.
                contracTableModel = new ContracTableModel("contracTableModel", searchData);
                ContractTable contractTable = new ContractTable(contracTableModel);
                ClientUtils.addOpenAction(contractTable, e -> openContract());
                tableScroll.setViewportView(contractTable);
                // With no rows the model also has no columns, since initColumns returns early on
                // an empty dataForUI.
                if (Utils.notEmptyCollection(searchData.dataForUI)) {
                    contracTableModel.setData(new ArrayList<>(searchData.dataForUI));
                }
                break;
            case VIEW_MODE_LIST:
                contractList.setModel(getListModelOfResult(searchData));
                break;
            case VIEW_MODE_HISTORY:
                loadContractHistoryRecordData();
                break;
            case VIEW_MODE_TABS:
                loadContractTabsRecordData();
                break;
            default:
                break;
        }

        contractListCardLayout.show(contractListPanel, viewModeValue);
    }

    /**
     * Copies the current dataForUI rows, in order, into a new list model; without rows the model
     * is empty. Rows are JSON objects in both modes, so one renderer serves both.
     */
    private DefaultListModel<JSONObject> getListModelOfResult(SearchData searchData) {
        DefaultListModel<JSONObject> listModel = new DefaultListModel<>();
        if (searchData.isOldMode && Utils.notEmptyCollection(searchData.contractList)) {
            for (int i = 0; i < searchData.dataForUI.size(); i++) {
                listModel.add(i, searchData.dataForUI.get(i));
            }
        } else if (Utils.notEmptyCollection(searchData.dataForUI)) {
            for (int i = 0; i < searchData.dataForUI.size(); i++) {
                listModel.add(i, searchData.dataForUI.get(i));
            }
        }
        return listModel;
    }

    /**
     * Searches by contract id only: title, comment and attribute filters are empty, while labels,
     * face type and the checkbox flags still apply. The count label and pager (page 1 of 1) are
     * reset before the request, and the server's page then replaces the pager's page.
     */
    public void doFilter(int id) {
        labelCount.setText(prefix + " найдено: 0");
        pagePanel.setPageCount(1);
        pagePanel.setPageIndex(1);
        searchData.isOldMode = true;
        contractList.setModel(getListModelOfResult(searchData));
        lastRequestData = null;
        Holder<Page> pageHolder = new Holder<>(pagePanel.getPage());
        try {
            int fc = Utils.parseInt(typeContractButton.getSelection().getActionCommand(), -1);

            findedContracts = getContractList(id, null, null, fc, selectedLabels, new ArrayList<>(), showSub.isSelected(), !showClosed.isSelected(), showHidden.isSelected(), pageHolder);
            searchData.setContractList(findedContracts);
            if (pageHolder.value != null) {
                pagePanel.setPage(pageHolder.value);
            }
            labelCount.setText(prefix + " найдено: " + pageHolder.value.getRecordCount());
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        } finally {
            switchViewMode();
        }
    }

    /**
     * Memo search through the XML "FindContractByMemo" request. The count label and pager are
     * reset first; an empty string stops there and leaves the stored rows as they were.
     */
    public void doFilter(String searchString) {
        labelCount.setText(prefix + " [ найдено: 0 ]");
        pagePanel.setPageCount(1);
        pagePanel.setPageIndex(1);
        searchData.isOldMode = true;
        contractList.setModel(getListModelOfResult(searchData));
        if (!searchString.isEmpty()) {
            Request request = new Request();
            request.setModule("contract");
            request.setAction("FindContractByMemo");
            request.setAttribute("searchString", searchString);
            Document doc = TransferManager.getDocument(request);
            if (ClientUtils.checkStatus(doc)) {
                Element contracts = XMLUtils.selectElement(doc, "//contracts");
                buildContractList(contracts);
                // The total comes from the "allRecord" attribute of the contracts element, and
                // setPageInfo reads the paging from the same element.
                labelCount.setText(prefix + " [ найдено: " + contracts.getAttribute("allRecord") + " ]");
                pagePanel.setPageInfo(contracts);
            }
        }
    }

    /**
     * Turns the child elements of a contracts element into Contract objects (id, title, comment)
     * and stores them as old-mode rows. The list is emptied first, so a null or childless element
     * leaves zero rows; a missing or unparsable id becomes 0, which openContract skips in list
     * mode.
     */
    private void buildContractList(Element contracts) {
        findedContracts = new ArrayList<>();
        searchData.setContractList(findedContracts);
        if (contracts != null && contracts.hasChildNodes()) {
            for (Element contractElement : XMLUtils.elements(contracts.getChildNodes())) {
                findedContracts.add(Contract.builder().setId(Utils.parseInt(contractElement.getAttribute("id"), 0)).setTitle(contractElement.getAttribute("title")).setComment(contractElement.getAttribute("comment")).build());
            }
            searchData.setContractList(findedContracts);
        }
        // Returns to the list/table view and redraws it with the new rows.
        setViewMode();
        switchViewMode();
    }

    /**
     * Parameter search. Type -10 (search-all from simpleFind) or contract mode calls contractList0
     * with attribute filters; object mode with params sends an XML "FindContract" request; params
     * null with any other type hands over to the selected filter's doFilter(false).
     */
    public void doFilter(Map<String, Object> params, String type, boolean new_find) {
        if (new_find) {
            pagePanel.init();
        }
        searchData.isOldMode = true;
        searchData.listLayout = null;
        labelCount.setText(prefix + " найдено: 0");
        contractList.setModel(getListModelOfResult(searchData));
        // Search-all counts only when the checkbox is both enabled and ticked; the tab listeners
        // in jbInit disable it for object mode and for the phone and ID filters.
        boolean isSearchAll = searchAll.isEnabled() && searchAll.isSelected();
        if (type != null && params != null || type.equals("-10")) {
            // Type -10 takes the contract branch even when object mode is selected.
            if (type.equals("-10") || TAB_CONTRACT.equals(group.getSelection().getActionCommand())) {
                int fc = Utils.parseInt(typeContractButton.getSelection().getActionCommand(), -1);
                ArrayList<FilterEntityAttr> entityFilter = new ArrayList<>();

                if (isSearchAll) {
                    for (ContractFilter_Default contract_filter : contractFilters) {
                        // Filters are skipped by simple class name: ObjectFilter_Date,
                        // ObjectFilter_List and ObjectFilter_Id contribute nothing to a search-all
                        // query.
                        if (contract_filter.getClass().getSimpleName().contains("ObjectFilter")) {
                            continue;
                        }
                        FilterEntityAttr filter = contract_filter.getFilter();
                        // Filters returning null are left out of the criteria list.
                        if (filter != null) {
                            entityFilter.add(filter);
                        }
                    }
                } else {
                    FilterEntityAttr filter = getSelectFilter().getFilter();
                    if (filter != null) {
                        entityFilter.add(filter);
                    }
                }

                // Outside search-all, title and comment are dropped, and an empty criteria list
                // ends the search at once with zero rows and a 1-of-1 pager, without querying the
                // server.
                if (!type.equals("-10")) {
                    titleComment.title = null;
                    titleComment.comment = null;
                    if (entityFilter.size() == 0) {
                        labelCount.setText(prefix + " найдено: 0");
                        pagePanel.setPageIndex(1);
                        pagePanel.setPageCount(1);
                        findedContracts = new ArrayList<>();
                        searchData.setContractList(findedContracts);
                        switchViewMode();
                        return;
                    }
                }

                // The pager's page goes in and the server's page comes back through the holder;
                // the count label then shows its record count.
                Holder<Page> pageHolder = new Holder<>(pagePanel.getPage());
                try {
                    findedContracts = getContractList(0, titleComment.title, titleComment.comment, fc, selectedLabels, entityFilter, showSub.isSelected(), !showClosed.isSelected(), showHidden.isSelected(), pageHolder);
                    searchData.setContractList(findedContracts);
                    if (pageHolder.value != null) {
                        pagePanel.setPage(pageHolder.value);
                    }
                    labelCount.setText(prefix + " найдено: " + pageHolder.value.getRecordCount());
                } catch (BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                } finally {
                    switchViewMode();
                }
            } else {
                // Object-mode request: paging from the pager, the three checkbox states sent as
                // "1"/"0" as they are ticked, the filter type, and then each entry of params as an
                // attribute.
                Request request = new Request();
                request.setModule("contract");
                request.setAction("FindContract");
                request.setPageIndex(pagePanel.getPageIndex());
                request.setPageSize(pagePanel.getPageSize());
                request.setAttribute("del", showHidden.isSelected() ? "1" : "0");
                request.setAttribute("show_sub", showSub.isSelected() ? "1" : "0");
                request.setAttribute("show_closed", showClosed.isSelected() ? "1" : "0");
                request.setAttribute("type", type);
                for (String key : params.keySet()) {
                    request.setAttribute(key, params.get(key));
                }

                Document doc = TransferManager.getDocument(request);
                // With a good status, the contracts element becomes old-mode rows through
                // buildContractList and also supplies the count and paging.
                if (ClientUtils.checkStatus(doc)) {
                    Element contracts = XMLUtils.selectElement(doc, "//contracts");
                    buildContractList(contracts);
                    labelCount.setText(prefix + " найдено: " + contracts.getAttribute("allRecord"));
                    pagePanel.setPageInfo(contracts);
                }
            }
        } else {
            // Without params (pager events), the selected filter re-runs its own search; when no
            // filter panel is selected, nothing happens.
            ContractFilter_Default filter = getSelectFilter();
            if (filter != null) {
                filter.doFilter(false);
            }
        }
    }

    /**
     * Fills the history card from ContractService.searchContractHistoryRecord with a fixed Page(1,
     * 50); an error is shown as a dialog and leaves the old rows.
     */
    private void loadContractHistoryRecordData() {
        try {
            contracHistoryTableModel.setData(getContext().getPort(ContractService.class).searchContractHistoryRecord(new Page(1, 50)).getList());
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Rebuilds the open-tabs card from the contracts the main frame's tabbed pane reports,
     * deleting the previous rows first.
     */
    private void loadContractTabsRecordData() {
        contracTabsTableModel.deleteRows();
        contracTabsTableModel.setData(BGClientBase.getFrame().getTabbedPane().getContracts());
    }

    /**
     * Returns the filter panel selected on the contract or object tab, following the parameter
     * mode; null when no tab is selected or the selected component is not a
     * ContractFilter_Default.
     */
    private ContractFilter_Default getSelectFilter() {
        Component component = null;
        if (TAB_CONTRACT.equals(group.getSelection().getActionCommand())) {
            component = contractFiltersTab.getSelectedComponent();
        } else {
            component = objectFiltersTab.getSelectedComponent();
        }
        if (component instanceof ContractFilter_Default) {
            return (ContractFilter_Default) component;
        }
        return null;
    }

    /**
     * Returns searchData, first re-running the last recorded contractList0 query with page size 0
     * and page index 1 so that all found contracts arrive at once, replacing the stored rows. The
     * stored holder's page is changed in place. Any exception is shown as a dialog and the current
     * data is returned.
     */
    public SearchData getSearchData() {
        if (lastRequestData != null) {
            try {
                Object[] args = lastRequestData;
                // The casts follow the layout written by getContractList: title, comment, face
                // type, labels, filters, three flags, holder, AND flag.
                Holder<Page> pageHolder = (Holder<Page>) lastRequestData[8];
                pageHolder.value.setPageSize(0);    // получение всех найденых договоров
                pageHolder.value.setPageIndex(1);   // с начала списка
                searchData.setContractList(getContext().getPort(ContractService.class).contractList0(
                    0,
                    (String) args[0],
                    (String) args[1],
                    (Integer) args[2],
                    (Set<Integer>) args[3],
                    (List<FilterEntityAttr>) args[4],
                    (Boolean) args[5],
                    (Boolean) args[6],
                    (Boolean) args[7],
                    pageHolder,
                    (Boolean) args[9]));
            } catch (Exception e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }
        return searchData;
    }

    /**
     * Single entry to ContractService.contractList0 for old-mode searches. It records the
     * arguments before calling, so getSearchData can repeat the request even after this call
     * failed.
     */
    private List<Contract> getContractList(int contractId, String title, String comment, int fc, Set<Integer> selectedLabels, List<FilterEntityAttr> entityFilter,
                                           boolean subContracts, boolean closed, boolean hidden, Holder<Page> pageHolder) throws BGException {
        lastRequestData = new Object[]{title, comment, fc, selectedLabels, entityFilter, subContracts, closed, hidden, pageHolder, inAll.isSelected()};
        return getContext().getPort(ContractService.class).contractList0(contractId, title, comment, fc, selectedLabels, entityFilter, subContracts, closed, hidden, pageHolder, inAll.isSelected());
    }

    /**
     * Opens an editor tab for each contract selected in the current view, or shows a "no contract
     * selected" error when nothing is selected.
     */
    private void openContract() {
        String viewMode = this.viewMode.getSelection().getActionCommand();
        switch (viewMode) {
            case VIEW_MODE_LIST:
                List<JSONObject> contracts = contractList.getSelectedValuesList();
                if (Utils.isEmptyCollection(contracts)) {
                    ClientUtils.showErrorMessageDialog("Не выбран договор!");
                    return;
                }
                for (JSONObject listItem : contracts) {
                    // List rows without a positive cid are skipped silently.
                    int contractId = listItem.optInt(SearchData.CONTRACT_ID_KEY, -1);
                    if (contractId > 0) {
                        addContractEditorTab(contractId);
                    }
                }
                break;
            case VIEW_MODE_TABLE:
                List<JSONObject> contracts1 = contracTableModel.getSelectedRows();
                if (Utils.isEmptyCollection(contracts1)) {
                    ClientUtils.showErrorMessageDialog("Не выбран договор!");
                    return;
                }
                for (JSONObject contract : contracts1) {
                    // Table rows use getInt, which throws a JSONException when cid is missing or
                    // not numeric.
                    addContractEditorTab(contract.getInt(SearchData.CONTRACT_ID_KEY));
                }
                break;
            case VIEW_MODE_HISTORY:
                List<ContractHistoryRecord> contracts2 = contracHistoryTableModel.getSelectedRows();
                if (Utils.isEmptyCollection(contracts2)) {
                    ClientUtils.showErrorMessageDialog("Не выбран договор!");
                    return;
                }
                for (ContractHistoryRecord contract : contracts2) {
                    addContractEditorTab(contract.getContractId());
                }
                break;
            case VIEW_MODE_TABS:
                // Only the single selected open tab is reopened.
                ContractIdTitleComment contract = contracTabsTableModel.getSelectedRow();
                if (contract == null) {
                    ClientUtils.showErrorMessageDialog("Не выбран договор!");
                    return;
                }
                addContractEditorTab(contract.getId());
                break;
        }
    }

    /**
     * Hands the id to the main frame's tabbed pane, which opens the contract editor tab.
     */
    private void addContractEditorTab(int contractId) {
        BGClientBase.getFrame().getTabbedPane().addContractEditorTab(contractId);
    }

    /**
     * Depth-first walk adding the ids of ticked nodes of type GROUP_ITEM, LABEL or LABEL_ITEM to
     * selectedLabels; nodes of other types are not added, but their children are still visited.
     * Each node's user object must be a ContractLabelItem for the cast.
     */
    private void getSelectedLabels(DefaultMutableTreeNode node) {
        ContractLabelItem contractLabelItem = (ContractLabelItem) node.getUserObject();
        ContractLabelType labelType = contractLabelItem.getContractLabelType();
        if ((labelType == ContractLabelType.GROUP_ITEM || labelType == ContractLabelType.LABEL || labelType == ContractLabelType.LABEL_ITEM) && contractLabelItem.isSelected()) {
            selectedLabels.add(contractLabelItem.getId());
        }

        Enumeration<?> enumeration = node.children();
        while (enumeration.hasMoreElements()) {
            getSelectedLabels((DefaultMutableTreeNode) enumeration.nextElement());
        }
    }

    /**
     * Unticks every tree item from the root, empties selectedLabels and repaints the tree; no
     * search is started.
     */
    private void contractLabelTreeClearSelection() {
        contractLabelTreeClearSelection((DefaultMutableTreeNode) contractLabelTree.getModel().getRoot());
        selectedLabels.clear();
        contractLabelTree.invalidate();
        contractLabelTree.repaint();
    }

    /**
     * Recursive helper that clears the selected flag of a node and all its descendants.
     */
    private void contractLabelTreeClearSelection(DefaultMutableTreeNode treeNode) {
        ContractLabelItem contractLabelItem = (ContractLabelItem) treeNode.getUserObject();
        contractLabelItem.setSelected(false);

        Enumeration<?> enumeration = treeNode.children();
        while (enumeration.hasMoreElements()) {
            contractLabelTreeClearSelection((DefaultMutableTreeNode) enumeration.nextElement());
        }
    }

    /**
     * The label tree spans both columns on top, with the AND and OR radio buttons side by side
     * below it.
     */
    private JPanel getContractLabelFilterPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JScrollPane(contractLabelTree), new GridBagConstraints(0, 0, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(inAll, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(inSelected, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        return panel;
    }

    /**
     * Result table that colours each row's text from the row's "color" value via
     * getColorOfSearchRow and allows several selected rows.
     */
    static class ContractTable extends BGUTable {

        public ContractTable(TableModel model) {
            super(model);
            setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        }

        @Override
        public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
            Component component = super.prepareRenderer(renderer, row, column);

            TableModel tableModel = getModel();
            if (tableModel != null) {
                // The model is cast to BGTableModel of JSONObject, the type each ContractTable
                // here is built with.
                JSONObject tableRow = ((BGTableModel<JSONObject>) getModel()).getRows().get(row);
                component.setForeground(getColorOfSearchRow(tableRow));
            }

            return component;
        }
    }

    /**
     * Table model over searchData.dataForUI whose columns depend on the search mode at
     * construction time; switchViewMode creates a fresh one for each table display.
     */
    static class ContracTableModel extends BGTableModel<JSONObject> {
        private SearchData searchData;

        public ContracTableModel(String name, SearchData searchData) {
            super(name);
            this.searchData = searchData;
            initColumns();
        }

        /**
         * Old mode gets fixed title, comment and id columns. New mode takes columns from the first
         * row's keys: keys named in a title entry come first, in title order, then the rest if the
         * key and title counts differ. For row keys {cid, contractTitle, color, x} and titles
         * [{contractTitle:"Number"}, {cid:"ID", width:80}] the order is contractTitle, cid, then
         * color and x; color is dropped, cid is 80 wide, contractTitle gets the preset 300 and x
         * is titled "x".
         */
        @Override
        protected void initColumns() {
            // No rows means no columns; a null searchData is tolerated.
            if (searchData == null || !Utils.notEmptyCollection(searchData.dataForUI)) {
                return;
            }
            if (searchData.isOldMode) {
                addColumn("Номер договора", 100, 300, 500, SearchData.CONTRACT_TITLE_KEY, true, HorizontalAlignmentTableCellRenderer.CENTER());
                addColumn("Комментарий", 100, -1, -1, SearchData.CONTRACT_COMMENT_KEY, true, HorizontalAlignmentTableCellRenderer.LEFT());
                addColumnId();
            } else {
                // Columns come from the first row only; keys that appear only in later rows get no
                // column.
                JSONObject row = searchData.dataForUI.get(0);
                JSONArray titles = searchData.getTitlesOfNewMode();
                List<String> keys = new ArrayList<>(row.keySet().size());
                if (titles.length() > 0) {
                    for (int x = 0; x < titles.length(); x++) {
                        JSONObject title = titles.getJSONObject(x);
                        for (String key : row.keySet()) {
                            if (title.has(key)) {
                                keys.add(key);
                            }
                        }
                    }
                    if (row.keySet().size() != titles.length()) {
                        for (String key : row.keySet()) {
                            if (!keys.contains(key)) {
                                keys.add(key);
                            }
                        }
                    }
                } else {
                    keys.addAll(row.keySet());
                }
                keys.forEach(columnKey -> {
                    // The color key only tints the row through ContractTable and never becomes a
                    // column.
                    if (columnKey.equals("color")) { // пропускаем, отвечает за цвет строки
                        return;
                    }
                    int width = -1;
                    String columnTitle = null;
                    // Width and title come from the first title entry that contains this key; that
                    // entry's "width" applies to this column.
                    for (Object o : titles) {
                        JSONObject titleJson = (JSONObject) o;
                        if (!titleJson.has(columnKey)) {
                            continue;
                        }
                        columnTitle = titleJson.optString(columnKey);
                        if (titleJson.has("width")) {
                            width = titleJson.optInt("width", -1);
                        }
                        break;
                    }
                    // A missing or blank title falls back to the key itself, which getValue relies
                    // on when matching untitled columns.
                    if (Utils.isBlankString(columnTitle)) {
                        columnTitle = columnKey;
                    }
                    // Without a server width, cid gets 100 and contractTitle 300; other columns
                    // keep -1, which is passed as minimum, preferred and maximum width alike.
                    if (width < 0) {
                        int presetWidth;
                        switch (columnKey) {
                            case SearchData.CONTRACT_ID_KEY:
                                presetWidth = 100;
                                break;
                            case SearchData.CONTRACT_TITLE_KEY:
                                presetWidth = 300;
                                break;
                            default:
                                presetWidth = -1;
                                break;
                        }
                        width = presetWidth;
                    }
                    addColumn(columnTitle, width, width, width, columnKey, false, HorizontalAlignmentTableCellRenderer.CENTER());
                });
            }
        }

        /**
         * Old mode maps columns 0, 1 and 2 to title, comment and id. New mode finds a value by
         * column title: it looks for a title entry with a value equal to the column name and
         * returns, as a string, the first of that entry's keys present in the row.
         */
        @Override
        public Object getValue(JSONObject val, int column) throws BGException {
            if (searchData != null && searchData.isOldMode) {
                switch (column) {
                    case 0:
                        return val.get(SearchData.CONTRACT_TITLE_KEY);
                    case 1:
                        return val.get(SearchData.CONTRACT_COMMENT_KEY);
                    case 2:
                        return val.get(SearchData.CONTRACT_ID_KEY);
                }
            } else {
                if (searchData == null) return super.getValue(val, column);

                String columnName = getColumnName(column);
                JSONArray titles = searchData.getTitlesOfNewMode();
                // Example: titles [{contractTitle:"Number", width:300}] and column "Number" match
                // that entry, so the row's contractTitle is returned.
                if (titles.length() > 0) {
                    for (int x = 0; x < titles.length(); x++) {
                        JSONObject titleJson = titles.optJSONObject(x);
                        if (titleJson == null) continue;
                        for (String s : titleJson.keySet()) {
                            if (titleJson.optString(s).equals(columnName)) {
                                for (String key : titleJson.keySet()) {
                                    if (val.has(key)) {
                                        return String.valueOf(val.get(key));
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Without titles, each column name is a row key, so the value is read
                    // directly.
                    for (String key : val.keySet()) {
                        if (key.equals(getColumnName(column)) && val.has(key)) {
                            return String.valueOf(val.optString(key));
                        }
                    }
                }
                // When the title count differs from the row's key count (not counting color),
                // untitled columns were named after their keys, so the column name is tried as a
                // key. For row {cid, contractTitle, color, x} with two titles, 3 differs from 2
                // and column "x" returns the row's x.
                int keySetSize = val.keySet().size();
                if (val.has("color")) {
                    keySetSize--;
                }
                if (titles.length() > 0 && titles.length() != keySetSize) {
                    if (val.has(columnName)) {
                        return String.valueOf(val.get(columnName));
                    }
                }
            }
            // Anything not found goes to the base model's getValue.
            return super.getValue(val, column);
        }
    }

    /**
     * Icon-only toggle for a view mode that joins the given group and listener; its action command
     * is the card name to show.
     */
    static class ViewModeButton extends BGToggleButton {
        public ViewModeButton(String actionCommand, String iconName, String toolTipText, ButtonGroup buttonGroup, ActionListener actionListener, boolean selected) {
            super("", ClientUtils.getIcon(iconName), selected);
            setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
            setActionCommand(actionCommand);
            setToolTipText(toolTipText);
            addActionListener(actionListener);
            buttonGroup.add(this);
        }
    }

    /**
     * Small italic dark-grey hint label.
     */
    static class NoteLabel extends JLabel {
        public NoteLabel(String text, boolean visible) {
            super(text);
            setFont(new Font("SansSerif", Font.ITALIC, 11));
            setForeground(Color.DARK_GRAY);
            setVisible(visible);
        }
    }

    /**
     * Renders each result row as a freshly built panel of labels laid out by a JSON grid
     * description; it reads the shared searchData, so it follows mode and layout changes without
     * being replaced.
     */
    public static class SearchRowListRendered implements ListCellRenderer<JSONObject> {
        private SearchData searchData;

        public SearchRowListRendered(SearchData searchData) {
            this.searchData = searchData;
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends JSONObject> list, JSONObject searchValue, int index, boolean isSelected, boolean cellHasFocus) {
            // Old mode uses the fixed cid, title and comment titles, new mode the server titles.
            JSONArray titles = searchData.isOldMode ? SearchData.titlesOfOldMode : searchData.getTitlesOfNewMode();
            List<String> keys = new ArrayList<>(searchValue.keySet().size());
            if (!searchData.isOldMode && titles.length() > 0) {
                for (int x = 0; x < titles.length(); x++) {
                    JSONObject title = titles.getJSONObject(x);
                    for (String key : searchValue.keySet()) {
                        if (title.has(key) && x < keys.size()) {
                            keys.add(x, key);
                        }
                    }
                }
                if (searchValue.keySet().size() != titles.length()) {
                    for (String key : searchValue.keySet()) {
                        if (!keys.contains(key)) {
                            keys.add(key);
                        }
                    }
                }
            } else {
                keys.addAll(searchValue.keySet());
            }

            JPanel resultCell = new JPanel(new GridBagLayout());
            // When the stored list layout has no "grid" array (it is null after searches that
            // reset it), the "dbinfo.contract.search.list.layout" setup value is used, or the
            // built-in default when that is absent.
            JSONArray listLayout = searchData.getListLayout().optJSONArray("grid");
            if (listLayout == null) {
                String defaultListLayout = "[{text:\"${contractTitle}\",width:200,font:{name:\"Monospaced\",size:16,style:1},anchor:10,hAlign:0,insets:{l:5,b:2,r:5,t:2}}," +
                        "{text:\"${comment}\",fill:2,weightx:1.0,fColor:6316128,font:{size:14,style:2},insets:{l:20,b:0,r:20,t:0}}," +
                        "{text:\"ID# ${cid}\",fColor:10526880,width:100,anchor:17}]";
                // The built-in layout shows the contract title, the comment and "ID# " followed by
                // the id, each entry with its own font, colour and constraints.
                listLayout = new JSONArray(ClientSetup.getInstance().get("dbinfo.contract.search.list.layout", defaultListLayout));
            }

            // Each grid entry becomes one label; entries that are not objects or have empty text
            // are skipped.
            listLayout.forEach(item -> {
                if (item instanceof JSONObject) {
                    JSONObject json = (JSONObject) item;
                    String text = json.optString("text");
                    if (text.isEmpty()) {
                        return;
                    }

                    String labelText = text;

                    // Replaces each ${key} placeholder with the row's value for that key, or an
                    // empty string when the row lacks it. With text "ID# ${cid}" and cid 42 the
                    // label reads "ID# " followed by Utils.formatInteger(42); in "${a}-${a}" both
                    // occurrences are replaced, because each match replaces the first one still
                    // left.
                    Matcher matcher = Pattern.compile("\\$\\{([^\\}]+)\\}").matcher(text);
                    while (matcher.find()) {
                        String placeholder = "${" + matcher.group(1) + "}";
                        int pos = labelText.indexOf(placeholder);
                        String value = searchValue.optString(matcher.group(1));
                        if ("${cid}".equals(placeholder)) {
                            value = Utils.formatInteger(Utils.parseInt(value));
                        }
                        labelText = labelText.substring(0, pos) + value + labelText.substring(pos + placeholder.length());
                    }

                    JLabel label = new JLabel(labelText);
                    // Font name defaults to Dialog, style to plain and size to 12 when the entry
                    // leaves them out.
                    if (json.has("font")) {
                        JSONObject font = json.optJSONObject("font");
                        if (font != null) {
                            label.setFont(new Font(font.optString("name", "Dialog"), font.optInt("style", Font.PLAIN), font.optInt("size", 12)));
                        }
                    }
                    // fColor is an integer RGB value passed to the Color constructor.
                    if (json.has("fColor")) {
                        label.setForeground(new Color(json.optInt("fColor", 0)));
                    }
                    // width fixes the minimum and preferred width and keeps the label's own
                    // preferred height.
                    if (json.has("width")) {
                        Dimension dimension = label.getPreferredSize();
                        dimension.width = json.optInt("width");
                        label.setMinimumSize(dimension);
                        label.setPreferredSize(dimension);
                    }
                    if (json.has("hAlign")) {
                        label.setHorizontalAlignment(json.optInt("hAlign", SwingConstants.CENTER));
                    }

                    // Constraints default to relative placement, a 1x1 cell, zero weights, WEST
                    // anchor and no fill; insets use the keys t, l, b and r.
                    GridBagConstraints constraints = new GridBagConstraints();
                    constraints.gridx = json.optInt("gridx", GridBagConstraints.RELATIVE);
                    constraints.gridy = json.optInt("gridy", GridBagConstraints.RELATIVE);
                    constraints.gridwidth = json.optInt("gridwidth", 1);
                    constraints.gridheight = json.optInt("gridheight", 1);
                    constraints.weightx = json.optDouble("weightx", 0.0);
                    constraints.weighty = json.optDouble("weighty", 0.0);
                    constraints.anchor = json.optInt("anchor", GridBagConstraints.WEST);
                    constraints.fill = json.optInt("fill", GridBagConstraints.NONE);
                    if (json.has("insets")) {
                        JSONObject insets = json.optJSONObject("insets");
                        if (insets != null) {
                            constraints.insets = new Insets(insets.optInt("t", 0), insets.optInt("l", 0), insets.optInt("b", 0), insets.optInt("r", 0));
                        }
                    }
                    resultCell.add(label, constraints);
                }
            });

            // A focused cell gets a border in the table focus colour; selected or focused cells
            // use the table selection background, or pink when the look and feel has none.
            if (cellHasFocus) {
                resultCell.setBorder(BorderFactory.createLineBorder(UIManager.getColor("Table.focusCellHighlightBorder")));
            }
            if (!cellHasFocus && !isSelected) {
                resultCell.setBackground(UIManager.getColor("List.background"));
            } else {
                Color selectedRowColor = UIManager.getColor("Table.selectionBackground");
                resultCell.setBackground(selectedRowColor != null ? selectedRowColor : Color.PINK);
            }

            return resultCell;
        }
    }

    /**
     * Maps the row's "color" text to a foreground: blue, red and green give those colours, and any
     * other text, a blank value or a missing key gives black.
     */
    private static Color getColorOfSearchRow(JSONObject searchItem) {
        Color result = null;
        String colorStr = searchItem.optString("color");
        if (Utils.notBlankString(colorStr)) {
            Color color;
            switch (colorStr) {
                case "blue":
                    color = Color.BLUE;
                    break;
                case "red":
                    color = Color.RED;
                    break;
                case "green":
                    color = Color.GREEN;
                    break;
                default:
                    color = Color.BLACK;
                    break;
            }
            result = color;
        }
        return result == null ? Color.BLACK : result;
    }

    /**
     * Данные о найденных дговорах.
     * Метод поиска определяет принадлежность результатов поиска последнему или новому методу поиска, см. {@link ContractSearchService#search}.
     * Крнкретно, определяется поляе isOldMode, с помощью которого определяется, как обработать результат.
     **/
    public static class SearchData {
        /**
         * JSON keys shared by old-mode rows, the default list layout, the table presets and
         * openContract.
         */
        public static final String CONTRACT_ID_KEY = "cid";
        public static final String CONTRACT_TITLE_KEY = "contractTitle";
        public static final String CONTRACT_COMMENT_KEY = "comment";

        /**
         * Режим поиска:
         * true - старый поиск, см. {@link ContractService#contractList0}
         * false - новый поиск, см. {@link ContractSearchService#search}
         */
        private boolean isOldMode = true;

        /**
         * Данные при старом методе поиска, см. {@link ContractService#contractList0}
         */
        private List<Contract> contractList;

        /**
         * Данные для UI
         */
        private List<JSONObject> dataForUI;

        /**
         * Заголовки для старого метода поиска, см. {@link ContractService#contractList0}
         */
        static JSONArray titlesOfOldMode = new JSONArray();

        /**
         * Заголовки колонок и вида списка для нового метода поиска, см. {@link ContractSearchService#search}
         */
        private JSONArray titlesOfNewMode;
        /**
         * List layout object from the last new-mode metadata; getListLayout returns an empty
         * object instead of null.
         */
        private JSONObject listLayout;

        static {
            // Fixed old-mode titles: one single-key object each for cid, contractTitle and
            // comment.
            JSONObject cid = new JSONObject();
            cid.put(CONTRACT_ID_KEY, "ID");
            titlesOfOldMode.put(cid);

            JSONObject contractTitle = new JSONObject();
            contractTitle.put(CONTRACT_TITLE_KEY, "Номер договора");
            titlesOfOldMode.put(contractTitle);

            JSONObject comment = new JSONObject();
            comment.put(CONTRACT_COMMENT_KEY, "Комментарий");
            titlesOfOldMode.put(comment);
        }

        /**
         * Stores old-mode contracts and rebuilds dataForUI from them, one JSON row per contract in
         * list order; the list must not be null, since forEach is called on it. isOldMode is left
         * as it is.
         */
        void setContractList(List<Contract> contracts) {
            contractList = contracts;
            dataForUI = new ArrayList<>();
            contracts.forEach(c -> dataForUI.add(transformContractToJSON(c)));
        }

        /** Преобразование данных по старому методу поиска к общему формату: список JSONObject **/
        JSONObject transformContractToJSON(Contract contract) {
            // The literal keys here equal CONTRACT_ID_KEY, CONTRACT_TITLE_KEY and
            // CONTRACT_COMMENT_KEY, which the renderer and table read.
            JSONObject jsonContract = new JSONObject();
            jsonContract.put("cid", contract.getId());
            jsonContract.put("contractTitle", contract.getTitle());
            jsonContract.put("comment", contract.getComment());
            return jsonContract;
        }

        /**
         * Названия колонок для нового метода поиска
         */
        public JSONArray getTitlesOfNewMode() {
            // Never null, so callers can call length() directly; an unset value yields a new empty
            // array on each call.
            return titlesOfNewMode == null ? new JSONArray() : titlesOfNewMode;
        }

        /**
         * Способ отображения списка договоров, используется для нового метода поиска
         */
        public JSONObject getListLayout() {
            return listLayout == null ? new JSONObject() : listLayout;
        }

        /**
         * Returns the live list, not a copy; it is null before the first search fills it.
         */
        public List<JSONObject> getDataForUI() {
            return dataForUI;
        }
    }

    /**
     * Title-or-comment criterion built from the title field text.
     */
    class TitleComment {
        String title = null;
        String comment = null;

        void setValue(boolean ctrlEnter) {
            // The text is trimmed, or null when blank. Ctrl+Enter puts it into comment and clears
            // title; plain Enter does the reverse. For example, "  12-34 " with Enter gives title
            // "12-34" and comment null, and a blank field gives null for both.
            String text = contractTitleField.getText().trim().length() > 0 ? contractTitleField.getText().trim() : null;
            title = ctrlEnter ? null : text;
            comment = ctrlEnter ? text : null;
        }
    }

    /**
     * Checkbox whose action command is its token in the "searchFilters" setting.
     */
    class SearchCheckBox extends JCheckBox {
        public SearchCheckBox(String text, String actionCommand) {
            super(text);
            this.setActionCommand(actionCommand);
        }
    }
}
