/*
 * Lets an administrator choose a mail component, list its letters and edit one letter's settings:
 * the subject mode and custom subject, the template mode with default and custom template text,
 * and the handler mode with default and custom handler classes. The refresh action loads the
 * components, and selecting a component loads its letters from MailService. Double-clicking a
 * letter fetches its MailConfig, or builds a blank one, fills the editor card and locks both
 * lists. Ok writes the form back into the shared mailConfig field and sends it to the service;
 * Cancel discards it. Either way doButton returns to the empty card, unlocks the lists and clears
 * mailConfig.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.client;

import seltevo.billing.module.common.BGTextArea;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailComponentDto;
import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailDto;
import ru.seltevo.bgbilling.kernel.admin.mail.common.handler.MailConfigAbstractHandler;
import ru.seltevo.bgbilling.kernel.admin.mail.common.handler.MailConfigHandler;
import ru.seltevo.bgbilling.kernel.admin.mail.common.service.MailService;
import ru.seltevo.bgbilling.kernel.dynamic.client.DynamicClassChooser;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;

/**
 * Настройка писем
 */
public class MailLetterPanel extends BGUPanel {

    /**
     * Set once the editor card has been built and added, so later double-clicks in showMailEditor
     * reuse it instead of adding a second editor card.
     */
    private boolean initEditor = false;

    /**
     * Config of the letter open in the editor. It is non-null only between a successful
     * showMailEditor and the next doButton, which reads it on Ok and then sets it back to null.
     */
    private MailConfig mailConfig = null;

    /**
     * Each group's selected action command ("off", "default" or "custom") is upper-cased in
     * doButton and parsed into the matching MailConfig mode enum, so these strings must match the
     * enum constant names.
     */
    private ButtonGroup subjectButtonGroup;
    private ButtonGroup patternButtonGroup;
    private ButtonGroup handlerButtonGroup;

    private BGTextField subject;

    private JPanel editorPanel;

    /**
     * Hold the default and custom template texts separately. Both are saved on Ok whichever
     * pattern mode is chosen.
     */
    private PatternPanel defaultPatternPanel;
    private PatternPanel customPatternPanel;

    private DynamicClassChooser defaultChooser;
    private DynamicClassChooser customChooser;

    private BGUList<MailComponentDto> componentList = new BGUList<>();
    private BGUList<MailDto> letterList = new BGUList<>();

    @Override
    protected void jbInit()
            throws Exception {
        // Letters on the left, editor on the right. The editor side starts as a CardLayout with
        // only the "empty" card; the real editor card is added on first use.
        BGSplitPaneNoBorder splitPane = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT, getLetterPanel(), getEditorPanel(), 400L);
        setLayout(new GridBagLayout());
        add(splitPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Левая панель со списками компонентов и писем
     */
    private JPanel getLetterPanel() {
        componentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Skipping adjusting events makes the letters reload once per finished selection, not on
        // every intermediate change while the mouse drags.
        componentList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                setLetterList();
            }
        });
        
        letterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Only a left-button double-click opens the editor; single clicks just select a letter.
        letterList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                if (SwingUtilities.isLeftMouseButton(mouseEvent) && mouseEvent.getClickCount() == 2){
                    showMailEditor();
                }
                super.mouseClicked(mouseEvent);
            }
        });

        // Rows stack in one column because gridx is 0 and gridy is RELATIVE. Only the letter list
        // has weighty 1, so it takes all extra height and the component list keeps its size.
        JPanel leftPanel = new JPanel(new GridBagLayout());
        leftPanel.add(new JLabel("Компоненты:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 3), 0, 0));
        leftPanel.add(BGSwingUtilites.wrapScrollPane(componentList, 300, 200), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 5, 3), 0, 0));
        leftPanel.add(new JLabel("Письма:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 8, 0, 3), 0, 0));
        leftPanel.add(BGSwingUtilites.wrapScrollPane(letterList, 300, 300), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 3, 3, 3), 0, 0));
        return leftPanel;
    }

    /**
     * Правая панель
     */
    private JPanel getEditorPanel() {
        // CardLayout lets doButton and showMailEditor switch between the blank "empty" card and
        // the "editor" card that showMailEditor adds lazily.
        editorPanel = new JPanel(new CardLayout());
        editorPanel.add(new JPanel(), "empty");

        return editorPanel;
    }

    /**
     * Панель редактирования настроек письма
     */
    private JPanel getMailEditorPanel() {
        BGButtonPanelOkCancel buttonPanelOkCancel = new BGButtonPanelOkCancel();
        // The button's action command ("ok" or "cancel") is passed straight to doButton.
        buttonPanelOkCancel.addActionListener(e -> doButton(e.getActionCommand()));

        JLabel titleLabel = new JLabel("Настройка параметров письма");
        titleLabel.setFont(titleLabel.getFont().deriveFont(20f));

        JPanel mailEditorPanel = new JPanel(new GridBagLayout());
        mailEditorPanel.add(titleLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 0), 0, 0));
        mailEditorPanel.add(getSubjectPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 0, 0), 0, 0));
        mailEditorPanel.add(getPatternPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 0, 0), 0, 0));
        mailEditorPanel.add(getHandlerPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(20, 10, 0, 0), 0, 0));
        // The glue takes all spare vertical space (weighty 1), which keeps the Ok/Cancel row
        // pinned to the bottom right.
        mailEditorPanel.add(Box.createGlue(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        mailEditorPanel.add(buttonPanelOkCancel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 20), 0, 0));

        return mailEditorPanel;
    }

    /**
     * Темы письма
     */
    private JPanel getSubjectPanel() {
        // заголовок
        JLabel titleLabel = new JLabel("Тема письма:");
        titleLabel.setFont(titleLabel.getFont().deriveFont(15f));
        // поле ввода
        subject = new BGTextField();
        subject.setPreferredSize(new Dimension(700, 26));

        JRadioButton defaultButton = new JRadioButton("по умолчанию");
        defaultButton.setActionCommand("default");
        // Starting with a selected button means the group always has a selection, which doButton
        // needs when it calls getSelection().getActionCommand().
        defaultButton.setSelected(true);

        JRadioButton customButton = new JRadioButton("заменить на");
        customButton.setActionCommand("custom");

        subjectButtonGroup = new ButtonGroup();
        subjectButtonGroup.add(defaultButton);
        subjectButtonGroup.add(customButton);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(titleLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(defaultButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        panel.add(customButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        // weightx 0 keeps the field at its 700-pixel preferred width instead of stretching with
        // the panel.
        panel.add(subject, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Шаблоны письма
     */
    private JPanel getPatternPanel() {
        // заголовок
        JLabel titleLabel = new JLabel("Шаблон письма:");
        titleLabel.setFont(titleLabel.getFont().deriveFont(15f));

        JRadioButton emptyButton = new JRadioButton("не использовать");
        // "off" becomes OFF after toUpperCase in doButton, and setSelecButton maps the enum name
        // back to this button ignoring case.
        emptyButton.setActionCommand("off");

        JRadioButton defaultButton = new JRadioButton("по умолчанию (общий для всех писем)");
        defaultButton.setActionCommand("default");
        defaultButton.setSelected(true);

        JRadioButton customButton = new JRadioButton("пользовательский");
        customButton.setActionCommand("custom");

        patternButtonGroup = new ButtonGroup();
        patternButtonGroup.add(emptyButton);
        patternButtonGroup.add(defaultButton);
        patternButtonGroup.add(customButton);

        defaultPatternPanel = new PatternPanel();
        customPatternPanel = new PatternPanel();

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(titleLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(emptyButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        panel.add(defaultButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        panel.add(defaultPatternPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        panel.add(customButton, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));
        panel.add(customPatternPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 25, 0, 0), 0, 0));

        return panel;
    }

    /**
     * Настройка класс обработчика
     */
    private JPanel getHandlerPanel() {
        // заголовок
        JLabel titleLabel = new JLabel("Класс обработчика:");
        titleLabel.setFont(titleLabel.getFont().deriveFont(15f));

        JRadioButton emptyButton = new JRadioButton("не использовать");
        emptyButton.setActionCommand("off");

        JRadioButton defaultButton = new JRadioButton("по умолчанию (общий для всех писем)");
        defaultButton.setActionCommand("default");
        defaultButton.setSelected(true);

        JRadioButton customButton = new JRadioButton("пользовательский");
        customButton.setActionCommand("custom");

        handlerButtonGroup = new ButtonGroup();
        handlerButtonGroup.add(emptyButton);
        handlerButtonGroup.add(defaultButton);
        handlerButtonGroup.add(customButton);

        // Both choosers receive the names of MailConfigHandler and MailConfigAbstractHandler. They
        // are refreshed only after the editor card is built in showMailEditor.
        defaultChooser = new DynamicClassChooser(true);
        defaultChooser.getClassNameField().setPreferredSize(new Dimension(700, 20));
        defaultChooser.setIfaceName(MailConfigHandler.class.getName());
        defaultChooser.setSuperclassName(MailConfigAbstractHandler.class.getName());

        customChooser = new DynamicClassChooser(true);
        customChooser.getClassNameField().setPreferredSize(new Dimension(700, 20));
        customChooser.setIfaceName(MailConfigHandler.class.getName());
        customChooser.setSuperclassName(MailConfigAbstractHandler.class.getName());

        // One constraints object is reused for every row. GridBagLayout copies constraints on add,
        // so changing insets after the title affects only the rows added later.
        GridBagConstraints constraints = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0);

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(titleLabel, constraints);
        constraints.insets = new Insets(0, 25, 0, 0);
        panel.add(emptyButton, constraints);
        panel.add(defaultButton, constraints);
        panel.add(defaultChooser, constraints);
        panel.add(customButton, constraints);
        panel.add(customChooser, constraints);

        return panel;
    }

    /**
     * Нажатие на кнопки Ok/Cancel
     * @param command команда кнопки
     */
    private void doButton(String command) {
        // Any command other than "cancel" enters this branch, but only "ok" saves. Every command,
        // including unknown ones, falls through to closing the editor below.
        if (!"cancel".equals(command)) {
            if ("ok".equals(command)) {
                // For example, the selected "custom" button gives "CUSTOM", so
                // SubjectMode.valueOf("CUSTOM") is stored. The custom subject text is saved even
                // when the default mode is chosen.
                mailConfig.setSubjectMode(MailConfig.SubjectMode.valueOf(subjectButtonGroup.getSelection().getActionCommand().toUpperCase()));
                mailConfig.setSubjectCustom(subject.getText());
                mailConfig.setPatternMode(MailConfig.PatternMode.valueOf(patternButtonGroup.getSelection().getActionCommand().toUpperCase()));
                mailConfig.setPatternDefault(defaultPatternPanel.getPatternData());
                mailConfig.setPatternCustom(customPatternPanel.getPatternData());
                mailConfig.setHandlerMode(MailConfig.HandlerMode.valueOf(handlerButtonGroup.getSelection().getActionCommand().toUpperCase()));
                mailConfig.setHandlerDefault(defaultChooser.getSelectedClass());
                mailConfig.setHandlerCustom(customChooser.getSelectedClass());

                // If the update throws, the error dialog is shown, but the code below still closes
                // the editor and clears mailConfig, so the form's edits are not kept.
                try {
                    getContext().getWebService(MailService.class).mailConfigUpdate(mailConfig);
                } catch (Exception e) {
                    ClientUtils.showErrorMessageDialog(e);
                }
            }
        }

        // Closing always returns to the blank card and unlocks the lists that showMailEditor
        // disabled while editing.
        CardLayout cl = (CardLayout) editorPanel.getLayout();
        cl.show(editorPanel, "empty");
        componentList.setEnabled(true);
        letterList.setEnabled(true);
        mailConfig = null;
    }

    /**
     * Заполняем список писем компонента
     */
    private void setLetterList() {
        MailComponentDto componentDto = componentList.getSelectedValue();
        // With no component selected the letter list is emptied rather than left showing the
        // previous component's letters.
        if (componentDto == null) {
            letterList.setData(new ArrayList<>());
            return;
        }

        try {
            // The list is replaced only on success; on failure the old letters stay and an error
            // dialog is shown.
            letterList.setData(getContext().getWebService(MailService.class, 0)
                .mailList(String.valueOf(componentDto.getComponentName())));
        } catch (Exception e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    /**
     * Настраиваем правую панель для редактирования письма
     */
    private void showMailEditor() {
        CardLayout cl = (CardLayout) editorPanel.getLayout();

        MailDto mailDto = letterList.getSelectedValue();
        // No selected letter: show the blank card and leave the lists enabled.
        if (mailDto == null) {
            cl.show(editorPanel, "empty");
            return;
        }

        // The first double-click builds the editor and adds it as the "editor" card. The choosers
        // are refreshed only here, once, after they have been created by getMailEditorPanel.
        if (!initEditor) {
            editorPanel.add(getMailEditorPanel(), "editor");
            defaultChooser.performAction("refresh");
            customChooser.performAction("refresh");
            initEditor = true;
        }

        try {
            MailComponentDto componentDto = componentList.getSelectedValue();
            // The config is looked up by the selected component's name and module id together with
            // the letter key.
            mailConfig = getContext().getWebService(MailService.class)
                .mailConfigGet(componentDto.getComponentName(), componentDto.getModuleId(), mailDto.getKey());

            // No stored config for this letter: start a new one keyed by the same component name,
            // module id and letter key, so Ok later saves it as that letter's config.
            if (mailConfig == null) {
                mailConfig = new MailConfig();
                mailConfig.setComponentId(componentDto.getComponentName());
                mailConfig.setModuleId(componentDto.getModuleId());
                mailConfig.setKey(mailDto.getKey());
            }

            // The enum name is matched to a button's action command ignoring case, e.g. DEFAULT
            // selects the "default" button.
            setSelecButton(subjectButtonGroup, mailConfig.getSubjectMode().name());
            subject.setText(mailConfig.getSubjectCustom());

            setSelecButton(patternButtonGroup, mailConfig.getPatternMode().name());
            defaultPatternPanel.setPatternData(mailConfig.getPatternDefault());
            customPatternPanel.setPatternData(mailConfig.getPatternCustom());

            setSelecButton(handlerButtonGroup, mailConfig.getHandlerMode().name());
            // A null handler class clears the chooser, so nothing is carried over from the
            // previous letter.
            defaultChooser.setSelectedItem(mailConfig.getHandlerDefault());
            customChooser.setSelectedItem(mailConfig.getHandlerCustom());
        } catch (Exception e) {
            ClientUtils.showErrorMessageDialog(e);
            mailConfig = null;
            return;
        }

        // Both lists are locked until doButton, so the component and letter cannot change while
        // this mailConfig is being edited.
        cl.show(editorPanel, "editor");
        componentList.setEnabled(false);
        letterList.setEnabled(false);
    }

    /**
     * Установка выбранной кнопки
     * @param buttonGroup группа кнопок
     * @param command комманда кнопки
     */
    private void setSelecButton(ButtonGroup buttonGroup, String command) {
        // Selects the first button whose action command equals the given name, ignoring case. If
        // none matches, the group keeps its current selection.
        Enumeration<AbstractButton> buttonEnumeration = buttonGroup.getElements();
        while (buttonEnumeration.hasMoreElements()) {
            AbstractButton button = buttonEnumeration.nextElement();
            if (command.equalsIgnoreCase(button.getActionCommand())) {
                button.setSelected(true);
                break;
            }
        }
    }

    @Override
    protected void initActions() {
        // Reloads the components and selects the first one, so the selection listener set in
        // getLetterPanel can load that component's letters.
        new AbstractBGUPanel.BGActionRefresh(e -> {
            componentList.setData(getContext().getWebService(MailService.class, 0)
                .mailComponentList());
            componentList.setSelectedIndex(0);
        });
    }

    /**
     * Shows whether a template text is set and opens a text editor dialog to change it. The text
     * is kept in patternData until doButton reads it.
     */
    class PatternPanel extends JPanel
    {
        /**
         * Null means no template has been loaded or edited yet. setPatternData and doEdit keep it
         * in step with the status field.
         */
        private String patternData = null;

        private JTextField status;

        private JButton editButton;

        public PatternPanel() {
            super();
            this.setLayout(new GridBagLayout());

            status = new JTextField(20);
            status.setHorizontalAlignment(SwingConstants.CENTER);
            status.setText("НЕ УСТАНОВЛЕН");
            editButton = new JButton(ClientUtils.getIcon("edit"));
            editButton.addActionListener(e -> doEdit());

            this.add(status, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
            this.add(editButton, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        }

        public String getPatternData() {
            return patternData;
        }

        public void setPatternData(String patternData) {
            this.patternData = patternData;
            // Blank or null text counts as not set; any non-blank text shows "УСТАНОВЛЕН".
            this.status.setText(Utils.notBlankString(patternData) ? "УСТАНОВЛЕН" : "НЕ УСТАНОВЛЕН");
        }

        private void doEdit()
        {
            BGTextArea subjectEditor = new BGTextArea(20,50);
            subjectEditor.setLineWrap(false);
            // A null template opens as an empty editor.
            subjectEditor.setText(patternData == null ? "" : patternData);

            // The call blocks until the dialog is closed, so the text is read back only after the
            // user finishes editing.
            JOptionPane.showMessageDialog(
                MailLetterPanel.this,
                BGSwingUtilites.wrapScrollPane(subjectEditor, 800, 400),
                "Редактор текста шаблона",
                JOptionPane.PLAIN_MESSAGE
            );

            // Whatever the text area holds is stored however the dialog was closed. An emptied
            // editor stores "", which shows as "НЕ УСТАНОВЛЕН".
            setPatternData(subjectEditor.getText());
        }
    }
}
