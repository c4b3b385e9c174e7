/*
 * Keeps waypoints in the order given and, on each paint, moves every waypoint's view component so
 * that its bottom centre sits on the waypoint's pixel position at the current zoom; it draws
 * nothing itself.
 */
package ru.seltevo.bgbilling.kernel.map.graphics;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.JComponent;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.viewer.WaypointPainter;

/**
 * Рисует точки карты: значок каждой видимой точки ставится остриём на её координаты.
 */
public class BGWaypointPainter
	extends WaypointPainter<BGWaypoint>
{
	private List<BGWaypoint> waypointList = new ArrayList<>();

	public void setWaypoints( List<BGWaypoint> waypoints )
	{
		// The ordered copy drives painting; the base class gets a LinkedHashSet, which drops
		// duplicates by equals but keeps their order.
		this.waypointList = new ArrayList<>( waypoints );
		super.setWaypoints( new LinkedHashSet<>( waypoints ) );
	}

	public List<BGWaypoint> getWaypointList()
	{
		return waypointList;
	}

	@Override
	protected void doPaint( Graphics2D g, JXMapViewer map, int width, int height )
	{
		Rectangle viewport = map.getViewportBounds();
		for( BGWaypoint waypoint : waypointList )
		{
			Point2D point = map.getTileFactory().geoToPixel( waypoint.getPosition(), map.getZoom() );
			JComponent component = waypoint.getViewComponent();
			// Example: world pixel (500, 300), viewport origin (400, 200) and a 32x32 label give
			// location (84, 68), centred horizontally with the bottom edge on the point.
			int x = (int)(point.getX() - viewport.getX()) - component.getWidth() / 2;
			int y = (int)(point.getY() - viewport.getY()) - component.getHeight();
			component.setLocation( x, y );
		}
	}
}
