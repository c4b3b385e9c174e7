/*
 * MapViewerHelper keeps a list of the items put on the map and gives the viewer a view component
 * for each visible marker. Items added later are appended after those already set, and tracks and
 * point pairs contribute their markers as items.
 */
package ru.seltevo.bgbilling.kernel.map.kernel;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.map.bean.MapMarker;
import ru.seltevo.bgbilling.kernel.map.bean.MapTrack;
import ru.seltevo.bgbilling.kernel.map.bean.PointPair;

/**
 * Markers, tracks and point pairs put on the map viewer (headless; no tiles are painted, so no
 * tile server is asked).
 */
public class MapViewerHelperTest
{
	@Test
	public void addedMarkersAndTracksKeepWhatIsOnTheMap()
	{
		MapViewerHelper helper = new MapViewerHelper( new DefaultMapViewer() );
		MapMarker office = new MapMarker( 55.75, 37.61, "office" );
		MapMarker hidden = new MapMarker( 55.76, 37.62, "hidden", false );
		helper.setItemsToMap( List.of( office, hidden ) );
		// only visible markers get their view component on the viewer
		assertEquals( 1, helper.getMapViewer().getComponentCount() );

		MapMarker house = new MapMarker( 55.70, 37.50, "house" );
		helper.addItemsToMap( List.of( house ) );
		// The item list keeps the hidden marker too, in the order set and then added.
		assertEquals( List.of( office, hidden, house ), helper.getMapItems() );

		helper.addTrackToMap( new MapTrack( List.of( new MapMarker( 55.80, 37.70, "a" ), new MapMarker( 55.81, 37.71, "b" ) ) ) );
		assertEquals( 5, helper.getMapItems().size() );
		// Five items but four components: the track's two markers were added as items, and the
		// hidden marker still has no component.
		assertEquals( 4, helper.getMapViewer().getComponentCount() );
	}

	@Test
	public void pointPairsWithoutSecondPointGiveOneMarker()
	{
		MapViewerHelper helper = new MapViewerHelper( new DefaultMapViewer() );
		MapMarker a = new MapMarker( 55.1, 37.1, "a" );
		MapMarker b = new MapMarker( 55.2, 37.2, "b" );
		MapMarker c = new MapMarker( 55.3, 37.3, "c" );
		helper.setTrackToBetweenPoints( List.of( new PointPair( a, b ), new PointPair( c, null ) ) );
		// A pair whose second point is null contributes only its first marker, so the two pairs
		// give three markers in order.
		assertEquals( List.of( a, b, c ), helper.getMapItems() );
	}
}
