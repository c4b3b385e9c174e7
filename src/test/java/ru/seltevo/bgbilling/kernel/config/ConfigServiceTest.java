/*
 * Checks two admin features of the running test server. The first test stores two config versions
 * for module 2 and switches the active one between them. It then checks the version list for the
 * active flag and the saving user's name, and deletes a version. The second test drives the old
 * "admin" XML actions for closed periods by type: it reads the type list, sets a closed date for
 * type 2, reads it back, and expects a call without a date to fail.
 */
package ru.seltevo.bgbilling.kernel.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigDataDto;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.test.AdminClient;

/**
 * Versions of a module's config (one active), and closed periods (old actions).
 */
public class ConfigServiceTest
{
    /**
     * The module whose config versions the first test creates; both tests share the running
     * server, so versions from earlier runs may also be listed.
     */
    private static final int MODULE = 2;

    @Test
    public void versionsOfModuleConfigOneActive()
        throws Exception
    {
        ConfigService service = AdminClient.port(ConfigService.class);
        int first = service.moduleConfigUpdate(MODULE, ConfigData.builder().setModuleId(MODULE).setTitle("первая").setConfig("a=1").build());
        int second = service.moduleConfigUpdate(MODULE, ConfigData.builder().setModuleId(MODULE).setTitle("вторая").setConfig("a=2").build());

        // Activating the first version and then the second checks that switching moves the active
        // mark rather than adding a second active version.
        service.moduleConfigActiveSet(MODULE, first);
        service.moduleConfigActiveSet(MODULE, second);
        assertEquals("a=2", service.moduleConfigActiveGet(MODULE).getConfig());

        List<ConfigDataDto> list = service.moduleConfigList(MODULE);
        // Exactly one id, the second, may carry the active flag after the two switches.
        assertEquals(List.of(second), list.stream().filter(ConfigDataDto::isActive).map(ConfigDataDto::getId).toList());
        // The first version was saved through the admin port, so its author is expected to be the
        // admin user as the server names it.
        assertEquals("Администратор", list.stream().filter(c -> c.getId() == first).findFirst().orElseThrow().getUserName());

        // After deleting the first version, only the second is expected in the list. This also
        // assumes no other versions of module 2 exist.
        service.moduleConfigDelete(MODULE, first);
        assertEquals(List.of(second), service.moduleConfigList(MODULE).stream().map(ConfigDataDto::getId).toList());
    }

    @Test
    public void closedPeriodOfAType()
        throws Exception
    {
        Element list = (Element)AdminClient.action("admin", "ClosedDateTypeList").getElementsByTagName("list").item(0);
        // The first item of the closed-period type list is expected to be the main type.
        assertEquals("Основной", ((Element)list.getElementsByTagName("item").item(0)).getAttribute("title"));

        // The action counts as accepted when its status attribute is anything but "error",
        // including absent.
        assertTrue(!"error".equals(AdminClient.action("admin", "SetClosedDate", "typeId", "2", "date", "01.03.2024").getAttribute("status")));
        Element closed = (Element)AdminClient.action("admin", "GetClosedDate", "typeId", "2").getElementsByTagName("closed").item(0);
        assertEquals("01.03.2024", closed.getAttribute("date"));
        // The same action without a "date" pair must answer with status "error".
        assertEquals("error", AdminClient.action("admin", "SetClosedDate", "typeId", "2").getAttribute("status"));
    }
}
