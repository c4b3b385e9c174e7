/*
 * Builds the XML reply for a contract's balance view over one month. The month and year come from
 * request parameters and fall back to the current date. ContractBalanceUtils.getWebBalanceData
 * loads that period's payments, charges, account rows, totals and contract data in one call. The
 * method then writes that data under rootNode, using con and cid from ActionBase: the period, a
 * balance element with accounts, payments and charges, the total attributes and the limit, an
 * optional independent-subcontract flag, and any event messages.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.ActionConType;
import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractBalanceUtils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

@ActionConType(ActionConType.MODE_SLAVE)
public class ActionShowBalance extends ActionBase {
    @Override
    public void doAction() throws BGMessageException {
        Calendar nowDate = new GregorianCalendar();

        // получаем дату или из HttpRequest или с системы
        int mm = getIntParameter("month", nowDate.get(Calendar.MONTH) + 1);
        int yy = getIntParameter("year", nowDate.get(Calendar.YEAR));

        ContractBalanceUtils.WebBalanceData webBalanceData = ContractBalanceUtils.getWebBalanceData(con, cid, mm, yy);

        // возвращаем дату обратно на клиент
        rootNode.setAttribute("status", "");

        // The period is echoed back so the client knows which month is shown, even when the
        // defaults were used.
        Element dateElement = createElement(rootNode, "date");
        dateElement.setAttribute("month", String.valueOf(mm));
        dateElement.setAttribute("year", String.valueOf(yy));

        Element balance = createElement(rootNode, "balance");

        // заполнение информации
        Element accounts = createElement(balance, "accounts");

        Element payments = createElement(balance, "payments");
        Element charges = createElement(balance, "charges");

        for (Payment payment : webBalanceData.getPaymentList()) {
            Element element = createElement(payments, "payment");

            // The title is the date as dd.MM.yyyy, a space, the payment type's title looked up by
            // typeId, and then "( comment )" only when the comment is non-empty. There is no space
            // before the bracket, so the result looks like "dd.MM.yyyy Type( text )".
            element.setAttribute("title", TimeUtils.format(payment.getDate(), "dd.MM.yyyy")
                    + " " + webBalanceData.getPaymentTypeMap().get(payment.getTypeId()).getTitle()
                    + (Utils.notEmptyString(payment.getComment()) ? "( ".concat(payment.getComment()).concat(" )") : ""));
            // toPlainString keeps the sum free of exponent notation; for example, 1E+3 becomes
            // "1000".
            element.setAttribute("value", payment.getSum().toPlainString());
        }

        for (Charge charge : webBalanceData.getChargeList()) {
            Element element = createElement(charges, "charge");

            // This builds the same title as for payments, but it takes the type title from the
            // charge type map.
            element.setAttribute("title", TimeUtils.format(charge.getDate(), "dd.MM.yyyy")
                    + " " + webBalanceData.getChargeTypeMap().get(charge.getTypeId()).getTitle()
                    + (Utils.notEmptyString(charge.getComment()) ? "( ".concat(charge.getComment()).concat(" )") : ""));
            element.setAttribute("value", charge.getSum().toPlainString());
        }

        for (String[] accountData : webBalanceData.getAccountList()) {
            Element account = createElement(accounts, "account");

            // Each account row is a two-element array holding the title at index 0 and the value
            // at index 1, both written unchanged.
            account.setAttribute("title", accountData[0]);
            account.setAttribute("value", accountData[1]);
        }

        // аттрибуты
        balance.setAttribute("summa1", Utils.formatBigDecimalSumm(webBalanceData.getSumma1()));
        balance.setAttribute("summa2", Utils.formatBigDecimalSumm(webBalanceData.getSumma2()));
        balance.setAttribute("summa3", Utils.formatBigDecimalSumm(webBalanceData.getSumma3()));
        balance.setAttribute("summa4", Utils.formatBigDecimalSumm(webBalanceData.getSumma4()));

        // summa5 is summa1 + summa2 − summa3 − summa4. For example, 100 + 20 − 30 − 10 gives 80.
        balance.setAttribute("summa5", Utils.formatBigDecimalSumm(
                webBalanceData.getSumma1()
                        .add(webBalanceData.getSumma2())
                        .subtract(webBalanceData.getSumma3())
                        .subtract(webBalanceData.getSumma4())));
        balance.setAttribute("limit", Utils.formatBigDecimalSumm(webBalanceData.getContract().getBalanceLimit()));

        // передаем аттрибут, указывающий на наличие независимых субов
        if (webBalanceData.getContractManager().getSubContracts(cid, 1).size() > 0) {
            rootNode.setAttribute("has_independent_subs", "1");
        }

        List<String> messages = webBalanceData.getEvent().getMessages();
        // A messages element is added only when there is at least one message.
        if (messages.size() > 0) {
            Element messagesEl = createElement(rootNode, "messages");
            for (String message : messages) {
                Element messageEl = createElement(messagesEl, "message");
                messageEl.setAttribute("text", message);
            }
        }
    }
}
