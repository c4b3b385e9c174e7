/*
 * Provides a wrapping multi-line editor bound to one customer field. setData loads the field into
 * the text and remembers it as oldValue. When focus is lost with a customer loaded and changed
 * text, the text is checked against the optional regexp. It is then sent through
 * updateCustomerValue and becomes the new oldValue.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Редактор параметров контрагентов с текстовым полем.
 */
public class CustomerParamTextArea
    extends JTextArea
{
    private String title = "";
    /**
     * Baseline for detecting changes; an unchanged text never triggers a server call.
     */
    private String oldValue = "";
    private String fieldKey = null;
    private CustomerParamPanel customerParamPanel = null;

    public CustomerParamTextArea( String title, int row, int column, String fieldKey, String regexp, CustomerParamPanel customerParamPanel )
    {
        super( row, column );
        this.title = title;
        this.fieldKey = fieldKey;
        this.customerParamPanel = customerParamPanel;

        setLineWrap( true );
        setWrapStyleWord( true );
        setMargin( new Insets( 3, 3, 3, 3 ) );

        addFocusListener( new FocusListener()
        {
            @Override
            public void focusGained( FocusEvent e )
            {
            }

            @Override
            public void focusLost( FocusEvent e )
            {
                String text = getText();

                if( customerParamPanel.getContext().getCustomerId() > 0
                        && !oldValue.equals( text ) ) {
                    // On a mismatch, oldValue is left unchanged, so the same text is checked again
                    // on the next focus loss.
                    if( regexp != null && !text.matches( regexp ) ) {
                        ClientUtils.showErrorMessageDialog( "Введенное значение не соответствует шаблону - " + regexp );
                        return;
                    }

                    customerParamPanel.updateCustomerValue( fieldKey, text );
                    oldValue = text;
                }
            }
        } );
    }

    public void setData()
    {
        // fieldKey is passed to org.json's optQuery as a JSON pointer; when the path is missing,
        // optQuery returns null and the area shows an empty string.
        Object object = customerParamPanel.getContext().getCustomer().optQuery( fieldKey );
        oldValue = object == null ? "" : String.valueOf( object );

        setText( oldValue );
    }

    public String getFieldKey()
    {
        return fieldKey;
    }

    public String getTitle()
    {
        return title;
    }
}
