/*
 * A popup menu for one map viewer that records where its triggering mouse event happened, so menu
 * actions can read that point afterwards.
 */
package ru.seltevo.bgbilling.kernel.map.kernel;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

public class DefaultMapPopupMenu extends JPopupMenu {
    private final DefaultMapViewer mapViewer;
    /**
     * Null until the first show call that takes a mouse event; the inherited show overloads do not
     * update it.
     */
    private Point lastShowingPoint;

    public DefaultMapPopupMenu(DefaultMapViewer mapViewer) {
        this.mapViewer = mapViewer;
    }

    public DefaultMapViewer getMapViewer() {
        return mapViewer;
    }

    public void show(Component invoker, MouseEvent e) {
        this.lastShowingPoint = e.getPoint();
        super.show(invoker, e.getX(), e.getY());
    }

    public Point getLastShowingPoint() {
        return lastShowingPoint;
    }
}
