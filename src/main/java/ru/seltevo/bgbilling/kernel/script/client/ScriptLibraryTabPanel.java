/*
 * Swing tab for managing script libraries, built from four forms in one BGEditor: the library
 * list, the library editor, a list of a library's backups and a viewer for a single backup. The
 * tab's toolbar commands go to whichever form is current. The list's new and edit commands open
 * the editor, which loads data through ScriptService and saves through a validated
 * "ScriptLibraryUpdate" request. Ids move between forms through fields: the editor writes the
 * library id into the history panel, and the history panel writes a backup id into the viewer,
 * each before refreshing and showing it. The forms are created in init, so init must run before
 * setData or any item command.
 */
package ru.seltevo.bgbilling.kernel.script.client;

import seltevo.billing.module.common.BSHEditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.EventHandler;
import java.beans.PropertyChangeListener;
import java.util.Date;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.script.common.bean.Revision;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptLibrary;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGUAction;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.xml.JAXBUtils;

public class ScriptLibraryTabPanel extends BGTabPanel {

    public static final String TAB_ID = "LibScriptFunctions";

    /**
     * Holds all four forms; the name each form sets with setName is the key later passed to
     * show(), for example "history" or "view".
     */
    private BGEditor bgEditor = new BGEditor("table");

    private ScriptLibraryPanel scriptLibraryPanel;

    private Editor editorPanel;

    private ScriptHistoryPanel shPanel;

    private ViewBackupPanel viewer;

    public ScriptLibraryTabPanel() {
        super(TAB_ID, "Библиотеки скриптов");
        module = "script";
        setLayout(new BorderLayout());
        add(bgEditor, BorderLayout.CENTER);
        // Whenever the editor fires an "edit" property change, setData runs and the library table
        // is reloaded.
        bgEditor.addPropertyChangeListener("edit", EventHandler.create(PropertyChangeListener.class, this, "setData"));
    }

    @Override
    public void init(String module, int mid) {
        super.init(module, mid);
        // The forms are created here rather than in the constructor, so scriptLibraryPanel stays
        // null until init has run.
        bgEditor.addForm(scriptLibraryPanel = new ScriptLibraryPanel());
        bgEditor.addForm(editorPanel = new Editor());
        bgEditor.addForm(shPanel = new ScriptHistoryPanel(ScriptBackup.LIBRARY));
        bgEditor.addForm(viewer = new ViewBackupPanel());

        bgEditor.show("table");
        // Loads the list straight away, so the tab opens with the current libraries.
        setData();
    }

    @Override
    public void setData() {
        // Only the list is refreshed; this needs init to have run, because scriptLibraryPanel is
        // assigned there.
        scriptLibraryPanel.performAction("refresh");
    }

    @Override
    public void editItem() {
        ((BGUPanel) bgEditor.getCurrentForm()).performAction("edit");
    }

    @Override
    public void newItem() {
        ((BGUPanel) bgEditor.getCurrentForm()).performAction("new");
    }

    @Override
    public void deleteItem() {
        ((BGUPanel) bgEditor.getCurrentForm()).performAction("delete");
    }

    /**
     * Список библиотек.
     */
    class ScriptLibraryPanel extends BGUPanel {
        private BGUTable table;

        /**
         * Besides the id column, the columns read the "name" and "title" properties of each
         * ScriptLibrary row.
         */
        private BGTableModel<ScriptLibrary> model = new BGTableModel<ScriptLibrary>("script_lib") {
            @Override
            protected void initColumns() {
                addColumnId();
                addColumn("Имя", 120, 120, 200, "name", true);
                addColumn("Описание", 140, 140, -1, "title", true);
            }
        };

        public ScriptLibraryPanel() {
            super(new BorderLayout());
            setName("table");
        }

        @Override
        protected void jbInit() {
            table = new BGUTable(model);
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        // A left double-click calls the editor's edit action directly, and that
                        // action reads the selected row of this table's model.
                        editorPanel.performAction("edit");
                    }
                }
            });

            setLayout(new BorderLayout());
            add(BGSwingUtilites.wrapBorder( new JScrollPane(table), " Библиотеки "), BorderLayout.CENTER);
        }

        @Override
        protected void initActions() {
            // Refresh replaces every row with the result of pureList.
            new BGActionRefresh(e -> model.setData(getContext().getPort(ScriptService.class).pureList()));

            new BGActionNew(e -> {
                editorPanel.performAction("new");
            });

            new BGActionEdit(e -> {
                editorPanel.performAction("edit");
            });

            new BGActionDelete(e -> {
                // scriptLibraryPanel is this same panel, so this is the row selected in this
                // table.
                final ScriptLibrary lib = scriptLibraryPanel.model.getSelectedRow();
                // Nothing happens if no row is selected or the user answers No; the dialog warns
                // that the library's backups are deleted along with it.
                if (lib != null && JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вместе с библиотекой удалятся все её бэкапы. Вы действительно хотите удалить библиотеку?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    try {
                        getContext().getPort(ScriptService.class).deleteLibrary(lib.getId());
                        // Reloads the list so the deleted library disappears; on a BGException the
                        // list is left as it was.
                        performAction("refresh");
                    } catch(BGException ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            });
        }
    }

    /**
     * Редактирование библиотеки.
     */
    class Editor extends BGUPanel {
        private BGTextField name;
        private BGTextField title;
        private BSHEditor script;
        /**
         * Revision that was loaded or last saved; isActual compares its time with the server's to
         * detect edits made by someone else meanwhile.
         */
        private Revision currentRevision;
        /**
         * Id of the edited library as text; "-1" marks a library that has not been stored yet.
         */
        private String currentId;

        public Editor() {
            super(new BorderLayout());
            setName("editor");
        }

        @Override
        protected void jbInit() {
            setLayout(new GridBagLayout());

            name = new BGTextField();
            title = new BGTextField();
            script = new BSHEditor();

            add(BGSwingUtilites.wrapBorder(name, " Имя "), new GridBagConstraints(0, 0, 1, 1, 0.3, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            add(BGSwingUtilites.wrapBorder(title, " Описание "), new GridBagConstraints(1, 0, 1, 1, 0.7, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            add(BGSwingUtilites.wrapBorder(script, " Код "), new GridBagConstraints(0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            setBorder(new BGTitleBorder(" Редактирование "));
            // One listener is shared by all three documents, so any typing in name, title or code
            // enables Save.
            DocumentListener dlistener = new DocumentListener() {
                @Override
                public void changedUpdate(DocumentEvent e) {buttonChange(true);}
                @Override
                public void insertUpdate(DocumentEvent e) {buttonChange(true);}
                @Override
                public void removeUpdate(DocumentEvent e) {buttonChange(true);}
            };

            script.getTextPane().getDocument().addDocumentListener(dlistener);
            title.getDocument().addDocumentListener(dlistener);
            name.getDocument().addDocumentListener(dlistener);
            // Save starts disabled because no edit has been made yet.
            buttonChange(false);
        }

        /**
         * Builds the update request from the current field values; for a new library the id sent
         * is "-1".
         */
        private Request newRequest() {
            Request req = getContext().newRequest("ScriptLibraryUpdate");
            req.setAttribute("id", currentId);
            req.setAttribute("name", name.getText());
            req.setAttribute("title", title.getText());
            req.setAttribute("script", script.getText());
            return req;
        }

        @Override
        protected void initActions() {
            getActionMap().put("left.backup", new BGUAction("left.backup", "Сохранить резервную копию") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final Integer scriptId = Integer.valueOf(currentId);
                    // Backups apply only to stored libraries; the "-1" of a new library fails this
                    // check.
                    if (scriptId > 0) {
                        // If the dialog is cancelled the comment is null, and the backup is still
                        // sent with that null comment.
                        final String comment = JOptionPane.showInputDialog("Укажите комментарий");
                        try {
                            final ScriptBackup backup = new ScriptBackup();
                            backup.setId(-1);
                            backup.setScriptId(scriptId);
                            backup.setComment(comment);
                            backup.setTitle(title.getText());
                            backup.setScript(script.getText());
                            // The type matches the type passed to ScriptHistoryPanel, so backups
                            // made here show up in this tab's history list.
                            backup.setType(ScriptBackup.LIBRARY);
                            getContext().getPort(ScriptService.class).backup(backup);
                        } catch(BGException ex) {
                            ClientUtils.showErrorMessageDialog(ex);
                        }
                    }
                }
            });
            getActionMap().put("left.history", new BGUAction("left.history", "История") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    final Integer scriptId = Integer.valueOf(currentId);
                    if (scriptId > 0) {
                        // The id has to be written before the refresh, because the history panel's
                        // refresh reads currentId.
                        shPanel.currentId = scriptId;
                        shPanel.performAction("refresh");
                        bgEditor.show("history");
                    }
                }
            });

            // Saving takes two requests: the first carries validate=1 so the server checks the
            // script, and the second, sent only after validation and the revision check pass,
            // stores it.
            new DefaultAction("ok", "Сохранить") {
                @Override
                public void actionPerformedImpl(ActionEvent e) throws Exception {
                    Request req = newRequest();
                    req.setAttribute("validate", "1");
                    Document doc =  getContext().getDocument(req);
                    if (ClientUtils.checkStatus(doc)) {
                        Element rootNode = doc.getDocumentElement();
                        String validationError = rootNode.getAttribute("validationError");
                        if (Utils.notBlankString(validationError)) {
                            // Both positions fall back to -1 when the attribute is missing or is
                            // not a number.
                            int line = Utils.parseInt(rootNode.getAttribute("validationErrorEndLine"), -1);
                            int column = Utils.parseInt(rootNode.getAttribute("validationErrorEndColumn"), -1);
                            validationError = validationError + "\n" + "Сохранить скрипт?";
                            // If the user answers No, the caret is placed at the end of the
                            // reported error and nothing is saved.
                            if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), validationError, "Ошибка валидации скрипта", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
                                script.select(line, column, line, column);
                                return;
                            }
                            // If the user answers Yes, the caret is still moved to the error, and
                            // saving goes on.
                            script.select(line, column, line, column);
                        }
                        // isActual may ask the user to confirm overwriting a newer revision; if
                        // they decline, the second request is not sent.
                        if (isActual()) {
                            req = newRequest();
                            doc = getDocument(req);
                            if (ClientUtils.checkStatus(doc)) {
                                // The returned revision replaces the stored one, so the next save
                                // compares against the time of this save.
                                currentRevision = JAXBUtils.unmarshal(doc, "/data/revision", Revision.class);
                                // For a new library this replaces "-1" with the server's id, after
                                // which the name is locked and backup and history become
                                // available.
                                currentId = String.valueOf(currentRevision.getId());
                                scriptIsExist(true);
                                buttonChange(false);
                            }
                        }
                    }
                }
            };
            new DefaultAction("close", "Закрыть") {
                @Override
                public void actionPerformedImpl(ActionEvent e) throws Exception {
                    // Save is enabled only while there are unsaved edits, so the question is asked
                    // only then; YES_OPTION and OK_OPTION are both 0 in JOptionPane, so a Yes
                    // answer passes this test.
                    if (getActionMap().get("ok").isEnabled() && JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Сохранить изменения?", "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
                        getActionMap().get("ok").actionPerformed(e);
                    }
                    // The parent action runs whether or not the user chose to save.
                    getParentAction().actionPerformed(e);
                }
            };

            new BGActionNew(e -> {
                // While the editor is already on screen, "new" does nothing, so unsaved text is
                // not wiped.
                if (isShowing()) {
                    performAction("nothing");
                    return;
                }
                title.setText("");
                script.setText("");
                // Marks the library as not yet stored, which makes isActual skip the revision
                // check.
                currentId = "-1";
                name.setText("");
                scriptIsExist(false);
                buttonChange(false);
                performActionOpen();
            });

            new BGActionEdit(e -> {
                // As with "new", an edit request is ignored while the editor is showing.
                if (isShowing()){
                    performAction("nothing");
                    return;
                }

                ScriptLibrary lib = scriptLibraryPanel.model.getSelectedRow();
                // With no row selected, currentId becomes null and the editor is not opened.
                currentId = lib != null ? String.valueOf(lib.getId()) : null;
                if (currentId != null) {
                    // The library is fetched again by id, so the editor shows the stored version
                    // rather than the table row; if that fails the editor stays closed.
                    lib = getLastLibrary();
                    if (lib != null) {
                        currentId = String.valueOf(lib.getId());
                        name.setText(lib.getName());
                        title.setText(lib.getTitle());
                        script.setText(lib.getScript());
                        currentRevision = lib.getRevision();
                        scriptIsExist(true);
                        buttonChange(false);
                        performActionOpen();
                    }
                }
            });
        }

        /**
         * Decides whether saving may go on: a new library always may; otherwise the server's
         * latest revision time is compared with the time loaded into currentRevision.
         */
        private boolean isActual() {
            if (currentId.equals("-1")) {
                return true;
            }

            Revision sl = getLastRevision();
            Date newTimeRevision = sl.getTimeRevision();
            Date oldTimeRevision = currentRevision.getTimeRevision();

            // Example: the library was loaded with revision time 10:00 and someone else saved at
            // 10:05; the times differ, so the user must confirm. A null server time lets the save
            // go on without asking.
            if (newTimeRevision != null && (oldTimeRevision == null || oldTimeRevision.compareTo(newTimeRevision) != 0)) {
                return JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Скрипт был изменен " + sl.getUserName() + " пока вы правили, все равно сохранить?", "Контроль версий", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
            }
            return true;
        }

        /**
         * Returns null after showing the error dialog when the service throws a BGException.
         */
        private ScriptLibrary getLastLibrary() {
            final Integer scriptId = Integer.valueOf(currentId);
            if (scriptId != null) {
                try {
                    return getContext().getPort(ScriptService.class).getLibrary(scriptId);
                } catch(BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
            return null;
        }

        /**
         * Like getLastLibrary, but returns only the revision data that isActual needs; it also
         * returns null after showing an error dialog.
         */
        private Revision getLastRevision() {
            final Integer scriptId = Integer.valueOf(currentId);
            if (scriptId != null) {
                try {
                    return getContext().getPort(ScriptService.class).getRevision(scriptId);
                } catch(BGException ex) {
                    ClientUtils.showErrorMessageDialog(ex);
                }
            }
            return null;
        }

        private void buttonChange(boolean enable) {
            Action okButton = getActionMap().get("ok");
            // The action is changed only when its state actually differs.
            if (okButton.isEnabled() != enable) {
                okButton.setEnabled(enable);
            }
        }

        private void scriptIsExist(boolean exist) {
            // A library's name can be typed only while it is new; once stored, the name is locked
            // and backup and history are enabled.
            name.setEditable(!exist);
            getActionMap().get("left.backup").setEnabled(exist);
            getActionMap().get("left.history").setEnabled(exist);
        }
    }

    /**
     * Список бэкапов.
     */
    class ScriptHistoryPanel extends BGUPanel {
        /**
         * Library id written by the editor's history action before each refresh.
         */
        protected int currentId;
        /**
         * Backup type passed to the service when listing, fixed when the panel is constructed.
         */
        private int scriptType;
        private BGUTable table;

        private BGTableModel<ScriptBackup> model = new  BGTableModel<ScriptBackup>("script_backup") {
            @Override
            protected void initColumns() {
                addColumnId();
                addColumn("Время", 150, 150, 220, "time", true);
                addColumn("Пользователь", 150, 150, 220, "userName", true);
                addColumn("Описание", 300, 300, 400, "title", false);
                addColumn("Комментарий", 140, 140, -1, "comment", false);
            }

            @Override
            public Object getValue(ScriptBackup val, int column) throws BGException{
                switch (column) {
                    // Column 1 is "Время"; it shows the backup's revision time formatted as
                    // day.month.year with seconds, and the other columns use the default value
                    // lookup.
                    case 1: return TimeUtils.format(val.getTimeRevision(), "dd.MM.yyyy HH:mm:ss");
                }
                return super.getValue(val, column);
            }
        };

        public ScriptHistoryPanel(int type) {
            super(new BorderLayout());
            setName("history");
            scriptType = type;
        }

        @Override
        protected void jbInit() {
            table = new BGUTable(model);
            table.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
                        final ScriptBackup selected = model.getSelectedRow();
                        if (selected == null) {
                            return;
                        }
                        final int selectedBackupId = selected.getId();
                        // Only backups with a positive id open the viewer; the id is written into
                        // the viewer before its refresh, which reads it.
                        if (selectedBackupId > 0) {
                            viewer.currentBackupId = selectedBackupId;
                            viewer.performAction("refresh");
                            bgEditor.show("view");
                        }
                    }
                }
            });

            add(BGSwingUtilites.wrapBorder(new JScrollPane(table), " Резервные копии "), BorderLayout.CENTER);
        }

        @Override
        protected void initActions() {
            // Lists backups for the current library and the type given at construction (LIBRARY in
            // this tab).
            new BGActionRefresh(e -> model.setData(getContext().getPort(ScriptService.class).listBackup(currentId, scriptType)));
            new DefaultAction("close", "Вернуться в редактор") {
                @Override
                public void actionPerformedImpl(ActionEvent e) throws Exception {
                    // Goes back to the editor without reloading it, so the text there is
                    // unchanged.
                    bgEditor.show("editor");
                }
            };
            new BGActionDelete(e -> {
                // shPanel is this same panel, so this is the backup selected in this table.
                final ScriptBackup backup = shPanel.model.getSelectedRow();
                if (backup != null && JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Вы действительно хотите удалить бэкап?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    try {
                        getContext().getPort(ScriptService.class).deleteBackup(backup.getId());
                        // Reloads the list for the same library and type after a delete.
                        performAction("refresh");
                    } catch(BGException ex) {
                        ClientUtils.showErrorMessageDialog(ex);
                    }
                }
            });
        }
    }

    /**
     * Просмотр версии библиотеки.
     */
    public class ViewBackupPanel extends BGUPanel {
        /**
         * Backup id written by the history panel before each refresh.
         */
        protected int currentBackupId;
        private BGTextField title;

        private BSHEditor script;

        public ViewBackupPanel() {
            super(new GridBagLayout());
            setName("view");
        }

        @Override
        protected void jbInit() {
            title = new BGTextField();
            script = new BSHEditor();

            add(BGSwingUtilites.wrapBorder(title, " Описание "), new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
            add(BGSwingUtilites.wrapBorder(script, " Код "), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        }

        @Override
        protected void initActions() {
            new BGActionRefresh(e -> {
                // Loads the backup by id and fills the title and code fields from it.
                ScriptBackup backup = getContext().getPort(ScriptService.class).getBackup(currentBackupId);
                title.setText(backup.getTitle());
                script.setText(backup.getScript());
            });
            new DefaultAction("close", "Закрыть") {
                @Override
                public void actionPerformedImpl(ActionEvent e) throws Exception {
                    // Closing returns to the history list, which still holds the same library's
                    // backups.
                    bgEditor.show("history");
                }
            };
        }
    }
}
