package ru.seltevo.bgbilling.kernel.map.bean;

/**
 * Пара точек, соединяемых на карте отрезком; вторая точка может отсутствовать.
 */
public class PointPair
{
	private final MapMarker firstPoint;
	private final MapMarker secondPoint;

	public PointPair( MapMarker firstPoint, MapMarker secondPoint )
	{
		this.firstPoint = firstPoint;
		// May be null; PointPairsRoutePainter then draws nothing for this pair.
		this.secondPoint = secondPoint;
	}

	public MapMarker getFirstPoint()
	{
		return firstPoint;
	}

	public MapMarker getSecondPoint()
	{
		return secondPoint;
	}
}
