/*
 * Swing tab for the MQ event directory: a list of events loaded from MQEventService, with an
 * inline editor below it. jbInit builds the list and the editor, and the actions in initActions
 * fill the list, open the editor for a new or selected event, and delete. The event being edited
 * is held in mqEvent, and the text fields sit in the fields map under the eventFieldKey keys. A
 * disabled list marks that editing is in progress. OK copies the fields back, saves through the
 * service and refreshes; Cancel only closes the editor.
 */
package ru.seltevo.bgbilling.kernel.event.publish.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQDestination;
import ru.seltevo.bgbilling.kernel.event.publish.common.bean.MQEvent;
import ru.seltevo.bgbilling.kernel.event.publish.common.service.MQEventService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

/**
 * Панель для работы со справочником MQ событий
 */
public class MQEventPanel
    extends DirectoryPanel
{
    /**
     * Event currently in the editor: set by the new and edit actions and cleared after a
     * successful save.
     */
    private MQEvent mqEvent = null;
    private JPanel eventEditPanel = null;
    /**
     * Looked up from the panel context on first use by getMQEventService.
     */
    private MQEventService mqEventService = null;
    /**
     * Text fields by eventFieldKey key; filled when the editor panel is built.
     */
    private Map<String, JTextField> fields = new HashMap<>();
    private DefaultListModel<MQEvent> eventListModel = new DefaultListModel<>();
    private JList<MQEvent> eventList = new JList<>(eventListModel);

    /**
     * ключ (совпадает с именем поля в классе MQEvent и аналогично полям JTextField в HashMap fields)
     * Имя поля на кирилице
     */
    private final String[][] eventFieldKey = {
            {"title", "Название"},
            {"event", "Событие"},
            {"mqServer", "Сервер"},
            {"destination", "Точка обмена, очередь"},
            {"deliveryMode", "Режим доставки"},
            {"priority", "Приоритет"},
            {"timeToLive", "TTL"},
    };

    @Override
    protected void jbInit()
            throws
            Exception
    {
        // A double-click on a row requests the edit action, so it acts like the edit button for
        // the current selection.
        eventList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        eventList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                if (mouseEvent.getClickCount() == 2) {
                    performAction("edit");
                }
            }
        });

        setLayout(new GridBagLayout());
        add(new JLabel("События"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 2, 5), 0, 0));
        add(new JScrollPane(eventList), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        // Building the editor here creates eventEditPanel and the fields map, which editMQEvent
        // and stopEditMQEvent use without null checks, so jbInit must run before any edit.
        add(getEventEditPanel(), new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    private MQEventService getMQEventService() {
        if (mqEventService == null) {
            mqEventService = this.getContext().getPort(MQEventService.class);
        }

        return mqEventService;
    }

    private JPanel getEventEditPanel() {
        if (eventEditPanel == null) {
            BGButtonPanelOkCancel okCancelPanel = new BGButtonPanelOkCancel();
            okCancelPanel.addActionListener(actionEvent -> {
                // The button's action command decides: "ok" saves, any other command cancels.
                stopEditMQEvent(actionEvent.getActionCommand().equals("ok"));
                // The panel is hidden only when editing ended; after a failed save the list stays
                // disabled and the editor stays open.
                eventEditPanel.setVisible(!eventList.isEnabled());
            });

            eventEditPanel = new JPanel(new GridBagLayout());
            eventEditPanel.setBorder(new TitledBorder("Редактор MQ события"));
            eventEditPanel.setVisible(false);

            // Each eventFieldKey row becomes a caption in column 0 and a text field in column 1;
            // with seven keys the fields take rows 0 to 6, and the OK/Cancel buttons take row 7
            // across both columns.
            int gridy = 0;
            // Clearing first keeps the map in step with the fields actually added to this panel.
            fields.clear();
            for (String[] field : eventFieldKey) {
                fields.put(field[0], new JTextField());
                eventEditPanel.add(new JLabel(field[1]), new GridBagConstraints(0, gridy, 1, 1, 0.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
                eventEditPanel.add(fields.get(field[0]), new GridBagConstraints(1, gridy++, 1, 1, 1.0, 0.0,
                        GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
            }

            eventEditPanel.add(okCancelPanel, new GridBagConstraints(0, gridy++, 2, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 0, 5, 0), 0, 0));
        }
        return eventEditPanel;
    }

    private void editMQEvent() {
        // The disabled list is the editing flag: the OK/Cancel handler hides the editor only once
        // the list is enabled again.
        eventList.setEnabled(false);
        eventEditPanel.setVisible(true);

        for (String[] field : eventFieldKey) {
            JTextField textField = fields.get(field[0]);
            // A key with no case here gets a text field that is never filled, so each new key in
            // eventFieldKey needs a case both here and in stopEditMQEvent.
            switch (field[0]) {
                case "title":       textField.setText(mqEvent.getTitle());
                    break;
                case "event":       textField.setText(mqEvent.getEvent());
                    break;
                case "mqServer":    textField.setText(String.valueOf(mqEvent.getMqServer()));
                    break;
                case "destination": textField.setText(String.valueOf(mqEvent.getDestination()));
                    break;
                case "deliveryMode":textField.setText(String.valueOf(mqEvent.getDeliveryMode()));
                    break;
                case "priority":    textField.setText(String.valueOf(mqEvent.getPriority()));
                    break;
                case "timeToLive":  textField.setText(String.valueOf(mqEvent.getTimeToLive()));
                    break;
            }
        }
    }

    private void stopEditMQEvent(boolean save) {
        if (save) {
            // Fields are copied into mqEvent only when saving; on cancel the event object is left
            // as it was.
            for (String[] field : eventFieldKey) {
                JTextField textField = fields.get(field[0]);
                switch (field[0]) {
                    case "title":       mqEvent.setTitle(textField.getText());
                        break;
                    case "event":       mqEvent.setEvent(textField.getText());
                        break;
                    // For the numeric fields the second argument is the default used when the text
                    // does not parse: an empty priority saves 4, an empty delivery mode 2, and an
                    // empty server or TTL 0.
                    case "mqServer":    mqEvent.setMqServer(Utils.parseInt(textField.getText(), 0));
                        break;
                    case "destination": mqEvent.setDestination(new MQDestination(textField.getText()));
                        break;
                    case "deliveryMode":mqEvent.setDeliveryMode(Utils.parseInt(textField.getText(), 2));
                        break;
                    case "priority":    mqEvent.setPriority(Utils.parseInt(textField.getText(), 4));
                        break;
                    case "timeToLive":  mqEvent.setTimeToLive(Utils.parseLong(textField.getText(), 0));
                        break;
                }
            }

            try {
                getMQEventService().updateMQEvent(mqEvent);
                // The reference is dropped before the refresh because the list is reloaded with
                // objects returned by the service.
                mqEvent = null;
                performAction("refresh");
            } catch (Exception ex) {
                ClientUtils.showErrorMessageDialog(ex);
                // On failure mqEvent keeps the edited values, so pressing OK again resends them.
                return;
            }
        }

        eventEditPanel.setVisible(false);
        eventList.setEnabled(true);
    }

    @Override
    protected void initActions() {
        new AbstractBGUPanel.BGActionRefresh(e -> {
            // Refresh replaces the whole list with the result of searchMQEventList called with
            // null.
            eventListModel.clear();
            getMQEventService().searchMQEventList(null).getList().forEach(a -> eventListModel.addElement(a));
        });

        new AbstractBGUPanel.BGActionNew(e -> {
            // New starts from an empty MQEvent; saving it goes through the same updateMQEvent call
            // as an edit.
            mqEvent = new MQEvent();
            editMQEvent();
        });

        new AbstractBGUPanel.BGActionEdit(e -> {
            // Edit works on the selected list object itself and does nothing without a selection.
            MQEvent mqEvent = eventList.getSelectedValue();
            if (mqEvent != null) {
                this.mqEvent = mqEvent;
                editMQEvent();
            }
        });

        new AbstractBGUPanel.BGActionDelete(e -> {
            // Deletion is refused while the editor is visible, so the event being edited cannot be
            // removed under it.
            if (!eventEditPanel.isVisible()) {
                MQEvent mqEvent = eventList.getSelectedValue();
                // Deletes only after the user confirms with the event title shown, then reloads
                // the list.
                if (mqEvent != null && ClientUtils.confirmDelete(mqEvent.getTitle())) {
                    getMQEventService().deleteMQEvent(mqEvent.getId());
                    performAction("refresh");
                }
            } else {
                ClientUtils.showErrorMessageDialog("Удаление не возможно, закройте редактор.");
            }
        });

    }

    @Override
    public int getId() {
        return 1;
    }

    @Override
    public String getTitle() {
        return "События";
    }

    @Override
    public String getCardName() {
        // "topics" is the key this panel is shown under in the card layout.
        return "topics";
    }
}
