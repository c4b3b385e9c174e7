package seltevo.billing.module.common;

/**
 * Interface of action by close tab
 */

public interface CloseTabAction {
    /**
     * Action by closing of tab 
     * @param closableTabbedPane - tabbed pane containing the tab
     * @param tabIndex - index of tab need to close
     */
    void act(ClosableTabbedPane closableTabbedPane, int tabIndex);
}
