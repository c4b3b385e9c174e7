/*
 * Turns typed characters into a lowercase search pattern for a BGUList. keyTyped edits the
 * pattern, shows it in a tooltip just above the list's parent and passes it to the list's
 * setFilterList, while selectionForKey, find and findNext look up indices in items whose toString
 * contains the pattern. The pattern field is shared, so the search methods need it non-null, that
 * is, after at least one character was typed. The tooltip follows focus: it is shown on gaining
 * focus when a pattern exists and hidden on losing it.
 */
package ru.seltevo.common.client.list;

import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;

import ru.seltevo.common.model.GuiTitlable;

public class BGUKeySelectionListener< I extends GuiTitlable > extends KeyAdapter implements KeyListener {

    /**
     * The tooltip now on screen, or null; kept so the next show can hide it first.
     */
    private Popup popup = null;

    /**
     * Lowercase text typed so far; null, never empty, when nothing is typed.
     */
    private String pattern = null;
    private final BGUList< I > list;
    private List< I > items;

    public BGUKeySelectionListener( BGUList< I > list, List< I > items ) {
        super();

        this.list = list;
        this.items = items;

        list.addFocusListener( new FocusAdapter() {
            @Override
            public void focusGained( FocusEvent e ) {
                showPatternPopup();
            }

            @Override
            public void focusLost( FocusEvent e ) {
                hidePatternPopup();
            }
        } );
    }

    /**
     * Hiding first keeps at most one tooltip; with a null pattern the method only hides.
     * Subtracting the tooltip height places it directly above the parent's top left corner.
     */
    void showPatternPopup() {
        hidePatternPopup();

        String pattern = getPattern();
        if( pattern != null ) {
            Point p = list.getParent().getLocationOnScreen();
            JToolTip toolTip = new JToolTip();
            toolTip.setTipText( pattern );

            PopupFactory popupFactory = PopupFactory.getSharedInstance();
            popup = popupFactory.getPopup( list, toolTip, p.x, p.y - toolTip.getPreferredSize().height );
            popup.show();
        }
    }

    private void hidePatternPopup() {
        if( popup != null ) {
            popup.hide();
            popup = null;
        }
    }

    /**
     * Escape clears the pattern, Backspace drops its last char (null after the last one) and other
     * defined chars are appended; Enter, undefined chars and Backspace with no pattern return
     * without refiltering. E.g. "ab" plus Backspace gives "a", and another Backspace gives null,
     * which clears the filter.
     */
    public void keyTyped( KeyEvent e ) {
        char ch = e.getKeyChar();
        if (ch == KeyEvent.VK_ESCAPE) {
            pattern = null;
        } else if (ch == KeyEvent.VK_ENTER) {
            return;
        } else if (!Character.isDefined(ch)) {
            return;
        } else if (ch == KeyEvent.VK_BACK_SPACE) {
            if ((pattern != null) && (pattern.length() > 1)) {
                pattern = pattern.substring(0, pattern.length() - 1);
            } else if ((pattern != null) && (pattern.length() == 1)) {
                pattern = null;
            } else {
                return;
            }
        } else {
    	    if (pattern == null) {
                pattern = ("" + ch).toLowerCase();
            } else {
                pattern = (pattern + ch).toLowerCase();
            }
        }

        showPatternPopup();
        list.setFilterList( pattern );
    }

    /**
     * Finds the selected value in items by identity, defaulting to index 0, updates the pattern
     * like keyTyped and searches from that index; it returns -1 when the pattern ends up null, and
     * unlike keyTyped it has no case for Enter.
     */
    public int selectionForKey( char ch ) {
        int currentSelection = 0;
        Object selectedItem = list.getSelectedValue();
        if (selectedItem != null) {
            int c = items.size();
            for (int i = 0; i < c; i++) {
                if (selectedItem == items.get(i)) {
                    currentSelection = i;
                    break;
                }
            }
        }

        if (ch == KeyEvent.VK_ESCAPE) {
            pattern = null;
            return -1;
        } else if (!Character.isDefined(ch)) {
            return -1;
        } else if (ch == KeyEvent.VK_BACK_SPACE) {
            if ((pattern != null) && (pattern.length() > 1)) {
        	    pattern = pattern.substring(0, pattern.length() - 1);
            } else if ((pattern != null) && (pattern.length() == 1)) {
        	    pattern = null;
        	    return -1;
            } else {
        	    return -1;
            }
        } else {
            if (pattern == null) {
        	    pattern = ("" + ch).toLowerCase();
            } else {
        	    pattern = (pattern + ch).toLowerCase();
            }
        }

        return find(currentSelection);
    }

    /**
     * Scans forward from currentSelection, then wraps from 0 up to and including it, so the
     * starting index is itself eligible; e.g. items alpha, beta, gamma with pattern "a" and
     * currentSelection 1 return 1.
     */
    public final int find(int currentSelection) {
    	for (int i = currentSelection; i < items.size(); i++) {
    		Object elem = items.get(i);
    		if (elem != null && elem.toString() != null) {
                String v = elem.toString().toLowerCase();
                if (v.length() > 0 && v.indexOf(pattern) >= 0)
                    return i;
            }
    	}

        // если не нашли - ищем с начала списка
        for (int i = 0; i <= currentSelection && i < items.size(); i++) {
            Object elem = items.get(i);
            if (elem != null && elem.toString() != null) {
                String v = elem.toString().toLowerCase();
                if (v.length() > 0 && v.indexOf(pattern) >= 0)
                    return i;
            }
        }
        return -1;
    }

    /**
     * Steps one index from the selection and scans without wrapping; with nothing selected, down
     * starts at 0 and up starts at -2, so up returns -1.
     */
    public final int findNext(boolean down) {
    	int currentSelection = -1;
        Object selectedItem = list.getSelectedValue();
        if (selectedItem != null) {
            int c = items.size();
            for (int i = 0; i < c; i++) {
                if (selectedItem == items.get(i)) {
                    currentSelection = i;
                    break;
                }
            }
        }

        if (down) {
            currentSelection++;
            // ищем вниз от текущей позиции
            int c = items.size();
            for (int i = currentSelection; i < c; i++) {
            	Object elem = items.get(i);
                if (elem != null && elem.toString() != null) {
                    String v = elem.toString().toLowerCase();
                    if (v.length() > 0 && v.indexOf(pattern) >= 0)
                        return i;
                }
            }
        } else {
            currentSelection--;
            for (int i = currentSelection; i >= 0; i--) {
                Object elem = items.get(i);
                if (elem != null && elem.toString() != null) {
                    String v = elem.toString().toLowerCase();
                    if (v.length() > 0 && v.indexOf(pattern) >= 0)
                        return i;
                }
            }
        }
        return -1;
    }

    public String getPattern() {
        return pattern;
    }
}
