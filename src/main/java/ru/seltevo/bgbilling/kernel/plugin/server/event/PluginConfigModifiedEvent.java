package ru.seltevo.bgbilling.kernel.plugin.server.event;

import jakarta.xml.bind.annotation.XmlRootElement;

import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.common.SerialUtils;

/**
 * Событие уведомления о том, что поменялась конфигурация
 * плагина в системе.
 */
@XmlRootElement
public class PluginConfigModifiedEvent extends Event
{
    /**
     * Derived from the class rather than fixed, so it follows whatever SerialUtils computes.
     */
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( PluginConfigModifiedEvent.class );

    /**
     * No-arg constructor is required for XML binding.
     */
    public PluginConfigModifiedEvent ()
    {
    }

    /**
     * Событие, уведомляющее о том, что поменялось что-то в конфигурации плагина с заданным id.
     * @param pluginId id плагина, в котором были изменения в конфигурации
     * @param userId id пользователя
     */
    public PluginConfigModifiedEvent (final int pluginId, final int userId)
    {
        // Not bound to a module or a specific contract; the plugin id goes in the second slot.
        super( NO_MODULE, pluginId, CONTRACT_GLOBAL, userId );
    }
}
