/*
 * Shows a tab with a list of import utilities on the left and the selected utility's form on the
 * right. The list is filled from the panels array by reading each class's public static TITLE
 * field, and each entry's id is that class's array index. Selecting an entry finds or lazily
 * creates the card for that class, shows it under its static CARD_NAME, records it in currentUtil
 * and fires a refresh. The tab's refresh, new, edit and delete actions are forwarded to the card
 * of currentUtil, so the tab's toolbar drives whichever utility is open.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.list.renderer.DirectoryListCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ContractParameterConvertPanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ContractParameterDeletePanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ContractParameterMergePanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ContractParameterUpdatePanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ImportContractPanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ImportContractParameter;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ImportInetAccountPanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ImportTvAccountPanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.ImportVoiceAccountPanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.LinkContractToTariff;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.MovePhonePointToVoiceAccountPanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.SetContractPeriodPanel;
import ru.seltevo.bgbilling.kernel.contract.loader.client.utils.UpdateBalancePanel;
import ru.seltevo.common.model.IdTitle;

/**
 * Работа с утилитами для импорта данных об абонентах.
 *
 */
public class LoaderPanel extends BGUTabPanel {

    /**
     * Identifier passed to setTabId in the constructor.
     */
    public static final String TAB_ID = "contractLoader";

    /**
     * Entry whose card is currently shown. It stays null until the first selection, and while it
     * is null panelsPerformAction forwards nothing.
     */
    private IdTitle currentUtil = null;
    /**
     * Each element of panels must be a Component subclass with public static String fields TITLE
     * and CARD_NAME and a public no-argument constructor, and it must be a BGUPanel for actions to
     * reach it. Its array index is the id stored in its list entry.
     */
    private DefaultListModel<IdTitle> utilListModel = new DefaultListModel<>();
    private JList<IdTitle> utilList = new JList<>(utilListModel);

    /**
     * The card panel holds at most one instance per utility class. Each instance is created on
     * first selection and kept, so switching back shows the same form with its earlier input.
     */
    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = new JPanel(cardLayout);

    // все дополнительные панели утилит, в том числе и основные:
    private final Class<?>[] panels = {
        ImportContractPanel.class,                // по TITLE(0) можно получить CARD_NAME(0)
        UpdateBalancePanel.class,                 // по TITLE(1) можно получить CARD_NAME(1)
        SetContractPeriodPanel.class,             // по TITLE(2) можно получить CARD_NAME(2)
        LinkContractToTariff.class,               // по TITLE(3) можно получить CARD_NAME(3)
        ImportContractParameter.class,            // по TITLE(4) можно получить CARD_NAME(4)
        ContractParameterUpdatePanel.class,       // по TITLE(5) можно получить CARD_NAME(5)
        ContractParameterMergePanel.class,        // по TITLE(6) можно получить CARD_NAME(6)
        ContractParameterConvertPanel.class,      // по TITLE(7) можно получить CARD_NAME(7)
        ContractParameterDeletePanel.class,       // по TITLE(8) можно получить CARD_NAME(8)
        ImportInetAccountPanel.class,             // по TITLE(9) можно получить CARD_NAME(9)
        ImportVoiceAccountPanel.class,            // по TITLE(10) можно получить CARD_NAME(10)
        ImportTvAccountPanel.class,               // по TITLE(11) можно получить CARD_NAME(11)
        MovePhonePointToVoiceAccountPanel.class,  // по TITLE(12) можно получить CARD_NAME(12)

    };

    public LoaderPanel() {
        // Builds a newly created context with fixed arguments and a fixed tab title.
        this(new ClientContext("", 0, 0, "setup"), "Импорт договоров");
    }

    public LoaderPanel(ClientContext context, String title) {
        super(context);

        // The tab id and title are set after the superclass constructor has run with the given
        // context.
        setTabId(TAB_ID);
        setTabTitle(title);
    }

    @Override
    protected void jbInit() throws Exception {
        setLayout(new GridBagLayout());
        // Splits the tab horizontally, with the utility list on the left and the cards on the
        // right; the split pane fills the whole grid cell.
        add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getLeftPanel(), getRightPanel(), 300L),
                new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // Selecting index 0 fires the selection listener, so the first utility's card is built and
        // shown right away. If no title could be read, the list is empty and JList ignores the
        // index, so no card appears.
        utilList.setSelectedIndex(0);
    }

    private JPanel getLeftPanel() {
        utilList.setCellRenderer(new DirectoryListCellRenderer());
        utilList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        for (int i = 0; i < panels.length; i++) {
            Class<?> clazz = panels[i];
            try {
                // The id is the array index i, not the list position, so skipping a class whose
                // TITLE lookup failed does not shift the others. For example, a failure at index 3
                // leaves the entry with id 4 at list position 3, and it still maps to panels[4].
                utilListModel.addElement(new IdTitle(i, (String) clazz.getField("TITLE").get(null)));
            } catch(Exception e) {
                ClientUtils.showErrorMessageDialog(e);
            }
        }

        utilList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent event) {
                // getSelectedValue returns null when the selection is cleared; that case is
                // ignored.
                IdTitle utilTitle = utilList.getSelectedValue();
                // Reselecting the utility already shown does nothing, so no lookup and no refresh
                // happen.
                if (utilTitle != null && !utilTitle.equals(currentUtil)) {
                    try {
                        Component component = null;
                        Class<?> clazz = panels[utilTitle.getId()];
                        // Looks for an instance already created for this class. Exact class
                        // equality is used, so an instance of a subclass would not match.
                        for (Component c : cardPanel.getComponents()) {
                            if (c.getClass() == clazz) {
                                component = c;
                                break;
                            }
                        }
                        if (component != null) {
                            cardLayout.show(cardPanel, (String) component.getClass().getField("CARD_NAME").get(null));
                        } else {
                            // First visit: the card is built through its public no-argument
                            // constructor and registered under its CARD_NAME, the same key
                            // cardLayout.show uses on later visits.
                            String className = (String) clazz.getField("CARD_NAME").get(null);
                            cardPanel.add(clazz.asSubclass(Component.class).getConstructor().newInstance(), className);
                            cardLayout.show(cardPanel, className);
                        }
                        // currentUtil changes only after the card is shown. If reading CARD_NAME
                        // or creating the card throws, currentUtil keeps its old value and the
                        // error goes to a dialog.
                        currentUtil = utilTitle;
                        // Runs the tab's own refresh action, which initActions routes through
                        // panelsPerformAction to the card just shown.
                        performAction("refresh");
                    } catch (Exception e) {
                        ClientUtils.showErrorMessageDialog(e);
                    }
                }
            }
        });

        int gridy = 0;
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(new JLabel("Список утилит"), new GridBagConstraints(0, gridy++, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        panel.add(new JScrollPane(utilList), new GridBagConstraints(0, gridy++, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getRightPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(cardPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    @Override
    protected void initActions() {
        // Each tab action is passed on by name to the card of the current utility.
        new BGActionRefresh(e -> panelsPerformAction("refresh"));
        new BGActionNew(e -> panelsPerformAction("new"));
        new BGActionEdit(e -> panelsPerformAction("edit"));
        new BGActionDelete(e -> panelsPerformAction("delete"));
    }

    /**
     * Передать событие в активную дочернюю панель, если возможно.
     *
     * @param action the action
     */
    private void panelsPerformAction(String action) {
        // The card is found by its exact class among cardPanel's children and cast to BGUPanel. If
        // the card has not been created yet, the action is dropped.
        if (currentUtil != null) {
            Class<?> clazz = panels[currentUtil.getId()];

            for (Component c : cardPanel.getComponents()) {
                if (c.getClass() == clazz) {
                    ((BGUPanel) c).performAction(action);
                    break;
                }
            }
        }
    }

}
