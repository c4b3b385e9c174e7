/*
 * Prints a Swing component from its constructor: it sets up a page, lets the user adjust it,
 * scales the component to the page width, and prints after the print dialog is confirmed.
 */
package seltevo.billing.module.common.print;

import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JComponent;

public class HtmlPrint {
	
	public HtmlPrint(JComponent pane) {
        PrinterJob pj = PrinterJob.getPrinterJob();
        Paper p = new Paper();
        PrintRequestAttributeSet attributeSet = new HashPrintRequestAttributeSet();
	    attributeSet.add(OrientationRequested.PORTRAIT);
        
        PageFormat pf  = new PageFormat();
        
        // Java2D units are 1/72 inch, so this is an 8.4 × 12 inch sheet. The imageable area leaves
        // 0.4 inch (28.8) on each side: 604.8 − 2×28.8 = 547.2.
        p.setSize(604.8, 864.0);
        p.setImageableArea(28.8, 28.8, 547.2, 806.4);
        pf.setPaper(p);
        
        // If the user cancels, pageDialog returns the passed format unchanged, and printing still
        // goes on with it.
        pf = pj.pageDialog(pf);
        
        JComponentVista comp_vista = new JComponentVista(pane,pf);
        comp_vista.scaleToFitX();
        pj.setPageable(comp_vista);
        
        try {	        
	        if ( pj.printDialog() ) {
	            pj.print();
	        }
        } catch (PrinterException e) {
            e.printStackTrace();
        }
	}
}
