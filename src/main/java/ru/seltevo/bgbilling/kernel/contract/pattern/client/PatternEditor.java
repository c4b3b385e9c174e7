/*
 * Swing tab for browsing and editing contract patterns: a list of patterns on the left and, on the
 * right, a card panel that switches between a hint ("info") and a tabbed editor ("editor").
 * Whether the list is enabled doubles as the mode flag: enabled means browsing, disabled means a
 * pattern is open in the editor, and setData, newItem, editItem and deleteItem all branch on it.
 * Loading fills the list from a ShowPattern request and gives the whole reply to every tab, while
 * getPatternData gives each tab both the ContractService bean and the GetPatternInfo element.
 * Saving asks each tab in order to add its attributes to one UpdateContractPattern request, then
 * returns to browsing and reloads.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.client;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.AbstractTabPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.list.renderer.TitleIdListCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

public class PatternEditor extends BGTabPanel implements AbstractTabPanel
{
    public static final String TAB_ID = "patternEditor";

    /**
     * Id of the pattern open in the editor; -1 marks a new, unsaved pattern, for which
     * getPatternData resets the tabs instead of fetching anything. It is not cleared on cancel or
     * save, so ShowPattern requests carry the last edited id.
     */
    protected int patternId = -1;

    private BGUList<IdTitle> patternList;
    private JPanel rightPanel = new JPanel();
    /**
     * Holds two cards, "info" and "editor"; CardLayout shows the first added card, "info", until a
     * pattern is opened.
     */
    private CardLayout rightPanelLayout = new CardLayout();
    private JTabbedPane tabbedPane = new JTabbedPane();
    private BGTextField patternTitle = new BGTextField();

    /**
     * setData must run after jbInit because it reads patternList and tabbedPane, which the UI
     * builders create and populate.
     */
    public PatternEditor()
    {
        super("patternEditor", "Редактор шаблонов договоров");
        module = "contract";

        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        setData();
    }

    /**
     * Splits the tab horizontally with the pattern list on the left, passing 300L as the split
     * setting, and the editor card panel on the right.
     */
    private void jbInit() throws Exception
    {
        setLayout(new GridBagLayout());
        add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getListPanel(), getRightPanel(), 300L) , new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getRightPanel()
    {
        patternTitle.setMinimumSize(new Dimension(165, 24));
        patternTitle.setPreferredSize(new Dimension(165, 24));
        patternTitle.setColumns(15);

        final JPanel noSelectPanel = new JPanel(new GridBagLayout());
        final JLabel label = new JLabel("Выберите шаблон для редактирования", SwingConstants.CENTER);
        noSelectPanel.add(label, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 30, 0, 30), 0, 0));

        Document doc = ClientUtils.getModuleDoc(getClass());

        tabbedPane.add(new PatternGeneralPanel(doc), "Общие");
        tabbedPane.add(new PatternModuleTabPanel(doc), "Модули");
        tabbedPane.add(new PatternPluginTabPanel(doc), "Плагины");
        tabbedPane.add(new PatternLabelAndGroupTabPanel(doc), "Метки, группы");
        tabbedPane.add(new PatternTariffTabPanel(doc), "Группы тарифов и тарифы");
        tabbedPane.add(new PatternScriptTabPanel(doc), "Скрипт поведения");
        tabbedPane.add(new ContractPatternObjectsTabPanel(doc), "Объекты");

        // Each tab switch calls initUI on the newly selected tab; this cast, like the loops in
        // setData, getPatternData and the OK handler, requires every component added to tabbedPane
        // to be a PatternBaseTabPanel.
        tabbedPane.addChangeListener(event -> ((PatternBaseTabPanel)tabbedPane.getSelectedComponent()).initUI());

        // Titled panel holding the pattern name field; its text is trimmed and sent as the "title"
        // attribute on save.
        JPanel patternTitlePanel = new JPanelWithTitleBorder(" Название шаблона ");
        patternTitlePanel.add(patternTitle,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(patternTitlePanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        BGButtonPanelRestoreOkCancelHelp okCancelPanel = new BGButtonPanelRestoreOkCancelHelp();
        okCancelPanel.addActionListener(event -> okCancel_actionPerformed(event));

        JPanel patternSelectedPanel = new JPanel(new GridBagLayout());
        patternSelectedPanel.add(topPanel,
                new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        patternSelectedPanel.add(tabbedPane,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        patternSelectedPanel.add(okCancelPanel,
                new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

        rightPanel.setLayout(rightPanelLayout);
        rightPanel.add(noSelectPanel, "info");
        rightPanel.add(patternSelectedPanel, "editor");

        return rightPanel;
    }

    private JPanel getListPanel() {

        patternList = new BGUList<>();
        patternList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        patternList.setCellRenderer(new TitleIdListCellRenderer());
        // A single click only selects; a double click opens the selected pattern through editItem,
        // which does nothing while the list is disabled in edit mode.
        patternList.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent me)
            {
                if(me.getClickCount() == 2)
                    editItem();
            }
        });

        JScrollPane listPane = new JScrollPane(patternList);
        listPane.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                // The list's parent is the scroll pane viewport, so cells follow the visible width
                // minus 20 px; e.g. a 300 px viewport gives 280 px cells.
                patternList.setFixedCellWidth(patternList.getParent().getWidth() - 20);
            }
        });

        JPanel listPanel = new JPanel(new GridBagLayout());
        listPanel.setBorder(new BGTitleBorder(" Шаблоны "));
        listPanel.add(listPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return listPanel;
    }

    /**
     * In browsing mode this reloads the list and passes the reply to every tab; in edit mode it
     * reloads only the open pattern.
     */
    public void setData()
    {
        if(patternList.isEnabled())
        {
            Request request = new Request();
            request.setModule(module);
            request.setAction("ShowPattern");
            request.setAttribute("pid", patternId);

            Document doc = getDocument(request);

            if(ClientUtils.checkStatus(doc))
            {
                List<IdTitle> list = new ArrayList<>();
                // Each /data/patterns/item element becomes one list entry, its "id" attribute
                // parsed by Utils.parseInt and its "title" attribute used as is.
                for(final Element itemElement : XMLUtils.selectElements(doc, "/data/patterns/item"))
                    list.add(new IdTitle(Utils.parseInt(itemElement.getAttribute("id")), itemElement.getAttribute("title")));

                patternList.setData(list);
                // Resizes cells here as well, because the resize listener fires only when the
                // scroll pane itself changes size.
                patternList.setFixedCellWidth(patternList.getParent().getWidth() - 20);

                for(int i = 0; i < tabbedPane.getComponentCount(); i++)
                    ((PatternBaseTabPanel)tabbedPane.getComponent(i)).setData(doc);
            }
        }
        else
            getPatternData();
    }

    /**
     * Fills the name field and all tabs for patternId: an existing pattern is read from the
     * service and from a GetPatternInfo request, and a new one gets a default title and reset
     * tabs.
     */
    protected void getPatternData() {

        if(patternId != -1)
        {
            try
            {
                ContractPattern contractPattern = getContext().getWebService(ContractService.class, 0).contractPatternGet(patternId);
                patternTitle.setText(contractPattern.getTitle());

                Request request = new Request();
                request.setModule(module);
                request.setAction("GetPatternInfo");
                request.setAttribute("pid", patternId);

                Document doc = getDocument(request);

                if(ClientUtils.checkStatus(doc))
                {
                    Element pattern = XMLUtils.selectElement(doc, "//pattern");

                    // Each tab receives both forms of the pattern, the XML //pattern element and
                    // the ContractPattern bean, and takes what it needs from either.
                    for(int i = 0; i < tabbedPane.getComponentCount(); i++) {
                        ((PatternBaseTabPanel)tabbedPane.getComponent(i)).setPatternData(pattern);
                        ((PatternBaseTabPanel)tabbedPane.getComponent(i)).setPatternData(contractPattern);
                    }
                }
            }
            catch(Exception e)
            {
                // A failure in the service call or the request shows a dialog; tabs filled before
                // the failure keep their new data.
                ClientUtils.showErrorMessageDialog(e);
            }
        }
        else
        {
            patternTitle.setText("Новый шаблон договора");

            for(int i = 0; i < tabbedPane.getComponentCount(); i++)
                ((PatternBaseTabPanel)tabbedPane.getComponent(i)).resetData();
        }
    }

    /**
     * Only in browsing mode: opens an empty pattern, switches to the editor card, disables the
     * list to enter edit mode and selects the first tab.
     */
    public void newItem()
    {
        if(patternList.isEnabled())
        {
            patternId = -1;
            getPatternData();

            rightPanelLayout.show(rightPanel, "editor");
            patternList.setEnabled(false);

            tabbedPane.setSelectedIndex(0);
        }
    }

    /**
     * Same as newItem but loads the selected pattern's id; with nothing selected it shows an error
     * and stays in browsing mode.
     */
    public void editItem()
    {
        if(patternList.isEnabled())
        {
            IdTitle item = patternList.getSelectedValue();

            if(item != null)
            {
                patternId = item.getId();
                getPatternData();

                rightPanelLayout.show(rightPanel, "editor");
                patternList.setEnabled(false);

                tabbedPane.setSelectedIndex(0);
            }
            else
                ClientUtils.showErrorMessageDialog("Выберите шаблон");
        }
    }

    /**
     * Only in browsing mode and after confirmation: deletes the selected pattern through
     * ContractService, then shows the hint card and reloads the list.
     */
    public void deleteItem()
    {
        if(patternList.isEnabled())
        {
            IdTitle item = patternList.getSelectedValue();

            if(item != null)
            {
                if(ClientUtils.confirmDelete(item.getTitle()))
                {
                    try
                    {
                        getContext().getWebService(ContractService.class, 0).contractPatternDelete(item.getId());

                        rightPanelLayout.show(rightPanel, "info");
                        patternList.setEnabled(true);
                        setData();
                    }
                    catch(Exception e)
                    {
                        ClientUtils.showErrorMessageDialog(e);
                    }
                }
            }
            else
                ClientUtils.showErrorMessageDialog("Выберите шаблон");
        }
    }

    /**
     * Handles the three button commands: "reset" reloads the open pattern, discarding edits; "ok"
     * saves; "cancel" leaves without saving.
     */
    private void okCancel_actionPerformed(ActionEvent event)
    {
        String command = event.getActionCommand();

        if("reset".equals(command))
            getPatternData();
        else if("ok".equals(command)) {

            Request request = new Request();
            request.setModule(module);
            request.setAction("UpdateContractPattern");

            request.setAttribute("pid", patternId);
            request.setAttribute("title", patternTitle.getText().trim());

            // Each tab adds its attributes to the shared request and returns false to veto the
            // save; an exception counts as a veto after an error dialog. E.g. if the third tab
            // returns false, tabs four to seven are not asked and nothing is sent.
            boolean flag = true;

            for(int i = 0; i < tabbedPane.getComponentCount(); i++)
            {
                try
                {
                    flag = ((PatternBaseTabPanel)tabbedPane.getComponent(i)).setRequestData(request);
                }
                catch(Exception e)
                {
                    ClientUtils.showErrorMessageDialog(e);
                    flag = false;
                }

                if(!flag)
                    break;
            }

            // The request is sent only when no tab vetoed; on a good status the editor closes and
            // the list reloads, otherwise the editor stays open with the edits intact.
            if(flag && ClientUtils.checkStatus(getDocument(request)))
            {
                rightPanelLayout.show(rightPanel, "info");
                patternList.setEnabled(true);
                setData();
            }
        } else if("cancel".equals(command))
        {
            rightPanelLayout.show(rightPanel, "info");
            patternList.setEnabled(true);
        }
    }

    /**
     * GridBag panel with a titled border, used here for the pattern name field.
     */
    class JPanelWithTitleBorder extends JPanel
    {
        public JPanelWithTitleBorder(final String borderTitle)
        {
            super(new GridBagLayout());
            setBorder(new BGTitleBorder(borderTitle));
        }
    }
}
