/*
 * Opens the help window for the topic contract through main and checks the window that
 * getHelpSystem returns for it. A second topic must get its own window, and both windows are
 * disposed at the end.
 */
package ru.seltevo.bgbilling.client.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

/**
 * HelpSystem's main opens the help window of a topic; it needs a display (under Xvfb: DISPLAY=:99).
 */
public class HelpSystemTest
{
	@Test
	public void mainOpensOneWindowATopic()
	{
		// The test is skipped, not failed, when no display is available.
		Assumptions.assumeFalse( GraphicsEnvironment.isHeadless(), "no display" );
		HelpSystem.main( new String[] { "contract" } );
		HelpSystem window = HelpSystem.getHelpSystem( "contract" );
		try
		{
			assertTrue( window.isVisible() );
			assertEquals( "Справочная система", window.getTitle() );
			assertNotSame( window, HelpSystem.getHelpSystem( "tariff" ) );
			assertSame( window, HelpSystem.getHelpSystem( "contract" ) );
		}
		finally
		{
			window.dispose();
			HelpSystem.getHelpSystem( "tariff" ).dispose();
		}
	}
}
