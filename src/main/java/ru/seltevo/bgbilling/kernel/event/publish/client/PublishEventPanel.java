/*
 * Hosts the publish-event setup tab, with a directory list on the left and a CardLayout on the
 * right that has one card per DirectoryPanel. Picking a list entry shows that panel's card and
 * refreshes it. The tab's refresh, new, edit and delete actions are forwarded to the panel of the
 * current entry. An entry's id is used directly as an index into panels, so each panel's getId
 * must equal its position there.
 */
package ru.seltevo.bgbilling.kernel.event.publish.client;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.stream.Stream;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.list.renderer.DirectoryListCellRenderer;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.model.IdTitle;

public class PublishEventPanel extends BGUTabPanel {
    public final static String TAB_ID = "publishEvent";

    private DefaultListModel<IdTitle> directoryListModel = new DefaultListModel<>();
    private JList<IdTitle> directoryList = new JList<>(directoryListModel);
    /**
     * Entry whose card is shown. It stays null until the first selection, and the forwarding
     * actions do nothing while it is null.
     */
    private IdTitle currentDirectory = null;

    private CardLayout cardLayout = new CardLayout();
    private JPanel cardPanel = new JPanel(cardLayout);
    /**
     * This order fixes both the list order and the index that each panel's getId must match.
     */
    private final DirectoryPanel[] panels = {
            new MQServerPanel(),
            new MQEventPanel()
    };

    public PublishEventPanel() {
        this(new ClientContext("kernel.publish.event", 0, 0, "setup"), "Публикация событий");
    }

    public PublishEventPanel(ClientContext context, String title) {
        super(context);
        setTabId(TAB_ID);
        setTabTitle(title);
    }

    @Override
    protected void jbInit() throws Exception {
        this.setLayout(new GridBagLayout());
        this.add(new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getLeftPanel(), getRightPanel(), 200L),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Selecting the first entry fires the selection listener, which shows its card and
        // triggers the first refresh.
        directoryList.setSelectedIndex(0);
    }

    private JPanel getLeftPanel() {
        directoryList.setCellRenderer(new DirectoryListCellRenderer());
        directoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Stream.of(panels).forEach(e->directoryListModel.addElement(new IdTitle(e.getId(), e.getTitle())));
        directoryList.addListSelectionListener(e -> {
            IdTitle idTitle = directoryList.getSelectedValue();
            // Reselecting the entry already shown is ignored, so the panel is not refreshed twice.
            if (idTitle != null && !idTitle.equals(currentDirectory)) {
                cardLayout.show(cardPanel, panels[idTitle.getId()].getCardName());
                currentDirectory = idTitle;
                performAction("refresh");
            }
        });

        int gridy = 0;
        JPanel panel =  new JPanel(new GridBagLayout());
        panel.add(new JScrollPane(directoryList),
                new GridBagConstraints(0, gridy++, 1, 1, 1.0, 1.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        return  panel;
    }

    private JPanel getRightPanel() {
        // Cards are registered under getCardName, the same key the selection listener passes to
        // cardLayout.show.
        Stream.of(panels).forEach(e-> cardPanel.add(e, e.getCardName()));

        JPanel panel =  new JPanel(new GridBagLayout());
        panel.add(cardPanel,
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        return panel;
    }

    @Override
    protected void initActions() {
        /* REFRESH */
        new AbstractBGUPanel.BGActionRefresh(e-> {
            // Each action is forwarded by its name to the chosen panel; before any selection
            // nothing happens.
            if(currentDirectory != null) {
                panels[currentDirectory.getId()].performAction("refresh");
            }
        });

        /* CREATE */
        new AbstractBGUPanel.BGActionNew(e-> {
            if(currentDirectory != null) {
                panels[currentDirectory.getId()].performAction("new");
            }
        });

        /* MODIFY */
        new AbstractBGUPanel.BGActionEdit(e-> {
            if(currentDirectory != null) {
                panels[currentDirectory.getId()].performAction("edit");
            }
        });

        /* DELETE */
        new AbstractBGUPanel.BGActionDelete(e-> {
            if(currentDirectory != null) {
                panels[currentDirectory.getId()].performAction("delete");
            }
        });
    }
}
