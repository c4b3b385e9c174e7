/*
 * Resolves a contract's payment contact from stored settings, looking first in the given module's
 * config and then in the config stored under module id 0. Each source gets its own DAO in
 * try-with-resources, so its statements are closed before the next source is tried. Values pass
 * through Utils normalizers and must be non-blank to be returned. An empty string comes back when
 * no source yields anything.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.bean;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

public class ContractModuleConfigDao extends AbstractContractConfig {
    
    public ContractModuleConfigDao(Connection con, int moduleId) {
        super(TABLE_CONTRACT_MODULE_CONFIG, con, moduleId);
    }

    /**
     * Order: module customerEmail, then module customerAddress if it contains @, then
     * payment.email under module id 0. Example: blank customerEmail and customerAddress a@b give
     * the normalized a@b.
     */
    public static String getPaymentEmail(final Connection con, final int moduleId, final int contractId) throws BGException {
        try (final ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(con, moduleId)) {
            String result = Utils.normalizeEmail(contractModuleConfigDao.get(contractId, "customerEmail"));
            if (Utils.notBlankString(result)) {
                return result;
            }
            result = contractModuleConfigDao.get(contractId, "customerAddress");
            if (Utils.notBlankString(result) && result.contains("@")) {
                result = Utils.normalizeEmail(result);
                if (Utils.notBlankString(result)) {
                    return result;
                }
            }
        }
        // Reached only when neither module key gave a usable result.
        try (final ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(con, 0)) {
            final String result = Utils.normalizeEmail(contractModuleConfigDao.get(contractId, "payment.email"));
            if (Utils.notBlankString(result)) {
                return result;
            }
        }
        return "";
    }

    /**
     * A customerAddress without @ is read as a phone. One containing @ is skipped, so the search
     * moves on to payment.phone under module id 0.
     */
    public static String getPaymentPhone(final Connection con, final int moduleId, final int contractId) throws BGException {
        try (final ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(con, moduleId)) {
            String result = contractModuleConfigDao.get(contractId, "customerAddress");
            if (Utils.notBlankString(result) && !result.contains("@")) {
                result = Utils.normalizePhone(result);
                if (Utils.notBlankString(result)) {
                    return result;
                }
            }
        }
        try (final ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(con, 0)) {
            final String result = Utils.normalizePhone(contractModuleConfigDao.get(contractId, "payment.phone"));
            if (Utils.notBlankString(result)) {
                return result;
            }
        }
        return "";
    }

    /**
     * customerEmail or customerAddress of the module, otherwise payment.email or payment.phone
     */
    public static String getPaymentCheckAddress(final Connection con, final int moduleId, final int contractId) throws BGException {
        try (final ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(con, moduleId)) {
            String result = Utils.normalizeEmail(contractModuleConfigDao.get(contractId, "customerEmail"));
            // Unlike getPaymentEmail, the normalized customerEmail must still contain @ to be
            // accepted.
            if (Utils.notBlankString(result) && result.contains("@")) {
                return result;
            }
            result = contractModuleConfigDao.get(contractId, "customerAddress");
            if (Utils.notBlankString(result)) {
                // The presence of @ decides whether the address is normalized as an email or as a
                // phone.
                result = result.contains("@") ? Utils.normalizeEmail(result) : Utils.normalizePhone(result);
                if (Utils.notBlankString(result)) {
                    return result;
                }
            }
        }
        try (final ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(con, 0)) {
            String result = Utils.normalizeEmail(contractModuleConfigDao.get(contractId, "payment.email"));
            if (Utils.notBlankString(result)) {
                return result;
            }
            // The phone is tried only after payment.email gives nothing non-blank.
            result = Utils.normalizePhone(contractModuleConfigDao.get(contractId, "payment.phone"));
            if (Utils.notBlankString(result)) {
                return result;
            }
        }
        return "";
    }
}
