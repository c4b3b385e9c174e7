/*
 * Builds a Swing tab that shows, for one month, per-day counters of the load module's sources in a
 * LogManagerPanel chart, and sends task requests for areas selected on that chart. Choosing a
 * source, clicking the list, or changing the month's "date" property calls setData, which asks the
 * server for "SourceManagerInfo" and passes the reply to setDocument(Document, int). That method
 * refills the source list, rebuilds the chart's popup menu and loads the chart arrays. A popup
 * command on the chart fires a property change whose name picks the request action; one request is
 * sent per selected day, and then everything reloads through setData. Six check boxes only switch
 * what the chart displays and send nothing to the server.
 */
package seltevo.billing.module.services.load;

import seltevo.billing.module.common.BGControlPanelMonth;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.time.LocalDate;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.log.client.LogManagerPanel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public abstract class ServiceConfigSourceManager extends ServiceConfigTabbedPanel
{
    /**
     * Five colours, one for each of the five value series; the chart is built with the count 5,
     * and setDataToSourceManagerPanel fills exactly that many rows.
     */
    int colors[] = { 15728640, 983040, 61440, 3840, 240 };

    private LogManagerPanel sourceManagerPanel = new LogManagerPanel( 5, colors );

    private JCheckBox jcbLoad      = new JCheckBox();
    private JCheckBox jcbInProcess = new JCheckBox();
    private JCheckBox jcbInLoad    = new JCheckBox();
    private JCheckBox jcbProcess   = new JCheckBox();
    private JCheckBox jcbLabel     = new JCheckBox();
    private JCheckBox jcbZero      = new JCheckBox();

    private JList<BGUListItem> sourceList  = new JList<>();
    private BGControlPanelMonth monthControlPanel = new BGControlPanelMonth();

    /**
     * If jbInit throws, the exception is only printed, so the panel may be left partly built.
     */
    public ServiceConfigSourceManager()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Registering with the shared ToolTipManager lets the chart show tooltips without a fixed
        // tooltip text being set on it.
        ToolTipManager toolTipManager = ToolTipManager.sharedInstance();
        toolTipManager.registerComponent(sourceManagerPanel );
    }

    /**
     * Возвращает признак необходимости загрузки источников в меню.
     */
    protected abstract boolean isNeedLoadMenuItems();

    /**
     * Lays out a left column with the month selector above a fixed 200x200 source list. To its
     * right is a scroll pane holding the chart, with the check-box row under it.
     */
    private void jbInit() throws Exception
    {
        this.setLayout( new GridBagLayout() );

        JPanel jPanel1             = new JPanel( new GridBagLayout() );
        JPanel jPanel2             = new JPanel( new GridBagLayout() );
        JPanel jPanel4             = new JPanel( new GridBagLayout() );
        JPanel jPanel8             = new JPanel( new GridBagLayout() );
        JPanel jPanel13            = new JPanel( new GridBagLayout() );
        JPanel jPanel14            = new JPanel();

        jPanel4.setBorder( new BGTitleBorder(" Источники "));

        // A selection change reloads the data; the click listener below reloads as well, so
        // clicking the already selected row still refreshes.
        this.sourceList.addListSelectionListener( ( ListSelectionEvent e ) -> { this.sourceList_valueChanged( e ); });
        // Single selection, so getSelectedValue names exactly one source or none.
        this.sourceList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.sourceList.addMouseListener( new MouseAdapter() 
        {
            @Override
            public void mouseClicked( MouseEvent e ) { sourceList_mouseClicked(e); }
        });

        JScrollPane jScrollPane1   = new JScrollPane( sourceList );

        jScrollPane1.setMaximumSize(new Dimension(200, 200));
        jScrollPane1.setMinimumSize(new Dimension(200, 200));
        jScrollPane1.setPreferredSize(new Dimension(200, 200));

        JScrollPane jScrollPane2   = new JScrollPane( jPanel8 );
        jScrollPane2.setBorder(null);

        ViewModeChangeListener viewModeChangeListener = new ViewModeChangeListener();
        ViewModeActionListener viewModeActionListener = new ViewModeActionListener();

        // Every filter starts selected, so the chart first shows all states.
        this.jcbLoad.setSelected(true);
        this.jcbLoad.setText("Загружен");
        // Change listeners also fire on rollover and press, so setViewMode may run several times
        // per click. It re-reads all six boxes each time, so repeated runs give the same mode.
        this.jcbLoad.addChangeListener(viewModeChangeListener);

        this.jcbInProcess.setSelected(true);
        this.jcbInProcess.setText("В обработке");
        this.jcbInProcess.addChangeListener(viewModeChangeListener);

        this.jcbInLoad.setSelected(true);
        this.jcbInLoad.setText("В загрузке");
        this.jcbInLoad.addChangeListener(viewModeChangeListener);

        this.jcbProcess.setSelected(true);
        this.jcbProcess.setText("Обработан");
        // These three boxes use action listeners, which fire once per user toggle.
        this.jcbProcess.addActionListener(viewModeActionListener);

        this.jcbLabel.setSelected(true);
        this.jcbLabel.setText("Помечен");
        this.jcbLabel.addActionListener(viewModeActionListener);

        this.jcbZero.setSelected(true);
        this.jcbZero.setText("Нулевой объем");
        this.jcbZero.addActionListener(viewModeActionListener);

        jPanel14.add(jcbLoad, null);
        jPanel14.add(jcbInLoad, null);
        jPanel14.add(jcbProcess, null);
        jPanel14.add(jcbInProcess, null);
        jPanel14.add(jcbLabel, null);
        jPanel14.add(jcbZero, null);

        sourceManagerPanel.setLayout( new GridBagLayout() );
        sourceManagerPanel.setBackground( Color.gray );
        // Every property change on the chart goes to the dispatcher, which sends requests only for
        // the command names it knows. It still calls setData for any other name.
        sourceManagerPanel.addPropertyChangeListener(new PropertyChangeListener() 
        {
            @Override
            public void propertyChange ( PropertyChangeEvent e ) { sourceManagerPanel_propertyChange(e); }
        });

        monthControlPanel.setBorder(new BGTitleBorder(" Период "));
        // Only the "date" property of the month panel triggers a reload; other property changes
        // are ignored there.
        monthControlPanel.addPropertyChangeListener( new PropertyChangeListener()
        {
            @Override
            public void propertyChange( PropertyChangeEvent e ) { bGControlPanel_10_propertyChange( e ); }
        });

        jPanel13.setAlignmentX( 0.5f );
        jPanel13.add(jPanel14, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        jPanel8.add( jPanel13, new GridBagConstraints( 0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        // The chart sits in row 0 at its natural size (fill NONE), and the filter row sits in row
        // 1 below it.
        jPanel8.add( sourceManagerPanel, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        jPanel4.add( jScrollPane1, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        jPanel2.add( monthControlPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        jPanel2.add( jPanel4, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));

        jPanel1.add( jPanel2, new GridBagConstraints( 0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
        jPanel1.add( jScrollPane2, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        this.add( jPanel1, new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    /**
     * Builds the "SourceManagerInfo" request for the selected source and month, then hands the
     * reply and the source type to setDocument. It does nothing until a module is attached and the
     * module id is positive.
     */
    @Override
    public void setData()
    {
        if( module == null || getModuleId() <= 0)
        {
           return;
        }
        Request request = new Request();
        request.setModule( "load" );
        request.setModuleId( getModuleId() );
        request.setAction( "SourceManagerInfo" );

        BGUListItem listItem = sourceList.getSelectedValue();

        // Stays -1 when no source is selected, so reloadPopupMenuItems then decides from the
        // server's use.load flag alone.
        int sourceType = -1;

        if( listItem != null )
        {
            request.setAttribute( "source_id", (String)listItem.getAttribute( "id" ));
            // The attribute goes through String.valueOf, so a missing sourceType becomes "null"
            // and Integer.valueOf throws NumberFormatException.
            String sourceTypeText = String.valueOf( listItem.getAttribute("sourceType")); 
            sourceType = Integer.valueOf(sourceTypeText);
        }

        LocalDate date = monthControlPanel.getLocalDate();
        // Month and year are sent as plain numbers, not zero-padded, for example "3" for March.
        request.setAttribute( "month", String.valueOf( date.getMonthValue() ) );
        request.setAttribute( "year", String.valueOf( date.getYear() ) );

        setDocument( getDocument( request ), sourceType );
    };

    /**
     * The reply alone is not enough here: the popup menu also needs the source type, so callers
     * must use setDocument(Document, int).
     */
    @Override
    public void setDocument( Document doc )
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Applies a reply only when ClientUtils.checkStatus accepts it; otherwise the list, menu and
     * chart keep their previous state.
     */
    public void setDocument( Document doc, int sourceType )
    {
        if( ClientUtils.checkStatus( doc ) )
        {
            Node sources = XMLUtils.selectNode( doc, "//list" );

            // The list is rebuilt only when the reply has a non-empty //list node; an empty list
            // node leaves the old entries in place.
            if( sources != null && sources.hasChildNodes() )
            {
                ClientUtils.buildList( sourceList, sources );
            }

            Element info = XMLUtils.selectElement( doc, "//info" );

            if( info != null )
            {
                // A use.load value above zero adds the load commands to the menu even when the
                // selected source type is neither 1 nor 2. Text that does not parse is passed to
                // Utils.parseInt as is.
                reloadPopupMenuItems( Utils.parseInt( info.getAttribute( "use.load" ) ) > 0, sourceType );
                setDataToSourceManagerPanel( info );
            }
        }
    };

    /**
     * Turns each child element of info into one day column. The id attribute gives the day, v1 to
     * v5 give the five series, and v6 gives the quads value. Each id must be a day from 1 to 31,
     * because it indexes day - 1; a missing id defaults to 0 and would index -1. For example, <d
     * id="5" v2="12" v6="3"/> sets values[1][4] = 12 and quads[4] = 3.
     */
    protected void setDataToSourceManagerPanel( Element info )
    {
        int valueCount = 5;
        int[][] values = new int[valueCount][31];
        int[] quads = new int[31];
        for( int i = 0; i < 31; i++ )
        {
            for( int j = 0; j < valueCount; j++ )
            {
                values[j][i] = 0;
            }
            quads[i] = 0;
        }

        // With a null or childless info, the chart still gets all-zero arrays, which clears it.
        if( info != null && info.hasChildNodes() )
        {
            for( Element node : XMLUtils.elements( info.getChildNodes() ) )
            {
                String id = XMLUtils.getAttribute( node, "id", "0" );
                int day = Utils.parseInt( id, 0 );
                for( int j = 0; j < valueCount; j++ )
                {
                    String value = XMLUtils.getAttribute( node, "v" + (j + 1), "0" );
                    // Missing or non-numeric values become 0 through the defaults given to
                    // getAttribute and parseInt.
                    values[j][day - 1] = Utils.parseInt( value, 0 );
                }
                String value = XMLUtils.getAttribute( node, "v6", "0" );
                quads[day - 1] = Utils.parseInt( value, 0 );
            }
        }
        // The arrays always hold 31 days, and the month length tells the chart how many of them to
        // use; in a 30-day month, index 30 stays zero.
        sourceManagerPanel.setData( values, quads,
                        monthControlPanel.getLocalDate().lengthOfMonth() );
    };

    void sourceList_valueChanged( ListSelectionEvent e )
    {
        setData();
    }

    /**
     * Runs a chart popup command over the rectangle returned by getSelectArea. The rectangle's x
     * range gives the days, and its y range gives the hours. One request per day is sent to the
     * "load" module with date "dd.m.yyyy" and all selected hours. Each reply is only checked by
     * ClientUtils.checkStatus, and its result does not stop the loop. The view reloads at the end.
     */
    void sourceManagerPanel_propertyChange( PropertyChangeEvent e )
    {
        LocalDate date = monthControlPanel.getLocalDate();
        String mm = String.valueOf( date.getMonthValue() );
        String yy = String.valueOf( date.getYear() );

        String hh = "";
        String hours = "";
        Rectangle rect = sourceManagerPanel.getSelectArea();

        // Hours are zero-padded and each is followed by a comma. For example, y = 8 and height = 3
        // give "08,09,10,".
        for( int i = rect.y; i < rect.y + rect.height; i++ )
        {
            hh = ( i < 10 ? "0" + i : i + "" );
            hours += hh + ",";
        }

        Request request;
        String dd;
        String source = "";

        if( "load".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                // The day is zero-padded but the month is not. For example, x = 5 in March gives
                // "05.3.<year>".
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "AddLoadTasks" );

                BGUListItem item = sourceList.getSelectedValue();

                // With no source selected, the "source" attribute is left out entirely.
                if( item != null )
                    request.setAttribute( "source", item.getAttribute( "id" ) );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "deleteLoad".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "DeleteLoadTasks" );

                BGUListItem item = sourceList.getSelectedValue();

                if( item != null )
                    request.setAttribute( "source", item.getAttribute( "id" ) );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "deleteLoadAll".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "DeleteLoadTasksAll" );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "proccess".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "AddProcessTasks" );

                BGUListItem item = sourceList.getSelectedValue();

                if( item != null )
                    request.setAttribute( "source", item.getAttribute( "id" ) );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "proccessAll".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "AddProcessTasksAll" );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "deleteProccess".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "DeleteProccessTasks" );

                BGUListItem item = sourceList.getSelectedValue();

                if( item != null )
                    {request.setAttribute( "source", item.getAttribute( "id" ) ); }

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "deleteProccessAll".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "DeleteProccessTasksAll" );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "label".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "AddLabel" );

                BGUListItem item = sourceList.getSelectedValue();

                if( item != null )
                    request.setAttribute( "source", item.getAttribute( "id" ) );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "labelAll".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "AddLabel" );
                // The reset is needed because the string is built again from the list model on
                // every day of the loop.
                source = "";

                if( sourceList.getModel().getSize() > 0 )
                    {source = sourceList.getModel().getElementAt( 0 ).getAttribute( "id" ).toString(); }

                for (int j = 1; j < sourceList.getModel().getSize(); j++ )
                    source += "," + sourceList.getModel().getElementAt( j ).getAttribute( "id" );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                request.setAttribute( "source", source );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "deleteLabel".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "DeleteLabel" );

                BGUListItem item = sourceList.getSelectedValue();

                if( item != null )
                    request.setAttribute( "source", item.getAttribute( "id" ) );

                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }
        else if( "deleteLabelAll".equals( e.getPropertyName() ) )
        {
            for( int i = rect.x; i < rect.x + rect.width; i++ )
            {
                dd = ( i < 10 ? "0" + i : i + "" );
                request = new Request();
                request.setModule( "load" );
                request.setModuleId( getModuleId() );
                request.setAction( "DeleteLabel" );
                source = "";

                if( sourceList.getModel().getSize() > 0 )
                    {source = sourceList.getModel().getElementAt(0).getAttribute( "id" ).toString(); }

                for( int j = 1; j < sourceList.getModel().getSize(); j++ )
                    { source += "," + sourceList.getModel().getElementAt( j ).getAttribute( "id" ); }

                request.setAttribute( "source", source );
                request.setAttribute( "date", dd + "." + mm + "." + yy );
                request.setAttribute( "hour", hours );
                ClientUtils.checkStatus( getDocument( request ) );
            }
        }

        // Reloads after every event, including property names that matched no branch, so the chart
        // shows the server's state after the requests.
        setData();
    }

    /**
     * Copies the six filter boxes into a fixed-order array for the chart. Index 0 is Загружен, 1
     * Обработан, 2 В обработке, 3 В загрузке, 4 Помечен and 5 Нулевой объем. This differs from the
     * on-screen order, so the indices must stay in step with what the chart expects.
     */
    void setViewMode()
    {
        boolean[] checked = new boolean[6];

        checked[0] = jcbLoad.isSelected();
        checked[1] = jcbProcess.isSelected();
        checked[2] = jcbInProcess.isSelected();
        checked[3] = jcbInLoad.isSelected();
        checked[4] = jcbLabel.isSelected();
        checked[5] = jcbZero.isSelected();

        sourceManagerPanel.setViewMode( checked );
    }

    void bGControlPanel_10_propertyChange( PropertyChangeEvent e )
    {
        if( "date".equals( e.getPropertyName() ) )
        {
            setData();
        }
    }

    void sourceList_mouseClicked( MouseEvent e )
    {
        setData();
    }

    private class ViewModeChangeListener implements ChangeListener
    {
        @Override
        public void stateChanged(ChangeEvent event)
        {
            setViewMode();
        }
    }

    private class ViewModeActionListener implements ActionListener
    {
        @Override
        public void actionPerformed(ActionEvent e)
        {
            setViewMode();
        }
    }
    
    /**
     * Clears the chart's popup menu and adds its items again, so calling this on every reload does
     * not duplicate them. Each item's second argument is the property name that
     * sourceManagerPanel_propertyChange dispatches on.
     */
    public void reloadPopupMenuItems(boolean needLoadMenuItems, int sourceType)
    {
        sourceManagerPanel.clearPopups();

        // The two load commands appear only for source types 1 or 2, or when the server's use.load
        // flag is set. The process and label groups are always added.
        if ( sourceType == 1 || sourceType == 2 || needLoadMenuItems)
        {
            sourceManagerPanel.addMenuItem("Добавить в загрузку (текущий источник)", "load");
            sourceManagerPanel.addMenuItem("Удалить из загрузки (текущий источник)", "deleteLoad");
            sourceManagerPanel.addPopupSeparator();
        }
        
        sourceManagerPanel.addMenuItem("Добавить в обработку (текущий источник)", "proccess");
        sourceManagerPanel.addMenuItem("Добавить в обработку (все источники)", "proccessAll");
        sourceManagerPanel.addMenuItem("Удалить из обработки (текущий источник)", "deleteProccess");
        sourceManagerPanel.addMenuItem("Удалить из обработки (все источники)", "deleteProccessAll");
        sourceManagerPanel.addPopupSeparator();
        sourceManagerPanel.addMenuItem("Установить метку (текущий источник)", "label");
        sourceManagerPanel.addMenuItem("Установить метку (все источники)", "labelAll");
        sourceManagerPanel.addMenuItem("Удалить метку (текущий источник)", "deleteLabel");
        sourceManagerPanel.addMenuItem("Удалить метку (все источники)", "deleteLabelAll");
    }
}
