/*
 * Static helpers that pop up balloon tips from the balloontip library next to a component. Each of
 * the three kinds keeps its last balloon in a static field and closes it before creating a new
 * one, so at most one balloon per kind is on screen through these helpers. Different kinds do not
 * close each other.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JLabel;

import net.java.balloontip.BalloonTip;
import net.java.balloontip.styles.BalloonTipStyle;
import net.java.balloontip.styles.EdgedBalloonStyle;
import net.java.balloontip.styles.MinimalBalloonStyle;
import net.java.balloontip.utils.TimingUtils;
import net.java.balloontip.utils.ToolTipUtils;

public class BGToolTip
{
	private static BalloonTip errorBalloon = null;
	private static BalloonTip messageBalloon = null;
	private static BalloonTip toolTipBalloon = null;
	
	/**
	 * Выводит на экран "tooltip", привязанный к компоненте.
	 * @param comp - компонента, к которой привязывается ToolTip
	 * @param text - текст ToolTip'а
	 */
	public static void setToolTip(final JComponent comp, final String text)
	{
		if( toolTipBalloon != null )
		{
			toolTipBalloon.closeBalloon();
		}
		// Light blue with alpha 220, so the balloon is slightly see-through.
		Color bgColor = new Color(169, 205, 221, 220);
		BalloonTipStyle style = new MinimalBalloonStyle( bgColor, 5);
		toolTipBalloon = new BalloonTip(comp, new JLabel(text), style, BalloonTip.Orientation.LEFT_ABOVE,
			BalloonTip.AttachLocation.ALIGNED, 15, 10, false);
		toolTipBalloon.addDefaultMouseListener(false);
		// Turns the balloon into a hover tooltip that appears 300 ms after the mouse enters and
		// hides after 3000 ms.
		ToolTipUtils.balloonToToolTip(toolTipBalloon, 300, 3000);
	}
	
	public static void showErrorMessage(JComponent comp, String text)
	{
		showErrorMessage(comp, text, 3000);
	}
	
	public static void showErrorMessage(JComponent comp, String text, int ms)
	{
        if( errorBalloon != null ){
            errorBalloon.closeBalloon();
        }
        Color bgColor = new Color(255, 255, 0, 255);
        BalloonTipStyle style = new MinimalBalloonStyle( bgColor, 5);
        // Wrapping the text in html lets the label show it in dark red; any markup inside the text
        // is rendered too.
        errorBalloon = new BalloonTip(comp, new JLabel("<html><font color=\"#6f150d\">"+text+"</font></html>"), style, BalloonTip.Orientation.LEFT_ABOVE, BalloonTip.AttachLocation.ALIGNED, 15, 10, false);
        errorBalloon.addDefaultMouseListener(false);
        // Closes itself after ms milliseconds; the two-argument overload passes 3000.
        TimingUtils.showTimedBalloon(errorBalloon, ms);
	}
	
	public static void showMessage(JComponent comp, String text)
	{
        if( messageBalloon != null ){
            messageBalloon.closeBalloon();
        }
        EdgedBalloonStyle style = new EdgedBalloonStyle( Color.WHITE, Color.BLUE);
        // The last argument, true, gives this balloon a close button, unlike the other two kinds.
        messageBalloon = new BalloonTip(comp, new JLabel("<html>"+text+"</html>"), style, BalloonTip.Orientation.LEFT_ABOVE, BalloonTip.AttachLocation.ALIGNED, 15, 10, true);
        messageBalloon.addDefaultMouseListener(false);
        TimingUtils.showTimedBalloon(messageBalloon, 3000);
	}
}
