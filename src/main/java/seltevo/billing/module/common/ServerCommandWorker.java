/*
 * Asks each authorized billing database for a pending server command and opens a contract editor
 * tab for the first recognized one. doCommands sends an admin Command request with command=get to
 * each database in turn, reads the value attribute of the reply's root element, and dispatches on
 * its prefix. openContractTab authenticates the frame against that database before it adds the
 * tab.
 */
package seltevo.billing.module.common;

import seltevo.billing.module.admin.DBInfo;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;

/**
 * Обработчик команд с сервера.
 */
public class ServerCommandWorker {

    /**
     * Префикс команды "открыть карточку договора по id".
     */
    private static final String PREFIX_OPEN_CONTRACT = "openContract:";

    /**
     * Префикс команды "открыть карточку договора по номеру".
     */
    private static final String PREFIX_OPEN_CONTRACT_BY_TITLE = "openContractByTitle:";

    /**
     * Длина префикса {@link #PREFIX_OPEN_CONTRACT}.
     */
    private static final int OPEN_CONTRACT_PREFIX_LENGTH = PREFIX_OPEN_CONTRACT.length();

    /**
     * Stops at the first database whose reply is a recognized command, even when no tab opens
     * because the id is not positive or no contract matched the title. Blank or unknown replies
     * and exceptions move on to the next database.
     */
    public static void doCommands(BGClientBase frame, DBInfoManager dbInfoManager) {
        for (DBInfo inf : dbInfoManager.getInfoLists()) {
            if (!dbInfoManager.isAutorized(inf)) {
                continue;
            }

            TransferData transferData = inf.getTransferData();
            final Request request = new Request();
            request.setModule("admin");
            request.setAction("Command");
            request.setAttribute("command", "get");
            try {
                transferData.postData(request);
                final Document doc = transferData.getDocument();
                String value = doc.getDocumentElement().getAttribute("value");

                if (!Utils.notBlankString(value)) {
                    continue;
                }

                // Testing "openContract:" first cannot catch the by-title command, because
                // "openContractByTitle:" has a B, not a colon, after "openContract". Example:
                // "openContract:42" minus its 13-character prefix leaves "42", so contract 42
                // opens.
                if (value.startsWith(PREFIX_OPEN_CONTRACT)) {
                    int contractId = Utils.parseInt(value.substring(OPEN_CONTRACT_PREFIX_LENGTH));
                    openContractTab(contractId, frame, inf);
                } else if (value.startsWith(PREFIX_OPEN_CONTRACT_BY_TITLE)) {

                    // Looks the contract up through the contract web service, using the text after
                    // the prefix as its title.
                    Contract contract = new ClientContext("contract", 0, 0, null).getWebService(ContractService.class)
                            .contractByTitle(value.substring(PREFIX_OPEN_CONTRACT_BY_TITLE.length()));
                    if (contract != null) {
                        openContractTab(contract.getId(), frame, inf);
                    }
                } else {
                    continue;
                }

                break;
            } catch (Exception ex) {
                ex.printStackTrace();
                continue;
            }
        }
    }

    /**
     * Ids of zero or less open nothing.
     */
    private static void openContractTab(int contractId, BGClientBase frame, DBInfo inf) {
        if (contractId > 0) {
            frame.auth(inf);
            frame.getTabbedPane().addContractEditorTab(contractId);
        }
    }
}
