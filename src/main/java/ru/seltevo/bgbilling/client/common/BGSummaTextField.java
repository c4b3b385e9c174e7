/*
 * Right-aligned, read-only text field for sums, 15 columns wide by default, that keeps its
 * editable-state background color.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Color;

public class BGSummaTextField extends BGTextField
{
    public BGSummaTextField()
    {
        this( 15 );
    }
    
    public BGSummaTextField( int columns )
    {
        setColumns( columns );
        
        Color bgColor = getBackground();
        setEditable( false );
        setBackground( bgColor );
        setHorizontalAlignment( RIGHT );
    }
}
