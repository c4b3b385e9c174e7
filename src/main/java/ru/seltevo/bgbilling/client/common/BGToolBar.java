/*
 * Rollover Swing toolbar with flags for border, opacity and a compact mode. In compact mode, each
 * button with an icon added through add(Component) gets zero margins and does not take focus on
 * click, and the focusable flag decides whether it can take keyboard focus at all. Buttons built
 * from Actions hide their text when the action has an icon, and paint no border. setEnabled only
 * toggles ToolBarButton children and leaves the toolbar itself unchanged.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.ToolBarButton;

import java.awt.Component;
import java.awt.Insets;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class BGToolBar extends JToolBar {

    private final boolean compact;
    private final boolean focusable;

    public BGToolBar() {
        this(false, true, false, false);
    }

    /**
     * A compact toolbar has no border, is transparent and is not focusable, and a non-compact one
     * is the opposite; for example, BGToolBar(true) gives border false, opaque false and focusable
     * false.
     */
    public BGToolBar(boolean compact) {
        this(!compact, compact, !compact, !compact);
    }

    public BGToolBar(boolean compact, boolean focusable) {
        this(!compact, compact, !compact, focusable);
    }

    public BGToolBar(boolean border, boolean compact, boolean opaque) {
        this(border, compact, opaque, !compact);
    }

    public BGToolBar(boolean border, boolean compact, boolean opaque, boolean focusable) {
        this.compact = compact;
        this.focusable = focusable;
        setOpaque(opaque);
        if (!border) {
            setBorder(null);
        }
        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
    }

    @Override
    public Component add(Component comp) {
        var result = super.add(comp);
        if (compact) {
            // Text-only buttons and other components keep their normal margins and focus
            // behaviour.
            if (comp instanceof AbstractButton button && button.getIcon() != null) {
                button.setMargin(new Insets(0, 0, 0, 0));
                button.setRequestFocusEnabled(false);
                button.setFocusable(focusable);
            }
        }
        return result;
    }

    @Override
    protected JButton createActionComponent(Action a) {
        final JButton b = new JButton() {
            @Override
            protected PropertyChangeListener createActionPropertyChangeListener(Action a) {
                // Uses the toolbar's listener for the button when one is provided, otherwise the
                // button's own default listener.
                var pcl = createActionChangeListener(this);
                if (pcl == null) {
                    pcl = super.createActionPropertyChangeListener(a);
                } 
                return pcl;
            }
        };

        if (a != null) {
            // The string key is the one Action.LARGE_ICON_KEY holds, so an icon of either size
            // hides the text.
            if (a.getValue(Action.SMALL_ICON) != null || a.getValue("SwingLargeIconKey") != null) {
                // don't display text if an icon is provided
                b.setHideActionText(true);
            }
        }
        b.setHorizontalTextPosition(SwingConstants.CENTER);
        b.setVerticalTextPosition(SwingConstants.BOTTOM);
        b.setBorderPainted(false);
        return b;
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (int i = 0; i < getComponentCount(); i++) {
            var comp = getComponent(i);
            if (comp instanceof ToolBarButton) {
                comp.setEnabled(enabled);
            }
        }
    }
}
