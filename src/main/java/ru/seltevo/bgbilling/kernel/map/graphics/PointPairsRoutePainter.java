package ru.seltevo.bgbilling.kernel.map.graphics;

import java.awt.Graphics2D;
import java.util.List;

import org.jxmapviewer.JXMapViewer;

import ru.seltevo.bgbilling.kernel.map.bean.PointPair;

/**
 * Рисует отрезок для каждой пары точек; пара без второй точки не рисуется.
 */
public class PointPairsRoutePainter
	extends RoutePainter
{
	private final List<PointPair> pairs;

	public PointPairsRoutePainter( List<PointPair> pairs )
	{
		this.pairs = pairs;
	}

	@Override
	protected void drawRoute( Graphics2D g, JXMapViewer map )
	{
		for( PointPair pair : pairs )
		{
			if( pair.getSecondPoint() != null )
			{
				drawLine( g, map, pair.getFirstPoint(), pair.getSecondPoint() );
			}
		}
	}
}
