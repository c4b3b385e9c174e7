/*
 * A tabbed pane with its tabs along the bottom that installs ClosableTabbedPaneUI once and holds a
 * replaceable close action. By default the close action removes the tab at the given index.
 */
package seltevo.billing.module.common;

import javax.swing.JTabbedPane;
import javax.swing.plaf.ComponentUI;

public class ClosableTabbedPane extends JTabbedPane
{
    private CloseTabAction closeTabAction = null;
    
    public ClosableTabbedPane()
    {
        super(JTabbedPane.BOTTOM);
        init();
    }

    private void init()
    {
        // Called through super because this class's own setUI(ComponentUI) override ignores its
        // argument.
        super.setUI(new ClosableTabbedPaneUI());
        closeTabAction = new CloseTabAction()
        {
            @Override
            public void act(ClosableTabbedPane closableTabbedPane,
                    int tabIndex)
            {
                closableTabbedPane.removeTabAt(tabIndex);
            }            
        };
    }

    public CloseTabAction getCloseTabAction()
    {
        return closeTabAction;
    }

    public void setCloseTabAction(CloseTabAction action)
    {
        closeTabAction = action;
    }
    
    /**
     * Does nothing, so setUI(ComponentUI) calls that reach this class leave the installed UI in
     * place.
     */
    @Override
    protected void setUI(ComponentUI newUI)
    {
        // NOP - запрещаем обьявлять свой UI для этого класса
        // для использования чужого серьезно надо переделывать по образу ClosableTabbedPaneUI 
    }
}
