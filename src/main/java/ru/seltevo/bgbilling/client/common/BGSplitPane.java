package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.BorderFactory;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Расщепитель окна на две части с возможностью сохранения параметров разделения в клиентских настройках
 * пользователя. 
 *  
 *  <p><b>Note: при создание панели с помощь {@link BGSplitPane#BGSplitPane(int, boolean, Component, Component)} необходимо вызывать метод {@link #setDefaultDividerLocation(double)},
 *  после задания размера панели. 
 */
public class BGSplitPane extends JSplitPane
{
    private boolean isDefaultDividerLocation = true;

    /**
     * Режим восстановления сохранённого положения разделителя при добавлении  в контейнер
     */
    protected boolean modeDividerOnAdd = true;
    
    /**
     * Режим сохранения положения разделителя 
     */
    protected boolean saveDividerLocation = true;
    
    /**
     * Начальное, используемое по умолчанию, положение разделителя.
     * <p>
     * По умолчанию равно 300, т.е. 300 пикселей от левого края.
     */
    protected long defaultDividerLocation = 300;
    
    /**
     * Every constructor removes the border and uses a 5-pixel divider.
     */
    public BGSplitPane()
    {
        super();
        setBorderAndDividerSize();
    }

    public BGSplitPane( int newOrientation )
    {
        super( newOrientation );
        setBorderAndDividerSize();
    }

    public BGSplitPane( int newOrientation, boolean newContinuousLayout )
    {
        super( newOrientation, newContinuousLayout );
        setBorderAndDividerSize();
    }

    public BGSplitPane( int newOrientation, Component newLeftComponent, Component newRightComponent )
    {
        super( newOrientation, newLeftComponent, newRightComponent );
        setBorderAndDividerSize();
        setComponentListener( newLeftComponent );
    }

    /**
     * Created this way, the pane needs setDefaultDividerLocation(double) called after it has been
     * sized, as the class note says.
     */
    public BGSplitPane( int newOrientation, boolean newContinuousLayout, Component newLeftComponent, Component newRightComponent ) {
        super( newOrientation, newContinuousLayout, newLeftComponent, newRightComponent );
        setBorderAndDividerSize();
        setComponentListener(newLeftComponent);
    }
    
    private void setBorderAndDividerSize() {
        setBorder(BorderFactory.createEmptyBorder());
        setDividerSize(5);
    }

    /**
     * Вернуть имя параметра в пользовательских настройках, в котором сохранена позиция разделения.
     */
    protected String getKey() {
        return ClientUtils.getComponentKey( this, "dividerLocation" );
    }

    /**
     * Установить позицию разделения, используемую по умолчанию.
     */
    public void setDefaultDividerLocation( long defaultDividerLocation ) {
        this.defaultDividerLocation = defaultDividerLocation;
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        // The restore runs on the event dispatch thread, either immediately or queued with
        // invokeLater.
        if ( modeDividerOnAdd) {
            if( SwingUtilities.isEventDispatchThread() )
                setDividerLocation();
            else
                SwingUtilities.invokeLater(
                    new Runnable() {
                        @Override
                        public void run()
                        {
                            setDividerLocation();
                        }
                   }
                );
        }
    }

    /**
     * Установить позицию разделения по сохранённому значению или значению по умолчанию.
     */
    protected void setDividerLocation() {
        // -1 means nothing is saved. A positive default counts from the left or top edge. A
        // negative default counts back from the maximum, so -200 with a maximum of 800 gives 600.
        // A default of 0 leaves the position unchanged. The result is never below the minimum
        // location.
        int dividerLocation = ClientSetup.getInstance().getUserConfig().getInt(getKey(), -1);
        if (dividerLocation != -1) {
            setDividerLocation(Math.max(getMinimumDividerLocation(), dividerLocation));
            isDefaultDividerLocation = false;
        } else {
            if (defaultDividerLocation > 0) {
                setDividerLocation((int) Math.max(getMinimumDividerLocation(), defaultDividerLocation));
            } else if (defaultDividerLocation < 0) {
                setDividerLocation((int) Math.max(getMinimumDividerLocation(), getMaximumDividerLocation() + defaultDividerLocation));
            }
        }
    }

    @Override
    public void setTopComponent(Component comp) {
        super.setTopComponent(comp);
        setComponentListener(comp);
    }

    @Override
    public void setLeftComponent(Component comp) {
        super.setLeftComponent(comp);
        setComponentListener(comp);
    }

    /**
     * Replaces any divider listener of this class on the component with one that stores the divider position whenever
     * the component resizes.
     */
    private void setComponentListener(Component comp) {
        if (comp != null) {
            // remove divider listeners of this class already registered on the component
            for (final ComponentListener l : comp.getComponentListeners()) {
                if (l.getClass().getEnclosingClass() == BGSplitPane.class)
                    comp.removeComponentListener(l);
            }
            comp.addComponentListener(new ComponentAdapter() {
                @Override
                public void componentResized(ComponentEvent e) {
                    if (saveDividerLocation) {
                        final int dividerLocation = getDividerLocation();
                        // Only resizes while the component is showing are saved, so layout before
                        // display does not overwrite the stored value.
                        if (e.getComponent().isShowing()) {
                            ClientSetup.getInstance().getUserConfig().set(getKey(), String.valueOf(dividerLocation));
                            isDefaultDividerLocation = false;
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Задать пропорциональное положение разделителя, если положение ещё не было сохранено.
     * @param defaultDividerLocation доля от 0.0 до 1.0.
     */
    public void setDefaultDividerLocation(double defaultDividerLocation) {
        // Ignored once a position has been restored or saved.
        if (isDefaultDividerLocation) {
            setDividerLocation(defaultDividerLocation);
        }
    }
}
