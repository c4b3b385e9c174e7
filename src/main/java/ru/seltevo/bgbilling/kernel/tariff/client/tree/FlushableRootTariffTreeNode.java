/*
 * Root node that tracks whether changes still need to be announced. markNeedFlush sets the flag
 * and asks the tree to re-check. The right-click menu gains an item that calls flush. flush
 * reports the module tree id through mtreeChanged, clears the flag, redraws the tree and asks it
 * to re-check.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

abstract public class FlushableRootTariffTreeNode extends DefaultRootTariffTreeNode {
    /**
     * Created in the constructor, before initRightClickMenu adds it to the menu.
     */
    private JMenuItem flushMenu;

    private boolean needFlush = false;

    public FlushableRootTariffTreeNode() {
        flushMenu = new JMenuItem("Оповестить об изменениях");
    }

    public void markNeedFlush() {
        needFlush = true;
        
        if (flushMenu != null) {
            flushMenu.setEnabled(true);
        }
        
        // The flag is set before the tree is asked to re-check, so that check sees it.
        tree.checkNeedFlush();
    }

    public boolean isNeedFlush() {
        return needFlush;
    }

    protected void initRightClickMenu() {
        super.initRightClickMenu();
        flushMenu.setEnabled(true);
        
        rcMenu.addSeparator();
        rcMenu.add(flushMenu);

        flushMenu.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                flush();
            }
        });
    }

    public void flush() {
        tree.mtreeChanged(getMTreeId());
        // Cleared before the checkNeedFlush below, so the tree's re-check sees no pending flush.
        needFlush = false;
        flushMenu.setEnabled(true);
        tree.updateTree();
        tree.checkNeedFlush();
    }
}
