/*
 * Imports voice accounts from tab-separated text, one account per line, into the voice module and
 * account type named in a JSON config, and returns a text report. For each line, helper methods
 * fill a VoiceAccountData holder column by column. Each helper returns true after it rejects the
 * line and writes its reason into the shared result buffer. An account is saved only when the
 * contract has no account of the same type with the same number. The report starts with the count
 * of imported lines, followed by messages about skipped lines.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccount;
import ru.seltevo.bgbilling.modules.voice.common.bean.VoiceAccountType;
import ru.seltevo.bgbilling.modules.voice.server.bean.VoiceAccountDao;
import ru.seltevo.bgbilling.modules.voice.server.bean.VoiceAccountTypeDao;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;

public class LoaderImportVoiceServUtil extends LoaderBase {

    @Override
    public String execute(String data, String config) throws Exception {
        // getInt throws when moduleId or voiceAccountTypeId is missing or not an integer, so a bad
        // config stops the import before any line is read.
        final JSONObject configJsonObject = new JSONObject(config);
        final int moduleId = configJsonObject.getInt("moduleId");
        final int voiceAccountTypeId = configJsonObject.getInt("voiceAccountTypeId");

        // Collects one message per rejected or duplicate line; the import count is put in front of
        // it only after the loop.
        final StringBuffer result = new StringBuffer();

        // All three DAOs work on the connection con from LoaderBase and are closed when the block
        // ends, including when an exception is thrown.
        try (
                ContractDao contractDao = new ContractDao(con, 0);
                VoiceAccountDao voiceAccountDao = new VoiceAccountDao(con, moduleId);
                VoiceAccountTypeDao voiceAccountTypeDao = new VoiceAccountTypeDao(con, moduleId);
                ) {
            final VoiceAccountType voiceAccountType = voiceAccountTypeDao.get(voiceAccountTypeId);

            // The type's config text is read with newline as the separator, and const.device.id
            // defaults to 0, so an unset key aborts the whole import with a message.
            final int deviceId = new Preferences(voiceAccountType.getConfig(), "\n").getInt("const.device.id", 0);
            if (deviceId == 0) {
                throw new BGMessageException(
                        "Для типа аккаунта с ID#"
                                + voiceAccountTypeId
                                + " в конфигурации типа не установлен параметр const.device.id= (ID устройства)");
            }
            final DateTimeFormatter timeFormatter = DateTimeFormatter.ISO_LOCAL_DATE;
            int count = 0;
            // Each helper below reads its columns from lineData; when one returns true the line
            // has already been reported, and continue skips it without counting it.
            for (String line : data.split("\n")) {
                final VoiceAccountData voiceAccountData = new VoiceAccountData();
                voiceAccountData.deviceId = deviceId;

                // Position of the next optional column: column 0 is the contract title and column
                // 1 the date, so optional fields start at 2. The AtomicReference lets each helper
                // advance the same position. With phone and lines both needed, the phone is read
                // at 2, the line count at 3 and the comment at 4.
                final AtomicReference<Integer> index = new AtomicReference<>(2);
                final String[] lineData = line.split("\t");

                if (setConract(line, lineData, voiceAccountData, contractDao, result)) continue;
                if (setDateFrom(line, lineData, voiceAccountData, timeFormatter, result)) continue;
                // The account type's flags decide which optional columns a line contains, always
                // in this order: phone, line count, login and password, then comment.
                if (voiceAccountType.isNeedPhone()) {
                    if (setPhone(line, lineData, voiceAccountData, result, index)) continue;
                }
                if (voiceAccountType.isNeedLines()) {
                    if (setLines(line, lineData, voiceAccountData, result, index)) continue;
                }
                if (voiceAccountType.isNeedLogin()) {
                    if (setLoginPassword(line, lineData, voiceAccountData, result, index)) continue;
                }
                // Its return value is not checked, so a line without a comment column is still
                // imported, with an error message also appended.
                setComment(line, lineData, voiceAccountData, result, index);

                // Duplicate check: the line is skipped when the contract already has an account
                // with the configured type id and the same phone number. When the type needs no
                // phone, phoneNumber keeps its default of 0.
                final List<VoiceAccount> voiceAccounts = voiceAccountDao.list(voiceAccountData.contractId);
                if (voiceAccounts == null || voiceAccounts.isEmpty()) {
                    addVoiceAccount(voiceAccountData, voiceAccountTypeId, voiceAccountDao);
                } else {
                    boolean add = true;
                    for (final VoiceAccount voiceAccount : voiceAccounts) {
                        if (voiceAccount.getTypeId() == voiceAccountTypeId
                                && voiceAccount.getNumber() == voiceAccountData.phoneNumber) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        addVoiceAccount(voiceAccountData, voiceAccountTypeId, voiceAccountDao);
                    } else {
                        // Duplicates go into the report and are not counted as imported.
                        result.append("Пропускаем => " + line + " => повтор" + "\n");
                        continue;
                    }
                }
                count++;
            }
            result.insert(0, "Импортировано записей -> " + count + "\n\n");
        }
        return result.toString();
    }

    /**
     * Builds the account from the collected fields and the configured type id. The LocalDate is
     * converted to a Date for the bean, and the result is handed to voiceAccountDao.update.
     */
    private void addVoiceAccount(VoiceAccountData voiceAccountData, final int voiceAccountTypeId, VoiceAccountDao voiceAccountDao) throws Exception {
        final VoiceAccount voiceAccount = VoiceAccount.builder()
                .setContractId(voiceAccountData.contractId)
                .setTypeId(voiceAccountTypeId)
                .setDeviceId(voiceAccountData.deviceId)
                .setDateFrom(TimeUtils.convertLocalDateToDate(voiceAccountData.dateFrom))
                .setLineCount(voiceAccountData.lineCount)
                .setLogin(voiceAccountData.login)
                .setPassword(voiceAccountData.password)
                .setComment(voiceAccountData.comment)
                .build();
        voiceAccountDao.update(voiceAccount);
    }

    /**
     * Looks up the contract by the title in column 0 and stores its id. It returns true, with a
     * message, when the title is unknown or the line has no columns.
     */
    private boolean setConract(String line, final String[] lineData, VoiceAccountData voiceAccountData, final ContractDao contractDao, final StringBuffer result) throws BGException {
        if (lineData.length > 0) {
            // первое поле номер контракта
            final Contract contract = contractDao.getByTitle(lineData[0]);
            if (contract == null) {
                result.append("Ошибка в строке => " + line + " => Договор \"" + lineData[0] + "\" не найден\n");
                return true;
            } else {
                voiceAccountData.contractId = contract.getId();
            }
        } else {
            // split drops trailing empty strings, so a line made only of tabs gives an empty array
            // and lands here.
            result.append("Ошибка при разборе строки => " + line + "\n");
            return true;
        }
        return false;
    }

    /**
     * Parses column 1 with the ISO local date format, yyyy-MM-dd. Both a missing column and a
     * parse failure reject the line.
     */
    private boolean setDateFrom(String line, final String[] lineData, VoiceAccountData voiceAccountData, final DateTimeFormatter timeFormatter, final StringBuffer result) throws BGException {
        // второе поле - дата
        if (lineData.length > 1) {
            try {
                voiceAccountData.dateFrom = LocalDate.parse(lineData[1], timeFormatter);
            } catch (Exception ex) {
                result.append("Ошибка в строке => " + line + " => " + "Ошибка разбора даты \"" + lineData[1] + "\"\n");
                return true;
            }
        } else {
            result.append("Ошибка при разборе строки => " + line + "\n");
            return true;
        }
        return false;
    }

    private boolean setLoginPassword(String line, final String[] lineData, VoiceAccountData voiceAccountData, final StringBuffer result, final AtomicReference<Integer> index) throws BGException {
        // Both the login column and the password column after it must exist, so with index 4 the
        // line needs at least six columns.
        if (lineData.length > (index.get() + 1)) { // +1 потому что пароль еще
            try {
                voiceAccountData.login = lineData[index.get()];
                index.set(index.get() + 1);
                voiceAccountData.password = lineData[index.get()];
                index.set(index.get() + 1);
            } catch (Exception ex) {
                result.append("Ошибка в строке => " + line + " => " + "Ошибка разбора логина/пароля \"" + lineData[index.get()] + "\"\n");
                return true;
            }
        } else {
            result.append("Ошибка при разборе строки => " + line + "\n");
            return true;
        }
        return false;
    }

    private boolean setPhone(String line, final String[] lineData, VoiceAccountData voiceAccountData, final StringBuffer result, final AtomicReference<Integer> index) throws BGException {
        if (lineData.length > index.get()) {
            // Only exactly eleven digits pass. This also keeps Long.parseLong within range and
            // leaves no sign or spaces to handle.
            if (lineData[index.get()].matches("^\\d{11}$")) {
                voiceAccountData.phoneNumber = Long.parseLong(lineData[index.get()]);
                index.set(index.get() + 1);
            } else {
                result.append("Ошибка в строке => " + line + " => " + "Ошибка разбора номера \"" + lineData[index.get()] + "\"\n");
                return true;
            }
        } else {
            result.append("Ошибка при разборе строки => " + line + "\n");
            return true;
        }
        return false;
    }

    /**
     * Copies the column at the current index unchanged as the comment. An empty column still
     * counts as present.
     */
    private boolean setComment(String line, final String[] lineData, VoiceAccountData voiceAccountData, final StringBuffer result, final AtomicReference<Integer> index) throws BGException {
        if (lineData.length > index.get()) {
            voiceAccountData.comment = lineData[index.get()];
            index.set(index.get() + 1);
        } else {
            result.append("Ошибка при разборе строки => " + line + "\n");
            return true;
        }
        return false;
    }

    private boolean setLines(String line, final String[] lineData, VoiceAccountData voiceAccountData, final StringBuffer result, final AtomicReference<Integer> index) throws BGException {
        if (lineData.length > index.get()) {
            try {
                // Any text Integer.parseInt rejects, including out-of-range numbers, is caught and
                // reported. Zero and negative counts are accepted as parsed.
                voiceAccountData.lineCount = Integer.parseInt(lineData[index.get()]);
                index.set(index.get() + 1);
            } catch (Exception ex) {
                result.append("Ошибка в строке => " + line + " => " + "Ошибка разбора линий \"" + lineData[index.get()] + "\"\n");
                return true;
            }
        } else {
            result.append("Ошибка при разборе строки => " + line + "\n");
            return true;
        }
        return false;
    }

    /**
     * Per-line holder for parsed values. Fields a line's type does not use keep Java defaults: 0
     * for numbers, null for the date and strings.
     */
    class VoiceAccountData {
        int contractId;
        LocalDate dateFrom;
        int deviceId;
        long phoneNumber;
        int lineCount;
        String login;
        String password;
        String comment;
    }

}
