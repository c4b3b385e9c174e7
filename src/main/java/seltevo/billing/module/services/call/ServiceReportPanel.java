/*
 * Swing panel that reports a contract's service usage for a chosen period and set of logins, in
 * one of three views: per-session rows, per-login amounts, or per-direction totals. Each reload
 * runs through setData: getRequest reads the toggle buttons, filters, page panel, period and login
 * selection into a Request, and the server's XML reply goes to setDocument, which fills the totals
 * fields and the table of the current view. Then getLoginList refreshes the login list and keeps
 * the user's selection. The selection survives because readLoginList records it in the selected
 * string, and the updating flag stops that string from being overwritten while the list is
 * rebuilt. The button panel reuses getRequest to fetch the same report as HTML or CSV for
 * printing, e-mailing or saving, and protected hooks and hide methods let subclasses add menu
 * items and drop parts of the layout.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGControlPanelMonthAndDays;
import seltevo.billing.module.common.BGFileFilter;
import seltevo.billing.module.common.BGToggleButton;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.print.HtmlPrinter;
import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGFileChooser;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGSwingUtilites;

/**
 * Report panel whose view mode, filters and login selection are kept in fields and read again on
 * every reload, so any control change takes effect only on the next setData call.
 */
public class ServiceReportPanel extends ServicePanel {

    /**
     * Switches cardPanel between the "sessions", "amounts" and "dirs" cards; getRequest picks the
     * card, so the names used there must match those registered in createCardPanel.
     */
    private CardLayout cardLayout1 = new CardLayout();
    /**
     * Supplies the report period to getRequest and the date strings to getLoginList; its own
     * action reloads only the login list, not the report.
     */
    protected BGControlPanelMonthAndDays periodPanel = new BGControlPanelMonthAndDays();
    /**
     * amountToggleButton, sessionToggleButton and dirToggleButton share buttonGroup, so at most
     * one is selected and getRequest derives show_mode from whichever it is.
     */
    private BGToggleButton amountToggleButton = new BGToggleButton();
    private BGToggleButton sessionToggleButton = new BGToggleButton();
    private BGToggleButton dirToggleButton = new BGToggleButton();
    /**
     * Sort order for the directions view; its selected item's object is sent as "order" only when
     * show_mode is DIR_SHOW_MODE.
     */
    private BGComboBox<ComboBoxItem> dirFilter = new BGComboBox<ComboBoxItem>();
    /**
     * Holds the sort combo; shown when the directions toggle is pressed and hidden by the sessions
     * and amounts toggles.
     */
    private JPanel dirFilterPanel = new JPanel();
    private ButtonGroup buttonGroup = new ButtonGroup();
    private ButtonGroup voiceIpFilterGroup = new ButtonGroup();
    /**
     * Label of the first time row; hideDialUPPart rewrites its text.
     */
    private JLabel timeSumLabel = new JLabel();
    /**
     * Label of the second totals row; setDocument relabels it for traffic when the reply carries a
     * traffics title.
     */
    private JLabel roundTimeSumLabel = new JLabel();
    /**
     * The four read-only totals fields are filled from the attributes of the reply's table/data
     * element in setDocument.
     */
    private BGTextField timeSum = new BGTextField();
    private BGTextField roundTimeSum = new BGTextField();
    private BGTextField moneySum = new BGTextField();
    private BGTextField sessionsCount = new BGTextField();
    /**
     * Number mask filter, sent trimmed as the "mask" attribute on every request, even when empty.
     */
    private BGTextField mask = new BGTextField();
    /**
     * Table of the sessions view, protected so subclasses can reach it; its columns are set lazily
     * on the first session reply.
     */
    protected BGTable sessionTable = new BGTable();

    /**
     * Table of the amounts view; columns are set lazily on the first amounts reply.
     */
    private BGTable accountTable = new BGTable();

    /**
     * Table of the directions view; its header is fixed once in createDirPanel, and a double-click
     * on a row drills down into sessions.
     */
    private BGTable dirTable = new BGTable();

    /**
     * Filled by createTopPanel; hideVoipPart hides it, together with the directions toggle and the
     * mask field it contains.
     */
    private JPanel voipPanel = null;
    /**
     * Model behind the login list; getLoginList rebuilds it from the server's "logins" element on
     * each reload.
     */
    protected DefaultListModel<BGUListItem> loginModel = new DefaultListModel<BGUListItem>();
    /**
     * Multi-selection list of logins whose ids are sent as the comma-separated "id" attribute.
     */
    protected JList<BGUListItem> login = new JList<BGUListItem>(loginModel);
    private JPanel voipFilterPanel = null;
    private JPanel cardPanel = null;
    private JPanel sumPanel = null;
    /**
     * Sends "nofree" = "1" only when checked.
     */
    private JCheckBox nofreeCheckBox = new JCheckBox();
    /**
     * Sends "noZeroTime" = "1" only when checked.
     */
    private JCheckBox noZeroTimeCheckBox = new JCheckBox();
    /**
     * allRadioBut, outgoingRadioBut and incomingRadioBut form voiceIpFilterGroup; "all" sends no
     * "direct" attribute, outgoing sends "1" and incoming sends "2".
     */
    private JRadioButton allRadioBut = new JRadioButton();
    private JRadioButton outgoingRadioBut = new JRadioButton();
    private JRadioButton incomingRadioBut = new JRadioButton();
    /**
     * Log viewer that shares a layout cell with the totals panel and is opened from the sessions
     * table.
     */
    private RadiusLogViewer radiusLog = new RadiusLogViewer();
    /**
     * Page navigation whose index and size go into every request; createTopPanel replaces this
     * initial instance with the one built by createPagePanel.
     */
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    /**
     * Unit selector; kept in a field so hideDialUPPart can hide it.
     */
    private JPanel unitPanel = null;

    /**
     * Builds the whole layout; an exception from jbInit is only printed, so the panel can be left
     * partly built.
     */
    public ServiceReportPanel() {
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the paging control keyed by this class name and wires it so that any property change
     * whose name starts with "to" reloads the report through setData; other property changes and
     * null names are ignored.
     */
    private BGControlPanelPages createPagePanel() {
        BGControlPanelPages pagePanel = new BGControlPanelPages();

        pagePanel.init();
        pagePanel.setKey(getClass().getName());
        pagePanel.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                String propertyName = e.getPropertyName();
                if (propertyName != null && propertyName.startsWith("to")) {
                    setData();
                }
            }
        });

        return pagePanel;
    }

    /**
     * Places the left column (units, period, buttons, logins) with no horizontal weight, so all
     * extra width goes to the right-hand report area.
     */
    private void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        this.add(createLeftPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(createRigthPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Builds four exclusive unit buttons whose action commands are the byte multipliers 1, 1024,
     * 1048576 (1024*1024) and 1073741824 (1024^3, still within int range). Each one routes to
     * scaleValue_1_actionPerformed, which parses the command into unit and reloads.
     */
    private JPanel createUnitPanel() {
        JPanel unitPanel = new JPanel();
        JToggleButton scaleValue_1 = new JToggleButton(); // байты
        JToggleButton scaleValue_2 = new JToggleButton(); // Кбайты
        JToggleButton scaleValue_3 = new JToggleButton(); // Мбайты
        JToggleButton scaleValue_4 = new JToggleButton(); // Гбайты

        Insets insets = new Insets(0, 14, 0, 14);
        scaleValue_1.setMargin(insets);
        scaleValue_2.setMargin(insets);
        scaleValue_3.setMargin(insets);
        scaleValue_4.setMargin(insets);

        scaleValue_1.setActionCommand("1");
        scaleValue_1.setText("байт");
        // Matches the field default unit = 1, so the initial state and the selected button agree.
        scaleValue_1.setSelected(true);
        // All four buttons share one handler; only the action command differs between them.
        scaleValue_1.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                scaleValue_1_actionPerformed(e);
            }
        });
        scaleValue_2.setActionCommand("1024");
        scaleValue_2.setText("Кб");
        scaleValue_2.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                scaleValue_1_actionPerformed(e);
            }
        });
        scaleValue_3.setActionCommand("1048576");
        scaleValue_3.setText("Мб");
        scaleValue_3.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                scaleValue_1_actionPerformed(e);
            }
        });
        scaleValue_4.setActionCommand("1073741824");
        scaleValue_4.setText("Гб");
        scaleValue_4.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                scaleValue_1_actionPerformed(e);
            }
        });

        ButtonGroup unitButtonGroup = new ButtonGroup();
        unitButtonGroup.add(scaleValue_1);
        unitButtonGroup.add(scaleValue_2);
        unitButtonGroup.add(scaleValue_3);
        unitButtonGroup.add(scaleValue_4);

        BGSwingUtilites.wrapBorder(unitPanel, " Ед. измерения ");
        unitPanel.setLayout(new GridBagLayout());
        unitPanel.add(scaleValue_1, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        unitPanel.add(scaleValue_2, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        unitPanel.add(scaleValue_3, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        unitPanel.add(scaleValue_4, new GridBagConstraints(3, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        return unitPanel;
    }

    /**
     * Builds the call filter row: direction radios, the two checkboxes and the direction sort box,
     * with a trailing strut taking the spare width so the controls stay left-aligned.
     */
    private JPanel createVoiceIpFilterPanel() {
        JPanel voipFilterPanel = new JPanel();
        voiceIpFilterGroup.add(allRadioBut);
        voiceIpFilterGroup.add(incomingRadioBut);
        voiceIpFilterGroup.add(outgoingRadioBut);

        nofreeCheckBox.setToolTipText("Только звонки с ненулевой ценой");
        nofreeCheckBox.setText("Только платные");
        noZeroTimeCheckBox.setToolTipText("Только звонки в ненулевой продолжительностью разговора");
        noZeroTimeCheckBox.setText("не 0");
        allRadioBut.setSelected(true);
        allRadioBut.setText("Все");
        outgoingRadioBut.setText("Исходящие");
        incomingRadioBut.setText("Входящие");

        // The first item carries an empty key for "no sorting"; the other keys are sent as "order"
        // in directions mode.
        DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<ComboBoxItem>();
        model.addElement(new ComboBoxItem("", "Без сортировки"));
        model.addElement(new ComboBoxItem("name", "Названию"));
        model.addElement(new ComboBoxItem("count", "Количеству"));
        model.addElement(new ComboBoxItem("time", "Времени"));
        model.addElement(new ComboBoxItem("sum", "Стоимости"));
        dirFilter.setModel(model);

        dirFilterPanel.setLayout(new GridBagLayout());
        dirFilterPanel.add(new JLabel("Сортировать по "), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        dirFilterPanel.add(dirFilter, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        // Hidden until the directions toggle is chosen, because the sort applies only to that
        // view.
        dirFilterPanel.setVisible(false);

        voipFilterPanel.setLayout(new GridBagLayout());
        // Fixes the row height at 25 pixels so showing or hiding the sort box does not resize the
        // row.
        voipFilterPanel.setMinimumSize(new Dimension(200, 25));
        voipFilterPanel.setPreferredSize(new Dimension(200, 25));
        voipFilterPanel.add(allRadioBut, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        voipFilterPanel.add(incomingRadioBut, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        voipFilterPanel.add(outgoingRadioBut, new GridBagConstraints(2, 0, 1, 1, 0.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        voipFilterPanel.add(nofreeCheckBox, new GridBagConstraints(3, 0, 1, 1, 0.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        voipFilterPanel.add(noZeroTimeCheckBox, new GridBagConstraints(4, 0, 1, 1, 0.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        voipFilterPanel.add(dirFilterPanel, new GridBagConstraints(5, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 0, 0));
        voipFilterPanel.add(Box.createHorizontalStrut(8), new GridBagConstraints(6, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return voipFilterPanel;
    }

    /**
     * Builds the directions toggle and the number mask field; the toggle joins the shared
     * buttonGroup here, after createTopPanel has added the other two.
     */
    private JPanel createVoiceIpPanel() {
        JPanel voipPanel = new JPanel();
        JLabel maskLabel = new JLabel();

        maskLabel.setText("Маска по номеру: ");
        mask.setColumns(10);
        mask.setHorizontalAlignment(SwingConstants.CENTER);

        dirToggleButton.setMargin(new Insets(2, 2, 2, 2));
        dirToggleButton.setText("Направления");
        buttonGroup.add(dirToggleButton);
        // Only shows the sort box; the view itself switches when the next setData call runs
        // getRequest.
        dirToggleButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dirFilterPanel.setVisible(true);
            }
        });
        voipPanel.setLayout(new GridBagLayout());
        voipPanel.add(maskLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
        voipPanel.add(mask, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));
        voipPanel.add(dirToggleButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        return voipPanel;
    }

    /**
     * Lays out a two-row grid of totals (sessions and money on the left, time and rounded time or
     * traffic on the right); the fields are read-only and only setDocument writes them.
     */
    private JPanel createSummPanel() {
        Font font = new java.awt.Font("Dialog", Font.PLAIN, 14);

        JPanel sumPanel = new JPanel(new GridBagLayout());
        timeSumLabel.setText("Время [сек.]:");
        roundTimeSumLabel.setText("Время окр.[сек.][мин.]:");
        sessionsCount.setFont(font);
        moneySum.setFont(font);
        timeSum.setFont(font);
        roundTimeSum.setFont(font);
        sessionsCount.setColumns(8);
        sessionsCount.setEditable(false);
        moneySum.setEditable(false);
        timeSum.setEditable(false);
        roundTimeSum.setEditable(false);

        sumPanel.add(new JLabel("Сессий:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        sumPanel.add(new JLabel("Сумма:"), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        sumPanel.add(sessionsCount, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        sumPanel.add(moneySum, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        sumPanel.add(timeSumLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0), 0, 0));
        sumPanel.add(roundTimeSumLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 30, 0, 0), 0, 0));
        sumPanel.add(timeSum, new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        sumPanel.add(roundTimeSum, new GridBagConstraints(3, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        return sumPanel;
    }

    /**
     * Builds the directions card; its header comes from the "login_dir" table id at build time,
     * unlike the session and amount tables, whose columns wait for the first reply.
     */
    private JPanel createDirPanel() {
        JPanel dirsPanel = new JPanel();
        dirsPanel.setLayout(new GridBagLayout());
        dirsPanel.add(new JScrollPane(dirTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        dirTable.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click drills into the sessions of the clicked direction.
                if (e.getClickCount() == 2) {
                    showSessionsForDest();
                }
            }
        });
        // rb_name and moduleDoc come from the superclass and must already be set when the panel is
        // built.
        dirTable.setHeader(rb_name, moduleDoc, "login_dir");
        return dirsPanel;
    }

    private JPanel createAmountPanel() {
        JPanel amountPanel = new JPanel();
        amountPanel.setLayout(new GridBagLayout());
        amountPanel.add(new JScrollPane(accountTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        return amountPanel;
    }

    /**
     * Builds the sessions card and its context menu: the RADIUS log item first, then whatever the
     * addRcMenuItems hook adds.
     */
    private JPanel getSesionPanel() {
        JPanel sessionPanel = new JPanel(new GridBagLayout());
        sessionPanel.add(new JScrollPane(sessionTable), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        JMenuItem radiusLogItem = new JMenuItem("RADIUS лог");

        sessionTable.getPopupMenu().add(radiusLogItem);
        addRcMenuItems(sessionTable.getPopupMenu());

        radiusLogItem.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showRadiusLog();
            }
        });

        // A double-click on a session row opens the same log as the menu item.
        sessionTable.addMouseListener(new java.awt.event.MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    showRadiusLog();
                }
            }
        });
        return sessionPanel;
    }

    /**
     * Stacks the top controls, the filter row, the view cards and the totals/log cell; sumPanel
     * and voipFilterPanel are stored in fields because other methods hide or show them.
     */
    private JPanel createRigthPanel() {
        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new GridBagLayout());
        rightPanel.setBorder(new BGTitleBorder(" Логи "));
        JPanel topPanel = createTopPanel();
        sumPanel = createSummPanel();
        voipFilterPanel = createVoiceIpFilterPanel();
        cardPanel = createCardPanel();
        rightPanel.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        rightPanel.add(voipFilterPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));
        rightPanel.add(cardPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        rightPanel.add(sumPanel, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        // Placed in the same grid cell as sumPanel, at gridy 3.
        rightPanel.add(radiusLog, new GridBagConstraints(0, 3, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 5, 0), 0, 0));
        radiusLog.setVisible(false);
        // the RADIUS log and the totals share one cell, only one of them is shown
        radiusLog.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentHidden(ComponentEvent e) {
                sumPanel.setVisible(true);
            }

            @Override
            public void componentShown(ComponentEvent e) {
                sumPanel.setVisible(false);
            }
        });
        return rightPanel;
    }

    /**
     * Builds the top row: sessions toggle at column 0, amounts toggle at column 1, the voice panel
     * at 2, glue at 3 and the page control at 5 spanning two rows.
     */
    private JPanel createTopPanel() {
        JPanel result = new JPanel();
        result.setLayout(new GridBagLayout());
        final JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setBorder(null);
        amountToggleButton.setMargin(new Insets(2, 2, 2, 2));
        amountToggleButton.setText("Наработка");
        // The amounts and sessions toggles only hide the direction sort box; the data reloads on
        // the next setData call.
        amountToggleButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dirFilterPanel.setVisible(false);
            }
        });
        sessionToggleButton.setMargin(new Insets(2, 2, 2, 2));
        // Sessions is the starting view, which matches the initial show_mode.
        sessionToggleButton.setSelected(true);
        sessionToggleButton.setText("Сессии");
        sessionToggleButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                dirFilterPanel.setVisible(false);
            }
        });

        buttonGroup.add(amountToggleButton);
        buttonGroup.add(sessionToggleButton);
        panel.add(amountToggleButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(sessionToggleButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        result.add(panel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
        result.add(Box.createGlue(), new GridBagConstraints(3, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Replaces the field's initial BGControlPanelPages with a fully configured instance before
        // it is added.
        pagePanel = createPagePanel();
        result.add(pagePanel, new GridBagConstraints(5, 0, 1, 2, 0.0, 0.0
                , GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
        voipPanel = createVoiceIpPanel();
        result.add(voipPanel, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        return result;
    }

    /**
     * Registers the three cards under the names getRequest passes to cardLayout1.show.
     */
    private JPanel createCardPanel() {
        JPanel cardPanel = new JPanel();
        cardPanel.setLayout(cardLayout1);
        JPanel sessionPanel = getSesionPanel();
        JPanel amountPanel = createAmountPanel();
        JPanel dirsPanel = createDirPanel();
        cardPanel.add(sessionPanel, "sessions");
        cardPanel.add(amountPanel, "amounts");
        cardPanel.add(dirsPanel, "dirs");
        return cardPanel;
    }

    /**
     * Builds the left column from top to bottom: units (row 0), period (1), the
     * print/save/e-mail/run buttons (2) and the login list (3), which takes the spare height.
     */
    private JPanel createLeftPanel() {
        JPanel leftPanel = new JPanel();
        leftPanel.setLayout(new GridBagLayout());
        JPanel loginPanel = createLoginPanel();
        BGButtonPanel controlPanel = new BGButtonPanel(BGButtonPanel.PRINT_M, BGButtonPanel.SAVE_M,
            BGButtonPanel.EMAIL_M, BGButtonPanel.GLUE, BGButtonPanel.DO_M);
        controlPanel.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                bGControlPanel_12_actionPerformed(e);
            }
        });
        leftPanel.add(loginPanel, new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        leftPanel.add(controlPanel, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));
        // Changing the period reloads the logins available for it; the report itself waits for the
        // run button.
        periodPanel.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                getLoginList();
            }
        });
        periodPanel.setBorder(new BGTitleBorder(" Период "));
        leftPanel.add(periodPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        unitPanel = createUnitPanel();
        leftPanel.add(unitPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return leftPanel;
    }

    /**
     * Builds the login list with multiple selection. Every selection change is recorded by
     * readLoginList, and a right-click opens a popup whose items come from the addLoginsMenuItems
     * hook.
     */
    private JPanel createLoginPanel() {
        JPanel loginPanel = new JPanel();
        loginPanel.setLayout(new GridBagLayout());
        loginPanel.setBorder(new BGTitleBorder(" Логин "));
        JScrollPane loginScrollPane = new JScrollPane();
        loginPanel.add(loginScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        login.setSelectionForeground(Color.black);
        login.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        final JPopupMenu loginMenu = new JPopupMenu();
        addLoginsMenuItems(loginMenu);
        
        login.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e)
            {
                readLoginList();
            }
        });
        
        login.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mousePressed(MouseEvent e)
            {
                // The popup is shown only for the right mouse button, at the click point inside
                // the list.
                if( SwingUtilities.isRightMouseButton(e) )
                {
                    loginMenu.show(login, e.getX(), e.getY());
                }
            }
        });
        
        loginScrollPane.getViewport().add(login, null);
        return loginPanel;
    }

    /**
     * Empty hook for subclasses to add items to the session table's context menu; it is called
     * after the RADIUS log item is added.
     */
    protected void addRcMenuItems(final JPopupMenu menu) {
    }

    /**
     * Empty hook for subclasses to fill the login list's right-click menu.
     */
    protected void addLoginsMenuItems(final JPopupMenu menu)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void init(int cid, int mid)
    {
        // The superclass init runs first, and then the RADIUS log viewer is given the same module
        // and module id.
        super.init(cid, mid);
        
        radiusLog.init(module, mid);
    }
    
    /**
     * Reselects the logins whose id strings appear in the stored selected string. For example,
     * with selected "3,9" and list ids 1, 3, 9 it selects indices {1, 2}; ids no longer in the
     * list are dropped.
     */
    private void checkLoginList()
    {
        List<Integer> items = new ArrayList<Integer>();
        // Turns the stored selection string into a list so each item's id can be checked against
        // it.
        List<String> selectedItems = Utils.toList(selected);
        
        int size = login.getModel().getSize();
        for( int i = 0; i < size; i++ )
        {
            BGUListItem item = login.getModel().getElementAt(i);
            if( selectedItems.contains(item.getIdStr()) )
            {
                items.add(i);
            }
        }
        
        int[] indices = new int[items.size()];
        for( int i = 0; i < indices.length; i++ )
        {
            indices[i] = items.get(i);
        }
        
        // Replaces the whole selection at once; an empty array clears it.
        login.setSelectedIndices(indices);
    }
    
    /**
     * True while getLoginList rebuilds the list, so the selection events it fires do not overwrite
     * the selected string.
     */
    boolean updating = false;
    
    /**
     * Rebuilds selected from the current list selection as comma-joined ids, for example items 5
     * and 7 give "5,7"; an empty selection gives an empty string. Skipped while updating is set.
     */
    private void readLoginList()
    {
        if( updating )
        {
            return;
        }
        
        selected = "";
        
        for( BGUListItem item : login.getSelectedValuesList() )
        {
            if( !selected.isEmpty() )
            {
                selected = selected + ",";
            }
            selected = selected + item.getIdStr();
        }
    }
    
    /**
     * Asks the server for the logins of the contract within the period's date range, rebuilds the
     * list and then restores the previous selection; the updating flag brackets both steps.
     */
    private void getLoginList()
    {
        Request request = new Request();
        request.setAction("GetLogins");
        request.setModule(module);
        request.setModuleId(getModuleId());
        request.setContractId(getContractId());
        request.setAttribute("datefrom", periodPanel.getDateString1());
        request.setAttribute("dateto", periodPanel.getDateString2());
        Document doc = TransferManager.getDocument(request);
        
        // Must be set before buildList, because rebuilding the model fires selection events that
        // would otherwise clear selected before checkLoginList can use it.
        updating = true;
        ClientUtils.buildList(login, loginModel, XMLUtils.selectElement(doc, "//logins"));
        checkLoginList();
        updating = false;
    }

    /**
     * Main reload path: builds the request from the current controls, asks for XML, renders it and
     * then refreshes the login list.
     */
    @Override
    public void setData() {
        Request request = getRequest();
        request.setAttribute("contentType", "xml");
        Document doc = TransferManager.getDocument(request);
        setDocument(doc);
        
        // Runs after the report so that the list rebuild cannot change the login ids already sent
        // in the request.
        getLoginList();
    }

    /**
     * Derives show_mode from the selected toggle and shows the matching card. If no toggle is
     * selected, the previous mode and card stay. It then collects every filter into a Request; the
     * caller adds the content type.
     */
    private Request getRequest() {
        if (amountToggleButton.isSelected()) {
            show_mode = BALANCE_SHOW_MODE;
            cardLayout1.show(cardPanel, "amounts");
        } else if (sessionToggleButton.isSelected()) {
            show_mode = SESSION_SHOW_MODE;
            cardLayout1.show(cardPanel, "sessions");
        } else if (dirToggleButton.isSelected()) {
            show_mode = DIR_SHOW_MODE;
            cardLayout1.show(cardPanel, "dirs");
        }
        Request request = new Request();
        request.setModule(module);
        String action = null;
        // Each mode maps to one server action, and the three constants cover every value show_mode
        // can take here.
        switch (show_mode) {
            case SESSION_SHOW_MODE:
                action = "LoginSessions";
                break;
            case BALANCE_SHOW_MODE:
                action = "LoginsAmount";
                break;
            case DIR_SHOW_MODE:
                action = "LoginDirect";
                break;
        }
        request.setAction(action);
        request.setModuleId(getModuleId());
        request.setContractId(getContractId());
        request.setPageIndex(pagePanel.getPageIndex());
        request.setPageSize(pagePanel.getPageSize());
        request.setPeriod(periodPanel.getPeriod());
        // dest is set only by a double-click in the directions table and cleared by any button
        // panel action, so page and unit reloads keep the drill-down filter.
        if (dest != null) {
            request.setAttribute("dest", dest);
        }
        if (incomingRadioBut.isSelected()) {
            request.setAttribute("direct", "2");
        } else if (outgoingRadioBut.isSelected()) {
            request.setAttribute("direct", "1");
        }
        if (nofreeCheckBox.isSelected()) {
            request.setAttribute("nofree", "1");
        }
        if (noZeroTimeCheckBox.isSelected()) {
            request.setAttribute("noZeroTime", "1");
        }
        request.setAttribute("mask", mask.getText().trim());
        
        // Joins the selected login ids with commas and trims the trailing comma, for example ids 4
        // and 8 give "4,8,", which is sent as "4,8".
        if (!login.isSelectionEmpty()) {
            StringBuilder sb = new StringBuilder();
            for( BGUListItem item : login.getSelectedValuesList() )
            {
                sb.append(item.getIdStr());
                sb.append(",");
            }
            
            if( sb.length() > 0 )
                sb.setLength(sb.length()-1);
            
            request.setAttribute("id", sb.toString());
        }
        
        // The byte multiplier chosen in the unit panel, 1 by default.
        request.setAttribute("unit", this.unit);
        if (show_mode == DIR_SHOW_MODE) {
            // The selected item's object is the sort key, for example "count", or the empty key
            // for no sorting.
            request.setAttribute("order", dirFilter.getSelectedItem().getObject().toString());
        }
        return request;
    }

    /**
     * Renders a server reply. Without a table element nothing changes, so the totals and tables
     * keep their previous contents; otherwise the totals and page info are filled from table/data,
     * and the current view's table is refreshed when the reply status checks out.
     */
    @Override
    public void setDocument(Document doc) {
        Element tableElement = XMLUtils.selectElement(doc, "//table");
        if (tableElement == null) {
            return;
        }
        Element data = XMLUtils.selectElement(doc, "//table/data");
        String trafficsTitle = null;
        if (data != null) {

            timeSum.setText(data.getAttribute("time_amount"));
            roundTimeSum.setText(data.getAttribute("round_time_amount"));
            moneySum.setText(data.getAttribute("money_amount"));
            sessionsCount.setText(data.getAttribute("count_amount"));
            trafficsTitle = data.getAttribute("traffics_title");
            // A non-empty traffics title relabels the second totals row and puts the traffic
            // totals in place of the rounded time.
            if (trafficsTitle != null && trafficsTitle.length() > 0) {
                roundTimeSumLabel.setText("Трафики (" + trafficsTitle + "):");
                roundTimeSum.setText(data.getAttribute("traffics"));
            }
            // Page info is updated only when the reply has a data element.
            pagePanel.setPageInfo(tableElement);
        }
        if (ClientUtils.checkStatus(doc) && show_mode == SESSION_SHOW_MODE) {
            setSessionColumns(trafficsTitle);
            // Sessions carry their traffic values in the "traffics" attribute and amounts carry
            // them in "f4"; both are split into trafN attributes by updateTable.
            updateTable(sessionTable, tableElement, "traffics");
        } else if (ClientUtils.checkStatus(doc) && show_mode == BALANCE_SHOW_MODE) {
            setAccountColumns(trafficsTitle);
            updateTable(accountTable, tableElement, "f4");
        } else if (ClientUtils.checkStatus(doc) && show_mode == DIR_SHOW_MODE) {
            dirTable.updateData(XMLUtils.selectNode(doc, "//table"));
        }
    }

    /**
     * Sets session table columns once. The SessionSetColumn flag means the traffic columns follow
     * the traffics title of the first session reply, and later replies reuse them.
     */
    private void setSessionColumns(String trafficsTitle) {
        if (!SessionSetColumn) {
            setColumns(sessionTable, "login_session", trafficsTitle);
            SessionSetColumn = true;
        }
    }

    /**
     * Same one-time column setup for the amounts table, guarded by AccountSetColumn.
     */
    private void setAccountColumns(String trafficsTitle) {
        if (!AccountSetColumn) {
            setColumns(accountTable, "login_account", trafficsTitle);
            AccountSetColumn = true;
        }
    }

    /**
     * Loads the header for table_id and appends one column per "/"-separated part of the traffics
     * title, named traf0, traf1 and so on; for example "in/out" adds traf0 "in" and traf1 "out".
     * Without a title the existing columns are resized to the table width.
     */
    private void setColumns(BGTable table, String table_id, String trafficsTitle) {
        table.setHeader(rb_name, moduleDoc, table_id);
        if (!Utils.isEmptyString(trafficsTitle)) {
            String[] trafficsTitles = trafficsTitle.split("/");
            int w[] = {50, 50, -1};
            for (int j = 0; j < trafficsTitles.length; j++) {
                table.addColumn("traf" + j, trafficsTitles[j], w, false);
            }
        } else {
            table.columnWidthsByTableWidth();
        }
    }

    /**
     * Clears the table, then writes each row's "/"-separated traffic string back onto the row
     * element as trafN attributes before adding the row. For example "120/ 3.5" becomes traf0
     * "120" and traf1 "3.5", which fill the columns added by setColumns.
     */
    private void updateTable(BGTable table, Element tableElement, String trafficAttribute) {
        table.removeRows();
        NodeList rows = tableElement.getElementsByTagName("row");
        for (int i = 0; i < rows.getLength(); i++) {
            Element row = (Element) rows.item(i);
            String traffics = row.getAttribute(trafficAttribute);
            String[] traf = traffics.split("/");
            for (int j = 0; j < traf.length; j++) {
                // A part that does not parse falls back to zero.
                BigDecimal traffic = Utils.parseBigDecimal(traf[j].trim(), BigDecimal.ZERO);
                row.setAttribute("traf" + j, String.valueOf(traffic));
            }
            table.addRow(row);
        }
    }

    /**
     * Fetches the current report as HTML with "show_all" set. Any exception is swallowed, and the
     * fixed fallback HTML string is returned instead.
     */
    private String getHtml() {
        Request request = getRequest();
        request.setAttribute("contentType", "html");
        request.setAttribute("show_all", "1");
        String result = "<html>Отчет не пришел с сервера</html>";
        try {
            result = TransferManager.getString(request);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Handles the button panel. It first clears dest, so printing, saving, e-mailing or running
     * never carry a direction drill-down from an earlier double-click.
     */
    private void bGControlPanel_12_actionPerformed(ActionEvent e) {
        dest = null;
        String actionCommand = e.getActionCommand();

        if (BGButtonPanel.PRINT_M.getActionCommand().equals(actionCommand)) {
            new HtmlPrinter(getHtml(), 800, 300);
        } else if (BGButtonPanel.EMAIL_M.getActionCommand().equals(actionCommand)) {
            // The dialog returns null when cancelled, in which case nothing is sent.
            String email = JOptionPane.showInputDialog(JOptionPane.getRootFrame(), "Введите EMail", "Отправка отчета", JOptionPane.QUESTION_MESSAGE);

            if (email != null) {
                Request request = getRequest();
                request.setAttribute("email", email);
                request.setAttribute("show_all", "1");
                request.setAttribute("contentType", "html");
                // The success message appears only when the reply status checks out.
                if (ClientUtils.checkStatus(TransferManager.getDocument(request))) {
                    ClientUtils.showMessageDialog("Отчет отправлен");
                }
            }
        } else if (BGButtonPanel.SAVE_M.getActionCommand().equals(actionCommand)) {

            // Removes the chooser's default filters so only the HTML and CSV filters are offered.
            BGFileChooser fc = new BGFileChooser(this);
            FileFilter ff[] = fc.getChoosableFileFilters();
            if (ff != null) {
                for (int i = 0; i < ff.length; i++) {
                    fc.removeChoosableFileFilter(ff[i]);
                }
            }

            BGFileFilter htmlFilter = new BGFileFilter("html|htm", "HTML File");
            BGFileFilter csvFilter = new BGFileFilter("csv", "CSV File");

            fc.addChoosableFileFilter(htmlFilter);
            fc.addChoosableFileFilter(csvFilter);

            if (fc.showSaveDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION) {
                try {

                    // Any filter other than HTML falls through to the CSV branch.
                    if (htmlFilter.equals(fc.getFileFilter())) {
                        ClientUtils.saveHtmlFile(getHtml(), fc.getSelectedFile());
                    } else {
                        String path = fc.getSelectedFile().getAbsolutePath();
                        // Appends ".csv" unless the name already ends in ".csv" or ".CSV", for
                        // example "report" becomes "report.csv" and "a.Csv" becomes "a.Csv.csv".
                        if (!path.endsWith(".csv") && !path.endsWith(".CSV")) {
                            path += ".csv";
                        }
                        OutputStream os = null;
                        InputStream is = null;
                        os = new FileOutputStream(path);
                        Request request = getRequest();
                        request.setAttribute("contentType", "html");
                        request.setAttribute("output", "csv");
                        request.setAttribute("show_all", "1");
                        is = TransferManager.getInputStream(request);

                        // Copies the server's CSV stream straight into the file, closing the input
                        // before flushing and closing the output.
                        Utils.flush(is, os);
                        is.close();

                        os.flush();
                        os.close();
                    }
                } catch (Exception ex) {

                    ex.printStackTrace();
                }
            }
        } else if (BGButtonPanel.DO_M.getActionCommand().equals(actionCommand)) {
            // Resets paging before reloading, so a fresh run starts from the page control's
            // initial state.
            pagePanel.init();
            setData();
        }
    }

    /**
     * Lets subclasses drop the voice parts: the mask field, the directions toggle and the call
     * filter row.
     */
    protected void hideVoipPart() {
        voipPanel.setVisible(false);
        voipFilterPanel.setVisible(false);
    }

    /**
     * Lets subclasses drop the byte-unit selector and relabel the time total.
     */
    protected void hideDialUPPart() {
        unitPanel.setVisible(false);
        timeSumLabel.setText("Время [сек.][мин.]:");
    }

    /**
     * Takes the selected direction's "dest_code", switches to the sessions toggle and reloads, so
     * getRequest picks sessions mode and sends that code as "dest"; without a selected row nothing
     * happens.
     */
    private void showSessionsForDest() {
        int row = dirTable.getSelectedRow();
        if (row >= 0) {
            dest = dirTable.getRowId(row, "dest_code");
            sessionToggleButton.setSelected(true);
            setData();
        }
    }

    /**
     * Opens the RADIUS log for the selected session's "log_id", dated at the start of the period's
     * first day; making the log visible hides the totals through the listener added in
     * createRigthPanel.
     */
    private void showRadiusLog() {
        String id = ClientUtils.getRowId(sessionTable, null, "log_id");
        radiusLog.setId(id);
        radiusLog.setDate(TimeUtils.convertLocalDateTimeToCalendar(periodPanel.getBeginDate().atStartOfDay()));
        radiusLog.showLog();
        radiusLog.setVisible(true);
    }
    /**
     * Current byte multiplier; starts at 1 to match the preselected first unit button.
     */
    private int unit = 1;

    /**
     * Parses the unit button's action command, for example "1048576" gives 1048576; a value that
     * does not parse leaves unit unchanged, and the report is reloaded either way.
     */
    private void setUnit(String value) {
        try {
            unit = Integer.parseInt(value);
        } catch (Exception e) {
        }
        setData();
    }
    /**
     * View mode codes, switched on in getRequest and setDocument; show_mode starts in the sessions
     * view to match the preselected toggle.
     */
    final protected int SESSION_SHOW_MODE = 0;
    final protected int BALANCE_SHOW_MODE = 1;
    final protected int DIR_SHOW_MODE = 2;
    protected int show_mode = SESSION_SHOW_MODE;
    /**
     * One-time column setup flags for the amounts and sessions tables.
     */
    boolean AccountSetColumn = false;
    boolean SessionSetColumn = false;
    /**
     * Direction code from the directions drill-down; null means no "dest" filter.
     */
    private String dest;
    /**
     * Comma-joined ids of the selected logins, kept across login list rebuilds.
     */
    private String selected = new String();

    /**
     * Shared handler of all four unit buttons; it passes the button's action command to setUnit.
     */
    private void scaleValue_1_actionPerformed(ActionEvent e) {
        setUnit(e.getActionCommand());
        setData();
    }
}
