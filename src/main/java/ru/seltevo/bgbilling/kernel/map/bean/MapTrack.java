/*
 * Holds ordered route points; the constructor copies the given list, so later changes to the
 * caller's list don't reach the track, while getPoints exposes the internal copy itself.
 */
package ru.seltevo.bgbilling.kernel.map.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Трек: точки маршрута в порядке следования.
 */
public class MapTrack
{
	private final List<MapMarker> points;

	public MapTrack( List<MapMarker> points )
	{
		this.points = new ArrayList<>( points );
	}

	public List<MapMarker> getPoints()
	{
		return points;
	}
}
