/*
 * Returns the current contract's balance as JSON for a balance informer. The convergence balance
 * at the current moment is formatted with the number conventions of the client's preferred
 * language. A currency title from the setup, defaulting to "руб.", is added alongside it.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.ActionResultContentType;

import java.text.NumberFormat;
import java.util.Locale;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalanceManager;
import ru.seltevo.common.Utils;

public class ActionGetBalanceInformerData
    extends AbstractAction
{
    public ActionGetBalanceInformerData()
    {
        super("contract");
    }

    @Override
    public void execute() throws BGException
    {
        ConvergenceBalanceManager convergenceBalanceManager = ConvergenceBalanceManager.getInstance();
        ConvergenceBalance convergenceBalance = convergenceBalanceManager.getBalance(
            context.getConnectionSet(), contractId, System.currentTimeMillis());

        Locale locale = Locale.getDefault(Locale.Category.FORMAT);
        String acceptLanguage = context.getRequest().getHeader("Accept-Language");

        if (Utils.notBlankString(acceptLanguage))
        {
            // Only the primary language subtag of the first Accept-Language entry is used. For
            // example, "ru-RU,ru;q=0.9,en;q=0.8" gives the locale "ru". Without the header, the
            // JVM's default format locale applies.
            locale = new Locale(acceptLanguage.split(",")[0].split(";")[0].split("-")[0]);
        }

        NumberFormat numberFormat = NumberFormat.getNumberInstance(locale);

        setResultParam("contentType", ActionResultContentType.json);
        setResultParam("sum", numberFormat.format(convergenceBalance.getBalance()));
        setResultParam("currencyTitleMedium", setup.get("client.gui.currency.title.medium", "руб."));
    }
}
