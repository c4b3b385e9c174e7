/*
 * A text field that shows gray italic placeholder text while empty and hides it from getText, so
 * callers see "" rather than the prompt. setPromptText installs a caret listener and a focus
 * listener, each added once. The caret listener tracks whether real user text is present. The
 * focus listener clears or selects the text on focus gain and restores the placeholder on focus
 * loss. Both listeners share emptyTextFlag, emptyTextFlagSet and doNotShowHelpText, which decide
 * whether content counts as empty and whether focus changes may touch the text.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

/**
 * Текстовое поле ввода, от JTextFiled отличается наличием текста-подсказки.
 * Также имеется возможность указать на то, что пусто может быть не только когда поле ввода имеет длинну 0, но и когда оно заполнено текстом-подсказкой.
 */
public class BGTextField
    extends JTextField
{
    /**
     * When true, getText returns "" whatever the content. emptyTextFlagSet keeps the value passed
     * to setPromptText, so the caret listener can restore it after the text is cleared.
     */
    private boolean emptyTextFlag = false;
    private boolean emptyTextFlagSet = false;
    private String placeHolderText = "";
    private FocusAdapter focusAdapter = null;
    private CaretListener caretListener = null;
    /**
     * Captured at construction so prompt styling can be undone, and so isNotPromtText can compare
     * by identity.
     */
    private Font baseFont = getFont();
    private Color baseColor = getForeground();
    // Флаг используется для корректной работы переключения текста подсказки и пользовательского текста.
    private boolean doNotShowHelpText;

    public BGTextField()
    {
        this( 0 );
    }

    public BGTextField( int columns )
    {
        super( columns );
    }

    /**
     * With a column count set, the minimum width is the column width plus insets. For example, 10
     * columns of 7 px with 2 px insets per side give 74 px, so layouts cannot shrink the field
     * below its columns.
     */
    @Override
    public Dimension getMinimumSize()
    {
        Dimension size = super.getMinimumSize();

        int columns = getColumns();

        if( columns != 0 )
        {
            Insets insets = getInsets();

            size.width = columns * getColumnWidth() +
                insets.left + insets.right;
        }

        return size;
    }

    @Override
    public String getText()
    {
        String text = "";

        if( !emptyTextFlag && !super.getText().equals( placeHolderText ) )
            text = super.getText();

        return text;
    }

    public void setPromptText( final String helpText )
    {
        setPromptText( helpText, true, true );
    }

    public void setPromptText( final String helpText, final boolean clearText, final boolean emptyTextFlag )
    {
        // Checked against the previous placeholder, before it is replaced.
        boolean hasUserText = !super.getText().isEmpty() && !super.getText().equals( placeHolderText );
        placeHolderText = helpText;
        this.emptyTextFlag = emptyTextFlag;
        emptyTextFlagSet = emptyTextFlag;

        // Text already entered counts as user text, as the caret listener would mark it.
        if( hasUserText )
        {
            this.emptyTextFlag = false;
            doNotShowHelpText = true;
        }

        // Only an empty field receives the placeholder; existing text keeps its styling.
        if( super.getText().isEmpty() )
        {
            setFont( getFont().deriveFont( Font.ITALIC ) );
            setForeground( Color.GRAY );
            setText( helpText );
        }

        if( focusAdapter == null )
            addFocusListener( getFocusAdapter() );

        if( caretListener == null )
            addCaretListener( getCaretListener() );
    }

    private CaretListener getCaretListener()
    {
        if( caretListener == null )
        {
            caretListener = new CaretListener()
            {
                @Override
                public void caretUpdate( CaretEvent e )
                {
                    if( !isEnabled() || !isEditable() )
                        return;

                    // Content equal to "" or to the placeholder counts as empty: focus handling is
                    // re-enabled and the requested empty flag is restored. Any other content is
                    // user text, so the base styling returns and focus changes stop replacing the
                    // text.
                    if( BGTextField.super.getText().equals( "" ) || BGTextField.super.getText().equals( placeHolderText ) )
                    {
                        doNotShowHelpText = false;
                        emptyTextFlag = emptyTextFlagSet;
                    }
                    else
                    {
                        setFont( baseFont );
                        setForeground( baseColor );
                        emptyTextFlag = false;
                        doNotShowHelpText = true;
                    }

                    // The event carries the filtered getText value, so listeners see a placeholder
                    // as "".
                    BGTextField.this.firePropertyChange( "textChange", null, getText() );
                }
            };
        }

        return caretListener;
    }

    private FocusAdapter getFocusAdapter()
    {
        if( focusAdapter == null )
        {
            focusAdapter = new FocusAdapter()
            {
                @Override
                public void focusGained( FocusEvent e )
                {
                    if( doNotShowHelpText || !isEnabled() || !isEditable() )
                        return;

                    // Placeholder content is removed on focus so the user types into an empty
                    // field; otherwise the whole content is selected. emptyTextFlag is cleared
                    // briefly so the flag alone does not make getText return "" when the selection
                    // length is computed.
                    if( emptyTextFlag && BGTextField.super.getText().equals( placeHolderText ) )
                    {
                        try
                        {
                            getDocument().remove( 0, getDocument().getLength() );
                        }
                        catch( BadLocationException e1 )
                        {
                            e1.printStackTrace();
                        }
                    }
                    else
                    {
                        boolean old = emptyTextFlag;
                        emptyTextFlag = false;
                        setSelectionStart( 0 );
                        setSelectionEnd( getText().length() );
                        emptyTextFlag = old;
                    }

                    setFont( baseFont );
                    setForeground( baseColor );
                }

                @Override
                public void focusLost( FocusEvent e )
                {
                    if( doNotShowHelpText || !isEnabled() || !isEditable() )
                        return;

                    BGTextField.this.emptyTextFlag = BGTextField.this.emptyTextFlag;
                    // Reached only while no user text is present: the document is replaced with
                    // the placeholder in prompt styling.
                    setFont( getFont().deriveFont( Font.ITALIC ) );
                    setForeground( Color.GRAY );

                    try
                    {
                        getDocument().remove( 0, getDocument().getLength() );
                        getDocument().insertString( 0, placeHolderText, null );
                    }
                    catch( BadLocationException e1 )
                    {
                        e1.printStackTrace();
                    }
                }
            };
        }

        return focusAdapter;
    }

    /**
     * установил ли пользователь пользовательский текст
     */
    public boolean isNotPromtText()
    {
        // Relies on object identity. setPromptText and focusLost install newly derived fonts,
        // while the caret listener and focusGained restore the objects captured at construction.
        return getFont() == baseFont && getForeground() == baseColor;
    }
}
