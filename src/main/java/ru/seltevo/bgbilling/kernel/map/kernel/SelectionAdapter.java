/*
 * Passes each mouse click on the given viewer to every registered listener in registration order;
 * clicks coming from any other source are ignored.
 */
package ru.seltevo.bgbilling.kernel.map.kernel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Передаёт клики мышью по карте подписанным обработчикам.
 */
public class SelectionAdapter
	extends MouseAdapter
{
	private final DefaultMapViewer viewer;
	/**
	 * Copy-on-write lets listeners be added during a dispatch without
	 * ConcurrentModificationException; a listener added that way first sees the next click.
	 */
	private final List<Consumer<MouseEvent>> clickListeners = new CopyOnWriteArrayList<>();

	public SelectionAdapter( DefaultMapViewer viewer )
	{
		this.viewer = viewer;
	}

	public void addMouseClickListener( Consumer<MouseEvent> clickListener )
	{
		clickListeners.add( clickListener );
	}

	@Override
	public void mouseClicked( MouseEvent e )
	{
		if( e.getSource() != viewer )
		{
			return;
		}
		for( Consumer<MouseEvent> listener : clickListeners )
		{
			listener.accept( e );
		}
	}
}
