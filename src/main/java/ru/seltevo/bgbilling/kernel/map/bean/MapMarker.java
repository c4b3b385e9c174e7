/*
 * A map point with a caption and a flag for whether its icon shows; being a GeoPosition itself, it
 * can be handed straight to the map viewer wherever a position is expected.
 */
package ru.seltevo.bgbilling.kernel.map.bean;

import org.jxmapviewer.viewer.GeoPosition;

/**
 * Метка на карте: координаты, подпись и признак видимости её значка.
 */
public class MapMarker
	extends GeoPosition
{
	private final String title;
	private final boolean visible;

	public MapMarker( double latitude, double longitude, String title, boolean visible )
	{
		super( latitude, longitude );
		this.title = title;
		this.visible = visible;
	}

	public MapMarker( double latitude, double longitude, String title )
	{
		// Markers are visible unless the four-argument constructor says otherwise.
		this( latitude, longitude, title, true );
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isVisible()
	{
		return visible;
	}
}
