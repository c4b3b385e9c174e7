/*
 * Static helpers that read and write per-contract string settings through ContractModuleConfigDao.
 * Each call opens a new DAO on the given connection and closes it with try-with-resources. The
 * fixed-key getters and savers all pass through getX and saveX. getCustomerAddress adds a fallback
 * chain that reaches into module 0. checkPassword checks a password pair against length and
 * character limits that PswdGen reads from a ParameterMap.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.config.server.bean.ContractModuleConfigDao;
import ru.seltevo.bgbilling.server.util.PswdGen;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

public class ContractUtils {
    /**
     * Получает адрес клиента из конфигурации договора модуля.
     * Если он не задан, берёт payment.phone, а затем payment.email из конфигурации модуля 0.
     */
    public static String getCustomerAddress( Connection con, final int moduleId, final int contractId ) throws BGException {
        String customerAddress = null;

        // The module's own "customerAddress" key is read first, and any exception raised while
        // reading it is wrapped in BGException.
        try (ContractModuleConfigDao dao = new ContractModuleConfigDao( con, moduleId )) {
            customerAddress = dao.get( contractId, "customerAddress" );
        } catch (Exception ex) {
            throw new BGException( ex );
        }

        // Fallback chain: when the module value is blank by Utils.isBlankString, module 0 is asked
        // for "payment.phone", and if that is also blank, for "payment.email". For example, empty
        // customerAddress and empty payment.phone return whatever payment.email holds, which may
        // itself be blank.
        if (Utils.isBlankString( customerAddress )) {

            try (ContractModuleConfigDao dao = new ContractModuleConfigDao( con, 0 )) {
                customerAddress = dao.get( contractId, "payment.phone" );

                if (Utils.isBlankString( customerAddress )) {
                    customerAddress = dao.get( contractId, "payment.email" );
                }
            }
        }

        return customerAddress;
    }

    /**
     * Returns null when the pair is acceptable, otherwise one Russian error message. Checks run in
     * order: length, then characters, then equality. With min 6 and max 10, "abc" gets the length
     * message even if its characters are also not allowed.
     */
    public static String checkPassword( ParameterMap setup, String pswd1, String pswd2 ) {
        String error = null;

        int passwordMin = PswdGen.getPasswordLengthMin( setup );
        int passwordMax = PswdGen.getPasswordLengthMax( setup );
        String passwordChars = PswdGen.getPasswordChars( setup );

        // Both length bounds are inclusive, so a password exactly passwordMin or passwordMax
        // characters long passes this test.
        if (!Utils.isEmptyString( pswd1 ) && pswd1.length() >= passwordMin && pswd1.length() <= passwordMax) {
            if (!PswdGen.checkChars( pswd1, passwordChars )) {
                error = "Пароль должен состоять из следующих символов: " + passwordChars;
            } else if (pswd1 == null || pswd2 == null || (pswd2 != null && !pswd1.equals( pswd2 ))) {
                error = "Пароли не совпадают!";
            }
        } else {
            error = "Длина пароля должна быть от " + passwordMin + " до " + passwordMax + " символов!";
        }

        return error;
    }


    /**
     * Сохраняет адрес клиента в конфигурацию договора модуля.
     */
    public static String saveCustomerAddress( Connection con, final int moduleId, final int contractId, String customerAddress ) throws BGException {
        return saveX( con, moduleId, contractId, "customerAddress", customerAddress );
    }


    /**
     * Сохраняет адрес эл. почты клиента в конфигурацию договора модуля.
     */
    public static String saveCustomerEmail( Connection con, final int moduleId, final int contractId, String customerEmail ) throws BGException {
        return saveX( con, moduleId, contractId, "customerEmail", customerEmail );
    }


    public static String savePaymentEmail( Connection con, final int moduleId, final int contractId, String paymentEmail ) throws BGException {
        return saveX( con, moduleId, contractId, "payment.email", paymentEmail );
    }


    public static String savePaymentPhone( Connection con, final int moduleId, final int contractId, String paymentPhone ) throws BGException {
        return saveX( con, moduleId, contractId, "payment.phone", paymentPhone );
    }


    /**
     * Writes or deletes the key in the module config for the contract and returns the value it was
     * given. After a deletion that value is null.
     */
    public static String saveX( Connection con, final int moduleId, final int contractId, String key, String value ) throws BGException {
        try (ContractModuleConfigDao dao = new ContractModuleConfigDao( con, moduleId )) {
            // null удаляет ключ
            if (value == null) {
                dao.delete( contractId, key );
            } else {
                dao.update( contractId, key, value );
            }
        }

        return value;
    }


    public static String getPaymentEmail( Connection con, final int moduleId, final int contractId ) throws BGException {
        return getX( con, moduleId, contractId, "payment.email" );
    }


    public static String getPaymentPhone( Connection con, final int moduleId, final int contractId ) throws BGException {
        return getX( con, moduleId, contractId, "payment.phone" );
    }


    /**
     * Reads one key for the contract. Any exception from the DAO is rethrown as BGException, so
     * callers see a single exception type.
     */
    public static String getX( Connection con, final int moduleId, final int contractId, String key ) throws BGException {
        String value;

        try (ContractModuleConfigDao dao = new ContractModuleConfigDao( con, moduleId )) {
            value = dao.get( contractId, key );
        } catch (Exception ex) {
            throw new BGException( ex );
        }

        return value;
    }
}
