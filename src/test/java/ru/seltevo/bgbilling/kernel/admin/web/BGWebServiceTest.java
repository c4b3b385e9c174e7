/*
 * Creates a web menu, fills it with one kernel page and assigns it to contracts 100 and 101. It
 * checks that deletion is refused while they use the menu, then detaches them and deletes it. Each
 * step depends on the earlier ones through menuId, so they run as one test.
 */
package ru.seltevo.bgbilling.kernel.admin.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuModuleItem;
import ru.seltevo.bgbilling.kernel.admin.web.common.service.BGWebService;
import ru.seltevo.test.AdminClient;

/**
 * A web cabinet menu made of a page the kernel offers, set on contracts and kept from deletion while they use it.
 */
public class BGWebServiceTest
{
    @Test
    public void webMenuOfContracts()
        throws Exception
    {
        BGWebService service = AdminClient.port(BGWebService.class);
        WebMenuItem item = new WebMenuItem();
        item.setTitle("Кабинет физлица");
        // webMenuInfoUpdate returns the saved item, whose id names the menu in all later calls.
        int menuId = service.webMenuInfoUpdate(item).getId();
        WebMenuModuleItem page = Arrays.stream(service.webMenuKernelItems()).filter(p -> "Balance".equals(p.getAction())).findFirst().orElseThrow();
        // The menu data is XML with one item per page, built from the fields of the kernel's
        // Balance page. The next line pins those fields exactly.
        String data = "<menu><item title=\"" + page.getTitle() + "\" moduleName=\"" + page.getModuleName() + "\" action=\"Balance\" moduleId=\"" + page.getModuleId() + "\"/></menu>";
        assertEquals("<menu><item title=\"Баланс\" moduleName=\"contract.basic\" action=\"Balance\" moduleId=\"0\"/></menu>", data);
        service.webMenuDataUpdate(menuId, data);
        assertEquals(data, service.webMenuDataGet(menuId));

        List<Integer> contracts = new ArrayList<>();
        try(Connection con = AdminClient.db(); Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT id FROM contract WHERE title IN ('100', '101')"))
        {
            while(rs.next())
            {
                contracts.add(rs.getInt(1));
            }
        }
        assertTrue(service.setWebMenuIdForContracts(menuId, contracts));
        // A menu's count in webMenuList(true) is the number of contracts using it, here both of
        // them.
        assertEquals(2, service.webMenuList(true).stream().filter(m -> m.getId() == menuId).findFirst().orElseThrow().getCount());
        assertTrue(service.webMenuContractList(contracts.get(0)).stream().filter(WebMenuItem::isSelected).allMatch(m -> m.getId() == menuId));

        Exception used = assertThrows(Exception.class, () -> service.webMenuDataDelete(menuId));
        assertTrue(used.getMessage().contains("используется в договорах"), used.getMessage());

        // A menu id of -1 detaches the contracts, after which the delete succeeds.
        service.setWebMenuIdForContracts(-1, contracts);
        service.webMenuDataDelete(menuId);
        assertTrue(service.webMenuList(false).stream().noneMatch(m -> m.getId() == menuId));
    }
}
