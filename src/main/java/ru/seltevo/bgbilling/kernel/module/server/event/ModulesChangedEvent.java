/*
 * Event signalling that the module set has changed, raised with global contract scope for the
 * given user. Its flag tells listeners whether the actions XML must be reloaded as well.
 */
package ru.seltevo.bgbilling.kernel.module.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class ModulesChangedEvent
    extends Event
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( ModulesChangedEvent.class );

    /**
     * Defaults to false, and the single-argument constructor keeps it false.
     */
    private boolean needReloadActionsXml = false;

    protected ModulesChangedEvent()
    {
    }

    public ModulesChangedEvent(final int userId)
    {
        super( 0, Event.CONTRACT_GLOBAL, userId );
    }

    public ModulesChangedEvent(final int userId,boolean needReloadXml)
    {
        super( 0, Event.CONTRACT_GLOBAL, userId );
        needReloadActionsXml=needReloadXml;
    }

    public boolean isNeedReloadActionsXml() {
        return needReloadActionsXml;
    }

    public void setNeedReloadActionsXml(boolean needReloadActionsXml) {
        this.needReloadActionsXml = needReloadActionsXml;
    }
}
