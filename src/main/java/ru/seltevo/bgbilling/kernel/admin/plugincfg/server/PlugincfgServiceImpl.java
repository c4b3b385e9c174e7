/*
 * Exposes the plugin configuration operations as a web service, with each call building a
 * PlugincfgDao on the connection from AbstractService. An update validates the item, saves the
 * config, then sets the enabled flag depending on whether the plugin manager holds the plugin, and
 * finally queues two change events for after commit.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg.server;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.kernel.plugin.server.event.PluginConfigModifiedEvent;

@WebService(
        endpointInterface = "ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService"
)
public class PlugincfgServiceImpl extends AbstractService implements PlugincfgService {
    public PlugincfgServiceImpl() {
    }

    @Override
    public List<PluginItem> getPlugins() throws BGException {
        return (new PlugincfgDao(this.getConnection())).getPlugins();
    }

    @Override
    public PluginItem getPlugin(int id) throws BGException {
        return (new PlugincfgDao(this.getConnection())).getPlugin(id);
    }

    @Override
    public void updatePlugin(PluginItem pluginItem) throws BGException {
        PlugincfgDao plugincfgDao = new PlugincfgDao(this.getConnection());

        int id = pluginItem.getId();
        boolean enabled = pluginItem.isEnabled();
        String config = pluginItem.getConfig();

        // The check runs before any database write, so a rejected item changes nothing.
        if (id == -1 || config == null) {
            throw new BGIllegalArgumentException();
        }

        plugincfgDao.updatePluginConfig(id, config);

        // loaded plugin may only be switched off, unloaded one may only be switched on
        BGPluginServer plugin = BGPluginManagerServer.getManager().getPluginByUID(id);
        // Case by case: held with enabled false writes false, not held with enabled true writes
        // true, and the other two combinations leave the stored flag untouched; nothing is loaded
        // or unloaded here.
        if (plugin != null) {
            if (!enabled) {
                plugincfgDao.updateEnable(id, false);
            }
        } else if (enabled) {
            plugincfgDao.updateEnable(id, true);
        }
        // Both events are queued whichever branch ran, so listeners are told even when only the
        // config text changed.
        context.publishAfterCommit(new PluginConfigModifiedEvent(id, context.getUserId()));
        context.publishAfterCommit(new ModulesChangedEvent(context.getUserId()));
    }
}
