package ru.seltevo.bgbilling.client.common;

import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

import javax.swing.JToolTip;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.RowFilter;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import ru.seltevo.common.Utils;

/**
 * Слушатель для таблицы BGUTable для поиска значения по набираемым символам.
 * Отображает всплывающую подсказку с текущим паттерном и фильтрует строки таблицы по нему.
 * Можно также удалять символы из паттерна по BackSpace.
 * ESCAPE сбрасывает паттерн. Если нажат символ без unicode-представления - подсказка скрывается.
 */
public class BGUTableSearchPopupListener extends KeyAdapter {

    private Popup popup;
    private final BGUTable table;
    private TableRowSorter<TableModel> tableRowSorter;
    private String pattern;

    public BGUTableSearchPopupListener(BGUTable table) {
        this.table = table;
        this.table.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                showSearchField();
            }

            @Override
            public void focusLost(FocusEvent e) {
                hideSearchField();
            }
        });

        tableRowSorter = new TableRowSorter<>(table.getModel());
        this.table.setRowSorter(tableRowSorter);
    }

    /**
     * Always drops the previous popup first, so at most one tooltip is open; nothing is shown for
     * a blank pattern.
     */
    private void showSearchField() {
        hideSearchField();
        if (Utils.notBlankString(pattern)) {
            Point p = table.getParent().getLocationOnScreen();
            JToolTip toolTip = new JToolTip();
            toolTip.setTipText(this.pattern);

            PopupFactory popupFactory = PopupFactory.getSharedInstance();
            // Places the tooltip just above the table's parent, offset upward by its own preferred
            // height.
            popup = popupFactory.getPopup(table, toolTip, p.x, p.y - toolTip.getPreferredSize().height);
            popup.show();
        }
    }

    private void hideSearchField() {
        if (popup != null) {
            popup.hide();
            popup = null;
        }
    }

    @Override
    public void keyTyped(KeyEvent e) {
        char ch = e.getKeyChar();
        // Escape clears the pattern, and the later find() then removes the row filter.
        if (ch == KeyEvent.VK_ESCAPE) {
            this.pattern = null;
            hideSearchField();
        } else if (!Character.isDefined(ch)) {
            // keys that are not defined with a unicode character only hide the popup.
            hideSearchField();
            return;
        } else if (ch == KeyEvent.VK_BACK_SPACE) {
            // unselect pattern:
            if (this.pattern != null && pattern.length() > 1) {
                this.pattern = pattern.substring(0, pattern.length() - 1);
                showSearchField();
            } else if (pattern != null && pattern.length() == 1) {
                hideSearchField();
                this.pattern = null;
            } else {
                // there is nothing to unselect. So ignore:
                hideSearchField();
                return;
            }
        } else {
            // add new pattern:
            this.pattern = (this.pattern == null) ? ("" + ch) : (this.pattern + ch);
        }

        showSearchField();
        find();
    }

    private void find() {
        if (Utils.isEmptyString(pattern)) {
            tableRowSorter.setRowFilter(null);
        } else {
            // The pattern is quoted so typed regex characters match literally; (?i) makes the
            // match case-insensitive.
            tableRowSorter.setRowFilter(RowFilter.regexFilter("(?i)" + Pattern.quote(pattern)));
        }
    }
}
