package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGTabbedPane;

import javax.swing.Icon;
import javax.swing.JComponent;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.common.Utils;

/**
 * 
 * Класс-основа для создания панелей, которые будут выведены в главное табовое окно биллинга.<br>
 * <br>
 * Используйте класс согласно правилам {@link BGUPanel}.
 *
 */
public abstract class BGUTabPanel extends BGUPanel implements AbstractTabPanel
{
    private String tabId;
    private String tabTitle;
    protected Icon tabIcon;
    protected String tabTip;

    public BGUTabPanel()
    {
    }

    public BGUTabPanel( ClientContext ctx)
    {
        super( ctx);
		// Links the key and action maps to the main tabbed pane, so its window-level shortcuts
		// work inside this panel. The frame must already exist.
		getInputMap().setParent(BGClientBase.getFrame().getTabbedPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW));
		getActionMap().setParent(BGClientBase.getFrame().getTabbedPane().getActionMap());
    }

    public BGUTabPanel( ClientContext ctx, String tabId, String tabTitle)
    {
        this( ctx);
        this.tabId = tabId;
        this.tabTitle = tabTitle;
    }

    @Override
    public void setTabId( String tabID)
    {
        this.tabId = tabID;
    }

    @Override
    public String getTabId()
    {
        return tabId;
    }

    @Override
    public void setTabTitle( String tabTitle)
    {
        this.tabTitle = tabTitle;
        // Assumes any non-null parent is a BGTabbedPane; any other parent makes the cast throw,
        // unlike setTabIcon, which checks first.
        if( getParent() != null )
        {
            ((BGTabbedPane) getParent()).setTabTitle( this, tabTitle);
        }
    }

    public void setTabIcon( Icon tabIcon)
    {
        this.tabIcon = tabIcon;
        if( getParent() instanceof BGTabbedPane )
        {
            ((BGTabbedPane)getParent()).setTabIcon( this, tabIcon);
        }
    }

    @Override
    public String getTabTitle()
    {
        return this.tabTitle;
    }

    /**
     * При закрытии таба.
     * Добавляет таб в список закрытых.
     */
    @Override
    public boolean onClosing()
    {
        // Closing is never vetoed; every closed tab is recorded in ClosedTabs.
        ClosedTabs.getInstance().put( this);
        return true;
    }

    /**
     * Метод, срабатывающий при открытии таба
     */
    public void onOpening()
    {

    }

    /**
     * Закрывает таб
     */
    public void closeTab()
    {
        ((BGTabbedPane) getParent()).removeTab( this);
    }

    public Icon getTabIcon()
    {
        return tabIcon;
    }

    public String getTabTip()
    {
        return tabTip;
    }

    public void setTabTip( String tabTip)
    {
        this.tabTip = tabTip;
    }
    
    /**
     * Создаёт копию вкладки конфигов (только для {@link BGServiceConfig})
     * @param tabTitle - название вкладки
     * @return - созданная вкладка или null
     */
	public BGUTabPanel getCopyTabPanel(String tabTitle)
	{
		BGUTabPanel tabPanel = null;
		try
		{
			// создаем новую вкладку конфигов
			if (this instanceof BGServiceConfig)
			{
				// Requires a constructor matching getClass(). Any failure is printed and the
				// method returns null.
				tabPanel = Utils.newInstance( getClass().getName(), getClass());
				tabPanel.setTabTitle(tabTitle);

				// инициализируем созданную вкладку конфигов значениями текущей вкладки
				((BGServiceConfig) tabPanel).initPanel(((BGServiceConfig) this).getPrefix(), getContext(), tabId, true);
				((BGServiceConfig) tabPanel).setData();
			}
			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return tabPanel;
	}
}
