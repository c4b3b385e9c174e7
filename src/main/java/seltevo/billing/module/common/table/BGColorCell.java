/*
 * Parses a cell string of the form "color;text" into an AWT color and optional text, where text
 * stays null when no semicolon part exists.
 */
package seltevo.billing.module.common.table;

import java.awt.Color;

import ru.seltevo.common.Utils;

public class BGColorCell
{
	private Color color;
	private String text;
	
	public BGColorCell(String colorAndText)
	{
		String[] color_text = colorAndText.split(";");
		// The part before the first semicolon is read as an integer RGB value, so "16711680;Debt"
		// gives red with text "Debt".
		color = new Color(Utils.parseInt(color_text[0], 0));
		if (color_text.length > 1)
			text = color_text[1];
	}	
	
	public String getText()
	{
		return text;
	}
	
	public Color getColor()
	{
		return color;
	}
}
