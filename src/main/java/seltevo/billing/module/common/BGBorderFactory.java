/*
 * Supplies empty Swing borders with a fixed three-pixel inset on every side through one static
 * method.
 */
package seltevo.billing.module.common;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class BGBorderFactory {
    
    private static final int BORDER_SIZE = 3;
    
    public static Border createEmptyBorder() {
        return BorderFactory.createEmptyBorder( BORDER_SIZE, BORDER_SIZE, BORDER_SIZE, BORDER_SIZE );
    }
    
    
}
