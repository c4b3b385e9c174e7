/*
 * Scheduled task that emails a debt notice to each contract whose current balance is already below
 * the limit it will have after a pending limit-change task. initTask reads the id of the contract
 * parameter holding the address and an optional subject. executeTask walks every limit-change task
 * from LimitManager, computes the post-task limit, compares it with the balance at the operating
 * time, and resolves an address. sendEmail renders the debt_mail.xsl template over a small XML
 * document and sends the result.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.task;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.LimitChangeTask;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.List;

import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.LimitManager;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class DebtMailSender extends TaskBase {
    /**
     * Id of the contract parameter that stores the address; 0 until initTask reads it from the
     * email.pid key.
     */
    private int pid = 0;
    private String subject = "Сообщение о задолженности";

    @Override
    public String getDescription() {
        return defaultDescription +
                "Задача отправки сообщений должникам.";
    }

    @Override
    protected boolean initTask() {
        boolean result = true;
        pid = taskSetup.getInt("email.pid", -1);
        // A missing key yields -1, so both an absent and a non-positive value make initTask return
        // false.
        if (pid <= 0) {
            result = false;
            getLogger().error("Param pid not found!");
        }
        // The built-in subject is kept when email.subject is not set.
        subject = taskSetup.get("email.subject", subject);
        return result;
    }

    @Override
    protected void executeTask() {
        // The resources close in reverse order when the block ends, including after an exception.
        try (Connection con = setup.getDBConnectionFromPool();
             Connection conSlave = setup.getDBSlaveConnectionFromPool();
             BalanceUtils bu = new BalanceUtils(con);
             ContractManager cm  = new ContractManager(conSlave);
             ContractDao contractDao = new ContractDao(con, 0)) {

            // Tasks and contracts are read through the slave connection, while balances and
            // parameters use the main connection.
            LimitManager moveTaskManager = new LimitManager(conSlave);
            List<LimitChangeTask> tasks = moveTaskManager.getFullTaskList();

            for (LimitChangeTask task : tasks) {
                Contract contract = cm.getContractById(task.getContractId());
                if (contract == null) {
                    getLogger().error("Contract " + task.getContractId() + " not found!");
                    continue;
                }

                // лимит договора, который будет после выполнения задачи изменения лимита
                BigDecimal limitAfterTaskDo = contract.getBalanceLimit().subtract(task.getDeltaSum());

                // Balance is taken at the task's operating time.
                BigDecimal balance = bu.getBalance(getOperatingTime().getTime(), contract.getId() );

                // Strictly below: with limit -100 and delta 50 the post-task limit is -150, so a
                // balance of -200 gets a notice while -150 or -120 does not.
                if (balance.compareTo(limitAfterTaskDo) < 0) {
                    // The text parameter wins; the email-type parameter with the same id is the
                    // fallback, and null results when neither exists.
                    String email = contractDao
                            .getContractParameterTextAsString(contract.getId(), pid)
                            .orElse(contractDao.optContractParameterEmailAsString(contract.getId(), pid)
                                    .orElse(null));
                    // Contracts with no address are logged at debug level and skipped.
                    if (Utils.notBlankString(email)) {
                        getLogger().info("Sending " + contract.getTitle() + " on " + email);
                        sendEmail(contract, balance, task, email);
                    } else {
                        getLogger().debug("Contract " + contract.getTitle() + " not email found");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception ends the whole run, leaving later tasks unprocessed, and is stored in
            // error.
            getLogger().error(e.getMessage(), e);
            error = e;
        }
    }

    /**
     * Builds the document <data><contract title balance/><task date/></data> for the template;
     * failures are printed and swallowed, so one bad mail does not stop the loop.
     */
    private void sendEmail(Contract contract, BigDecimal balance, LimitChangeTask task, String email) {
        try {
            Document doc = XMLUtils.newDocument();

            Element data = doc.createElement("data");
            doc.appendChild(data);

            Element contractEl = XMLUtils.createElement(data, "contract");
            contractEl.setAttribute("title", contract.getTitle());
            contractEl.setAttribute("balance", Utils.formatBigDecimalSumm(balance));

            Element taskEl = XMLUtils.createElement(data, "task");
            taskEl.setAttribute("date", TimeUtils.formatDate(task.getDate()));

            // Newlines in the stored value are replaced with ';', turning a multi-line parameter
            // into one semicolon-separated recipient string.
            XSLManager.getInstance().transformAndSend("debt_mail.xsl", new DOMSource(doc), null, "text/html", null, false, email.replaceAll("\n", ";"), subject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
