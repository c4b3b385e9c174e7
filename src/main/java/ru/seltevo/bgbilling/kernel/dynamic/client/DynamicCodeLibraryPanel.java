/*
 * Provides a Swing tab for managing server-side dynamic code. A tree of stored classes and
 * resource files sits on the left, closable editor tabs on the right, and below the editors a
 * messages area holds error, warning and run-output tabs. Load, save, compile, recompile, run and
 * delete calls go through the DynamicCodeService port obtained in jbInit, and buttons, tree and
 * shortcut reach them by name through performAction. Save runs before compile and run because the
 * server compiles its stored copy, not the editor text. showError records the outcome in the
 * shared hasErrors flag, which run and delete read, and each editor tab keeps its own last compile
 * result and run output so switching tabs replays them.
 */
package ru.seltevo.bgbilling.kernel.dynamic.client;

import seltevo.billing.module.common.BGTabbedPane;
import seltevo.billing.module.common.BSHEditor;
import seltevo.billing.module.common.ClosableTabbedPaneUI;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import ru.seltevo.bgbilling.client.common.BGSplitPaneNoBorder;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTabPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.RunMessage;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.GeneratorTemplate;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGLogViewer;
import ru.seltevo.common.client.table.BGTableModel;

public class DynamicCodeLibraryPanel extends BGUTabPanel {

    /**
     * TAB_ID identifies this panel to the superclass; the other constants are action names passed
     * to performAction, each matching a DefaultAction created in initActions.
     */
    public static final String TAB_ID = "dynamic_library_panel";
    private static final String SAVE_CODE = "save_code";
    public static final String COMPILE = "compile";
    private static final String RECOMPILE_ALL = "recompile_all";
    private static final String RUN = "run";

    /**
     * Read-only table of compiler messages; one instance serves the errors tab and another the
     * warnings tab, and showError refills both from each compilation result.
     */
    private static class CompilerMessageTable extends BGUTable {

        /**
         * Typed reference to the table model, so setData can hand it CompilationMessage rows.
         */
        private BGTableModel<CompilationMessage> model = (BGTableModel<CompilationMessage>) getModel();

        /**
         * Each column is bound to a CompilationMessage property by its last argument: message
         * text, source class, line and column.
         */
        private static BGTableModel<CompilationMessage> getMessageModel() {
            BGTableModel<CompilationMessage> model = new BGTableModel<CompilationMessage>("") {
                @Override
                protected void initColumns() {
                    addColumn("Сообщение", -1, -1, -1, "message");
                    addColumn("Класс", 130, 160, -1, "source");
                    addColumn("Стр", 60, 60, 60, "line");
                    addColumn("Стлб", 60, 60, 60, "column");
                }
            };
            return model;
        }

        public CompilerMessageTable() {
            super(getMessageModel());
            setAutoRowHeight(true);
        }

        /**
         * Replaces all rows at once; nothing is merged with the previous result.
         */
        public void setData(List<CompilationMessage> data) {
            model.setData(data);
        }
    }

    /**
     * Run output pane that styles each appended message by its RunMessage type.
     */
    private static class RunMessagePane extends BGLogViewer {

        public RunMessagePane() {
            setEditable(false);
            // Styles are registered under the enum constant names so setData can pick one with
            // getMessageType().name(); errors print in red, info lines in light grey.
            addStyle(RunMessage.RunMessageType.ERR.name(), Color.red);
            addStyle(RunMessage.RunMessageType.INFO.name(), new Color(204, 204, 204), false, true);
        }

        public void setData(List<RunMessage> result) {

            // Clearing first makes each call show only the given run's output rather than an
            // accumulation.
            setText("");

            for (RunMessage msg : result) {
                append(msg.getMessage(), msg.getMessageType().name());
            }
        }
    }

    /**
     * Editor tabs, one ClassTabPanel per open class; each tab's id is its full class name, which
     * is how getTab and the SAVE_CODE action locate a tab.
     */
    private BGTabbedPane sourceTabbedPane = new BGTabbedPane();

    /**
     * Builds a default ClientContext for when the panel is created without one.
     */
    public DynamicCodeLibraryPanel() {
        this(new ClientContext("kernel.dynamic", 0, 0, ""));
    }

    public DynamicCodeLibraryPanel(ClientContext ctx) {
        super(ctx, TAB_ID, "Управление динамическим кодом");
    }

    private DynamicCodeTree codeTree = new DynamicCodeTree();

    private JButton recompileButton = new JButton("Скомпилировать всё");
    private JButton saveButton = new JButton("Сохранить");
    private JButton compileButton = new JButton("Сохранить и скомпилировать");
    /**
     * Toggles the messages area; setMessagesVisible keeps its selected state in step when code
     * shows or hides the area.
     */
    private JToggleButton compilerMessagesButton = new JToggleButton("Cообщения компилятора");

    /**
     * Hosts messagesTabbedPane, whose tab order matters: index 0 is errors and index 2 is run
     * output, the indexes showError and showConsole select.
     */
    private JPanel compilerMessagesPanel = new JPanel(new GridBagLayout());
    private BGSplitPaneNoBorder codeAndMessagesSplit;
    private JTabbedPane messagesTabbedPane = new JTabbedPane();
    private CompilerMessageTable errorTable;
    private CompilerMessageTable warningTable;
    private RunMessagePane consoleTable;

    private JPopupMenu popup;

    private DynamicCodeService dynCodeService;
    /**
     * Whether the most recent showError call saw any errors; RUN skips execution and delete keeps
     * editor tabs open while it is true.
     */
    private boolean hasErrors = false;

    /**
     * Fetches the service port first, because every listener and the closing refresh use it. Then
     * it lays out the left tree column and the right editor/messages split with its button row,
     * and wires the listeners.
     */
    @Override
    protected void jbInit() {
        dynCodeService = getContext().getPort(DynamicCodeService.class);

        setLayout(new GridBagLayout());

        JPanel treePanePanel = new JPanel(new GridBagLayout());
        JScrollPane codeTreeScrollPane = new JScrollPane(codeTree);
        codeTreeScrollPane.getVerticalScrollBar().setUnitIncrement(30);

        treePanePanel.add(codeTreeScrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        treePanePanel.setBorder(BorderFactory.createTitledBorder("Иерархия классов"));

        JPanel leftPanel = new JPanel(new GridBagLayout());

        leftPanel.add(treePanePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        leftPanel.add(recompileButton, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));

        // The assignments inside the calls keep references to the three views for showError and
        // showConsole, added in the order errors, warnings, output that those index values rely
        // on.
        messagesTabbedPane.addTab("Ошибки", new JScrollPane(errorTable = new CompilerMessageTable()));
        messagesTabbedPane.addTab("Предупреждения", new JScrollPane(warningTable = new CompilerMessageTable()));
        messagesTabbedPane.addTab("Вывод", new JScrollPane(consoleTable = new RunMessagePane()));

        compilerMessagesPanel.add(messagesTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The messages area starts hidden until a compile or run produces something to show.
        compilerMessagesPanel.setVisible(false);
        compilerMessagesPanel
            .setBorder(BorderFactory.createTitledBorder("Сообщения компилятора"));

        JButton runButton = new JButton("Run (F9)");

        JPanel buttonsPanel = new JPanel(new GridBagLayout());
        buttonsPanel.add(compilerMessagesButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
                0, 0));
        buttonsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
                0, 0));
        buttonsPanel.add(saveButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
                0, 0));
        buttonsPanel.add(compileButton, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
                0, 0));
        buttonsPanel.add(runButton, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5),
                0, 0));

        final JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(sourceTabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

        // Gives each editor tab a close button on its right side.
        sourceTabbedPane.setUI(new ClosableTabbedPaneUI(ClosableTabbedPaneUI.TabCloseButtonAlign.RIGHT));

        // Editors on top, messages below; setMessagesVisible later moves this divider.
        codeAndMessagesSplit = new BGSplitPaneNoBorder(JSplitPane.VERTICAL_SPLIT, topPanel,
                compilerMessagesPanel, 300l);

        JPanel rightPanel = new JPanel(new GridBagLayout());

        rightPanel.add(codeAndMessagesSplit, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        rightPanel.add(buttonsPanel, new GridBagConstraints(0, 10, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5),
                0, 0));

        BGSplitPaneNoBorder mainSplitPane = new BGSplitPaneNoBorder(JSplitPane.HORIZONTAL_SPLIT,
                leftPanel, rightPanel, 400l);

        add(mainSplitPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        // Right-clicking over a tab opens the close menu; clicks on empty strip space are ignored
        // because tabForCoordinate returns a negative index there.
        sourceTabbedPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                if (SwingUtilities.isRightMouseButton(event) && sourceTabbedPane.getUI()
                        .tabForCoordinate(sourceTabbedPane, event.getX(), event.getY()) >= 0) {
                    getPopupMenu().show(sourceTabbedPane, event.getX(), event.getY());
                }
            }
        });

        // On a tab switch, the tree selection and the messages area follow the newly selected
        // class.
        sourceTabbedPane.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();
                if (selectedTab != null) {
                    codeTree.setSelectedClass(selectedTab.getClassName());
                    // The area is shown only for tabs that have a stored compile result. showError
                    // with the one-tab flag re-highlights that result's error lines and restores
                    // the tab's error flag.
                    compilerMessagesPanel.setVisible(selectedTab.getTabResult() != null);
                    if (selectedTab.getTabResult() != null) {
                        showError(selectedTab.getTabResult(), true);
                    }
                    // Run output is replayed only when the tab's last compile was clean and it has
                    // been run at least once.
                    if (!selectedTab.isHasErrors() && selectedTab.getMessageList() != null) {
                        showConsole(selectedTab.getMessageList());
                    }
                }
            }
        });

        // Recompiling everything is confirmed first, since it affects all dynamic classes rather
        // than only the open one.
        recompileButton.addActionListener(e -> {

            if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                    "Вы уверены, что хотите перекомпилировать все динамические классы?",
                    "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                performAction(RECOMPILE_ALL);
            }

        });

        compilerMessagesButton.addActionListener(e -> setMessagesVisible(compilerMessagesButton.isSelected()));
        saveButton.addActionListener(e -> performAction(SAVE_CODE));
        // Activating a class in the tree opens it in an editor tab through the "edit" action.
        codeTree.addActionListener(e -> performAction("edit"));

        // Saving must come first: COMPILE compiles the server's stored copy, so unsaved editor
        // text would otherwise be ignored.
        compileButton.addActionListener(e -> {
            performAction(SAVE_CODE);
            performAction(COMPILE);
        });

        runButton.addActionListener(e -> performAction("run"));

        // Loads the class tree once the layout is in place.
        performAction("refresh");
    }

    /**
     * Shows or hides the messages area and keeps the toggle in step. Hiding sets a 0 px divider at
     * location 1.0 so the editors take the full height. Showing restores a 5 px divider at 0.7,
     * giving the editors about 70% of the height and the messages 30%.
     */
    protected void setMessagesVisible(boolean selected) {
        compilerMessagesButton.setSelected(selected);
        compilerMessagesPanel.setVisible(selected);
        if (!selected) {
            codeAndMessagesSplit.setDividerSize(0);
            codeAndMessagesSplit.setDividerLocation(1.0);
        } else {
            codeAndMessagesSplit.setDividerSize(5);
            codeAndMessagesSplit.setDividerLocation(0.7);
        }
        codeAndMessagesSplit.revalidate();
    }

    /**
     * True until the first refresh has run; that pass only positions the divider and skips syncing
     * the editor with the server.
     */
    boolean first = true;
    /**
     * Creates the actions this panel runs through performAction; each DefaultAction is keyed by
     * its constant, and RUN is also bound to F9.
     */
    @Override
    protected void initActions() {

        new BGActionRefresh(e -> {
            // Rebuilds the whole tree from the server's class list.
            codeTree.recreateTree(dynCodeService.getDynamicClasses());

            ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();

            // pos stays -1 unless the editor sync below runs, so the caret restore is skipped on
            // the first pass, with no selected tab, or with an unfocused editor; this also
            // guarantees selectedTab is non-null when the restore reads it.
            int pos = -1;
            if (first) {
                codeAndMessagesSplit.setDividerLocation(0.0);
                first = false;
            } else if (selectedTab != null && selectedTab.hasFocus()) {
                pos = selectedTab.sourceEditor.getTextPane().getCaretPosition();

                String serverSource = getSource(selectedTab.getClassName());

                // With no local edits the tab quietly takes the server text when it differs; with
                // local edits the user is asked before they are discarded.
                if (!selectedTab.isTextChanged()) {
                    if (!serverSource.equals(selectedTab.getClassSource())) {
                        selectedTab.setClassSource(serverSource);
                    }
                } else if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                        "В окне редактора есть несохраненные изменения. Вы уверены, что хотите обновить содержимое окна редактора?",
                        "Предупреждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    selectedTab.setClassSource(serverSource);
                    selectedTab.setInitialSource(serverSource);
                    // The reloaded text is the new baseline, so the changed flag and the star in
                    // the title are cleared explicitly.
                    selectedTab.setTextChanged(false);
                }
            }
            // The caret returns to its old offset only if the reloaded text is still longer than
            // that offset. For example, a caret at 120 in text now 100 characters long is left
            // where setText put it.
            if (pos > 0 && selectedTab.getClassSource().length() > pos) {
                selectedTab.sourceEditor.getTextPane().setCaretPosition(pos);
                selectedTab.sourceEditor.getTextPane().requestFocus();
            }

        });

        // Creates a new class or resource, either from GeneratorOptions passed as the event source
        // or from a dialog preset with the package selected in the tree.
        new BGActionNew(e -> {
            GeneratorOptions options;
            String source = null;
            boolean compileAfterSave = false;

            if (e.getSource() != null && e.getSource() instanceof GeneratorOptions) {
                options = (GeneratorOptions) e.getSource();
            } else {
                DynamicClassEditDialog classEditDialog = new DynamicClassEditDialog(null,
                        codeTree.getPackage(), true);
                // Any dialog result other than "ok" abandons creation.
                if (!classEditDialog.showDialog().equals("ok")) {
                    return;
                }

                options = classEditDialog.getGeneratorOptions();

                GeneratorTemplate selectedTemplate = classEditDialog.getSelectedTemplate();
                // For custom templates the extension decides the kind. "java" uses the template's
                // raw data as the finished source and compiles it after saving. A blank extension
                // appends ':' to the name, the marker the delete action uses to treat an entry as
                // a file rather than a class.
                if (selectedTemplate instanceof CustomTemplate) {
                    if (selectedTemplate.getExtension().equals("java")) {
                        source = options.getRawResourceData();
                        compileAfterSave = true;
                    } else if (Utils.isBlankString(selectedTemplate.getExtension())) {
                        options.setFullClassName(options.getFullClassName() + ":");
                    }
                }
            }

            String className = options.getFullClassName();

            // An empty name, or one ending in a dot such as "com.example.", names no class, so
            // nothing is created.
            if (Utils.isEmptyString(className) || '.' == className.charAt(className.length() - 1)) {
                return;
            }

            // Existence is checked on the server before saving so an existing class is never
            // overwritten; the message exception reports this to the user.
            if (dynCodeService.isClassExists(className)) {
                throw new BGMessageException("Такой класс уже существует!");
            }

            // When no template supplied finished source, the server generates it from the options.
            if (source == null) {
                source = dynCodeService.generateCode(options);
            }

            // The source is stored on the server before the tab opens, and the refresh puts the
            // new entry in the tree.
            saveSource(className, source);
            performAction("refresh");

            ClassTabPanel tabClassPanel = new ClassTabPanel(
                    DynamicClass.getResourceFileSimpleName(options.getFullClassName()), className,
                    source);
            sourceTabbedPane.addTab(tabClassPanel);
            sourceTabbedPane.setSelectedComponent(tabClassPanel);

            // Only a custom java template compiles right away, now that its tab is selected and
            // COMPILE acts on the selected tab.
            if (compileAfterSave) {
                performAction(COMPILE);
            }

        });

        // Opens a class in an editor tab: either the one named by GeneratorOptions in the event
        // source, or the first entry when several are selected in the tree.
        new BGActionEdit(e -> {
            String selectedClass = null;

            if (e.getSource() != null && e.getSource() instanceof GeneratorOptions) {
                selectedClass = ((GeneratorOptions) e.getSource()).getFullClassName();
            } else {
                List<String> selectedClasses = codeTree.getSelectedClass();
                if (selectedClasses.size() > 0) {
                    selectedClass = selectedClasses.get(0);
                }
            }

            if (selectedClass != null) {
                try {
                    // The server source is fetched and a fresh panel built before checking whether
                    // a tab for this class is already open.
                    ClassTabPanel tabClassPanel = new ClassTabPanel(
                            DynamicClass.getResourceFileSimpleName(selectedClass), selectedClass,
                            getSource(selectedClass));
                    BGTabPanel tabPanel = sourceTabbedPane.getTab(selectedClass);

                    if (tabPanel == null) {
                        sourceTabbedPane.addTab(tabClassPanel);
                    } else {
                        // The new panel is passed in place of the open one; ClassTabPanel.equals
                        // treats panels with the same class name as equal.
                        sourceTabbedPane.setSelectedComponent(tabClassPanel);
                    }
                } catch (Exception ex) {
                    // Any failure building or showing the tab is reported in a dialog instead of
                    // propagating.
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }

        });

        // Saves editor text to the server in two modes. With a String event source it saves the
        // tab with that id, without any conflict check. Otherwise it saves the selected tab after
        // comparing it with the server copy.
        new DefaultAction(SAVE_CODE, "") {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                // The String source is a tab id, that is, a full class name, as supplied by
                // confirmSaveBeforeClose.
                if (e.getSource() instanceof String) {
                    String tabId = (String) e.getSource();
                    if (Utils.notBlankString(tabId)) {
                        ClassTabPanel tab2Save = (ClassTabPanel) sourceTabbedPane.getTab(tabId);
                        if (tab2Save != null) {
                            saveSource(tab2Save.getClassName(), tab2Save.getClassSource());
                            tab2Save.setTextChanged(false);
                            // The saved text becomes the new baseline so later edits are measured
                            // against it.
                            tab2Save.setInitialSource(tab2Save.getClassSource());
                        }
                    }
                } else {
                    ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();
                    if (selectedTab != null) {
                        // The caret offset is taken before any replacement so it can be restored
                        // after saving.
                        int pos = selectedTab.sourceEditor.getTextPane().getCaretPosition();

                        String serverSource = getSource(selectedTab.getClassName());
                        String initialSource = selectedTab.getInitialSource();

                        // initialSource is the text this tab last loaded or saved, so a different
                        // server text means the class changed since then. YES takes the server
                        // text and drops local edits, NO keeps the editor text and overwrites the
                        // server, and CANCEL stops without saving.
                        if (!serverSource.equals(initialSource)) {
                            String message = "Содержимое класса " + selectedTab.getClassName()
                                    + " на сервере cо времени открытия изменилось."
                                    + "\nЕсли нажмете ДА, то сохранится серверная версия класса, но будут потеряны все ваши изменения."
                                    + "\nЕсли нажмете НЕТ, то содержимое класса на сервере перетрется тем, что в данный момент находится в окне редактора."
                                    + "\nХотите заменить содержимое редактора серверной версией?";

                            int userChoice = JOptionPane.showConfirmDialog(
                                    JOptionPane.getRootFrame(), message, "Предупреждение",
                                    JOptionPane.YES_NO_CANCEL_OPTION);

                            if (userChoice == JOptionPane.YES_OPTION) {
                                selectedTab.setClassSource(serverSource);
                            } else if (userChoice == JOptionPane.CANCEL_OPTION) {
                                return;
                            }
                        }

                        // Nothing is sent when the editor has no unsaved changes.
                        if (selectedTab.isTextChanged()) {
                            saveSource(selectedTab.getClassName(), selectedTab.getClassSource());
                            selectedTab.setTextChanged(false);
                            selectedTab.setInitialSource(selectedTab.getClassSource());

                            // Same caret rule as refresh: it is restored only for a positive
                            // offset still inside the text.
                            if (pos > 0 && selectedTab != null
                                    && selectedTab.getClassSource().length() > pos) {
                                selectedTab.sourceEditor.getTextPane().setCaretPosition(pos);
                                selectedTab.sourceEditor.getTextPane().requestFocus();
                            }
                        }
                    }
                }
            }
        };

        // Compiles the selected tab's class as stored on the server, which is why callers run
        // SAVE_CODE first.
        new DefaultAction(COMPILE, "") {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();

                if (selectedTab != null) {
                    CompilationResult result = dynCodeService.compile(selectedTab.getClassName());

                    // The result is kept on the tab so the tab-switch listener can show it again
                    // later.
                    selectedTab.setTabResult(result);

                    // showError runs last, so hasErrors reflects this compilation when the action
                    // returns; RUN reads it right after.
                    performAction("refresh");
                    showError(result, true);
                }
            }
        };

        // Recompiles every dynamic class behind a wait window and a busy cursor, both restored in
        // finally.
        new DefaultAction(RECOMPILE_ALL, "") {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                Window waitwindow = null;
                try {
                    waitwindow = ClientUtils.showWaitWindow("Компилируется всё...");
                    CompilationResult result = dynCodeService.recompileAll();

                    performAction("refresh");

                    // Not a one-tab context, so no tab gets error lines highlighted and no tab's
                    // error flag changes, though existing highlights are still cleared.
                    showError(result, false);
                } finally {
                    waitwindow.dispose();
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        };

        // Deletes the selected tree entries after a single confirmation whose wording depends on
        // whether classes, files or both are selected.
        new BGActionDelete(e -> {

            List<String> classNames = codeTree.getSelectedClass();
            if (classNames.size() <= 0) {
                ClientUtils.showErrorMessageDialog("Выберите по крайней мере один класс для удаления!");
                return;
            }

            // names containing ':' are plain resource files, the rest are java classes
            String[] classesNames = classNames.toArray(new String[0]);
            String[] deleteClasses = Arrays.stream(classesNames).filter(i -> !i.contains(":"))
                    .toArray(String[]::new);
            String[] deleteFiles = Arrays.stream(classesNames).filter(i -> i.contains(":"))
                    .toArray(String[]::new);
            CompilationResult result = null;
            String msg = "";

            // Mixed selections get one combined warning; otherwise the files or the classes
            // message applies, and since the selection is non-empty, one of them is always set.
            if (deleteClasses.length > 0 && deleteFiles.length > 0) {
                msg = "Вы уверены, что хотите удалить: \"" + Utils.toString(classNames, ", ")
                        + "\"?\nВ списке файлов присутствуют java-классы, что приведет к перекомпиляции "
                        + "всех оставшихся классов. В случае ошибки компиляции"
                        + " удаление java-классов не будет произведено, остальные файлы будут удалены.";
            } else {
                if (deleteFiles.length > 0) {
                    msg = "Вы уверены, что хотите удалить файлы: \""
                            + Utils.toString(deleteFiles, ", ") + "\"";
                }

                if (deleteClasses.length > 0) {
                    msg = "Вы уверены, что хотите удалить java классы: \""
                            + Utils.toString(deleteClasses, ", ")
                            + "\"?\nЭто приведет к перекомпиляции всех"
                            + " оставшихся классов. В случае ошибки компиляции удаление не будет произведено.";
                }

            }

            if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), msg, "Подтверждение удаления",
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }

            // Files are deleted first; when classes are also selected, their result replaces the
            // files' result, so only the class deletion's messages are shown.
            if (deleteFiles.length > 0) {
                result = dynCodeService.deleteFiles(deleteFiles);
            }

            if (deleteClasses.length > 0) {
                result = dynCodeService.deleteClasses(deleteClasses);
            }

            showError(result, false);

            // Editor tabs are closed only when the last deletion compiled cleanly; a throwaway
            // panel carrying just the name is passed because ClassTabPanel.equals compares names.
            if (!hasErrors) {
                for (String name : classNames) {
                    sourceTabbedPane.remove(new ClassTabPanel(null, name, null));
                }
            }

            performAction("refresh");

        });

        // Saves, compiles and, when compilation is clean, runs the selected class on the server;
        // it is bound to F9 as well as the Run button.
        new DefaultAction(RUN, "", KeyStroke.getKeyStroke(KeyEvent.VK_F9, 0)) {
            @Override
            public void actionPerformedImpl(ActionEvent e) throws Exception {
                setCursor(new Cursor(Cursor.WAIT_CURSOR));
                try {

                    List<RunMessage> result;

                    // The tab is captured before saving and compiling, so the run targets the same
                    // tab those steps acted on.
                    ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();
                    // Old output is cleared up front so a failed compile does not leave the
                    // previous run's output visible.
                    consoleTable.setText("");
                    performAction(SAVE_CODE);
                    performAction(COMPILE);

                    // hasErrors here is the flag COMPILE just set through showError.
                    if (!hasErrors && selectedTab != null) {
                        Window waitwindow = null;
                        try {
                            waitwindow = ClientUtils.showWaitWindow(String.format("Выполнение %s...", selectedTab.getClassName()));
                            result = dynCodeService.run(selectedTab.getClassName(), new String[] {"TODO?"});

                            // The output is stored on the tab so the tab-switch listener can
                            // replay it.
                            selectedTab.setMessageList(result);
                            showConsole(result);

                            performAction("refresh");
                        } finally {
                            waitwindow.dispose();
                        }
                    }
                } finally {
                    setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                }
            }
        };
    }

    /**
     * Returns "" when the server call fails, after showing the error, so callers can compare with
     * equals without a null check.
     */
    private String getSource(String className) {
        try {
            return dynCodeService.getSource(className);
        } catch (BGException ex) {
            ClientUtils.showErrorMessageDialog(ex);
            return "";
        }
    }

    /**
     * Saves unconditionally and lets BGException reach the calling action.
     */
    private void saveSource(final String className,  String source) throws BGException {
        dynCodeService.updateSource(className, source);
    }

    /**
     * Refreshes the tree each time the panel tab is opened.
     */
    @Override
    public void onOpening() {
        performAction("refresh");
    }

    private void highlighErrorLine(ClassTabPanel selectedTab, List<CompilationMessage> errors) {
        if (selectedTab == null) {
            return;
        }

        try {
            for (CompilationMessage error : errors) {
                if (error.getLine() > 0) {
                    selectedTab.sourceEditor.addHighlightLine((int) error.getLine(), Color.YELLOW);
                }
            }
        } catch (Exception e) {
            ClientUtils.showErrorMessageDialog(e);
        }
    }

    /**
     * Loads errors and warnings into their tables, clears highlights in every open editor, and
     * sets hasErrors from the error count. isOneTabContext is true when the result belongs to the
     * selected tab alone; then that tab's error lines are highlighted and its own error flag is
     * updated.
     */
    private void showError(CompilationResult result, boolean isOneTabContext) {
        ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();

        errorTable.setData(result.getErrors());
        warningTable.setData(result.getWarnings());
        for (JPanel tabs : sourceTabbedPane.getTabs()) {
            ((ClassTabPanel) tabs).sourceEditor.removeAllHighlights();
        }
        if (result.getErrors().size() > 0) {
            if (selectedTab != null && isOneTabContext) {
                highlighErrorLine(selectedTab, result.getErrors());
            }
            // Any error switches to the errors tab and forces the messages area open; a clean
            // result leaves visibility unchanged.
            messagesTabbedPane.setSelectedIndex(0);
            setMessagesVisible(true);
            hasErrors = true;
        } else {
            hasErrors = false;
        }
        if(selectedTab != null && isOneTabContext) {
            selectedTab.setHasErrors(hasErrors);
        }

    }

    /**
     * Fills the output pane and brings its tab, index 2, into view with the messages area open.
     */
    private void showConsole(List<RunMessage> result) {
        consoleTable.setData(result);
        messagesTabbedPane.setSelectedIndex(2);
        setMessagesVisible(true);
    }

    /**
     * Builds the right-click menu on first use and reuses it afterwards.
     */
    private JPopupMenu getPopupMenu() {
        if (popup == null) {
            popup = new JPopupMenu();

            JMenuItem closeCurrentItem = new JMenuItem("Закрыть");
            JMenuItem closeOtherItem = new JMenuItem("Закрыть остальные");
            JMenuItem closeAllItem = new JMenuItem("Закрыть все");

            popup.add(closeCurrentItem);
            popup.add(closeOtherItem);
            popup.add(closeAllItem);

            // Close current asks only Yes or No about unsaved edits; No closes the tab without
            // saving.
            closeCurrentItem.addActionListener(e -> {
                ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();
                if (selectedTab != null) {
                    if (selectedTab.isTextChanged() &&
                            JOptionPane.showConfirmDialog(
                                    JOptionPane.getRootFrame(),
                                    "В редакторе есть несохраненные изменения. Хотите сохранить данные перед закрытием вкладки?",
                                    "Предупреждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                        performAction(SAVE_CODE);
                    }
                    sourceTabbedPane.removeTab(selectedTab);
                }
            });

            // Unsaved tabs are dealt with first; then every tab is removed and only the previously
            // selected one is added back.
            closeOtherItem.addActionListener(e -> {
                confirmSaveBeforeClose();
                ClassTabPanel selectedTab = (ClassTabPanel) sourceTabbedPane.getSelectedTab();
                sourceTabbedPane.removeAll();
                sourceTabbedPane.addTab(selectedTab);
            });

            closeAllItem.addActionListener(e -> {
                confirmSaveBeforeClose();
                sourceTabbedPane.removeAll();
            });
        }

        return popup;
    }

    /**
     * Asks one question covering all open tabs with unsaved edits. YES saves each by its id; NO
     * clears their changed flags so those tabs count as saved and raise no further unsaved
     * prompts.
     */
    private void confirmSaveBeforeClose() {
        boolean hasUnsaved = false;

        // The tabbed pane's children are filtered to ClassTabPanel, since only editor tabs carry a
        // changed flag.
        for (Component comp : sourceTabbedPane.getComponents()) {
            if (comp instanceof ClassTabPanel tab && tab.isTextChanged()) {
                hasUnsaved = true;
                break;
            }
        }

        if (hasUnsaved) {
            if (JOptionPane.showConfirmDialog(
                    JOptionPane.getRootFrame(),
                    "Среди открытых вкладок есть несохраненные данные. Сохранить их перед закрытием?",
                    "Предупреждение", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                for (Component comp : sourceTabbedPane.getComponents()) {
                    if (comp != null && comp instanceof ClassTabPanel tab && tab.isTextChanged()) {
                        // Passes the class name so SAVE_CODE saves that tab rather than the
                        // selected one.
                        performAction(tab.getClassName(), SAVE_CODE, SAVE_CODE);
                    }
                }
            } else {
                for (Component comp : sourceTabbedPane.getComponents()) {
                    if (comp != null && comp instanceof ClassTabPanel tab && tab.isTextChanged()) {
                        tab.setTextChanged(false);
                    }
                }
            }
        }
    }

    /**
     * Editor tab for one class. It tracks the text last loaded or saved as initialSource, and a
     * changed flag shown as "*" in the title. It also holds the tab's last compile result, run
     * output and error state.
     */
    private class ClassTabPanel extends BGTabPanel {
        private BSHEditor sourceEditor = new BSHEditor();
        private JTextField classNameTextField = new JTextField();
        private String initialSource;
        private boolean textChanged = false;
        private CompilationResult tabResult;
        private List<RunMessage> messageList;
        private boolean hasErrors = false;

        /**
         * The tab id is the full class name and the title is the given short name. The text is set
         * before the document listener is attached, so loading it does not mark the tab changed.
         */
        public ClassTabPanel(String tabTitle, final String fullClassName, String src) {
            super(fullClassName, tabTitle);
            setLayout(new GridBagLayout());

            sourceEditor.setText(src);
            setInitialSource(src);

            classNameTextField.setText(fullClassName);
            classNameTextField.setEditable(false);
            classNameTextField.setBorder(BorderFactory.createEmptyBorder());
            classNameTextField.setFont(classNameTextField.getFont().deriveFont(Font.BOLD));

            JPanel tabClassPanel = new JPanel(new GridBagLayout());
            tabClassPanel.add(classNameTextField, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(5, 5, 5, 5), 0, 0));
            tabClassPanel.add(sourceEditor, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0,
                    0));

            add(tabClassPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

            // Every kind of document edit recomputes the flag from the full text.
            sourceEditor.getTextPane().getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    changeFlag(e);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    changeFlag(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    changeFlag(e);
                }

                private void changeFlag(DocumentEvent e) {
                    try {
                        String text = e.getDocument().getText(0, e.getDocument().getLength());
                        // Compares against the baseline rather than counting edits, so typing "x"
                        // and deleting it again clears the flag and the star.
                        setTextChanged((!text.equals(initialSource)));
                    } catch (BadLocationException ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            });
        }

        /**
         * Keeps a single trailing marker: "Foo" becomes "Foo*" when changed, and "Foo*" is cut at
         * the first '*' back to "Foo" when not.
         */
        public void updateTabTitle() {
            String tabTitle = getTabTitle();

            if (textChanged && !tabTitle.contains("*")) {
                tabTitle += "*";
            } else if (!textChanged && tabTitle.contains("*")) {
                tabTitle = tabTitle.substring(0, getTabTitle().indexOf("*"));
            }

            setTabTitle(tabTitle);
        }

        /**
         * The class name comes from the read-only field holding the full name passed to the
         * constructor.
         */
        public String getClassName() {
            return classNameTextField.getText();
        }

        public String getClassSource() {
            return sourceEditor.getText();
        }

        /**
         * Sets both the editor text and the baseline, for text known to match the server.
         */
        public void setClassSource(String classSrc) {
            sourceEditor.setText(classSrc);
            setInitialSource(classSrc);
        }

        public String getInitialSource() {
            return initialSource;
        }

        public void setInitialSource(String source) {
            this.initialSource = source;
        }

        public boolean isTextChanged() {
            return textChanged;
        }

        /**
         * Each change of the flag refreshes the title marker.
         */
        public void setTextChanged(boolean textChanged) {
            this.textChanged = textChanged;
            updateTabTitle();
        }

        public CompilationResult getTabResult() {
            return tabResult;
        }

        public void setTabResult(CompilationResult tabResult) {
            this.tabResult = tabResult;
        }

        public List<RunMessage> getMessageList() {
            return messageList;
        }

        public void setMessageList(List<RunMessage> messageList) {
            this.messageList = messageList;
        }

        public boolean isHasErrors() {
            return hasErrors;
        }

        public void setHasErrors(boolean hasErrors) {
            this.hasErrors = hasErrors;
        }

        /**
         * Prompts when there are unsaved edits. YES runs SAVE_CODE, NO closes and discards the
         * edits, and CANCEL returns false. In the other cases the messages area is hidden before
         * delegating to the superclass.
         */
        @Override
        public boolean onClosing() {
            if (isTextChanged()) {
                int dialogResult = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                        "В редакторе есть несохраненные изменения. "
                                + "Хотите сохранить данные перед закрытием вкладки?",
                        "Предупреждение", JOptionPane.YES_NO_CANCEL_OPTION);

                switch (dialogResult) {
                    case JOptionPane.YES_OPTION:
                        performAction(SAVE_CODE);
                        break;
                    case JOptionPane.CANCEL_OPTION:
                        return false;
                    default:
                        break;
                }
            }
            setMessagesVisible(false);
            return super.onClosing();
        }

        /**
         * Opening a tab starts with the messages area hidden.
         */
        @Override
        public void onOpening() {
            setMessagesVisible(false);
        }

        /**
         * Tabs are equal when their full class names match, which lets a placeholder panel stand
         * for an open tab.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj instanceof ClassTabPanel) {
                return getClassName().equals(((ClassTabPanel) obj).getClassName());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        @Override
        public String toString() {
            return "Class name: " + getClassName();
        }

        /**
         * Reports the editor's focus, which the refresh action checks before syncing with the
         * server.
         */
        @Override
        public boolean hasFocus() {
            return sourceEditor.hasFocus();
        }
    }
}
