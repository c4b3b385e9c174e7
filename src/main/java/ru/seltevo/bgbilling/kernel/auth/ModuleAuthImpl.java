/*
 * Default ModuleAuth that resolves a login to a contract, either by contract title (mode 1) or by
 * the value of a configured contract text parameter (mode 2). Any other mode returns null. The
 * connection comes from the caller, which also closes it, so nothing here releases it.
 */
package ru.seltevo.bgbilling.kernel.auth;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.server.util.Setup;

public class ModuleAuthImpl implements ModuleAuth {

    private Logger logger = LogManager.getLogger();

    @Override
    public ModuleUser findModuleUserByLogin(String login, int moduleId, int authMode, Connection con) {

        logger.trace("login={}; moduleId={}; authMode={}", login, moduleId, authMode );

        ModuleUser moduleUser = null;

        // A null or whitespace-only login, or a negative module id, skips every lookup and returns
        // null.
        if (login != null && login.trim().length() > 0 && moduleId > -1) {

            try {

                if (authMode == 1) {
                    //аторизация по номеру договора
                    String query = "SELECT id, pswd FROM contract WHERE title=? LIMIT 1";
                    // LIMIT 1 makes the first matching row win when titles repeat. The login
                    // itself is kept as both the login and the contract title.
                    try (PreparedStatement ps = con.prepareStatement(query)) {
                        ps.setString(1, login);
                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs.next()) {
                                moduleUser = ModuleUser.builder()
                                        .setLogin(login)
                                        .setPassword(rs.getString(2))
                                        .setContractId(rs.getInt(1))
                                        .setContractTitle(login)
                                        .build();
                            }
                        }
                    }

                } else if (authMode == 2) {
                    //аторизация по значению текстового параметра
                    Integer parameterId   = Setup.getSetup().getInt("web.auth.contract.text.parameter", 0);

                    logger.trace("web.auth.contract.text.parameter={}", parameterId );

                    // A missing or zero web.auth.contract.text.parameter disables mode 2, leaving
                    // the result null.
                    if(parameterId > 0) {

                        //получаем список контрактов по значению параметра
                        try (ContractDao contractDao = new ContractDao(con, 0)) {

                            List<Contract> contracts = contractDao.getContractByTextParameter(parameterId, login);

                            if (contracts != null && !contracts.isEmpty()) {

                                // Several contracts can share a parameter value; only the first in
                                // the list returned by the DAO is used, and its own title is taken
                                // rather than the login.
                                Contract contract = contracts.get(0);

                                moduleUser = ModuleUser.builder()
                                        .setLogin(login)
                                        .setPassword(contract.getPassword())
                                        .setContractId(contract.getId())
                                        .setContractTitle(contract.getTitle())
                                        .build();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (logger.isTraceEnabled()) {
            logger.trace("moduleUser={}", moduleUser );
        }

        return moduleUser;
    }
}
