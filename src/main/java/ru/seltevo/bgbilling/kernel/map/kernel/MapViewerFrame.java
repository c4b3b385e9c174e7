/*
 * Builds a window holding a map viewer under a selector of three tile sources. The constructor
 * creates the root panel, the selector panel and the viewer in that order, then lays out the
 * frame, applies the requested visibility and starts listening for zoom and center changes, which
 * rewrite the window title with the current position. Choosing a source in the selector swaps the
 * viewer's tile factory while keeping its zoom.
 */
package ru.seltevo.bgbilling.kernel.map.kernel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.OSMTileFactoryInfo;
import org.jxmapviewer.VirtualEarthTileFactoryInfo;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.TileFactory;

import ru.seltevo.common.client.BGSwingUtilites;

public class MapViewerFrame {
    private final JFrame frame;
    private final DefaultMapViewer mapViewer;
    private final JPanel rootPanel;
    private final SelectTileFactoryPanel selectTileFactoryPanel;

    public MapViewerFrame() {
        this("MapViewer", false);
    }

    public MapViewerFrame(boolean isVisible) {
        this("MapViewer", isVisible);
    }

    public MapViewerFrame(String title, boolean isVisible) {
        rootPanel = new JPanel(new BorderLayout());
        selectTileFactoryPanel = new SelectTileFactoryPanel();
        mapViewer = new DefaultMapViewer();
        frame = initFrame(title);
        setVisible(isVisible);
        initPropertyChangeListener();
    }

    private void initPropertyChangeListener() {
        mapViewer.addPropertyChangeListener("zoom",
                evt -> updateWindowTitle(frame, mapViewer));
        mapViewer.addPropertyChangeListener("center",
                evt -> updateWindowTitle(frame, mapViewer));
    }

    private void updateWindowTitle(JFrame frame, JXMapViewer mapViewer) {
        // For example, center 55.751, 37.617 at zoom 5 gives MapViewer(55.75 / 37.62) - Zoom: 5;
        // %.2f follows the default locale, so the decimal mark may be a comma.
        frame.setTitle(String.format("MapViewer(%.2f / %.2f) - Zoom: %d",
                mapViewer.getCenterPosition().getLatitude(),
                mapViewer.getCenterPosition().getLongitude(),
                mapViewer.getZoom()));
    }

    /**
     * Поставить фокус на адресную метку.
     *
     */
    public void setFocusOnItem(GeoPosition focusPosition) {
        // A null position is ignored and the map stays where it is.
        if (focusPosition != null) {
            mapViewer.setAddressLocation(focusPosition);
        }
    }

    public void setVisible(boolean visible) {
        frame.setVisible(visible);
    }

    private JFrame initFrame(String frameTitle) {
        rootPanel.add(selectTileFactoryPanel, BorderLayout.NORTH);
        rootPanel.add(mapViewer, BorderLayout.CENTER);

        JFrame frame = new JFrame(frameTitle);
        frame.getContentPane().add(rootPanel);
        frame.setSize(1000, 600);
        // Closing only hides the window, so the same frame can be shown again with setVisible.
        frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        frame.setLocationRelativeTo(null);
        return frame;
    }

    public JFrame getFrame() {
        return frame;
    }

    public DefaultMapViewer getMapViewer() {
        return mapViewer;
    }

    public JPanel getRootPanel() {
        return rootPanel;
    }

    private final class SelectTileFactoryPanel extends JPanel {
        /**
         * Kept in the same order as the combo box labels, so the selected index picks the matching
         * factory; the same instances are reused on every switch.
         */
        private final List<TileFactory> factories;
        private final JComboBox<String> factoriesComboBox;

        public SelectTileFactoryPanel() {
            factories = new ArrayList<>(List.of(new DefaultTileFactory(new OSMTileFactoryInfo()),
                    new DefaultTileFactory(new VirtualEarthTileFactoryInfo(VirtualEarthTileFactoryInfo.MAP)),
                    new DefaultTileFactory(new VirtualEarthTileFactoryInfo(VirtualEarthTileFactoryInfo.HYBRID))));


            this.setLayout(new GridLayout());
            add(new JLabel("Режим отображения:"));
            factoriesComboBox = new JComboBox<>(new String[]{"OpenStreetMap", "VirtualEarth", "VirtualEarth (Hybrid)"});
            add(factoriesComboBox);
            factoriesComboBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        TileFactory factory = factories.get(factoriesComboBox.getSelectedIndex());
                        if (factory == null) {
                            return;
                        }
                        int zoom = mapViewer.getZoom();
                        // The current zoom is copied into the new factory's default and set again
                        // after the swap, so changing the source keeps the zoom level.
                        factory.getInfo().setDefaultZoomLevel(zoom);
                        // Goes through DefaultMapViewer.setTileFactory, which also sets this
                        // factory's pool to twelve threads.
                        mapViewer.setTileFactory(factory);
                        mapViewer.setZoom(zoom);
                        mapViewer.revalidate();
                        mapViewer.repaint();
                    }
                }
            });
            // The combo box model already holds index 0, so this fires no item event; that matters
            // because the outer constructor builds this panel before the viewer exists, and the
            // viewer keeps its own OpenStreetMap factory until a source is picked.
            factoriesComboBox.setSelectedIndex(0);
            BGSwingUtilites.wrapEmptyBorder(this);
        }
    }
}
