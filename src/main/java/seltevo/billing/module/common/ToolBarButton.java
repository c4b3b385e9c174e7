/*
 * Toolbar button with no painted border, built either from an action command, an icon and a
 * tooltip, or from a Swing Action.
 */
package seltevo.billing.module.common;

import java.net.URL;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ToolBarButton extends JButton {
    public ToolBarButton(String action, String icon, String toolTipText) {

        // A null action falls back to the button's hash code as its command string.
        if (action == null)
            setActionCommand(String.valueOf(hashCode()));
        else
            setActionCommand(action);

        if (icon != null) {
            // The icon path is resolved as a class resource relative to this package unless it
            // starts with a slash; a missing resource leaves the button without an icon.
            URL url = ToolBarButton.class.getResource(icon);
            if (url != null) {
                setIcon(new ImageIcon(url));
            }
        }
        if (toolTipText != null) {
            setToolTipText(toolTipText);
        }

        setBorderPainted(false);
    }

    public ToolBarButton(String action, Icon icon, String toolTipText) {

        if (action == null)
            setActionCommand(String.valueOf(hashCode()));
        else
            setActionCommand(action);

        if (icon != null) setIcon(icon);

        if (toolTipText != null) setToolTipText(toolTipText);

        setBorderPainted(false);
    }

    public ToolBarButton(Action a) {
        super(a);
        setBorderPainted(false);
    }
}
