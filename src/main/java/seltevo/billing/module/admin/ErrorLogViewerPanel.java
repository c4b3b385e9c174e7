/*
 * Lets the user browse error records for one chosen module. The left column holds the module,
 * source and period filters plus a run button, the right side shows a paged table, and the lower
 * split shows the text of the picked error. setData builds a request from the current filters,
 * fetches a Document through TransferManager and passes it to setDocument. setDocument refreshes
 * the module list, loads the source list once per module, fills the table and updates the page
 * count. Picking a module, pressing the run button or a page-panel change all end in setData,
 * while pressing a table row fetches that single record's message.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGControlPanelMonthAndDays;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDate;

import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.model.Page;

public class ErrorLogViewerPanel extends BGPanel {

    // фильтр периода
    private BGControlPanelMonthAndDays periodPanel = new BGControlPanelMonthAndDays();
    // фильтр страниц
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    // список ошибок
    private ErrorLogTable errorLogTable = new ErrorLogTable();
    // выбор модуля
    private JComboBox<ComboBoxItem> servicesComboBox = new JComboBox<>();
    /**
     * Read-only area showing the full message of the row pressed in the table. It is cleared on
     * every list reload and before each message fetch.
     */
    private JTextArea messageText = new JTextArea();
    // источники сообщений об ошибках
    private JComboBox<ComboBoxItem> sourcesBox = new JComboBox<>();

    public ErrorLogViewerPanel() {
        super();

        // Module name sent with list and message requests; the source list request uses the name
        // "load" instead.
        module = "service";

        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        pagePanel.setKey(getClass().getName());

        // The message is fetched on mouse press rather than on selection change, so pressing the
        // already selected row fetches it again, and moving the selection with the keyboard
        // fetches nothing.
        errorLogTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent event) {
                errorLogTable_valueChanged();
            }
        });

        // установка данных
        setData();
    }

    private void jbInit() throws Exception {
        // A module change goes through servicesComboBox_itemStateChanged, which sets the module id
        // and reloads the list.
        servicesComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                servicesComboBox_itemStateChanged(e);
            }
        });

        JPanel sourcesPanel = new JPanel(new GridBagLayout());
        sourcesPanel.setBorder(new BGTitleBorder("Источники"));
        sourcesPanel.add(sourcesBox, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));

        JPanel filtersPanel = new JPanel();
        JPanel listPanel = new JPanel();
        JPanel messagePanel = new JPanel();
        JPanel modulePanel = new JPanel();

        filtersPanel.setLayout(new GridBagLayout());

        messagePanel.setLayout(new GridBagLayout());
        messagePanel.setBorder(new BGTitleBorder(" Сведения о ошибке "));

        listPanel.setLayout(new GridBagLayout());

        // The text area is styled like a plain label: panel background, no border, no editing, and
        // wrapping at word boundaries.
        messageText.setBackground(UIManager.getColor("Panel.background"));
        messageText.setBorder(null);
        messageText.setEditable(false);
        messageText.setLineWrap(true);
        messageText.setWrapStyleWord(true);

        JScrollPane messageScroll = new JScrollPane();
        JScrollPane tableScroll = new JScrollPane();
        messageScroll.setBorder(null);

        pagePanel.init();
        // Only property changes whose name starts with "to" reload the list; other page-panel
        // events are ignored.
        pagePanel.addPropertyChangeListener(new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                String pName = evt.getPropertyName();
                if(pName != null && pName.startsWith("to"))
                    setData();
            }
        });

        modulePanel.setLayout(new GridBagLayout());
        modulePanel.setBorder(new BGTitleBorder(" Модуль "));
        periodPanel.setBorder(new BGTitleBorder(" Период "));

        BGButtonPanel controlPanel = new BGButtonPanel(BGButtonPanel.GLUE,
                BGButtonPanel.DO_M);
        // Button events go to panelActionPerformed, which reacts only to the "do" command.
        controlPanel.addActionListener(e -> panelActionPerformed(e));

        // The filters sit in column 0 and span both rows, so the page panel in row 0 and the table
        // in row 1 share column 1.
        listPanel.add(filtersPanel, new GridBagConstraints(0, 0, 1, 2, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        filtersPanel.add(modulePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        modulePanel.add(servicesComboBox, new GridBagConstraints(0, 0, 1, 1, 1,
                0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(5, 5, 5, 5), 0, 0));
        filtersPanel.add(sourcesPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        filtersPanel.add(periodPanel, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
        // The glue in row 4 takes all the spare vertical weight, keeping the filters and the
        // button in row 3 pushed to the top.
        filtersPanel.add(Box.createGlue(), new GridBagConstraints(
                0, 4, 1, 1, 1, 1, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        filtersPanel.add(controlPanel, new GridBagConstraints(0, 3, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 10, 10, 10), 0, 0));
        listPanel.add(pagePanel, new GridBagConstraints(1, 0, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5,
                        0, 0, 5), 0, 0));
        listPanel.add(tableScroll, new GridBagConstraints(1, 1, 1, 1, 1, 1
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(8, 5, 0, 5), 0, 0));

        tableScroll.getViewport().add(errorLogTable, null);

        messagePanel.add(messageScroll, new GridBagConstraints(0, 0, 1, 1, 1,
                1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));

        messageScroll.getViewport().add(messageText, null);

        // The error list sits above and the message area below.
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(
                JSplitPane.VERTICAL_SPLIT, listPanel, messagePanel, 200L);

        setLayout(new GridBagLayout());
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * True once the source list for the current module has loaded. setData sends a source filter
     * only while it is true.
     */
    private boolean sourcesLoaded = false;

    private void loadSources() {
        Request request = new Request();
        request.setModule("load");
        // Sources are requested for the current module id, but under the separate "load" module.
        request.setModuleId(getModuleId());
        request.setAction("SourceList");
        Document doc = TransferManager.getDocument(request);

        if (ClientUtils.checkStatus(doc)) {
            sourcesBox.setModel(ClientUtils.buildComboBoxWithDefault(
                    XMLUtils.getNode(doc, "list"), "", "Любой"));
            // The flag is set only on a successful reply, so a failed load is retried on the next
            // successful setDocument.
            sourcesLoaded = true;
        }
    }

    @Override
    public void setData() {
        Request request = new Request();
        request.setModule(module);
        request.setAction("ErrorLogList");

        // Until a module with a positive id is chosen, the request carries only the module and the
        // action, with no source, period or paging. A parse fallback of -1 also lands here.
        if (getModuleId() > 0) {
            request.setModuleId(getModuleId());

            if (sourcesLoaded) {
                // The source filter is the selected item's object as a string. It is skipped while
                // sources are not loaded, as happens right after a module change.
                ComboBoxItem item = (ComboBoxItem) sourcesBox.getSelectedItem();
                Object o = item.getObject();
                request.setAttribute("sourceid", o.toString());
            }

            request.setPeriod(periodPanel.getPeriod());

            request.setPageIndex(pagePanel.getPageIndex());
            request.setPageSize(pagePanel.getPageSize());
        }

        setDocument(TransferManager.getDocument(request));
    }

    @Override
    public void setDocument(Document doc)
    {
        // Nothing is updated when the reply fails the status check, so the table keeps its
        // previous rows.
        if (ClientUtils.checkStatus(doc)) {
            Node services = XMLUtils.getNode(doc, "services");
            if (services.hasChildNodes()) {
                // The inherited fl flag is raised while the module combo model is replaced and
                // lowered afterwards.
                fl = true;
                DefaultComboBoxModel<ComboBoxItem> model = ClientUtils.buildComboBox(services, "-1");
                // The selection made by the freshly built model is captured before setModel and
                // applied again afterwards.
                ComboBoxItem itemSelected = (ComboBoxItem) model.getSelectedItem();
                servicesComboBox.setModel(model);
                servicesComboBox.setSelectedItem(itemSelected);
                fl = false;
            }

            // Sources are fetched after the first successful list reply for each module, using the
            // module id already set.
            if (!sourcesLoaded)
                loadSources();

            // Any message shown earlier is cleared, because the rows it belonged to are being
            // replaced.
            messageText.setText("");

            Element errorMessages = XMLUtils.getElement(doc, "errorMessages");
            errorLogTable.setData(errorMessages);
            // The page count is read from the same errorMessages element that fills the table.
            pagePanel.setPageCount(Page.getPageCount(errorMessages));
        }
    }

    private void servicesComboBox_itemStateChanged(ItemEvent e) {
        // A selection change fires a DESELECTED event for the old item and a SELECTED event for
        // the new one, and only the latter reloads.
        if (e.getStateChange() == ItemEvent.DESELECTED) {
            return;
        }

        ComboBoxItem item = (ComboBoxItem) e.getItem();

        // The item's object is parsed as an int, falling back to -1 for non-numeric text, which
        // setData then treats as no module.
        setModuleId(Utils.parseInt((String) item.getObject(), -1));
        // The page panel is reinitialised before the reload, as it is for the run button.
        pagePanel.init();

        // для перезагрузки списка источников для выбранного модуля
        sourcesLoaded = false;

        setData();
    }

    private void errorLogTable_valueChanged() {
        DefaultTableModel model = (DefaultTableModel) errorLogTable.getModel();


        // With no selected row (-1), nothing is fetched and the old message stays.
        int pos = errorLogTable.getSelectedRow();
        if (pos < 0) {
            return;
        }

        // Column 0 holds the record id as a String, as filled by ErrorLogTable.setData.
        String id = (String) model.getValueAt(pos, 0);
        LocalDate beginDate = periodPanel.getBeginDate();
        // The period's begin date is sent as date1 in dd.MM.yyyy form and is left out when no
        // begin date is set.
        String date1 = beginDate == null? null : TimeUtils.format(beginDate, "dd.MM.yyyy");

        Request request = new Request();
        request.setModule(module);
        request.setAction("ErrorLogMsg");
        request.setModuleId(getModuleId());
        request.setAttribute("id", id);
        if (date1 != null)
            request.setAttribute("date1", date1);
        Document doc = TransferManager.getDocument(request);

        // The text is cleared before the status check, so a failed request leaves the area empty.
        messageText.setText("");

        if (!ClientUtils.checkStatus(doc)) {
            return;
        }

        Node message = XMLUtils.getNode(doc, "message");
        // Only direct text children of the message element are appended, in document order.
        // Element children and other node types add nothing.
        if (message.hasChildNodes()) {
            NodeList list = message.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                Node item = list.item(i);
                if (item.getNodeType() == Node.TEXT_NODE) {
                    messageText.append(item.getNodeValue());
                }
            }
        }
    }

    private void panelActionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();

        // Running the filters reinitialises the page panel and then reloads the list.
        if ("do".equals(actionCommand)) {
            pagePanel.init();
            setData();
        }
    }
}
