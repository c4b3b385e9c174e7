/*
 * Builds a panel of controls listed under "control" elements of the plugin extensions registered
 * for an id. Each class named there is created through its no-argument constructor and kept in
 * controlList. It is laid out in its own row only if its beforeAdd accepts. The invoke methods
 * then pass the owner and the given data to every kept control, in list order.
 */
package seltevo.billing.module.common;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;

/**
 * Контролы создаваемые согласно конфигурации
 */

public class BGControlPanelPluginControls extends JPanel {
    /**
     * Contract for plugin controls; each call receives the owning component and the data handed to
     * the panel.
     */
    public interface IPluginControls {
        public boolean beforeAdd(Component owner, Object...data);
        public void doSetData(Component owner, Object...data);
        public boolean beforeAction(Component owner, Object...data);
        public void doAction(Component owner, Object...data);
    }
    private List<IPluginControls> controlList = new ArrayList<>();
    private Component owner;

    public BGControlPanelPluginControls(String id, Component owner, Object...data) throws Exception {
        this.owner = owner;
        setLayout( new GridBagLayout() );
        int iter = 0;
        // Rows are numbered by iter across all extensions, so the controls stack in one column in
        // extension order.
        for(BGPlugInElement extension : BGPluginManagerClient.getManager().getExtensions(id, false)) {
            Element extensionElement = extension.getElement();
            NodeList list = extensionElement.getElementsByTagName( "control" );
            for(int index=0; index< list.getLength();index++ ) {
                Element controlEl = (Element)list.item( index );
                String className =  controlEl.getAttribute( "class" );
                Object comp = null;
                try {
                    comp = Class.forName( className ).getDeclaredConstructor().newInstance();
                } catch (Exception e) {
                    // An access refusal, thrown directly or wrapped by the reflective constructor
                    // call, skips just that control. Any other failure aborts the whole panel,
                    // with the class name in the message.
                    if (e instanceof BGIllegalAccessException || (e instanceof InvocationTargetException
                            && e.getCause() instanceof BGIllegalAccessException)) {
                        continue;
                    }
                    throw new Exception("компонент "+className+" не может быть создан",e);
                }

                // A control must be both a Component and an IPluginControls; otherwise
                // construction fails.
                if (!(comp instanceof IPluginControls) || !(comp instanceof Component)) {
                    throw new Exception("компонент "+className+" не JComponent или не IPluginControls");
                }
                // The control is kept even when beforeAdd declines it, so controls that are not
                // shown still receive setData, action and init calls.
                controlList.add((IPluginControls)comp);
                if(((IPluginControls)comp).beforeAdd( owner, data )) {
                    add(((Component)comp),new GridBagConstraints( 0, iter++, 1, 1, 1, 1
                            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ));
                }
            }
        }
    }

    public void invokeSetData(Object...data) {
        for(IPluginControls comp : controlList) {
            IPluginControls panelComp = comp;
            panelComp.doSetData(owner,data);
        }
    }

    public void invokeInitBGPanel(String module, int moduleId) {
        for(IPluginControls comp : controlList) {
            // Only controls that are also a BGPanel get init with the module name and id.
            if(comp instanceof BGPanel) {
                ((BGPanel)comp).init( module,moduleId );
            }
        }
    }

    /**
     * Runs doAction on every kept control whatever invokeBeforeAction returned; the caller decides
     * whether to call it.
     */
    public void invokeDoAction(Object...data) {
        for(IPluginControls comp : controlList) {
            IPluginControls actionImplComp = comp;
            actionImplComp.doAction(owner,data);
        }
    }

    public boolean invokeBeforeAction(Object...data) {
        boolean result = true;
        for(IPluginControls comp : controlList) {
            IPluginControls actionImplComp = comp;
            // The && short-circuits, so after the first false the later controls' beforeAction is
            // not called. With no controls the result is true.
            result = result && actionImplComp.beforeAction(owner, data);
        }
        return result;
    }
}
