/*
 * Toggles the mark of a BGUListItem when the user clicks it or presses space on the selected row.
 * It registers itself as the list's mouse and key listener in its constructor, and repaints after
 * each toggle.
 */
package seltevo.billing.module.common;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JList;

import ru.seltevo.bgbilling.common.model.BGUListItem;

/**
 * Отметка пунктов списка (BGUListItem) щелчком мыши или пробелом; регистрируется на списке в конструкторе.
 */
public class CheckListener extends MouseAdapter implements KeyListener {

    protected final JList<?> list;

    public CheckListener(JList<?> list) {
        this.list = list;
        list.addMouseListener(this);
        list.addKeyListener(this);
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // getSelectedIndex gives -1 when nothing is selected, which doCheck ignores.
        if (e.getKeyChar() == ' ')
            doCheck(list.getSelectedIndex());
    }

    @Override
    public void keyReleased(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent e) {
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // locationToIndex returns the closest cell, so a click below the last row toggles the last
        // row; it returns -1 only for an empty list.
        doCheck(list.locationToIndex(e.getPoint()));
    }

    protected void doCheck(int index) {
        // Nothing is toggled on a disabled list or for items that are not BGUListItem.
        if (index > -1 && list.isEnabled()) {
            Object item = list.getModel().getElementAt(index);
            if (item instanceof BGUListItem) {
                ((BGUListItem) item).invertSelected();
                list.repaint();
            }
        }
    }
}
