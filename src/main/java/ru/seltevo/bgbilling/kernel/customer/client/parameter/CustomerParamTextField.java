/*
 * Provides a one-line editor for one customer field, with a "..." button next to it that opens
 * CustomerParamHistoryDialog for that field. setData loads the value through a JSON-pointer query
 * on the context's customer and stores it as oldValue. When focus is lost with a customer loaded
 * and changed text, the optional regexp is checked, the text is sent through updateCustomerValue,
 * and it becomes the new oldValue. All constructors delegate to the five-argument one.
 */
package ru.seltevo.bgbilling.kernel.customer.client.parameter;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Редактор параметров контрагентов с текстовым полем.
 */
public class CustomerParamTextField
    extends JPanel
{
    private String title = "";
    /**
     * Last value loaded or sent; focus loss compares the current text against it to decide whether
     * to send.
     */
    private String oldValue = "";
    private final JTextField textField;
    private final String fieldKey;

    private final CustomerParamPanel customerParamPanel;

    public CustomerParamTextField( String title, int column, String fieldKey, CustomerParamPanel customerParamPanel )
    {
        // The shorter constructors all pass a null regexp, so only the five-argument constructor
        // turns on pattern checking; the ones without a width use 20 columns.
        this( title, column, fieldKey, null, customerParamPanel );
    }

    public CustomerParamTextField( String title, String fieldKey, CustomerParamPanel customerParamPanel )
    {
        this( title, 20, fieldKey, null, customerParamPanel );
    }

    public CustomerParamTextField( String title, String fieldKey, CustomerParamPanel customerParamPanel, String fieldName )
    {
        this( title, 20, fieldKey, null, customerParamPanel );
        
        // The name is set on the surrounding panel, not on the inner text field.
        setName( fieldName );
    }

    public CustomerParamTextField( String title, int column, String fieldKey, String regexp, CustomerParamPanel customerParamPanel )
    {
        super( new GridBagLayout() );
        this.title = title;
        textField = new JTextField( column );
        
        this.fieldKey = fieldKey;
        this.customerParamPanel = customerParamPanel;

        JButton button = new JButton( "..." );
        button.setMargin( new Insets( 0, 0, 0, 0 ) );
        // Each click creates a new CustomerParamHistoryDialog with this field's title and key.
        button.addActionListener( e -> new CustomerParamHistoryDialog( title, fieldKey, customerParamPanel ) );

        // The text field gets horizontal weight 1.0 and takes all extra width, while the button
        // has weight 0 and keeps its size; RELATIVE places them left to right in row 0.
        add( textField, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        add( button, new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        textField.addFocusListener( new FocusListener()
        {
            @Override
            public void focusGained( FocusEvent e )
            {
            }

            @Override
            public void focusLost( FocusEvent e )
            {
                String text = textField.getText();

                // Nothing is sent while no customer is loaded (id 0 or less) or when the text
                // equals oldValue.
                if( customerParamPanel.getContext().getCustomerId() > 0
                        && !oldValue.equals( text ) ) {
                    if( regexp != null && !text.matches( regexp ) ) {
                        ClientUtils.showErrorMessageDialog( "Введенное значение не соответствует шаблону - " + regexp );
                        return;
                    }

                    // oldValue takes the new text once the call returns, because
                    // updateCustomerValue reports its own errors instead of throwing.
                    customerParamPanel.updateCustomerValue( fieldKey, text );
                    oldValue = text;
                }
            }
        } );
    }

    public void setData()
    {
        // A missing path makes optQuery return null, which is shown as empty text; any other value
        // is shown through String.valueOf.
        Object object = customerParamPanel.getContext().getCustomer().optQuery( fieldKey );
        oldValue = object == null ? "" : String.valueOf( object );

        textField.setText( oldValue );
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
