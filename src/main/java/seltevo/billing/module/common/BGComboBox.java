/*
 * Extends a Swing combo box with five additions: ID-based selection, width set in character
 * columns, separator rows that cannot be selected, a tooltip above the box showing the typed
 * search pattern, and a drop-down that widens to fit its longest item. While the shared key
 * selection manager holds a pattern, typed characters and the Esc, Up and Down keys go to it. The
 * pattern tooltip is rebuilt after each key, shown when the box gains focus and hidden when it
 * loses focus. Reading and selecting by ID both use one item-to-ID rule. The popup width is
 * measured once per model, and setModel resets it.
 */
package seltevo.billing.module.common;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.client.LookAndFeelUtils;
import ru.seltevo.common.model.GuiTitlable;

/**
 * JComboBox с дополнительными возможностями:
 * <ul>
 * <li>Реализовано автоматическое определение ID выбранного элемента, которое можно получить вызовом {@link #getSelectedId()}</li>
 * <li>Управление шириной и сепараторы</li>
 * <li>Pattern в заголовке элемента. Стандартный {@link KeySelectionManager} не поддерживает отображение pattern'а в tooltip</li>
 * <li>Ширина выпадающей части после её раскрытия автоматически расширяется для размещения текста с самой длинной строкой</li>
 * </ul>
 * @param <E>
 */
public class BGComboBox<E> extends JComboBox<E>
{
    /**
     * Static and shared by every box, so updateUI on any instance refreshes its look for all of
     * them.
     */
    private static final JSeparator separatorUI = new JSeparator(JSeparator.HORIZONTAL);

    /**
     * Holds the typed pattern that key handling, Up/Down stepping and the tooltip all read, so
     * each box keeps its own instance.
     */
    private BGKeySelectionManager ksm = new BGKeySelectionManager();

    /**
     * Tooltip popup currently on screen, or null; show and hide always discard the old one, so at
     * most one is alive per box.
     */
    private Popup popup = null;

    /**
     * Width of 'm' in pixels, 0 until first measured; a column count of 0 leaves the width to the
     * superclass.
     */
    private int columnWidth = 0;
    private int columns = 0;

    /**
     * Cached largest item width for the drop-down; setModel clears the flag so a new model is
     * measured again on the next opening.
     */
    private boolean prefferedPopupWidthCalculated = false;
    private int prefferedPopupWidth = 0;

    /**
     * Shared marker item that setSelectedItem refuses and the renderer draws as a horizontal line;
     * its text matters only where toString is read, such as width measurement.
     */
    public static final ComboBoxItem SEPARATOR = new ComboBoxItem()
    {
        @Override
        public String toString()
        {
            return "---";
        }
    };

    /**
     * The list is copied into a new Vector, so later changes to the caller's list do not reach the
     * model.
     */
    public BGComboBox(List<E> values)
    {
        super(new Vector<>(values));
        init();
    }

    public BGComboBox()
    {
        init();
    }

    /**
     * Returning early keeps the previous selection whenever a click or key move lands on the
     * marker or on a titled Separator.
     */
    @Override
    public void setSelectedItem(Object anObject) {
    	if (anObject == SEPARATOR) {
    		return;
    	}
    	if (anObject instanceof Separator) {
    		return;
    	}

    	super.setSelectedItem(anObject);
    }

    /**
     * Installs the pattern key manager, ties the tooltip to focus, and widens the drop-down each
     * time it is about to open.
     */
    private void init()
    {
        setKeySelectionManager(ksm);
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
            	showPatternPopup();
            }
            @Override
            public void focusLost(FocusEvent e) {
            	hidePatternPopup();
            }
        });

        // обработчик, расширяющий список до ширины самого длинного элемента
        addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            @SuppressWarnings("unchecked")
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Takes the UI's first accessible child as the popup and that popup's first
                // component as its list; if that component is not a scroll pane, the popup keeps
                // its size.
                BasicComboPopup popup = (BasicComboPopup) getUI().getAccessibleChild(BGComboBox.this, 0);
                Component comp = popup.getComponent(0);
                if (comp instanceof JScrollPane) {
                    JScrollPane scrollpane = (JScrollPane) comp;
                    if(!prefferedPopupWidthCalculated) {
                    	calcComboPopupWidth();
                    }
                    Dimension dim = scrollpane.getPreferredSize();
                    // Only widens: a 150-pixel list with a 220-pixel longest item is set to 220
                    // for minimum, preferred and maximum so layout cannot shrink it back, while a
                    // wider list is left alone.
                    if (dim.width < prefferedPopupWidth) {
                        dim.width = prefferedPopupWidth;
                        scrollpane.setMaximumSize(dim);
                        scrollpane.setPreferredSize(dim);
                        scrollpane.setMinimumSize(dim);
                    }
                }
            }
        });
    }

    /**
     * The previous tooltip is always dropped first, so repeated keys show one updated tooltip
     * instead of stacking; with no pattern the box ends with none.
     */
    private void showPatternPopup()
    {
    	if(popup != null) {
    		popup.hide();
    		popup = null;
    	}

        String s = ksm.getPattern();
        if(s != null)
        {
	        // Top edge is the box's screen y minus the tooltip height, so the tip sits just above
	        // the box: a box at y=300 with a 20-pixel tip puts it at y=280.
	        Point p = getLocationOnScreen();

	        JToolTip toolTip = new JToolTip();
	        toolTip.setTipText(s);

	        PopupFactory popupFactory = PopupFactory.getSharedInstance();
	        popup = popupFactory.getPopup (this, toolTip, p.x, p.y - toolTip.getPreferredSize().height);
	        popup.show();
        }
    }

    private void hidePatternPopup()
    {
    	if(popup != null) {
    		popup.hide();
    		popup = null;
    	}
    }

    /**
     * The pattern manager picks the row for the character against the current model; the tooltip
     * is refreshed even without a match so the new pattern is visible, and -1 leaves the selection
     * unchanged.
     */
    @Override
    public boolean selectWithKeyChar(char keyChar)
    {
        if (keySelectionManager == null)
        {
            keySelectionManager = createDefaultKeySelectionManager();
        }
        int index = ksm.selectionForKey(keyChar, getModel());
        showPatternPopup();
        if (index != -1)
        {
            setSelectedIndex(index);
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public void processKeyEvent(KeyEvent e)
    {
    	switch(e.getKeyCode())
	    {
	        case KeyEvent.VK_ESCAPE:
	            // While a pattern is typed, Esc is passed to the key manager as character 27 and
	            // the tooltip refreshed; without a pattern Esc is passed to super.
	            if(ksm.getPattern() != null && e.getID() == KeyEvent.KEY_PRESSED)
	            {
	                ksm.selectionForKey((char)27, dataModel);
	                showPatternPopup();
	            }
	            else
	            {
	            	super.processKeyEvent(e);
	            }
	            break;
	        // With a pattern active, Up and Down jump to the previous or next matching row instead
	        // of one row; a negative index keeps the current selection, and non-pressed events
	        // still go to the superclass.
	        case KeyEvent.VK_UP:
	            if(ksm.getPattern() != null && e.getID() == KeyEvent.KEY_PRESSED)
	            {
	                int index = ksm.findNext(dataModel, false);
	                if(index >= 0)
	                    setSelectedIndex(index);
	            }
	            else
	            {
	            	super.processKeyEvent(e);
	            }
	            break;
	        case KeyEvent.VK_DOWN:
	            if(ksm.getPattern() != null && e.getID() == KeyEvent.KEY_PRESSED)
	            {
	                int index = ksm.findNext(dataModel, true);
	                if(index >= 0)
	                    setSelectedIndex(index);
	            }
	            else
	            {
	            	super.processKeyEvent(e);
	            }
	            break;

	        default:
	        	super.processKeyEvent(e);
	    }
    }

    /**
     * Height always comes from the look-and-feel button height so boxes line up with buttons;
     * width is replaced only when columns are set, e.g. 10 columns with 'm' at 8 pixels and
     * 2-pixel side insets give 84.
     */
    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if(columns != 0)
        {
        	Insets insets = getInsets();
            size.width = columns * getColumnWidth() + insets.left + insets.right;;
        }
        size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();
        return size;
    }

    /**
     * Measured on first use and then kept.
     */
    private int getColumnWidth()
    {
        if (columnWidth == 0)
        {
            FontMetrics metrics = getFontMetrics(getFont());
            columnWidth = metrics.charWidth('m');
        }
        return columnWidth;
    }

    /**
     * Возвращает ширину компонента в символах.
     */
    public final int getColumns()
    {
        return columns;
    }

    /**
     * Устанавливает ширину компонента. Ширина в символах, умножается на
     * ширину символа 'm'.
     *
     * @param columns
     */
    public final void setColumns(int columns)
    {
        // Negative counts and the current value are ignored; invalidate makes the next layout read
        // the new preferred width.
        if (columns >= 0 && this.columns != columns)
        {
        	this.columns = columns;
            invalidate();
        }
    }

    /**
     * Returns null when nothing is selected or the selected ComboBoxItem holds a null object.
     */
    public String getSelectedId()
    {
    	return getIdFromItem(getSelectedItem());
    }

    /**
     * One mapping for both getSelectedId and setSelectedId, so an ID read back selects the same
     * item. A ComboBoxItem gives String.valueOf of its object, e.g. Integer 5 becomes "5"; a
     * KeyValue gives its key; any other non-null item gives toString.
     */
    private String getIdFromItem(Object item)
    {
    	String id = null;
        if(item instanceof ComboBoxItem)
        {
        	ComboBoxItem comboBoxItem = (ComboBoxItem) item;
            Object itemObject = comboBoxItem.getObject();
            id = itemObject != null ? String.valueOf(itemObject) : null;
        }
        else if(item instanceof KeyValue)
        {
        	id = ((KeyValue) item).getKey();
        }
        else if(item != null)
        {
        	id = item.toString();
        }

        return id;
    }

    /**
     * Linear search on string IDs where the first matching row wins; null or no match returns
     * false and leaves the selection untouched.
     */
    public boolean setSelectedId(String selected)
    {
        if(selected == null)
        {
            return false;
        }

        ComboBoxModel<E> model = getModel();
        for(int i = 0; i < model.getSize(); i++)
        {
        	String id = getIdFromItem(model.getElementAt(i));

        	if(selected.equals(id))
            {
                setSelectedIndex(i);
                return true;
            }
        }

        return false;
    }

    /**
     * After each look-and-feel change the current renderer is wrapped so separators are drawn
     * specially and all other items go to the wrapped renderer.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        separatorUI.updateUI();
        ListCellRenderer<? super E> oldRenderer = getRenderer();
        setRenderer(new ListCellRenderer<E>() {
            @Override
            public Component getListCellRendererComponent(JList<? extends E> list,
                    E value, int index, boolean isSelected, boolean cellHasFocus) {
                if(value == SEPARATOR)
                {
                    return separatorUI;
                }

                // Titled separators use inverted colours, the box background as text and its
                // foreground as fill, so they read as group headers.
                if(value instanceof Separator)
                {
                    JLabel label = new JLabel(((GuiTitlable)value).getGuiTitle());
                    label.setForeground(getBackground());
                    label.setBackground(getForeground());
                    label.setOpaque(true);
                    return label;
                }

                Component component = oldRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                // Keeps the delegate's colours and selection look but replaces the text with the
                // GUI title.
                if(value instanceof GuiTitlable && component instanceof JLabel)
                {
                	 ((JLabel)component).setText(((GuiTitlable)value).getGuiTitle());
                }
                return component;
            }
        });
    }

    @Override
    public void setModel(ComboBoxModel<E> model) {
    	super.setModel(model);
    	prefferedPopupWidthCalculated = false;
    }

    /**
     * Starts from the box's own preferred width so the list is never narrower than the box, then
     * keeps the widest item text in the current font, measured by toString rather than GUI titles.
     * If there is no popup, the flag stays unset and measuring is retried on the next opening.
     */
    private void calcComboPopupWidth() {
    	FontMetrics fm = this.getFontMetrics(this.getFont());

    	BasicComboPopup popup = (BasicComboPopup) getUI().getAccessibleChild(this, 0);
    	if(popup == null) {
    		return;
    	}

    	int size = (int)this.getPreferredSize().getWidth();

    	for(int i = 0; i < this.getItemCount(); i++) {
    		Object str = this.getItemAt(i);
    		if(size < fm.stringWidth(str.toString())) {
    			size = fm.stringWidth(str.toString());
    		}
    	}

    	this.prefferedPopupWidth = size;
    	this.prefferedPopupWidthCalculated = true;
    }

    @Override
    @SuppressWarnings("unchecked")
	public E getSelectedItem()
    {
    	// The unchecked cast only narrows the return type to E.
    	return (E)super.getSelectedItem();
    }

    /**
     * Header row carrying its own title; setSelectedItem rejects every instance and the renderer
     * draws it inverted.
     */
    public static class Separator extends ComboBoxItem
    {
    	private String title = "";
    	public Separator(String title)
    	{
    		this.title = title;
    	}

		@Override
		public String getGuiTitle()
		{
			return title;
		}
    }
}
