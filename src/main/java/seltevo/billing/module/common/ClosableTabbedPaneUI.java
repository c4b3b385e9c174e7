/*
 * Tab pane look that draws a close icon in every tab and closes a tab when that icon is clicked or
 * the tab is middle-clicked anywhere. Painting and click handling both place the icon through
 * getIconRect. The chosen alignment also sets how far tab labels shift, and each tab gets extra
 * width for the icon. A click on a ClosableTabbedPane goes to its CloseTabAction, if one is set;
 * any other tab pane has the tab removed directly.
 */
package seltevo.billing.module.common;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class ClosableTabbedPaneUI extends BasicTabbedPaneUI  {
	 private ImageIcon closeImageIcon = null;
	 
	 public enum TabCloseButtonAlign {
	     LEFT, RIGHT 
	 }
	 
	 /**
	  * Read on every paint, label shift and click; stays LEFT when the no-argument constructor is
	  * used.
	  */
	 private TabCloseButtonAlign closeButtonAlign = TabCloseButtonAlign.LEFT;
	 
	 public ClosableTabbedPaneUI() {
	
		// image icon that is used as close button 
		 closeImageIcon = ClientUtils.getIcon("close_tab.gif");
	 }
	 
	 /**
	  * 
	  * @param closeButtonAlign - aligning of close button 
	  */
	 public ClosableTabbedPaneUI(TabCloseButtonAlign closeButtonAlign) {
	     // Loads the close icon first, then overrides the default alignment.
	     this();
	     this.closeButtonAlign = closeButtonAlign;
	 }
	 
	 @Override
	 protected void paintTab(Graphics g, int tabPlacement, Rectangle[] rects,
			 			     int tabIndex, Rectangle iconRect, Rectangle textRect){
	
		 super.paintTab(g, tabPlacement, rects, tabIndex, iconRect, textRect);    
		 Rectangle myIconRect = getIconRect(rects[tabIndex], textRect);  
		 // Drawn after the standard tab so the icon sits on top of it.
		 g.drawImage(closeImageIcon.getImage(),myIconRect.x, myIconRect.y, null);
	 }
	 
	 /**
	  * Get position and sizes of close button  
	  * @param tabRect - position and sizes of tab 
	  * @param textRect - position and sizes of text
	  * @return position and sizes of icon
	  */
	 private Rectangle getIconRect(Rectangle tabRect, Rectangle textRect) {
		 Rectangle absIconRect = null;
		 switch (closeButtonAlign) {
	         case LEFT : 
	            	// Offsets are relative to the tab's top-left corner: 5 pixels in from the
	            	// left, 2 down.
	            	absIconRect = new Rectangle(5, 2, closeImageIcon.getIconWidth(), closeImageIcon.getIconHeight());  
	             break;
	         case RIGHT : 
	            	// Example: for a 120-pixel-wide tab and a 16-pixel icon, x = 120 - 16 - 5 = 99
	            	// inside the tab.
	            	absIconRect = new Rectangle(tabRect.width-closeImageIcon.getIconWidth()-5, 2, closeImageIcon.getIconWidth(), closeImageIcon.getIconHeight());                
	            	break;
	     }
		 absIconRect.x = tabRect.x + absIconRect.x;         
	     // While painting, the icon's top is set 3 pixels above the label text; the click handler
	     // passes null, so its hit area sits at the fixed 2-pixel offset from the tab top.
	     if (textRect != null) {         	
	    	 absIconRect.y = textRect.y - 3;          
	     } else {         
	    	 absIconRect.y = tabRect.y + absIconRect.y;
	     }
	     
	     return absIconRect;
	 }
	 
	 @Override
	 protected int getTabLabelShiftX(int tabPlacement, int tabIndex,
			 						 boolean isSelected) {
		 
	     int shiftX = 0;	   
	     // Moves the label 6 pixels right, clear of a left icon, or 9 pixels left, away from a
	     // right one.
	     switch (closeButtonAlign) {
	         case LEFT : 
	             shiftX = 6;
	             break;
	         case RIGHT : 
	             shiftX = -9;
	             break;
	     }
	     return super.getTabLabelShiftX(tabPlacement, tabIndex, isSelected) + shiftX;
	 }
	 
	 @Override
	 protected int calculateTabWidth(int tabPlacement, int tabIndex, FontMetrics metrics) {
		 
		 // 15 extra pixels per tab leave room for the close icon beside the label.
		 return super.calculateTabWidth(tabPlacement, tabIndex, metrics) + 15;
	
	 }
	 
	 protected int calculateTabHeight(int tabPlacement, int tabIndex, FontMetrics metrics) {
		 
		 // Every tab gets the same fixed height whatever its font or content.
		 return 100;
			
	}
	 
	 @Override
	 protected MouseListener createMouseListener() {
		
	     // Replaces the default handler so that clicks can close tabs.
	     return new MyMouseHandler();
	     
	 }
	 
	 class MyMouseHandler extends BasicTabbedPaneUI.MouseHandler { 
		    
		 public MyMouseHandler ()
		   {
			 super ();
		   }
		 
		 @Override
		 public void mouseClicked(MouseEvent e) {		    
		  
		     int x = e.getX();
		     int y = e.getY();
		     int tabIndex = -1;
		
		     int tabCount = tabPane.getTabCount();
		     for (int i = 0; i < tabCount; i++) {
		         // rects holds the tab bounds from the last layout; the first tab containing the
		         // point wins, and tabIndex stays -1 when the click misses every tab.
		         if (rects[i].contains(x, y)) {
		        	 tabIndex = i;
		        	 break;
		         }
		     }
			
		     if (tabIndex >= 0) {
		         Rectangle iconRect = getIconRect(rects[tabIndex], null);
		
		         // middle click anywhere on the tab or click on the close icon closes the tab
		         if (SwingUtilities.isMiddleMouseButton(e) || iconRect.contains(x, y)) {			         
		        	 			             		        
		        	 if (tabPane instanceof ClosableTabbedPane) {
		        		 ClosableTabbedPane closableTabbedPane = (ClosableTabbedPane) tabPane;
		        		 // When no action is set, clicks on a ClosableTabbedPane close nothing.
		        		 CloseTabAction closeTabAction = closableTabbedPane.getCloseTabAction(); 
		        		 
		        		 if (closeTabAction != null) {
		        			 closeTabAction.act(closableTabbedPane, tabIndex);                       
		        		 }
		        	 } else {
		        		 tabPane.removeTabAt(tabIndex);
		        	 }
		        	 
		         }           
		     }
		 }
	 }
}
