package ru.seltevo.bgbilling.kernel.map.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;

import org.jxmapviewer.JXMapViewer;
import org.jxmapviewer.painter.Painter;
import org.jxmapviewer.viewer.GeoPosition;

/**
 * Общая часть рисования маршрутов: отрезок между двумя координатами в пикселях карты.
 */
abstract class RoutePainter
	implements Painter<JXMapViewer>
{
	private final Color color = Color.RED;

	@Override
	public void paint( Graphics2D g, JXMapViewer map, int width, int height )
	{
		g = (Graphics2D)g.create();
		Rectangle viewport = map.getViewportBounds();
		g.translate( -viewport.x, -viewport.y );
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
		g.setColor( color );
		g.setStroke( new BasicStroke( 2 ) );
		drawRoute( g, map );
		g.dispose();
	}

	protected abstract void drawRoute( Graphics2D g, JXMapViewer map );

	protected void drawLine( Graphics2D g, JXMapViewer map, GeoPosition from, GeoPosition to )
	{
		Point2D p1 = map.getTileFactory().geoToPixel( from, map.getZoom() );
		Point2D p2 = map.getTileFactory().geoToPixel( to, map.getZoom() );
		g.drawLine( (int)p1.getX(), (int)p1.getY(), (int)p2.getX(), (int)p2.getY() );
	}
}
