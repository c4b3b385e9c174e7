package ru.seltevo.bgbilling.kernel.map.graphics;

import java.awt.Graphics2D;
import java.util.List;

import org.jxmapviewer.JXMapViewer;

import ru.seltevo.bgbilling.kernel.map.bean.MapMarker;
import ru.seltevo.bgbilling.kernel.map.bean.MapTrack;

/**
 * Рисует трек ломаной через его точки по порядку.
 */
public class MapTrackRoutePainter
	extends RoutePainter
{
	private final MapTrack track;

	public MapTrackRoutePainter( MapTrack track )
	{
		this.track = track;
	}

	@Override
	protected void drawRoute( Graphics2D g, JXMapViewer map )
	{
		List<MapMarker> points = track.getPoints();
		for( int i = 1; i < points.size(); i++ )
		{
			drawLine( g, map, points.get( i - 1 ), points.get( i ) );
		}
	}
}
