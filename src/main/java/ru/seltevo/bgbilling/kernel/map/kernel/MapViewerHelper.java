/*
 * Turns lists of markers, tracks and point pairs into overlay painters for one map viewer and
 * installs them, with the viewer's overlay painter as the only record of what is shown. Each set
 * method builds a fresh waypoint painter, plus a route painter for tracks and point pairs, and
 * hands the result to revalidateMapViewer, which replaces the viewer's child components with views
 * of the visible waypoints. The add methods first read the current markers back out of the
 * installed waypoint painter, append the new ones and rebuild from the combined list. The
 * constructor registers the helper on the viewer.
 */
package ru.seltevo.bgbilling.kernel.map.kernel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.CompoundPainter;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.GeoPosition;

import ru.seltevo.bgbilling.kernel.map.bean.MapMarker;
import ru.seltevo.bgbilling.kernel.map.bean.MapTrack;
import ru.seltevo.bgbilling.kernel.map.bean.PointPair;
import ru.seltevo.bgbilling.kernel.map.graphics.BGWaypoint;
import ru.seltevo.bgbilling.kernel.map.graphics.BGWaypointPainter;
import ru.seltevo.bgbilling.kernel.map.graphics.MapTrackRoutePainter;
import ru.seltevo.bgbilling.kernel.map.graphics.PointPairsRoutePainter;

public class MapViewerHelper {

    private final DefaultMapViewer mapViewer;

    public MapViewerHelper(DefaultMapViewer mapViewer) {
        this.mapViewer = mapViewer;
        this.mapViewer.setHelper(this);
    }

    public void setTrackToBetweenPoints(List<PointPair> pairs) {
        final PointPairsRoutePainter defaultRoutePainter = new PointPairsRoutePainter(pairs);
        // For example, pairs (A, B) and (C, null) yield the markers A, B, C, because a null second
        // point is skipped.
        List<MapMarker> points = pointPairsToMapMarkerList(pairs);
        BGWaypointPainter waypointPainter = new BGWaypointPainter();
        List<BGWaypoint> waypoints = points.stream().map(BGWaypoint::new).collect(Collectors.toList());
        waypointPainter.setWaypoints(waypoints);

        List<Painter<JXMapViewer>> painters = new ArrayList<>();
        painters.add(waypointPainter);
        // A CompoundPainter draws in list order, so the route is painted over the waypoint
        // markers.
        painters.add(defaultRoutePainter);

        if (mapViewer.getOverlayPainter() == null) {
            revalidateMapViewer(new CompoundPainter<>(painters), points, waypoints);
        } else {
            revalidateMapViewer(new CompoundPainter<>(painters), points, waypoints);
        }
    }

    private List<MapMarker> pointPairsToMapMarkerList(List<PointPair> pairs) {
        List<MapMarker> markers = new ArrayList<>();
        for (PointPair pair : pairs) {
            markers.add(pair.getFirstPoint());
            if (pair.getSecondPoint() != null) {
                markers.add(pair.getSecondPoint());
            }
        }
        return markers;
    }

    /**
     * Если на карте нет "трека", то добавляет трек на карту<br>
     * Если уже есть трек, то добавит точки с параметрами добавляемого трека, но при этом сохранит отображение первоначального трека, и добавит точки. <br>
     */
    public void addTrackToMap(MapTrack track) {
        if (track == null) {
            return;
        }
        // With nothing on the map yet, the track is installed as it is.
        if (mapViewer.getOverlayPainter() == null) {
            setTrackToMap(track);
            return;
        }
        BGWaypointPainter bgWaypointPainter = findBGWaypointPainter();
        List<MapMarker> markers = new ArrayList<>();
        if (bgWaypointPainter != null) {
            markers.addAll(bgWaypointPainter.getWaypointList().stream().map(BGWaypoint::getMapMarker).toList());
        }
        // Old markers come first and the new track points follow, with duplicates kept; the
        // combined list becomes one new track that replaces the overlay.
        markers.addAll(track.getPoints());
        setTrackToMap(new MapTrack(markers));
    }

    public void setTrackToMap(MapTrack track) {
        final MapTrackRoutePainter mapTrackRoutePainter = new MapTrackRoutePainter(track);
        BGWaypointPainter waypointPainter = new BGWaypointPainter();
        List<BGWaypoint> waypoints = track.getPoints().stream().map(BGWaypoint::new).collect(Collectors.toList());
        waypointPainter.setWaypoints(waypoints);

        List<Painter<JXMapViewer>> painters = new ArrayList<>();
        painters.add(waypointPainter);
        painters.add(mapTrackRoutePainter);

        if (mapViewer.getOverlayPainter() == null) {
            revalidateMapViewer(new CompoundPainter<>(painters), track.getPoints(), waypoints);
        } else {
            revalidateMapViewer(new CompoundPainter<>(painters), track.getPoints(), waypoints);
        }
    }

    public void revalidateMapViewer(Painter<? super JXMapViewer> painter, List<MapMarker> mapMarkers, List<BGWaypoint> waypoints) {
        // Clears earlier waypoint views; getComponents returns a copy of the array, so removing
        // while looping over it is allowed.
        for (Component component : mapViewer.getComponents()) {
            mapViewer.remove(component);
        }

        mapViewer.setOverlayPainter(painter);
        // Fits the markers into view only while the zoom is still 0, so later calls keep the
        // current zoom; the set drops duplicate positions.
        if (mapViewer.getZoom() == 0) {
            mapViewer.zoomToBestFit(new HashSet<>(mapMarkers), 0.7);
        }
        for (BGWaypoint waypoint : waypoints) {
            // Hidden markers stay in the painter's list but get no view component.
            if (waypoint.getMapMarker().isVisible()) {
                mapViewer.add(waypoint.getViewComponent());
            }
        }
        mapViewer.revalidate();
        mapViewer.repaint();
    }

    /**
     * Добавить метки на карту<br>
     * Если уже есть метки, то добавит, но при этом сохранит отображение первоначальной метки, и добавит новые метки. <br>
     *
     * @param items метки объекта для отображения на карте.
     */
    public void addItemsToMap(List<MapMarker> items) {
        if (items == null) {
            return;
        }
        if (mapViewer.getOverlayPainter() == null) {
            setItemsToMap(items);
            return;
        }

        List<MapMarker> markers = new ArrayList<>();
        // If the waypoint painter sat inside a compound painter, it is reused but installed alone,
        // so an earlier route painter is no longer drawn.
        BGWaypointPainter bgWaypointPainter = findBGWaypointPainter();
        if (bgWaypointPainter != null) {
            markers.addAll(bgWaypointPainter.getWaypointList().stream().map(BGWaypoint::getMapMarker).toList());
        }
        markers.addAll(items);

        // Reached when the overlay holds some other painter and no waypoint painter; the new
        // painter then replaces that overlay.
        if (bgWaypointPainter == null) {
            bgWaypointPainter = new BGWaypointPainter();
        }
        List<BGWaypoint> waypoints = markers.stream().map(BGWaypoint::new).collect(Collectors.toList());
        bgWaypointPainter.setWaypoints(waypoints);
        revalidateMapViewer(bgWaypointPainter, markers, waypoints);
    }

    public List<MapMarker> getMapItems() {
        // Returns a new list, empty when no waypoint painter is installed; changing it does not
        // touch the painter's own list.
        List<MapMarker> result = new ArrayList<>();
        BGWaypointPainter bgWaypointPainter = findBGWaypointPainter();
        if (bgWaypointPainter != null) {
            result.addAll(bgWaypointPainter.getWaypointList().stream().map(BGWaypoint::getMapMarker).toList());
        }
        return result;
    }

    public List<BGWaypoint> getWaypoints() {
        // Follows the same rules as getMapItems but returns the waypoint objects themselves.
        List<BGWaypoint> result = new ArrayList<>();
        BGWaypointPainter bgWaypointPainter = findBGWaypointPainter();
        if (bgWaypointPainter != null) {
            result.addAll(bgWaypointPainter.getWaypointList());
        }
        return result;
    }

    /**
     * Поставить метки на карту
     *
     * @param items метки объекта для отображения на карте.
     */
    public void setItemsToMap(List<MapMarker> items) {
        if (items == null) {
            return;
        }

        // Unlike addItemsToMap, this discards any current overlay, route painters included, and
        // starts from the given items alone.
        BGWaypointPainter waypointPainter = new BGWaypointPainter();
        List<BGWaypoint> waypoints = items.stream().map(BGWaypoint::new).collect(Collectors.toList());
        waypointPainter.setWaypoints(waypoints);
        revalidateMapViewer(waypointPainter, items, waypoints);
    }

    private BGWaypointPainter findBGWaypointPainter() {
        Painter<? super JXMapViewer> painter = mapViewer.getOverlayPainter();
        // Searches only the top level of a compound painter and returns the first waypoint painter
        // found; returns null when there is none or no overlay is set.
        if (painter instanceof BGWaypointPainter) {
            return (BGWaypointPainter) painter;
        }
        if (painter instanceof CompoundPainter) {
            for (Object p : ((CompoundPainter<?>) painter).getPainters()) {
                if (p instanceof BGWaypointPainter) {
                    return (BGWaypointPainter) p;
                }
            }
        }
        return null;
    }

    public JXMapViewer getMapViewer() {
        return mapViewer;
    }

    /**
     * Поставить зум карты
     */
    public void setZoom(int zoom) {
        // Passes straight to the viewer; fitting in revalidateMapViewer happens only while the
        // zoom is 0, so a nonzero zoom set here turns it off.
        mapViewer.setZoom(zoom);
    }

    /**
     * Поставить центр карты в нужном месте по координатам
     */
    public void setAddressLocation(GeoPosition addressLocation) {
        mapViewer.setAddressLocation(addressLocation);
    }
}
