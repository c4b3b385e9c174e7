/*
 * A base frame that sets the window icon and offers helpers to centre the frame, fill the screen
 * and open help pages.
 */
package seltevo.billing.module.common;

import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ru.seltevo.bgbilling.client.help.HelpViewer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.common.Utils;

public class BGFrame extends JFrame
{
	private static final String icon = "/img/bg.png";
	private static final String icon_ny = "/img/bgny.png";

	protected boolean fl = false;

	protected ClientSetup setup = null;
	
	public BGFrame()
	{
		// The bundled icon, picked by Utils.isNY(), is replaced when the system property holds a
		// parseable URL. If the property is absent or malformed, new URL throws
		// MalformedURLException and the bundled icon stays.
		URL url = BGFrame.class.getResource(Utils.isNY()?icon_ny:icon);
		try {
			url = new URL(System.getProperty("bgbilling.frame.icon.url"));
		} catch (MalformedURLException e) {
		}
		if (url != null)
			setIconImage(getToolkit().createImage(url));
	}

	protected void moveWindowToCenterScreen()
	{
		GraphicsEnvironment ge =
			GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice device = ge.getDefaultScreenDevice();
		DisplayMode mode = device.getDisplayMode();
		int screenWidth = mode.getWidth();
		int screenHeight = mode.getHeight();
		Dimension currentSize = getSize();
		// The unsigned shift halves the free space. A 1920x1080 display with an 800x600 frame
		// gives (560,240).
		setLocation(
			(screenWidth - currentSize.width) >>> 1,
			(screenHeight - currentSize.height) >>> 1);
			
		// This runs after setLocation and moves the frame again, so the final position comes from
		// this call.
		setLocationRelativeTo(JOptionPane.getRootFrame());
	}
	
	protected void fitWindowToScreen()
	{
		setLocation(0, 0);
		// The frame is placed at the origin with the toolkit's full screen size.
		setSize(getToolkit().getScreenSize());
	}
	
	protected void openHelp(String id) {
		new HelpViewer(this, id).setVisible(true);
	}
}
