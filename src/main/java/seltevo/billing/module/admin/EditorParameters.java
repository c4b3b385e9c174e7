/*
 * Builds an admin settings tab with three areas: a look-and-feel and base font chooser, a
 * closed-period editor that reads and writes one date per period type through "admin" module
 * requests, and an embedded service configuration module. The constructor fills the look-and-feel
 * box from three sources and preselects the entry that matches the current theme, then calls
 * setData to load the period types, the date for the selected type and a refresh of the service
 * module. Applying a look-and-feel first stores the class, theme and font choice in the user
 * config, then switches the theme and relayouts the main frame. A nested dialog edits UIManager
 * font entries live, restores the captured fonts on cancel and, on apply, saves as JSON only the
 * entries that differ from the frame's default font map; two list renderers draw each entry in its
 * own font.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.FontUIResource;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.BGClient;
import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGCalendarButton;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGServiceConfigModule;
import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.config.client.LaF;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGOptionPane;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.LookAndFeelUtils;
import ru.seltevo.common.model.IdTitle;

/**
 * Tab panel that lays out its three areas in jbInit and takes its data from setup and from server
 * requests; the state the tab shares is held in the fields below.
 */
public class EditorParameters extends BGTabPanel {

    /**
     * Identifier handed to the superclass constructor together with the tab title.
     */
    public static final String TAB_ID = "editorParameters";

    /**
     * Placed across the whole bottom row; it receives every action event of this tab and a
     * "refresh" action on each setData.
     */
    private BGServiceConfigModule serviceConfigModule = new BGServiceConfigModule();

    /**
     * Each item carries the look-and-feel class name as its object and a "theme" entry, which
     * stays null for entries with no theme.
     */
    private JComboBox<ComboBoxItem> lookAndFeel = new JComboBox<>();
    /**
     * Its entries get ids 0, 1, 2 and -1; the chosen id is saved as "minfont" by the apply handler
     * and read back in setData.
     */
    private BGUComboBox<IdTitle> font = new BGUComboBox<>();
    /**
     * Shows the closed date loaded for the selected period type, and supplies the date that
     * setPeriod sends.
     */
    private BGCalendarButton closedDateButton = new BGCalendarButton();
    /**
     * Its model is replaced in setData from the server's type list, and its selected id is the
     * typeId of both closed-date requests.
     */
    private BGComboBox<ComboBoxItem> closedPeriodType = new BGComboBox<>();

    /**
     * вкладка настройка редактора
     */
    public EditorParameters() {
        super(TAB_ID, "Настройка...");
        jbInit();

        // Holds the last matching item, so a later source wins when several entries match: an
        // installed entry with a null theme matches any theme of its class, and a LaF enum entry
        // with the same class and the current theme name then replaces it.
        ComboBoxItem selectedItem = null;
        String lafTitle;
        String lafClass;
        String lafTheme;
        ComboBoxItem item;

        LookAndFeelUtils.LookAndFeelTheme currentTheme = LookAndFeelUtils.getCurrent();
        for (UIManager.LookAndFeelInfo lookAndFeelInfo : UIManager.getInstalledLookAndFeels()) {
            lafTitle = lookAndFeelInfo.getName();
            lafClass = lookAndFeelInfo.getClassName();
            // Installed look-and-feels carry no theme, so addLaF counts them as matching whatever
            // theme of the same class is active.
            lafTheme = null;

            item = addLaF(lafTitle, lafClass, lafTheme, currentTheme);
            if (item != null) {
                selectedItem = item;
            }
        }

        for (LaF laf : LaF.values()) {
            lafTitle = laf.getTitle();
            lafClass = laf.getClassName();
            lafTheme = laf.getTheme();

            item = addLaF(lafTitle, lafClass, lafTheme, currentTheme);
            if (item != null) {
                selectedItem = item;
            }
        }

        // Extra entries come from setup: "look.and.feel.keys" lists the keys, and for a key "a"
        // the values are read from "look.and.feel.a.title", ".class" and ".theme"; a key without a
        // title or class is dropped by addLaF's null check.
        String prefix = "look.and.feel.";
        for (String key : Utils.toList(setup.get(prefix + "keys", ""))) {
            lafTitle = setup.get(prefix + key + ".title", null);
            lafClass = setup.get(prefix + key + ".class", null);
            lafTheme = setup.get(prefix + key + ".theme", null);

            item = addLaF(lafTitle, lafClass, lafTheme, currentTheme);
            if (item != null) {
                selectedItem = item;
            }
        }

        // With no match, the box keeps the selection JComboBox gives the first item added to an
        // empty model.
        if (selectedItem != null) {
            lookAndFeel.setSelectedItem(selectedItem);
        }

        // Server data is loaded only after the layout exists and the look-and-feel box is filled.
        setData();
    }

    /**
     * Adds one look-and-feel entry to the box and returns it only when it matches the current
     * theme, otherwise null. Null title or class adds nothing.
     */
    private ComboBoxItem addLaF(String title, String lafClass, String lafTheme, LookAndFeelUtils.LookAndFeelTheme currentTheme) {
        if (title == null || lafClass == null) {
            return null;
        }

        // The title gets one marker per property found, so the cross-platform Metal class shows as
        // "Metal [crossplatform]"; a class that is both system and cross-platform gets both
        // markers.
        String lafTitle = title;
        try {
            // The class is loaded and built through its public no-argument constructor only to
            // query these properties; a class that is not a LookAndFeel, has no such constructor
            // or fails to build is marked "[error class]" instead.
            Class<? extends LookAndFeel> lafclazz = Class.forName(lafClass).asSubclass(LookAndFeel.class);
            LookAndFeel lafinst = lafclazz.getConstructor().newInstance();

            if (lafinst.isNativeLookAndFeel()) {
                lafTitle += " [native]";
            }

            if (!lafinst.isSupportedLookAndFeel()) {
                lafTitle += " [not supported]";
            }

            if (UIManager.getSystemLookAndFeelClassName().equals(lafClass)) {
                lafTitle += " [system]";
            }

            if (UIManager.getCrossPlatformLookAndFeelClassName().equals(lafClass)) {
                lafTitle += " [crossplatform]";
            }
        } catch (ClassNotFoundException e) {
            lafTitle += " [class not found]";
        } catch (Exception e) {
            lafTitle += " [error class]";
        }

        // The entry is added even when its class failed to load, so the marker is what the user
        // sees.
        ComboBoxItem item = new ComboBoxItem(lafClass, lafTitle);
        item.put("theme", lafTheme);
        lookAndFeel.addItem(item);

        // A match needs the same class name as the active look-and-feel and either no theme on the
        // entry or a theme name equal to the active one.
        if (currentTheme.getLafClass().getName().equals(lafClass)
                && (lafTheme == null || lafTheme.equals(currentTheme.getThemeName()))) {
            return item;
        } else {
            return null;
        }
    }

    private void jbInit() {
        // Row 0 holds the look-and-feel panel, which takes all extra width, and the closed-period
        // panel at its preferred width; row 1 gives the service module both columns and all extra
        // height.
        setLayout(new GridBagLayout());

        add(getLafPanel(), new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));

        add(getClosePeriodPanel(), new GridBagConstraints(
                1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 0, 5), 0, 0));

        add(serviceConfigModule, new GridBagConstraints(
                0, 1, 2, 1, 1.0, 1.0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));
    }

    private JPanel getClosePeriodPanel() {
        // Choosing another period type reloads its closed date at once.
        closedPeriodType.addActionListener(e -> loadPeriod());

        JButton setPeriodButton = new JButton(" Установить ");
        setPeriodButton.addActionListener(e -> setPeriod());

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Закрытый период "));
        panel.add(closedPeriodType, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 5), 0, 0));
        panel.add(closedDateButton, new GridBagConstraints(
                1, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));
        panel.add(setPeriodButton, new GridBagConstraints(
                2, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    private JPanel getLafPanel() {
        // Labels are normal, smaller, small and large; only the id is stored, so the list order
        // need not follow the ids.
        List<IdTitle> fontData = new ArrayList<>();
        fontData.add(new IdTitle(0, "Обычный"));
        fontData.add(new IdTitle(1, "Меньше"));
        fontData.add(new IdTitle(2, "Маленький"));
        fontData.add(new IdTitle(-1, "Большой"));
        font.setData(fontData);

        JButton applyButton = new JButton("Применить");
        applyButton.addActionListener(e -> jButton2_actionPerformed(e));

        JButton fontConfigButton = new JButton("Настройка шрифтов");
        // Each click builds a new dialog, so it captures the UIManager fonts as they are at that
        // moment.
        fontConfigButton.addActionListener(e -> new FontConfigEditorDialog("Настройка шрифтов", null).open());

        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(new BGTitleBorder(" Вид и поведение "));
        // RELATIVE places the components left to right on row 0 in the order they are added; only
        // the look-and-feel box has weightx and takes spare width.
        panel.add(lookAndFeel, new GridBagConstraints(
                GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 0), 0, 0));

        panel.add(new JLabel("Шрифт:"), new GridBagConstraints(
                GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 5, 5, 0), 0, 0));

        panel.add(font, new GridBagConstraints(
                GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                new Insets(0, 3, 5, 0), 0, 0));

        panel.add(applyButton, new GridBagConstraints(
                GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));

        panel.add(fontConfigButton, new GridBagConstraints(
                GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.NONE,
                new Insets(0, 5, 5, 5), 0, 0));

        return panel;
    }

    /**
     * Fetches the closed date of the selected type and reads the "date" attribute of the "closed"
     * element under the response root; when the status check fails the date button keeps its old
     * value.
     */
    private void loadPeriod() {
        Request request = new Request();
        request.setModule("admin");
        request.setAttribute("typeId", closedPeriodType.getSelectedId());
        request.setAction("GetClosedDate");

        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(doc)) {
            String dateStr = XMLUtils.selectText(doc.getDocumentElement(), "closed/@date");
            closedDateButton.setLocalDate(TimeUtils.parseLocalDate(dateStr));
        }
    }

    /**
     * Sends the button's date, formatted by TimeUtils, with the selected type id; the response is
     * not examined here.
     */
    private void setPeriod() {
        Request request = new Request();
        request.setModule("admin");
        request.setAction("SetClosedDate");
        request.setAttribute("date", TimeUtils.formatDate(closedDateButton.getCalendar()));
        request.setAttribute("typeId", closedPeriodType.getSelectedId());
        TransferManager.getDocument(request);
    }
    
    /**
     * Every action event of this tab is forwarded to the service module.
     */
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        serviceConfigModule.actionPerformed(actionEvent);
    }

    @Override
    public void setData() {
        // Reads the same key the apply handler writes, the LookAndFeelUtils class name plus
        // ".minfont", with 0 (the normal entry) when unset, and passes that int to
        // setSelectedItem.
        font.setSelectedItem(setup.getInt(LookAndFeelUtils.class.getName() + "." + "minfont", 0));

        // The type list is loaded before loadPeriod so the typeId sent comes from the fresh model;
        // the model is replaced only when the status check passes and "/data/list" exists.
        Request request = new Request();
        request.setModule("admin");
        request.setAction("ClosedDateTypeList");

        Document doc = getDocument(request);
        if (ClientUtils.checkStatus(doc)) {
            Element list = XMLUtils.selectElement(doc, "/data/list");
            if (list != null) {
                closedPeriodType.setModel(ClientUtils.buildComboBox(list, ""));
            }
        }

        loadPeriod();

        // The service module is refreshed last, after the closed-period data.
        serviceConfigModule.performAction("refresh");
    }

    /**
     * Обработчик события на применение Look and Feel для эдиттора
     *
     * @param e событие
     */
    private void jButton2_actionPerformed(ActionEvent e) {
        // The selected item's object is the class name and its "theme" entry the theme name, both
        // resolved by LookAndFeelUtils into a theme.
        ComboBoxItem item = (ComboBoxItem) lookAndFeel.getSelectedItem();
        LookAndFeelUtils.LookAndFeelTheme theme = LookAndFeelUtils.getTheme(
                (String) item.getObject(), (String) item.get("theme"));

        // The config is saved before the switch is tried, so the choice is stored even when
        // applying it fails below.
        setup.getUserConfig().set(LookAndFeelUtils.class.getName() + "." + "laf", theme.getLafClass().getName());
        // A null theme name is stored as an empty string.
        setup.getUserConfig().set(LookAndFeelUtils.class.getName() + "." + "lafTheme",
                theme.getThemeName() != null ? theme.getThemeName() : "");
        setup.getUserConfig().set(LookAndFeelUtils.class.getName() + "." + "minfont",
                String.valueOf(font.getSelectedItem().getId()));
        setup.saveUserConfig();

        try {
            // On success the whole frame tree is refreshed, repainted and packed to its new
            // preferred size; on failure an error dialog is shown and the restart notice is
            // skipped.
            LookAndFeelUtils.setTheme(theme.getLafClass().getName(), theme.getThemeName());
            SwingUtilities.updateComponentTreeUI(BGClientBase.getFrame());
            BGClientBase.getFrame().repaint();
            BGClientBase.getFrame().pack();
        } catch (Exception ex) {
            ClientUtils.showErrorMessageDialog("Не удалось применить L&F, "
                    + "выберите другой вариант");
            ex.printStackTrace();
            return;
        }

        ClientUtils.showMessageDialog("Необходимо перезапустить клиент "
                + "для окончательного применения изменений");
    }

    /**
     * Lists every font key found in UIManager on the left and a filtered font chooser on the
     * right; Set, Default and Reset change UIManager at once, cancel rolls all keys back, and
     * apply saves the changed ones.
     */
    class FontConfigEditorDialog extends BGEditorDialog<String> {

        /**
         * Snapshot of the font entries at dialog creation, used by cancel and by Reset; only
         * values that are FontUIResource are captured, so keys holding plain Font values are not
         * listed.
         */
        private Map<String, FontUIResource> fonts = new HashMap<>();
        private DefaultListModel<String> componentListModel = new DefaultListModel<>();
        private JList<String> componentList = new JList<>(componentListModel);
        private DefaultListModel<Font> fontListModel = new DefaultListModel<>();
        private JList<Font> fontList = new JList<>(fontListModel);

        private JComboBox<KeyValue> styleComboBox = new JComboBox<>();
        private JComboBox<KeyValue> familyComboBox = new JComboBox<>();

        /**
         * Gives both the size of new fonts built by Set and the size used when the font list is
         * refiltered.
         */
        private JTextField fontSize = new JTextField(5);

        private GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();

        public FontConfigEditorDialog(String title, String data) {
            super(title, data);

            // Every key is turned into a string with String.valueOf, and that string also becomes
            // the list entry.
            Enumeration<Object> keys = UIManager.getDefaults().keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                Object value = UIManager.get(key);
                if (value instanceof FontUIResource) {
                    fonts.put(String.valueOf(key), (FontUIResource) value);
                }
            }
        }

        @Override
        protected BGOptionPane getBGOptionPane() {
            // Cancel puts back every captured value, undoing all live changes made with Set or
            // Default during this dialog.
            return new BGOptionPane(panel, title) {
                @Override
                protected void doCancel() {
                    for (String key : fonts.keySet()) {
                        UIManager.put(key, fonts.get(key));
                    }
                    updateComponentTreeUI();
                }
            };
        }

        @Override
        public void doDialogPanel() {
            // The component list takes all spare width; both panels stretch vertically.
            panel.add(getComponentPanel(), new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 5, 5, 0), 0, 0));

            panel.add(getConfigPanel(), new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 5, 5, 0), 0, 0));
        }

        private JPanel getComponentPanel() {
            // Keys are sorted so the list order does not depend on the UIManager table order.
            List<String> fontKeys = new ArrayList<>(fonts.keySet());
            Collections.sort(fontKeys);
            for (String key : fontKeys) {
                componentListModel.addElement(String.valueOf(key));
            }
            componentList.setCellRenderer(new ComponentFontListCellRenderer());
            // Selecting a key copies its current font size into the size field; with several keys
            // selected, getSelectedValue gives the first.
            componentList.addListSelectionListener(e -> {
                String key = componentList.getSelectedValue();
                if (key != null) {
                    Font font = UIManager.getDefaults().getFont(key);
                    fontSize.setText(String.valueOf(font.getSize()));
                }
            });

            // The same 600 by 300 size is used as minimum and preferred, so the list keeps that
            // size when the dialog shrinks.
            Dimension dimension = new Dimension(600, 300);
            JScrollPane scrollPane = new JScrollPane(componentList);
            scrollPane.setMinimumSize(dimension);
            scrollPane.setPreferredSize(dimension);
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(new TitledBorder("Список компонентов интерфейса"));
            panel.add(scrollPane, new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 5, 5, 5), 0, 0));
            return panel;
        }

        private JPanel getConfigPanel() {
            fontList.setCellRenderer(new FontListCellRenderer());

            // The first fill shows every installed font at size 12 with its own style; later fills
            // come from applyFilter.
            for (Font font : this.graphicsEnvironment.getAllFonts()) {
                fontListModel.addElement(font.deriveFont(font.getStyle(), 12));
            }

            Dimension dimension = new Dimension(500, 300);
            JScrollPane scrollPane = new JScrollPane(fontList);
            scrollPane.setPreferredSize(dimension);
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(new TitledBorder("Шрифт"));
            panel.add(getTopPanel(), new GridBagConstraints(
                    0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 5), 0, 0));
            panel.add(scrollPane, new GridBagConstraints(
                    0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 1.0,
                    GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                    new Insets(0, 5, 5, 5), 0, 0));
            panel.add(getButtonPanel(), new GridBagConstraints(
                    0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 5), 0, 0));
            return panel;
        }

        private JPanel getTopPanel() {
            this.fontSize.setHorizontalAlignment(JTextField.CENTER);

            // Style keys are the Font constants as strings, PLAIN 0, BOLD 1, ITALIC 2 and BOLD
            // plus ITALIC 3, and "all" stands for any style.
            this.styleComboBox.addItem(new KeyValue("all", "Любой"));
            this.styleComboBox.addItem(new KeyValue(String.valueOf(Font.PLAIN), "plain"));
            this.styleComboBox.addItem(new KeyValue(String.valueOf(Font.BOLD), "bold"));
            this.styleComboBox.addItem(new KeyValue(String.valueOf(Font.ITALIC), "italic"));
            this.styleComboBox.addItem(new KeyValue(String.valueOf(Font.BOLD + Font.ITALIC), "bold + italic"));
            // A selection change fires both a deselect and a select event; filtering on SELECTED
            // alone runs it once per change.
            styleComboBox.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    applyFilter();
                }
            });

            // "all" stands for any family, followed by every family name the graphics environment
            // reports.
            this.familyComboBox.addItem(new KeyValue("all", "Любое"));
            for (String name : this.graphicsEnvironment.getAvailableFontFamilyNames()) {
                this.familyComboBox.addItem(new KeyValue(name, name));
            }
            familyComboBox.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    applyFilter();
                }
            });

            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(new JLabel("Семейство: "), new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 0), 0, 0));
            panel.add(familyComboBox, new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 0), 0, 0));
            panel.add(new JLabel("Стиль: "), new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 0), 0, 0));
            panel.add(styleComboBox, new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 0), 0, 0));
            panel.add(new JLabel("Размер: "), new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 0), 0, 0));
            panel.add(this.fontSize, new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                    new Insets(0, 5, 5, 0), 0, 0));
            return panel;
        }

        /**
         * Rebuilds the font list from all installed fonts, keeping those whose family and style
         * pass the filter and resizing them to the size field. With family "Dialog", style "1" and
         * size "14", only bold Dialog fonts are listed, each at 14; editing the size field alone
         * does not refilter.
         */
        private void applyFilter() {
            fontListModel.removeAllElements();

            String family = ((KeyValue) familyComboBox.getSelectedItem()).getKey();
            String style = ((KeyValue) styleComboBox.getSelectedItem()).getKey();

            for (Font font : this.graphicsEnvironment.getAllFonts()) {
                if (("all".equals(family) || font.getFamily().equals(family)) && ("all".equals(style) || font.getStyle() == Utils.parseInt(style))) {
                    // The size field is parsed with 12 as the fallback argument.
                    int size = Utils.parseInt(fontSize.getText(), 12);
                    font = new Font(font.getName(), font.getStyle(), size);
                    fontListModel.addElement(font);
                }
            }
        }

        private JPanel getButtonPanel() {
            JButton defaultButton = new JButton("По умолчанию"), resetButton = new JButton("Восстановить"),
                    setButton = new JButton("Установить");
            // Default puts the frame's default font back for the first selected key.
            defaultButton.addActionListener(e -> {
                String componentKey = componentList.getSelectedValue();
                // Uses the frame's default font map. Nothing changes when no key is selected or the
                // key is missing from that map.
                FontUIResource defaultFont = componentKey != null
                        ? BGClientBase.getFrame().getDefaultUIFontMap().get(componentKey) : null;
                if (defaultFont == null) {
                    return;
                }
                UIManager.put(componentKey, defaultFont);
                updateComponentTreeUI();
            });
            // Reset restores the value captured when the dialog opened, for the first selected key
            // only.
            resetButton.addActionListener(e -> {
                String componentKey = componentList.getSelectedValue();
                if (componentKey == null) {
                    return;
                }
                UIManager.put(componentKey, fonts.get(componentKey));
                updateComponentTreeUI();
            });
            // Set writes the font selected in the list to every selected key, then refreshes the
            // UI once after the loop.
            setButton.addActionListener(e -> {
                FontUIResource fontUIResource;
                Font selectedFont = fontList.getSelectedValue();
                if (selectedFont == null) {
                    return;
                }
                for (String componentKey : componentList.getSelectedValuesList()) {
                    // Every selected component key gets the same font. The style comes from the
                    // style filter box and the size from the size field. With the filter left at
                    // "all", the selected font's own style is used. If no font is selected in the
                    // list, nothing changes.
                    String styleKey = ((KeyValue) styleComboBox.getSelectedItem()).getKey();
                    fontUIResource = new FontUIResource(selectedFont.getFontName(),
                            "all".equals(styleKey) ? selectedFont.getStyle() : Utils.parseInt(styleKey),
                            Utils.parseInt(fontSize.getText()));

                    UIManager.put(componentKey, fontUIResource);
                }
                updateComponentTreeUI();
            });

            JPanel panel = new JPanel(new GridBagLayout());
            panel.add(defaultButton, new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                    GridBagConstraints.WEST, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));
            panel.add(resetButton, new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE,
                    new Insets(0, 0, 0, 0), 0, 0));
            panel.add(setButton, new GridBagConstraints(
                    GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0,
                    GridBagConstraints.EAST, GridBagConstraints.NONE,
                    new Insets(0, 5, 0, 0), 0, 0));
            return panel;
        }

        /**
         * Refreshes the main frame and the ancestor four levels above the dialog panel, then
         * invalidates and repaints the key list so its renderer redraws entries with the fonts now
         * in UIManager.
         */
        private void updateComponentTreeUI() {
            SwingUtilities.updateComponentTreeUI(BGClient.getFrame());
            SwingUtilities.updateComponentTreeUI(panel.getParent().getParent().getParent().getParent());
            componentList.invalidate();
            componentList.repaint();
        }

        @Override
        public boolean doApply() throws Exception {
            // Walks every listed key and saves only those whose current UIManager font differs
            // from the frame's default map, each as an object such as
            // {"key":"Label.font","name":"Dialog","style":1,"size":14}. When all keys match their
            // defaults, an empty array is stored under "client.ui.fonts".
            Map<String, FontUIResource> defaultFontMap = BGClientBase.getFrame().getDefaultUIFontMap();
            JSONArray customFontArray = new JSONArray();
            Font font;
            JSONObject json;
            for (int index = 0; index < this.componentListModel.getSize(); index++) {
                String key = this.componentListModel.get(index);
                font = UIManager.getDefaults().getFont(key);
                if (!defaultFontMap.get(key).equals(font)) {
                    json = new JSONObject();
                    json.put("key", key);
                    json.put("name", font.getName());
                    json.put("style", font.getStyle());
                    json.put("size", font.getSize());
                    customFontArray.put(json);
                }
            }
            // The JSON text is written under "client.ui.fonts" and the user config saved before
            // apply returns true.
            ClientSetup.getInstance().getUserConfig().set("client.ui.fonts", customFontArray.toString());
            ClientSetup.getInstance().saveUserConfig();

            return true;
        }
    }

    /**
     * Draws each key in the font UIManager currently holds for it and appends that font's family,
     * name, style and size, so live changes show in the list itself.
     */
    class ComponentFontListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Component component = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            String key = (String) value;
            Font font = UIManager.getDefaults().getFont(key);
            component.setFont(font);

            // The style text follows the bold and italic flags, giving plain, bold, italic or
            // bolditalic.
            String strStyle;
            if (font.isBold()) {
                strStyle = font.isItalic() ? "bolditalic" : "bold";
            } else {
                strStyle = font.isItalic() ? "italic" : "plain";
            }

            String strFont = "[family=" + font.getFamily() + ", name=" + font.getName()
                    + ", style=" + strStyle + ", size=" + font.getSize() + "]";

            ((JLabel) component).setText(key + " " + strFont);

            return component;
        }
    }

    /**
     * Draws each candidate font in itself, with its family, name, style and size as the label
     * text.
     */
    class FontListCellRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Font font = (Font) value;
            JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            label.setFont(font);

            // Same style naming as the component renderer, so both lists describe fonts in the
            // same words.
            String strStyle;
            if (font.isBold()) {
                strStyle = font.isItalic() ? "bolditalic" : "bold";
            } else {
                strStyle = font.isItalic() ? "italic" : "plain";
            }
            label.setText("Шрифт [family=" + font.getFamily() + ", name=" + font.getName()
                    + ", style=" + strStyle + ", size=" + font.getSize() + "]");

            return label;
        }
    }
}
