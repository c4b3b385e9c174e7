/*
 * Builds the dashboard tiles for the public services page from two setup flags, then passes them
 * to the result together with the page title and JSP path for rendering.
 */
package ru.seltevo.bgbilling.kernel.admin.navigation.server.action.pub;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean.DashboardItem;

public class ActionNavigation extends AbstractAction
{
    public ActionNavigation()
    {
        super("");
    }

    @Override
    public void execute()
        throws BGException
    {
        // Tiles are added in a fixed order, access restore before payment. With both flags off,
        // the page still renders, but with an empty list.
        List<DashboardItem> dashboardItems = new ArrayList<>();

        // Defaults to true, so the access restore tile shows unless the setup key turns it off.
        if (setup.getBoolean("pub.access.restore.enable", true))
        {
            DashboardItem dashboardItem = new DashboardItem();
            dashboardItem.setAction("AccessRestore");
            dashboardItem.setIcon("default/security.png");
            dashboardItem.setTitle("Восстановление доступа в ЛК");
            dashboardItem.setDescription("Если не помните номер договора или пароль для доступа в Личный Кабинет(ЛК), попробуйте восстановить его с помощью данного сервиса.");
            dashboardItems.add(dashboardItem);
        }

        // Defaults to false, so the payment tile appears only when the setup key explicitly
        // enables it.
        if (setup.getBoolean("pub.payment.enable", false))
        {
            DashboardItem dashboardItem = new DashboardItem();
            dashboardItem.setAction("DoTransaction");
            dashboardItem.setIcon("default/payment.png");
            dashboardItem.setTitle("Пополнение счета");
            dashboardItem.setDescription("Пополнение счета договора с помощью он-лайн способов (оплата картой, СБП, QR-код и т.д.)");
            dashboardItems.add(dashboardItem);
        }

        setResultParam("pageTitle", "Доступные сервисы");
        setResultParam("jspPage", "contract/navigation.jsp");
        setResultParam("dashboardItems", dashboardItems);
    }
}
