/*
 * Border that paints a sheet outline with a drop shadow: grey 5-pixel strips along the right and
 * bottom edges, starting 10 pixels in from the top and left, and a black one-pixel rectangle set 5
 * pixels inside them. The LineBorder thickness supplies the 5-pixel insets.
 */
package ru.seltevo.common.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.border.LineBorder;

public class BGPaperShadowBorder extends LineBorder {

	private static final int SHADOW_WIDTH = 5;

	public BGPaperShadowBorder() {
		super(Color.gray, SHADOW_WIDTH);
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		g.setColor(lineColor);
		g.fillRect(x + width - SHADOW_WIDTH, y + 10, SHADOW_WIDTH, height - 10);
		g.fillRect(x + 10, y + height - SHADOW_WIDTH, width - 10, SHADOW_WIDTH);
		g.setColor(Color.black);
		g.drawRect(x + SHADOW_WIDTH, y + SHADOW_WIDTH, width - 1 - SHADOW_WIDTH - SHADOW_WIDTH, height - 1 - SHADOW_WIDTH - SHADOW_WIDTH);
		g.setColor(oldColor);
	}
}
