/*
 * Inserts a disabled plugin row straight into installed_modules, then works on it through
 * PlugincfgService. The plugin is found in getPlugins, saved with a config and switched on, read
 * back by id, and refused when its config is null. The last check asks ModuleService for the list
 * of installed modules.
 */
package ru.seltevo.bgbilling.kernel.admin.plugincfg;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PluginItem;
import ru.seltevo.bgbilling.kernel.admin.plugincfg.common.PlugincfgService;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.test.AdminClient;

/**
 * The installed plugins, their configs and switching one on (it is not loaded, so it runs from the next start),
 * and the installed modules.
 */
public class PlugincfgServiceTest
{
    @Test
    public void pluginConfigIsKeptAndPluginSwitchedOn()
        throws Exception
    {
        try(Connection con = AdminClient.db(); Statement st = con.createStatement())
        {
            // enabled 0 marks the row off, as the first isEnabled check expects.
            st.executeUpdate("INSERT INTO installed_modules (type, name, title, enabled) VALUES ('plugin', 'ru.seltevo.test.plugin', 'Тестовый плагин', 0)");
        }
        PlugincfgService service = AdminClient.port(PlugincfgService.class);
        PluginItem plugin = service.getPlugins().stream().filter(p -> "ru.seltevo.test.plugin".equals(p.getName())).findFirst().orElseThrow();
        assertFalse(plugin.isEnabled());
        assertEquals("Тестовый плагин", plugin.getTitle());

        plugin.setConfig("key=value\nother=1");
        plugin.setEnabled(true);
        service.updatePlugin(plugin);
        // getPlugin reads the saved plugin by id, so the config and enabled flag are checked as
        // stored, not as held by the local object.
        PluginItem saved = service.getPlugin(plugin.getId());
        assertEquals("key=value\nother=1", saved.getConfig());
        assertTrue(saved.isEnabled());

        plugin.setConfig(null);
        // An update with a null config must throw.
        assertThrows(Exception.class, () -> service.updatePlugin(plugin));

        assertTrue(AdminClient.port(ModuleService.class).installedModuleList().stream().anyMatch(m -> "load".equals(m.getName())));
    }
}
