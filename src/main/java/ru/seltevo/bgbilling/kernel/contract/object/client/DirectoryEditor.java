/*
 * Builds a tab that lists object directories on the left and shows the chosen directory's editor
 * on the right through a card layout. The constructor reads title and class-name pairs for
 * consecutive indexes from the resource bundle. It creates each editor by reflection, adds it as a
 * card named by its index and lists it with that index as its id. Selecting a list item loads that
 * editor's data and shows its card, and toolbar actions reaching actionPerformed are passed to
 * whichever card is currently visible.
 */
package ru.seltevo.bgbilling.kernel.contract.object.client;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.client.list.BGUList;

/**
 * редактор справочников объекта
 *
 */
public class DirectoryEditor extends BGTabPanel
{
    public static final String TAB_ID = "objectDirectoryEditor";

    /**
     * Shared by directoryPanel and listValueChanged; each card is keyed by the decimal string of
     * its index, so show calls must use the same String.valueOf form.
     */
    private CardLayout cardLayout = new CardLayout();
    private JPanel directoryPanel = new JPanel(cardLayout);
    private BGUList<BGUListItem> directoryList = new BGUList<>();

    public DirectoryEditor()
    {
        super(TAB_ID, "Справочники объектов");
        // Set before the discovery loop because each BGPanel editor is initialised with this
        // module value.
        module = "contract.object";
        try
        {
            jbInit();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        List<BGUListItem> list = new ArrayList<>();

        // directories are read from the resource bundle until the first missing or broken entry
        for(int index = 0; ; index++)
        {
            // For index 2 the keys looked up are directory.2.title and directory.2.class.
            String formattedRBName = "directory." + index + ".";
            try
            {
                String title = ClientUtils.getValueFromResourceBundle(rb_name, formattedRBName + "title");
                String className = ClientUtils.getValueFromResourceBundle(rb_name, formattedRBName + "class");
                // The named class needs an accessible no-argument constructor and must be a
                // Component; otherwise the thrown exception ends discovery at this index.
                Class<?> clazz = Class.forName(className);
                Object instance = clazz.getDeclaredConstructor().newInstance();
                // Cards are added in index order, one per successful index, so a card's position
                // in directoryPanel equals its list item id, which listValueChanged relies on.
                directoryPanel.add(String.valueOf(index), (Component)instance);

                if (instance instanceof BGPanel)
                {
                    ((BGPanel)instance).init(module, getModuleId());
                    // A card layout initially shows its first card, so only card 0 is loaded here;
                    // the others load when they are selected in the list.
                    if (index == 0)
                    {
                        ((BGPanel)instance).setData();
                    }
                }
                else if (instance instanceof BGUPanel)
                {
                    if (index == 0)
                    {
                        ((BGUPanel)instance).performAction("refresh");
                    }
                }
                list.add(new BGUListItem(index, title));
            }
            catch (Exception exception)
            {
                // The first missing key or failing class stops discovery, so entries must be
                // numbered consecutively from 0; entries after a gap are never read.
                break;
            }
        }
        // With no valid entries the list is set empty and the card panel stays without cards.
        directoryList.setData(list);
    }

    private void jbInit()
            throws Exception
    {
        JPanel listPanel = new JPanel(new GridBagLayout());
        listPanel.setBorder(new BGTitleBorder(" Справочники "));
        listPanel.add(new JScrollPane(directoryList),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                        GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        directoryList.addListSelectionListener(e -> listValueChanged(e));

        BGSplitPaneNoBorder mainPanel = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT,
                listPanel, directoryPanel, 300L);

        setLayout(new GridBagLayout());
        add(mainPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent)
    {
        Component editor = null;
        // A card layout leaves only the shown card visible, so the first visible component is the
        // active directory editor; with no cards the event is dropped.
        for(int index = 0; index < directoryPanel.getComponentCount(); index++)
        {
            editor = directoryPanel.getComponent(index);
            if(editor.isVisible())
            {
                // BGPanel editors receive the event unchanged and interpret its command
                // themselves.
                if (editor instanceof BGPanel)
                {
                    ((BGPanel)editor).actionPerformed(actionEvent);
                    return;
                }
                if (editor instanceof BGUPanel)
                {
                    // BGUPanel editors use their own action names, so newItem, editItem,
                    // deleteItem and refresh become new, edit, delete and refresh; any other
                    // command is ignored.
                    String actionCommand = actionEvent.getActionCommand();
                    if ("newItem".equals(actionCommand))
                    {
                        ((BGUPanel)editor).performAction("new");
                        return;
                    }

                    if ("editItem".equals(actionCommand))
                    {
                        ((BGUPanel)editor).performAction("edit");
                        return;
                    }

                    if ("deleteItem".equals(actionCommand))
                    {
                        ((BGUPanel)editor).performAction("delete");
                        return;
                    }

                    if ("refresh".equals(actionCommand))
                    {
                        ((BGUPanel)editor).performAction("refresh");
                    }
                    return;
                }
            }
        }
    }

    private void listValueChanged(ListSelectionEvent listSelectionEvent)
    {
        // Skips intermediate events while the selection is still changing and events where the
        // selection was cleared.
        if (listSelectionEvent.getValueIsAdjusting() == false && !directoryList.isSelectionEmpty())
        {
            directoryList.optSelectedValue().ifPresent(item -> {
                // The item id doubles as the component position, which holds because cards were
                // added in index order.
                Component component = directoryPanel.getComponent(item.getId());
                if (component instanceof BGPanel)
                {
                    ((BGPanel)component).trySetData();
                }
                else if (component instanceof BGUPanel)
                {
                    ((BGUPanel)component).performAction("refresh");
                }
                // The editor's data is reloaded before its card is shown, so the card always
                // appears with fresh data.
                cardLayout.show(directoryPanel, String.valueOf(item.getId()));
            });
        }
    }
}
