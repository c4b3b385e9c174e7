/*
 * Sets up a map component that loads OpenStreetMap tiles through a tile factory with twelve
 * download threads and an optional disk cache under the home directory. The constructor wires pan,
 * center, wheel-zoom and key listeners plus a selection adapter, through which outside code
 * registers click handlers. Each tile factory installed later passes through the overridden
 * setter, which keeps the typed factory field and pool size in step with the viewer. The viewer
 * also holds a popup-menu flag and a back reference to the helper that manages its overlay.
 */
package ru.seltevo.bgbilling.kernel.map.kernel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.OSMTileFactoryInfo;
import org.jxmapviewer.cache.FileBasedLocalCache;
import org.jxmapviewer.input.CenterMapListener;
import org.jxmapviewer.input.PanKeyListener;
import org.jxmapviewer.input.PanMouseInputListener;
import org.jxmapviewer.input.ZoomMouseWheelListenerCursor;
import org.jxmapviewer.viewer.DefaultTileFactory;
import org.jxmapviewer.viewer.TileFactory;
import org.jxmapviewer.viewer.TileFactoryInfo;

import ru.seltevo.common.Utils;

public class DefaultMapViewer extends JXMapViewer {
    private final static int THREAD_POOL_SIZE = 12;
    private TileFactoryInfo tileFactoryInfo;
    private DefaultTileFactory tileFactory;
    private SelectionAdapter selectionAdapter;
    private boolean popupMenuStatus = true;
    private MapViewerHelper helper;

    public DefaultMapViewer() {
        tileFactoryInfo = new OSMTileFactoryInfo();
        tileFactory = new DefaultTileFactory(tileFactoryInfo);
        tileFactory.setThreadPoolSize(THREAD_POOL_SIZE);
        // Runs after the factory field is assigned, because setCacheDir writes the cache into that
        // factory.
        setCacheDir(getDefaultCacheDirPath());
        setTileFactory(tileFactory);
        setSelectionAdapter(new SelectionAdapter(this));
        initMouseListeners();
    }

    public void setCacheDir(String cacheDirPath) {
        // A blank path falls back to the default, so with user.home /home/u on Unix the cache
        // directory is /home/u/.bgmapviewer.
        File cacheDir = new File(Utils.isBlankString(cacheDirPath) ? getDefaultCacheDirPath() : cacheDirPath);
        // The cache is attached only when the directory already exists; nothing here creates it,
        // and otherwise the factory keeps whatever cache it had.
        if (Files.exists(cacheDir.toPath())) {
            tileFactory.setLocalCache(new FileBasedLocalCache(cacheDir, false));
        }
    }

    public String getDefaultCacheDirPath() {
        return System.getProperty("user.home") + File.separator + ".bgmapviewer";
    }

    protected void initMouseListeners() {
        // Add interactions
        final PanMouseInputListener mouseListener = new PanMouseInputListener(this);
        this.addMouseListener(mouseListener);
        this.addMouseMotionListener(mouseListener);
        this.addMouseListener(new CenterMapListener(this));
        this.addMouseWheelListener(new ZoomMouseWheelListenerCursor(this));
        this.addKeyListener(new PanKeyListener(this));
    }

    public SelectionAdapter getSelectionAdapter() {
        return selectionAdapter;
    }

    public void setSelectionAdapter(SelectionAdapter selectionAdapter) {
        this.selectionAdapter = selectionAdapter;
        // An adapter set earlier is not removed, so it keeps receiving mouse events alongside the
        // new one.
        this.addMouseListener(selectionAdapter);
        this.addMouseMotionListener(selectionAdapter);
    }

    /**
     * Метод реализует возможность добавления событий на различные клики мышкой. <br>
     * Есть возможность добавления сразу для нескольких конопок.
     * @param clickListener Взять в руки нужные капли:<br>
     * <p> <code>SwingUtilities.isLeftMouseButton(mouseEvent)</code> </p>
     * <p> <code>SwingUtilities.isMiddleMouseButton(mouseEvent)</code> </p>
     * <p> <code>SwingUtilities.isRightMouseButton(mouseEvent)</code> </p>
     */
    public void setMouseClickListener(Consumer<MouseEvent> clickListener) {
        // Hands the listener to addMouseClickListener of whichever adapter was set last.
        selectionAdapter.addMouseClickListener(clickListener);
    }

    @Override
    public DefaultTileFactory getTileFactory() {
        return tileFactory;
    }

    @Override
    public void setTileFactory(TileFactory tileFactory) {
        if (tileFactory == null) {
            throw new NullPointerException("TileFactory is null!");
        } else {
            tileFactoryInfo = tileFactory.getInfo();
            // The factory must be a DefaultTileFactory because it is cast here; the info and pool
            // size are updated before the superclass installs it.
            this.tileFactory = ((DefaultTileFactory) tileFactory);
            this.tileFactory.setThreadPoolSize(THREAD_POOL_SIZE);
        }
        super.setTileFactory(tileFactory);
    }

    public void setPopupMenuStatus(boolean enable) {
        // Defaults to true and is read back through popupMenuIsEnable.
        popupMenuStatus = enable;
    }

    public boolean popupMenuIsEnable() {
        return popupMenuStatus;
    }

    public void setHelper(MapViewerHelper helper) {
        this.helper = helper;
    }

    public MapViewerHelper getHelper() {
        return helper;
    }
}
