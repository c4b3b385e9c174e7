/*
 * Keeps up to ten recently closed tab panels in one application-wide instance and lets the user
 * reopen them. put records each closed tab, moves a re-closed id to the newest position, and drops
 * the oldest entry when the limit is passed. openTab and openLastClosedTab add a cached panel back
 * to the main frame's tabbed pane. The dialog rebuilds its list from the cache each time it is
 * shown, newest first, and opens the chosen tab on a double click.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.common.model.IdTitle;

/**
 * Хранилище последний закрытых вкладок.
 * <p>
 * Позволяет отобразить их в специальном диалоге
 * и открыть вкладку.
 *
 */
public class ClosedTabs
{
    /**
     * Количество закрытых вкладок, которые кэшируются.
     */
    private static final int TABS_CACHE_CAPACITY = 10;

    /**
     * Created when the class loads, together with its dialog.
     */
    private static final ClosedTabs instance = new ClosedTabs();

    private final ClosedTabsDialog closedTabsDialog;

    /**
     * Кэш закрытых вкладок по их ид, в порядке закрытия
     */
    private final Map<String, AbstractTabPanel> closedTabsCache = new LinkedHashMap<>();

    /**
     * Последняя закрытая вкладка
     */
    private AbstractTabPanel lastClosedTab = null;

    private ClosedTabs()
    {
        closedTabsDialog = new ClosedTabsDialog();
    }

    /**
     * Получить данные кэша последних закрытых вкладок.
     *
     * @return ClosedTabs
     */
    public static ClosedTabs getInstance()
    {
        return instance;
    }

    /**
     * Запомнить закрытую вкладку в кэше.
     *
     * @param tab AbstractTabPanel - вкладка с данными
     */
    public void put( AbstractTabPanel tab )
    {
        // The tab is remembered as last closed even when the same id was already cached.
        lastClosedTab = tab;
        // Removing first moves a repeated id to the end, since a LinkedHashMap keeps the old
        // position when an existing key is put again.
        if( closedTabsCache.get( tab.getTabId() ) != null )
        {
            closedTabsCache.remove( tab.getTabId() );
        }

        closedTabsCache.put( tab.getTabId(), tab );

        // Entries are added one at a time, so trimming starts when an eleventh tab arrives.
        if( closedTabsCache.size() > TABS_CACHE_CAPACITY )
        {
            trimToSize();
        }
    }

    /**
     * Обрезаем кэш закрытых вкладок до TABS_CACHE_CAPACITY
     */
    private void trimToSize()
    {
        Map<String, AbstractTabPanel> map = new LinkedHashMap<>();

        List<AbstractTabPanel> values = new ArrayList<>( closedTabsCache.values() );
        // Offset of the first kept entry: with 11 entries it is 1, so indices 1 to 10 are copied
        // and the oldest, at index 0, is dropped.
        int offset = values.size() - TABS_CACHE_CAPACITY;

        for( int i = 0; i < TABS_CACHE_CAPACITY; i++ )
        {
            AbstractTabPanel tabPanel = values.get( offset );
            map.put( tabPanel.getTabId(), tabPanel );
            offset++;
        }

        // Refilling the same map keeps insertion order from oldest to newest.
        closedTabsCache.clear();
        closedTabsCache.putAll( map );
    }

    /**
     * Открыть вкладку
     *
     * @param tabId ид вкладки
     */
    public void openTab( String tabId )
    {
        // Unknown ids are ignored; a reopened panel also stays in the cache.
        AbstractTabPanel tabPanel = closedTabsCache.get( tabId );
        if( tabPanel != null )
        {
            BGClientBase.getFrame().getTabbedPane().addTab( tabId, tabPanel );
        }
    }

    /**
     * Открыть последнюю закрытую вкладку
     */
    public void openLastClosedTab()
    {
        // The last closed tab is always the newest entry, so trimming never removes it before this
        // lookup.
        if( lastClosedTab != null )
        {
            openTab( lastClosedTab.getTabId() );
        }
    }

    /**
     * Отобразить диалог с последними закрытыми вкладками
     */
    public void showClosedTabsDialog()
    {
        closedTabsDialog.showDialog();
    }

    /**
     * Диалог для отображения списка последних закрытых вкладок с возможностью открытия таковых
     */
    private final class ClosedTabsDialog extends BGDialog
    {
        /**
         * List component shown in the dialog; data is the list it displays.
         */
        private final BGUList<ClosedTab> tabsList;

        private final List<ClosedTab> data = new ArrayList<>();

        ClosedTabsDialog()
        {
            tabsList = new BGUList<>();

            setTitle( "Последние закрытые вкладки" );

            setSize( 400, 350 );

            setResizable( true );

            getContentPane().add( new JScrollPane( tabsList ) );

            tabsList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

            tabsList.setCellRenderer( new ClosedTabListRenderer() );

            tabsList.addMouseListener( new MouseAdapter()
            {
                @Override
                public void mouseClicked( MouseEvent e )
                {
                    // Only a left double click on a selected entry opens the tab, and the dialog
                    // is then hidden.
                    if( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() == 2 )
                    {
                        ClosedTab selectedTab = tabsList.getSelectedValue();
                        if( selectedTab != null )
                        {
                            openTab( selectedTab.getTabId() );
                            setVisible( false );
                        }
                    }
                }
            } );
        }

        /**
         * Заполняем список закрытыми вкладками, последние закрытые сверху
         *
         * @see BGDialog#showDialog()
         */
        @Override
        public String showDialog()
        {
            // The list is rebuilt from the cache every time the dialog is shown, so it includes
            // tabs closed since the last showing.
            data.clear();

            List<ClosedTab> tabs = closedTabsCache.values().stream()
                          .map( tab -> new ClosedTab( tab.getTabTitle(), tab.getTabId() ) )
                          .collect( Collectors.toList() );

            // The cache is ordered oldest first, so reversing puts the most recently closed tab at
            // the top.
            Collections.reverse( tabs );
            data.addAll( tabs );

            tabsList.setData( data );

            moveWindowToCenterScreen();

            return super.showDialog();
        }
    }

    /**
     * Закрытая вкладка в списке диалога
     */
    private static final class ClosedTab
    	extends IdTitle
    {
        private String tabId;

        /**
         * Every entry has id 0; the tab is identified by tabId instead.
         */
        public ClosedTab( String title, String tabId )
        {
        	super( 0, title );
            this.tabId = tabId;
        }

        public String getTabId()
        {
            return tabId;
        }

        public void setTabId( String tabId )
        {
            this.tabId = tabId;
        }
    }

    /**
     * Рендер списка последних закрытых вкладок
     */
    private static final class ClosedTabListRenderer
        implements ListCellRenderer<ClosedTab>
    {
        @Override
        public Component getListCellRendererComponent( JList<? extends ClosedTab> list, ClosedTab tab, int index, boolean isSelected,
                                                       boolean cellHasFocus )
        {
            // A new label and panel are built for each cell; the panel background follows the
            // selection state, and a gray bottom line separates rows.
            final JLabel titleLabel = new JLabel( tab.getTitle() );
            titleLabel.setBackground( Color.WHITE );
            titleLabel.setFont( new Font( Font.MONOSPACED, Font.PLAIN, 20 ) );

            final JPanel renderedPanel = new JPanel( new GridBagLayout() );
            renderedPanel.setBackground( isSelected ? list.getSelectionBackground() : list.getBackground() );
            renderedPanel.setBorder( BorderFactory.createMatteBorder( 0, 0, 1, 0, Color.GRAY ) );
            renderedPanel.add( titleLabel, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
                                                                    GridBagConstraints.HORIZONTAL, new Insets( 3, 3, 0, 3 ), 0, 0 ) );
            return renderedPanel;
        }
    }
}
