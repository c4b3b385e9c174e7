/*
 * Wraps an AWTViewer with a toolbar that holds a page navigator, a print button and a zoom
 * selector. show hands a document to the viewer, then resets the navigator to page 1 with the
 * viewer's page count. Zoom choices become scale factors for setScaleFactor, navigator moves
 * become zero-based showPage calls, and the print button calls the viewer's print. Rendering
 * errors on these paths are printed and reported to the user in a message dialog rather than
 * thrown.
 */
package seltevo.billing.module.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;

public class AWTViewerWithControls extends JPanel
{
    private AWTViewer viewer = new AWTViewer();
    private JComboBox<ComboBoxItem> scale = new JComboBox<>();
    private JButton printButton = new JButton();
    private BGControlPanelPages pagePanel = new BGControlPanelPages();

    public AWTViewerWithControls()
    {
        pagePanel.setKey( this.getClass().getName() );
        setLayout( new GridBagLayout() );

        JPanel jPanel1 = new JPanel();
        jPanel1.setLayout( new GridBagLayout() );

        printButton.setText( "Печать" );

        // Toolbar columns from left to right: the glue at 0 pushes the rest to the right, then the
        // navigator at 1, print at 2, the label at 3 and zoom at 4.
        jPanel1.add(new JLabel(" Размер: "), new GridBagConstraints( 3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ));
        jPanel1.add(scale, new GridBagConstraints( 4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ));
        jPanel1.add(printButton, new GridBagConstraints( 2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ));
        jPanel1.add(pagePanel, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ));
        jPanel1.add(Box.createHorizontalGlue(), new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 10 ), 0, 0 ));

        scale.removeAllItems();
        scale.addItem(new ComboBoxItem(25, "25"));
        scale.addItem(new ComboBoxItem(50, "50"));
        scale.addItem(new ComboBoxItem(75, "75"));
        scale.addItem(new ComboBoxItem(100, "100"));
        scale.addItem(new ComboBoxItem(125, "125"));
        scale.addItem(new ComboBoxItem(150, "150"));
        scale.addItem(new ComboBoxItem(175, "175"));
        scale.addItem(new ComboBoxItem(200, "200"));
        // Index 3 is the 100 entry. The item listener is added later, so this selection does not
        // reach the viewer, and the explicit setScaleFactor(1.0) below matches it.
        scale.setSelectedIndex(3);

        add(jPanel1, new GridBagConstraints( 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 0, 5 ), 0, 0 ));
        add(viewer,new GridBagConstraints( 0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ));

        printButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                print_actionPerformed( e );
            }
        } );

        scale.addItemListener( new ItemListener()
        {
            public void itemStateChanged( ItemEvent e )
            {
                scale_itemStateChanged( e );
            }
        } );

        pagePanel.addPropertyChangeListener( new PropertyChangeListener()
        {
            public void propertyChange( PropertyChangeEvent e )
            {
                pages_propertyChange( e );
            }
        } );
        // With no data yet this only draws the blank page, so the exception is ignored here.
        try
        {
            viewer.setScaleFactor( 1.0 );
        }
        catch (BGException ex)
        {
        }
    }

    private void scale_itemStateChanged( ItemEvent e )
    {
        // Only the selection event is handled, so each new choice rescales once.
        if( e.getStateChange() != ItemEvent.DESELECTED )
        {
            ComboBoxItem selectedScaleValue = (ComboBoxItem)scale.getSelectedItem();
            if( selectedScaleValue != null )
            {
                try
                {
                    String scaleString = (String)selectedScaleValue.getObject();
                    // The entry text is read as a whole percent: "150" becomes 1.5 and "25"
                    // becomes 0.25.
                    viewer.setScaleFactor( Integer.valueOf( scaleString ).intValue() / 100.0 );
                }
                catch (Exception ex)
                {
                    // Any failure, including a non-string or non-numeric entry, ends in this
                    // message dialog.
                    ex.printStackTrace();
                    ClientUtils.showMessageDialog( "Ошибка установки масштаба (проблема с шаблоном?)" );
                }
            }
        }
    }

    private void pages_propertyChange( PropertyChangeEvent e )
    {
        String propertyName = e.getPropertyName();
        // Only navigator properties whose names begin with "to" change the page; any other
        // property change is ignored.
        if( propertyName != null && e.getPropertyName().startsWith( "to" ) )
        {
            try
            {
                // The navigator counts from 1 and the viewer from 0, so page 3 is shown by
                // showPage(2).
                viewer.showPage( pagePanel.getPageIndex() - 1 );
            }
            catch (BGException ex)
            {
                ex.printStackTrace();
                ClientUtils.showMessageDialog( "Ошибка установки страницы " + pagePanel.getPageIndex() + " (проблема с шаблоном?)" );
            }
        }
    }

    private void print_actionPerformed( ActionEvent e )
    {
        viewer.print();
    }

    public void show(Document doc)
    {
        try
        {
            viewer.setData( doc );
            pagePanel.setPageIndex( 1 );
            // A render with no pages still shows a count of 1, so the navigator never holds zero
            // pages.
            pagePanel.setPageCount( viewer.getNumberOfPages() > 0 ? viewer.getNumberOfPages() : 1 );
        }
        catch (BGException ex)
        {
            ex.printStackTrace();
            // On failure the viewer is already showing the blank page, and the navigator keeps its
            // previous index and count.
            ClientUtils.showMessageDialog( "Ошибка показа документа (проблема с шаблоном?)" );
        }
    }
}
