/*
 * Renders an XSL-FO document into page images with a FOP AWT renderer and shows one page at a time
 * in a scrollable label. setData renders the document and shows the first page. showPage and
 * setScaleFactor then redraw from the same renderer, whose page count and scale are kept in
 * fields. When there is nothing valid to show, a blank page crossed by two diagonals takes its
 * place. Printing and the page format and image accessors use that renderer too, so setData must
 * have succeeded before they are called. Ctrl plus the mouse wheel goes to an optional scale
 * listener, and other wheel moves scroll the view.
 */
package seltevo.billing.module.common;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.transform.TransformerException;

import org.apache.fop.apps.FOPException;
import org.apache.fop.render.awt.AWTRenderer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.FOUtils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGPaperShadowBorder;

public class AWTViewer extends JPanel
{
    private JLabel previewImageLabel = new JLabel();
    private int currentPage; // текущий номер страницы (начиная с нуля)
    private double currentScaleFactor = 1.0;
    private AWTRenderer renderer = null;
    private int numberOfPages = 0;
    /**
     * Zero keeps the default placeholder shape, and any other value swaps width and height in
     * showClearPage.
     */
    private int pageOrientation = 0;

    public AWTViewer()
    {
        setLayout( new GridBagLayout() );
        previewImageLabel.setHorizontalAlignment( JLabel.CENTER );
        previewImageLabel.setBorder( new BGPaperShadowBorder() );

        JPanel scrollablePanel = new JPanel( new GridBagLayout() );

        scrollablePanel.add( previewImageLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0 ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0) );
        
        JScrollPane scrollPane = new JScrollPane( scrollablePanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS );
        scrollPane.getHorizontalScrollBar().setUnitIncrement( 5 );
        scrollPane.getVerticalScrollBar().setUnitIncrement( 5 );
        
        add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        // A wheel listener on this panel stops wheel events from reaching the scroll pane, so
        // event_MouseWheel forwards the events it does not use.
        scrollablePanel.addMouseWheelListener( (e) -> event_MouseWheel(e) );
    }

    public void setPageOrientation(int pageOrientation)
    {
        this.pageOrientation = pageOrientation;
    }
    public void setData( Document foDoc ) throws BGException
    {
        // Reset first, so after a failed render showPage falls back to the blank page even though
        // the old renderer is still set.
        numberOfPages = 0;
        // Expects the FO root element as a child of a top-level data element, matched by local
        // name so any namespace prefix works.
        Node fo = XMLUtils.selectNode( foDoc, "/data/*[local-name()='root']" );
        if( fo != null )
        {
            try
            {
                renderer = FOUtils.createAWTRenderer();

                FOUtils.render( fo, renderer, "application/X-fop-awt-preview" );

                // Read after render has finished, so the count covers the whole document.
                numberOfPages = renderer.getNumberOfPages();
                
                showPage( 0 );
                
                return;
            }
            catch (TransformerException ex)
            {
                showClearPage();
                throw new BGException("Ошибка трансформации FO-шаблона", ex);
            }
            catch (FOPException ex)
            {
                showClearPage();
                throw new BGException("Ошибка FO-шаблона", ex);
            }
        }
        // Reached only when the root element was not found.
        showClearPage();
        throw new BGException("Ошибка формата полученного документа");
    }

    // показываем страницу pageNum, начиная с 0
    public void showPage( int pageNum ) throws BGException
    {
        // Without a rendered document the blank page is shown instead and currentPage keeps its
        // old value.
        if( renderer != null && numberOfPages > 0 )
        {
            // The scale is applied before every image fetch, so a scale change shows up on the
            // next showPage.
            renderer.setScaleFactor( currentScaleFactor );
            try
            {
                BufferedImage bufferedImage = renderer.getPageImage( pageNum );
                // A null image keeps the previous icon, but currentPage still moves to pageNum.
                if( bufferedImage != null )
                {
                    previewImageLabel.setIcon( new ImageIcon(bufferedImage) );
                    repaint();
                }
            }
            catch (FOPException ex)
            {
                showClearPage();
                throw new BGException("Ошибка FO-шаблона", ex);
            }
            currentPage = pageNum;
            return;
        }

        showClearPage();
    }
    
    public void showClearPage()
    {
    	// The pixel size follows the current scale and truncates: at scale 0.5 the page is 297 by
    	// 421, since 595 times 0.5 is 297.5.
    	int WIDTH = (int)(595*currentScaleFactor);
    	int HEIGHT = (int)((842)*currentScaleFactor);

    	if (pageOrientation!=0)
        {
    		int temp = WIDTH;
    		WIDTH = HEIGHT;
    		HEIGHT = temp;
        }

        BufferedImage clearPage = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D imageGraphics = clearPage.createGraphics();
        imageGraphics.setColor(Color.WHITE);
        imageGraphics.fillRect(0, 0, WIDTH, HEIGHT);
        imageGraphics.setColor(Color.BLACK);
        // The two crossing diagonals mark the page as having no content.
        imageGraphics.drawLine(0, 0, WIDTH, HEIGHT);
        imageGraphics.drawLine(0, HEIGHT, WIDTH, 0);
        previewImageLabel.setIcon( new ImageIcon(clearPage) );
        repaint();
    }

    public void setScaleFactor(double scaleFactor) throws BGException
    {
        currentScaleFactor = scaleFactor;
        // Re-renders the current page at the new scale; before any data has been set this only
        // redraws the blank page.
        showPage( currentPage );
    }

    public void print()
    {
        PrinterJob printerJob = PrinterJob.getPrinterJob();
        // The renderer serves as the Pageable, so once the user confirms the system print dialog
        // every rendered page is printed.
        printerJob.setPageable( renderer );
        if( printerJob.printDialog() )
        {
            try
            {
                printerJob.print();
            }
            catch (PrinterException printerException)
            {
                printerException.printStackTrace();
            }
        }
    }

    public int getNumberOfPages()
    {
        return numberOfPages;
    }

    /**
     * These three methods pass straight through to the renderer for callers that lay out or print
     * pages themselves.
     */
    public PageFormat getPageFormat(int pageIndex)
    {
        return renderer.getPageFormat(pageIndex);
    }

    public BufferedImage getPageImage(int pageIndex) throws FOPException
    {
        return renderer.getPageImage(pageIndex);
    }

    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        return renderer.print(graphics, pageFormat, pageIndex);
    }
    
    /**
     * Интервейс для уведомления о масштабировании изображения колесиком мыши
     */
    public static interface MouseScaleListener {
        public void scaleUp();
        public void scaleDown();
    }
    
    private MouseScaleListener mouseScaleListener = null;
    
    /**
     * Установить слушателя масштабирования изображени с помощью колесика мыши
     */
    public void setMouseScaleListener(MouseScaleListener mouseScaleListener) {
        this.mouseScaleListener = mouseScaleListener;
    }
    
    private void event_MouseWheel( MouseWheelEvent e ) {
        // Ctrl only rescales when a listener is set: a rotation below zero scales up, and zero or
        // above scales down. Without a listener, Ctrl plus the wheel scrolls like the plain wheel,
        // through the viewport parent.
        if( e.isControlDown() && mouseScaleListener != null ) {
            // с нажатым контролом изменяем масштаб изображения
            if( e.getWheelRotation() < 0 ) {
                mouseScaleListener.scaleUp();
            } else {
                mouseScaleListener.scaleDown();
            }
        } else {
            // иначе прокручиваем содержимое
            ((JPanel)e.getSource()).getParent().dispatchEvent( e );
        }
    }
}
