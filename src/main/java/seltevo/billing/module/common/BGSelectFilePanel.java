/*
 * A read-only text field with a "..." button for picking files. Clicking the button builds a
 * BGFileChooser from the stored settings: title, selection mode, start directory and filters. It
 * opens a save or an open dialog depending on saveDialog. The chosen files go into selectedFiles,
 * their names or paths are written to the field, and a "fileSelected" property event follows. The
 * setters only store settings read on the next click, so they must run before the dialog opens.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGFileChooser;
import ru.seltevo.bgbilling.client.common.BGTextField;

public class BGSelectFilePanel
        extends JPanel {

    private int fileSelectionMode = JFileChooser.FILES_ONLY;
    private boolean showPath = false;
    /**
     * Null until a choice or setSelectFile, and null again after reset; getSelectedFiles hands out
     * this array as is.
     */
    private File[] selectedFiles;
    private BGFileFilter[] filters;
    private boolean saveDialog = false;
    private boolean multiSelect = false;
    private BGTextField fileName_TF = new BGTextField();
    private BGButton jButton1 = new BGButton();
    private File currentDirectory;
    private String dialogTitle = null;

    public BGSelectFilePanel() {

        this(false, false, false);
    }

    public BGSelectFilePanel(boolean saveDialog) {
        this(saveDialog, false, false);
    }

    public BGSelectFilePanel(boolean saveDialog, boolean multiSelect, boolean showPath) {
        this.saveDialog = saveDialog;
        this.multiSelect = multiSelect;
        this.showPath = showPath;
        jbInit();
    }

    private void jbInit() {
        this.setLayout(new GridBagLayout());
        fileName_TF.setEditable(false);
        fileName_TF.setText("");
        jButton1.setForeground(new Color(66, 0, 25));
        jButton1.setPreferredSize(new Dimension(26, 26));
        jButton1.setMargin(new Insets(2, 2, 2, 2));
        jButton1.setText("...");
        jButton1.setToolTipText("Выбрать файл(ы)");
        jButton1.addActionListener((e) -> jButton1_actionPerformed(e));
        this.add(fileName_TF, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        this.add(jButton1, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
    }

    public void setColumns(int value) {
        fileName_TF.setColumns(value);
    }

    public void setCurrentDirectory(File value) {
        currentDirectory = value;
        // The path is shown only if showPath is already true, so setShowPath must come first for
        // the directory to appear.
        if (showPath && currentDirectory != null) {
            fileName_TF.setText(currentDirectory.getAbsolutePath());
        }
    }

    public void setFileFilter(String ext, String filterName) {
        // Replaces any earlier filters with this single one.
        this.filters = new BGFileFilter[]{new BGFileFilter(ext, filterName)};
    }

    /**
     * Returns the lower-cased text after the last dot, but only if that dot is neither the first
     * nor the last character. For example "report.CSV" gives "csv", while ".profile" and "name."
     * give null.
     */
    private String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    private void jButton1_actionPerformed(ActionEvent e) {
        BGFileChooser choose = new BGFileChooser(this);
        if (dialogTitle != null) {
            choose.setDialogTitle(dialogTitle);
        }
        choose.setFileSelectionMode(fileSelectionMode);
        if (currentDirectory != null) {
            choose.setCurrentDirectory(currentDirectory);
        }
        if (filters != null && filters.length > 0) {
            for (int i = 0; i < filters.length; i++) {
                choose.addChoosableFileFilter(filters[i]);
            }
        }
        boolean fileSelected = false;
        if (saveDialog) {
            if (choose.showSaveDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION) {
                File f = choose.getSelectedFile();
                if (f != null) {
                    // Adds the filter's extension only when filters exist and the typed name has
                    // none. For example "report" with a "csv" filter becomes "report.csv".
                    if (filters != null && filters.length > 0 && getExtension(f) == null) {
                        FileFilter ff = choose.getFileFilter();
                        // The class check guards the cast below in case a filter of another class
                        // is active in the chooser.
                        if (ff.getClass().isInstance(filters[0])) {                            
                            f = new File(f.getParentFile(), f.getName() + "." + ((BGFileFilter) ff).getExt());
                        }
                    }
                }
                fileName_TF.setText(f.getAbsolutePath());
                selectedFiles = new File[]{f};
                fileSelected = true;
            }
        } else {
            if (multiSelect) {
                // Multiple selection is enabled only when requested; otherwise the chooser keeps
                // its default single-file mode.
                choose.setMultiSelectionEnabled(true);
            }
            if (choose.showOpenDialog(JOptionPane.getRootFrame()) == JFileChooser.APPROVE_OPTION) {
                selectedFiles = choose.getSelectedFiles();
                File selectedFile = choose.getSelectedFile();
                // In single-selection mode getSelectedFiles can be empty, so this falls back to
                // the single selected file.
                if ((selectedFiles == null || selectedFiles.length == 0) && selectedFile != null) {
                    selectedFiles = new File[]{selectedFile};
                }
                StringBuilder sb = new StringBuilder(50);
                // Entries are joined with "; " and show full paths only when showPath is set.
                for (File file : selectedFiles) {
                    if (sb.length() > 0) {
                        sb.append("; ");
                    }
                    sb.append(showPath ? file.getAbsolutePath() : file.getName());
                }
                fileName_TF.setText(sb.toString());
                fileSelected = true;
            }
        }
        if (fileSelected) {
            // Old and new values differ, so the event reaches listeners on every approved dialog.
            firePropertyChange("fileSelected", false, true);
        }
    }

    public File getSelectedFile() {
        return selectedFiles == null || selectedFiles.length == 0 ? null : selectedFiles[0];
    }

    public File[] getSelectedFiles() {
        return selectedFiles;
    }

    public void setSelectFile(File value) {
        // Stores the file without updating the text field.
        selectedFiles = new File[]{value};
    }

    public void reset() {
        fileName_TF.setText("");
        selectedFiles = null;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The text field is never editable, so disabling the button is what stops new selections.
        jButton1.setEnabled(enabled);
    }

    public void setFileFieldBackground(Color background) {
        fileName_TF.setBackground(background);
    }

    public void setShowPath(boolean showPath) {
        this.showPath = showPath;
    }

    public void setFileSelectionMode(int fileSelectionMode) {
        this.fileSelectionMode = fileSelectionMode;
    }

    public void setDialogTitle(String dialogTitle) {
        this.dialogTitle = dialogTitle;
    }

}
