/*
 * Turns a tabbed pane into one whose tabs can be reordered by dragging with the mouse. The first
 * drag event over a tab snapshots that tab into an image. Later drag events update the cursor
 * position so paintComponent draws the image under the mouse. On release the tab is moved to the
 * tab under the cursor, and the new order is saved to the user config under the key given to
 * setKey. The drag fields are shared between the two listeners and painting, and are reset on
 * every release.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.services.ServiceConfig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.util.ClientSetup;

public class BGDraggableTabbedPane extends JTabbedPane {
    private boolean dragging = false;
    private Image tabImage = null;
    private Point currentMouseLocation = null;
    private int draggedTabIndex = 0;

    /**
     * Lets the anonymous listeners refer to the pane, since this inside them is the adapter.
     */
    private final JTabbedPane tabbedPane = this;

    private String key; // ключ пользовательского конфига для сохранения списка вкладок

    public BGDraggableTabbedPane(){
        super();
 
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
                // The first drag event only captures the snapshot; currentMouseLocation is still
                // unset, so nothing follows the cursor until the second event.
                if(!dragging){
                    int tabNumber = getUI().tabForCoordinate(tabbedPane, e.getX(), e.getY()); 
                    if(tabNumber >= 0){
                        draggedTabIndex = tabNumber;
                        Rectangle bounds = getUI().getTabBounds(tabbedPane, tabNumber);
 
                        // Paints the whole pane clipped to the tab bounds, then copies just that
                        // rectangle into a tab-sized image, e.g. a tab at x=100, width 80 becomes
                        // an 80-pixel-wide image taken from x 100 to 180.
                        Image totalImage = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_ARGB);
                        Graphics totalGraphics = totalImage.getGraphics();
                        totalGraphics.setClip(bounds);
                        setDoubleBuffered(false);
                        paintComponent(totalGraphics);
 
                        tabImage = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
                        Graphics graphics = tabImage.getGraphics();
                        graphics.drawImage(totalImage, 0, 0, 
                                bounds.width, bounds.height, 
                                bounds.x, bounds.y, 
                                bounds.x + bounds.width, bounds.y+bounds.height, 
                                tabbedPane);
 
                        dragging = true;
                        repaint();
                    }
                } else {
                    currentMouseLocation = e.getPoint();
                    repaint();
                }
                super.mouseDragged(e);
            }
        });
 
        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                if(dragging){
                    // The fixed y of 10 means only the horizontal position picks the target tab; a
                    // drop outside the tab row still maps to the tab at that x.
                    int tabNumber = getUI().tabForCoordinate(tabbedPane, e.getX(), 10); 
                    if(tabNumber >= 0){
                        Component comp = getComponentAt(draggedTabIndex);
                        String title = getTitleAt(draggedTabIndex);
                        // The index comes from the layout before removal, so dragging tab 0 onto
                        // tab 2 leaves it at position 2 among the shifted remaining tabs. Only the
                        // title and component are carried into the new tab.
                        removeTabAt(draggedTabIndex);
                        insertTab(title, null, comp, null, tabNumber);
                        setSelectedComponent(comp);

                        // сохранение новой позиции вкладки
                        StringBuilder value = new StringBuilder();
                        // Stores the tab indexes reported by each tab's config pane,
                        // space-separated in display order.
                        for (int index = 0; index < tabbedPane.getTabCount(); index++)
                        {
                            Component component = tabbedPane.getComponentAt(index);
                            if (value.length() > 0)
                                value.append(" ");
                            if (component instanceof ServiceConfig.ServiceConfigPane)
                                value.append(((ServiceConfig.ServiceConfigPane) component).getTabIndex());
                            else if (component instanceof BGServiceConfig.ServiceConfigPane)
                                value.append(((BGServiceConfig.ServiceConfigPane) component).getTabIndex());
                        }
                        ClientSetup.getInstance().getUserConfig().set(key, value.toString());
                        ClientSetup.getInstance().saveUserConfig();
                    }
                }
                // Runs on every release, including drops outside any tab, so a cancelled drag
                // leaves no image painted.
                dragging = false;
                tabImage = null;
                repaint();
            }
        });
    }

    protected void paintComponent(Graphics g){
        super.paintComponent(g);
        if(dragging && currentMouseLocation != null && tabImage != null){
            g.drawImage(tabImage, currentMouseLocation.x, currentMouseLocation.y, this);
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return this.key;
    }
 
}
