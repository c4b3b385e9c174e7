/*
 * Builds a Swing toolbar from named buttons: ToolBarButton instances are first registered in a map
 * keyed by action command, then a list of names decides which of them appear and in what order,
 * with "separator" producing a gap. Clicks on registered buttons arrive at this toolbar's
 * actionPerformed, which rewrites the event source to the toolbar and passes it to one listener.
 * The listener must be set (via setActionListener or setDefaultButtons) before any registered
 * button is clicked. Enabling and compaction work on whatever is currently laid out, so they
 * belong after setToolBar.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.ToolBarButton;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class BGDialogToolBar extends JToolBar
        implements ActionListener
{
    /**
     * Preset buttons: name becomes the action command and map key, img is passed to
     * ClientUtils.getIcon, and tipText is the tooltip.
     */
    public enum ButtonData {
        NEW_ITEM("newItem", "add", "Новый элемент"),
        COPY_ITEM("copyItem", "item_copy", "Копировать элемент"),
        EDIT_ITEM("editItem", "edit", "Редактировать элемент"),
        DELETE_ITEM("deleteItem", "delete", "Удалить элемент"),
        DELETE_ALL_ITEM("deleteAllItem", "item_delete_all", "Удалить все элементы"),
        UP_ITEM("upItem", "arrow_up", "Переместить вверх на одну строку"),
        DOWN_ITEM("downItem", "arrow_down", "Переместить вниз на одну строку"),
        REFRESH("refresh", "refresh", "Обновить"),
        PROPERTIES("properties", "item_properties", "Свойства"),
        REPORT("report", "report", "Отчет"),
        FILTER("filter", "filter", "Фильтр"),
        SPLIT2("split2", "split2", "Разбить на два поддиапазона"),
        SPLIT3("split3", "split3", "Разбить на три поддиапазона"),
        IMPORT("import", "import", "Импорт"),
        EXPORT("export", "export", "Экспорт"),
        SEPARATOR("separator", "", "");
        
        String name;
        String img;
        String tipText;
        
        ButtonData(String name, String img, String tipText) {
            this.name = name;
            this.img = img;
            this.tipText = tipText;
        }

        public String getName() {
            return name;
        }

        public String getImg() {
            return img;
        }

        public String getTipText() {
            return tipText;
        }

        /**
         * Linear search by action command; an unknown name makes orElseThrow throw
         * NoSuchElementException.
         */
        public static ButtonData of(String name) {
            return Stream.of(values()).filter(a -> a.getName().equals(name)).findFirst().orElseThrow();
        }
    }

    /**
     * Registry of buttons that can be laid out by name; a button only shows once setToolBar lists
     * its key.
     */
    private Map<String, ToolBarButton> buttons;
    private ActionListener actionListener;

    public BGDialogToolBar() {
        buttons = new HashMap<String, ToolBarButton>();
        actionListener = null;

        setOpaque(false);
        setBorder(null);
    }

    public void setButtons(Map<String, ToolBarButton> buttons) {
        this.buttons = buttons;
    }

    public void setActionListener(ActionListener al) {
        this.actionListener = al;
    }

    /**
     * Registers every given preset, then lays them out in the order passed. SEPARATOR is also
     * registered, but add turns its name into addSeparator before consulting the map, so that
     * button itself is never shown.
     */
    public void setDefaultButtons(ActionListener an, ButtonData ... buttons) {
        this.actionListener = an;
        for ( ButtonData b : buttons ) {
            addButton(b.name, b.img, b.tipText);
        }
    	setToolBar(Stream.of(buttons).map(ButtonData::getName).toList());
    }
    
    public void setDefaultButtons(ActionListener an) {
        setDefaultButtons(an, ButtonData.values());
    }

    /**
     * Only registers the button without placing it on the toolbar; a second call with the same
     * action command replaces the earlier button in the map.
     */
    public void addButton(String actionCommand, String imageName, String tipText) {
        ToolBarButton button = new ToolBarButton(
        		actionCommand,
                imageName != null ? ClientUtils.getIcon(imageName) : null,
                tipText);
        button.addActionListener(this);
        buttons.put(button.getActionCommand(), button);
    }

    /**
     * Unlike the other overload, places the button immediately and skips the map. Such a button is
     * lost on the next setToolBar (removeAll), cannot be switched by name in setButtonsEnabled,
     * and fires its Action directly rather than through actionPerformed.
     */
    public JButton addButton(Action action)
    {
        ToolBarButton button = new ToolBarButton(action);
        if (Utils.isEmptyString(button.getToolTipText()))
        {
            button.setToolTipText((String) action.getValue(Action.NAME));
        }
        // не отображаем текст на кнопки
        button.setHideActionText(true);
        add(button);
        return button;
    }

    public void setToolBar(List<String> data) {
        setToolBar(data.toArray(new String[0]));
    }

    /**
     * Clears the toolbar first, so a null or empty array leaves it empty; names missing from the
     * map are skipped silently.
     */
    public void setToolBar(String[] data) {
    	removeAll();
        if (data == null || data.length == 0) {
            return;
        }

        for (String buttonName : data)
            add (buttonName);

        repaint();
    }

    private void add (String buttonName) {
        if (buttonName == null) {
            return;
        }

        if ("separator".equals(buttonName))
        {
        	addSeparator();
        }
        else 
        {
	        if (buttons.containsKey(buttonName))
	        {
	            add(buttons.get(buttonName));
	        }
        }
    }
    
    /**
     * An "all" key overrides every other entry and only touches ToolBarButtons currently on the
     * toolbar. Otherwise each matching name is applied to its registered button even if not shown.
     * Values must be Boolean, or the cast throws.
     */
    public void setButtonsEnabled(Map<String, ?> map) {
        if (map == null || map.size() == 0) {
            return;
        }

        if (map.containsKey("all")) {
            boolean enabled = ((Boolean)map.get("all")).booleanValue();
            for (int i = 0; i < this.getComponentCount(); i++) {
                Component comp = this.getComponent(i);
                if (comp instanceof ToolBarButton) {
                    comp.setEnabled(enabled);
                }
            }
            return;
        }
        
        for (String buttonName : map.keySet()) {
            if (buttons.containsKey(buttonName)) {
                boolean enabled = ((Boolean)map.get(buttonName)).booleanValue();
                ToolBarButton button = buttons.get(buttonName);
                button.setEnabled(enabled);
            }
        }
        repaint();
    }

    /**
     * Does not call super, so only the ToolBarButton children change state, not the toolbar
     * itself.
     */
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < this.getComponentCount(); i++) {
            Component comp = this.getComponent(i);
            if (comp instanceof ToolBarButton) {
                comp.setEnabled(enabled);
            }
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The listener sees the toolbar as source and tells buttons apart by the action command,
        // e.g. "editItem".
        e.setSource(BGDialogToolBar.this);
        actionListener.actionPerformed(e);
    }

	/**
	 * Affects only buttons already added, so it must run after setToolBar; icon-only buttons lose
	 * their margins and stop taking focus on click.
	 */
	public void compact()
	{
		putClientProperty("JToolBar.isRollover", Boolean.TRUE);
		for (int i = 0; i < getComponentCount(); i++) {
            Component	component	= getComponentAtIndex(i);
            if(component instanceof AbstractButton) {
                AbstractButton jb	= (AbstractButton) component;
                if(jb.getIcon() != null) {
                	jb.setMargin(new Insets(0, 0, 0, 0));
                	jb.setRequestFocusEnabled(false);
                }
            }
        }
	}
}
