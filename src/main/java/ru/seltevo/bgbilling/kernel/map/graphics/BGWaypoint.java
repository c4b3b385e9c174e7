/*
 * Wraps a map marker as a viewer waypoint whose view is a Swing label showing the look-and-feel
 * information icon, with the marker's title as its tooltip.
 */
package ru.seltevo.bgbilling.kernel.map.graphics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.jxmapviewer.viewer.GeoPosition;
import org.jxmapviewer.viewer.Waypoint;

import ru.seltevo.bgbilling.kernel.map.bean.MapMarker;

/**
 * Точка карты для метки: значок с подписью метки во всплывающей подсказке.
 */
public class BGWaypoint
	implements Waypoint
{
	private final MapMarker mapMarker;
	private final JComponent viewComponent;

	public BGWaypoint( MapMarker mapMarker )
	{
		this.mapMarker = mapMarker;
		JLabel label = new JLabel( UIManager.getIcon( "OptionPane.informationIcon" ) );
		label.setToolTipText( mapMarker.getTitle() );
		// A new label is 0x0, and the painter offsets the label by its width and height, so
		// without this size the icon would not be placed around its point.
		label.setSize( label.getPreferredSize() );
		this.viewComponent = label;
	}

	@Override
	public GeoPosition getPosition()
	{
		// The marker is itself a GeoPosition, so it serves directly as the waypoint position.
		return mapMarker;
	}

	public MapMarker getMapMarker()
	{
		return mapMarker;
	}

	public JComponent getViewComponent()
	{
		return viewComponent;
	}
}
