/*
 * Draws a track as a red 2-pixel polyline joining each point to the next in list order; a track
 * with fewer than two points draws nothing.
 */
package ru.seltevo.bgbilling.kernel.map.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.List;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.GeoPosition;

import ru.seltevo.bgbilling.kernel.map.bean.MapMarker;
import ru.seltevo.bgbilling.kernel.map.bean.MapTrack;

/**
 * Рисует трек ломаной через его точки по порядку.
 */
public class MapTrackRoutePainter
	implements Painter<JXMapViewer>
{
	private final MapTrack track;

	public MapTrackRoutePainter( MapTrack track )
	{
		this.track = track;
	}

	@Override
	public void paint( Graphics2D g, JXMapViewer map, int width, int height )
	{
		// Works on a copy of the graphics, so the translation, hint, colour and stroke set below
		// don't leak into other painters; the copy is disposed at the end.
		g = (Graphics2D)g.create();
		Rectangle viewport = map.getViewportBounds();
		// geoToPixel gives world pixel coordinates at the current zoom; shifting by the viewport
		// origin turns them into component coordinates.
		g.translate( -viewport.x, -viewport.y );
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g.setColor( Color.RED );
		g.setStroke( new BasicStroke( 2 ) );
		List<MapMarker> points = track.getPoints();
		for( int i = 1; i < points.size(); i++ )
		{
			drawLine( g, map, points.get( i - 1 ), points.get( i ) );
		}
		g.dispose();
	}

	private void drawLine( Graphics2D g, JXMapViewer map, GeoPosition from, GeoPosition to )
	{
		Point2D p1 = map.getTileFactory().geoToPixel( from, map.getZoom() );
		Point2D p2 = map.getTileFactory().geoToPixel( to, map.getZoom() );
		// Both endpoints are projected at the current zoom and truncated to int before drawing.
		g.drawLine( (int)p1.getX(), (int)p1.getY(), (int)p2.getX(), (int)p2.getY() );
	}
}
