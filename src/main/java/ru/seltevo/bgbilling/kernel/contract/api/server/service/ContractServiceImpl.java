/*
 * Serves the contract web-service operations: lookup and search, creation from a pattern, edits to
 * title, comment, domain, groups, modules, parameters and passwords, deletion, and a JSON info
 * card for one contract. Most methods share one ContractDao, created lazily in the contractDao
 * field and bound to the request connection and userId. Other methods open short-lived DAOs or
 * managers on that same connection inside try-with-resources. Changes queue ContractModifiedEvent
 * and related events with context.publishAfterCommit, while veto and validation events go through
 * EventProcessor.request, whose error text aborts the change before anything is written. The
 * destroy hook closes the shared DAO when the instance is disposed.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.ApplicationModule;
import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.bean.CommentPatternManager;
import seltevo.billing.server.contract.bean.ContractManager;
import seltevo.billing.server.contract.bean.ContractModuleManager;
import seltevo.billing.server.contract.bean.ContractParameterManager;
import seltevo.billing.server.contract.bean.PasswordManager;
import seltevo.billing.server.util.db.ColumnValue;

import jakarta.annotation.PreDestroy;
import jakarta.jws.WebService;
import jakarta.xml.ws.Holder;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailContractPasswordReset;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailSendWebPassword;
import ru.seltevo.bgbilling.kernel.container.security.server.FindAction;
import ru.seltevo.bgbilling.kernel.container.security.server.ModuleAction;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterHistoryData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractDomainModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedModuleEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractPasswordChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractPasswordLogDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.PersonalTariffManager;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.BalanceDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.config.server.bean.ContractModuleConfigDao;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.PatternContractMasterHandler;
import ru.seltevo.bgbilling.kernel.contract.plugin.PluginTreeNodeInterface;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.bgbilling.kernel.contract.search.server.ContractHistoryRecordDao;
import ru.seltevo.bgbilling.kernel.contract.status.server.StatusCache;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.ContractAddingSubEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractCreatedEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractParamBeforeChangeEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractParamChangedEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetContractCardsListEvent;
import ru.seltevo.bgbilling.kernel.event.events.ValidateTextParamEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.PswdGen;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.IdTitleValue;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntityType;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

/**
 * Exposes the class as a JAX-WS endpoint for the ContractService interface. Each public method
 * implements one interface operation and relies on the connection, userId, moduleId, context and
 * logger supplied by AbstractService.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService")
public class ContractServiceImpl extends AbstractService implements ContractService {
    /**
     * Shared DAO used by every method that calls getDao(). It stays null until first use and is
     * set back to null by destroy, so it is bound to one instance and that instance's connection.
     */
    private ContractDao contractDao;

    /**
     * Builds the DAO on the first call from the current connection and userId, then hands back the
     * same object on later calls. Methods that open their own ContractDao do not touch this field.
     */
    private ContractDao getDao() {
        if (contractDao == null) contractDao = new ContractDao(getConnection(), userId);
        return contractDao;
    }

    /**
     * Called by the container when it disposes of the instance. It closes the cached DAO, if there
     * is one, and clears the field so a later getDao would build a new one. An error from close is
     * logged, not rethrown, so disposal always finishes.
     */
    @PreDestroy
    private void destroy() {
        try {
            if (contractDao != null) {
                contractDao.close();
                contractDao = null;
            }
        } catch (Exception e) {
            getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public Contract contractGet(int contractId) throws BGException {
        return getDao().get(contractId);
    }

    @Override
    public Contract contractByTitle(String contractTitle) throws BGException, BGMessageException {
        return getDao().getByTitle(contractTitle);
    }

    @Override
    public void contractGroupRemove(int contractId, int contractGroupId) throws BGException {
        // Negative ids turn the call into a silent no-op rather than an error; an id of zero still
        // goes through to the checks.
        if (contractId < 0 || contractGroupId < 0) return;
        // Groups come from the ContractGroup directory of module 0. An unknown id, or a group
        // flagged as not editable, is refused with a user-facing message before anything is
        // written.
        Directory<ContractGroup> contractGroupDir = context.getDirectory(ContractGroup.class, 0);
        ContractGroup contractGroup = contractGroupDir.get(contractGroupId);
        if (contractGroup == null) throw new BGMessageException("Такой группы не существует.");
        if (!contractGroup.isEditable()) {
            throw new BGMessageException("Изменять вручную запрещено (нередактируемая группа).");
        }
        // The manager runs on the request connection and is closed when the block ends, before the
        // event is queued.
        try (ContractManager contractManager = new ContractManager(getConnection())) {
            contractManager.deleteContractGroup(contractId, contractGroupId);
        }
        // Queued with publishAfterCommit, so listeners hear of the change only after the
        // transaction commits.
        context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
    }

    @Override
    public void contractGroupAdd(int contractId, int contractGroupId) throws BGException {
        // Works like contractGroupRemove: the same negative-id no-op, the same directory and
        // editability checks, then addContractGroup and the same post-commit event.
        if (contractId < 0 || contractGroupId < 0) return;
        Directory<ContractGroup> contractGroupDir = context.getDirectory(ContractGroup.class, 0);
        ContractGroup contractGroup = contractGroupDir.get(contractGroupId);
        if (contractGroup == null) throw new BGMessageException("Такой группы не существует.");
        if (!contractGroup.isEditable()) {
            throw new BGMessageException("Изменять вручную запрещено (нередактируемая группа).");
        }
        try (ContractManager contractManager = new ContractManager(getConnection())) {
            contractManager.addContractGroup(contractId, contractGroupId);
        }
        context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
    }

    @Override
    public List<Contract> contractSubList(int contractId, int subMode, boolean withSuperContractId, final Date onDate) throws BGException {
        Contract contract = null;
        List<Contract> list = new ArrayList<>();
        // The contract itself is loaded only when it is needed: for subMode 0, to read its
        // dependent sub list, or to put it at the front of the result.
        if (subMode == 0 || withSuperContractId) contract = getDao().get(contractId);
        // subMode 0 takes the ids from the contract's dependent sub list, and any other mode asks
        // the DAO for the sub-contracts of that mode. In both branches a null onDate keeps every
        // contract. Otherwise a contract is kept only if its dateFrom..dateTo period contains
        // onDate, so a contract running January to June is kept for an onDate in March.
        if (subMode == 0) {
            list.addAll(getDao().getContracts(contract.getDependSubList()).stream().filter(a -> onDate == null || TimeUtils.dateInPeriod(onDate, new Period(a.getDateFrom(), a.getDateTo()))).toList());
        } else {
            list.addAll(getDao().getSubContracts(contractId, subMode).stream().filter(a -> onDate == null || TimeUtils.dateInPeriod(onDate, new Period(a.getDateFrom(), a.getDateTo()))).toList());
        }
        // The contract is inserted at index 0 after filtering, so the super-contract heads the
        // list and is never filtered by onDate.
        if (withSuperContractId) list.add(0, contract);
        return list;
    }

    @Override
    public List<Contract> contractList0(int contractId, String title, String comment, int fc, Set<Integer> labelsIds, List<FilterEntityAttr> entityFilter, boolean subContracts, boolean closed, boolean hidden, Holder<Page> pageHolder, boolean inAllLabels) throws BGException {
        Page page;
        // When the holder or its page is missing, the search uses page 1 with 25 rows. The
        // assignment inside the condition picks up the caller's page when one is present.
        if (pageHolder == null || (page = pageHolder.value) == null) {
            page = new Page(1, 25);
        }

        List<Contract> findedContracts;

        // With both title and comment given, both filters apply in one query. The group mask is
        // always 0L in these calls, because label selection goes through labelsIds and inAllLabels
        // instead.
        if (title != null && comment != null) {
            findedContracts = getDao().list(getContractFilters(contractId, title, comment, fc, 0L, subContracts, closed, hidden), entityFilter, page, labelsIds, inAllLabels);
        } else if (comment != null) {
            findedContracts = getDao().list(getContractFilters(contractId, null, comment, fc, 0L, subContracts, closed, hidden), entityFilter, page, labelsIds, inAllLabels);
        } else if (title != null) {
            findedContracts = getDao().list(getContractFilters(contractId, title, null, fc, 0L, subContracts, closed, hidden), entityFilter, page, labelsIds, inAllLabels);
            if (Utils.isEmptyCollection(findedContracts)) {
                findedContracts = getDao().list(getContractFilters(contractId, null, title, fc, 0L, subContracts, closed, hidden), entityFilter, page, labelsIds, inAllLabels);
            }
        } else {
            findedContracts = getDao().list(getContractFilters(contractId, null, null, fc, 0L, subContracts, closed, hidden), entityFilter, page, labelsIds, inAllLabels);
        }

        // The page is written back into the holder, so the caller sees any changes the DAO made to
        // it during the search.
        if (pageHolder != null) pageHolder.value = page;
        return findedContracts;
    }

    @Override
    public List<Contract> contractList(String title, String comment, int fc, long groupMask, List<FilterEntityAttr> entityFilter, boolean subContracts, boolean closed, boolean hidden, Holder<Page> pageHolder) throws BGException {
        // Turns the bit mask into a set of label ids through Utils.maskToEnum and
        // Utils.toIntegerList. It then runs contractList0 with contract id 0 and inAllLabels
        // false.
        Set<Integer> labelIds = new HashSet<>(Utils.toIntegerList(Utils.maskToEnum(groupMask)));

        return contractList0(0, title, comment, fc, labelIds, entityFilter, subContracts, closed, hidden, pageHolder, false);
    }

    /**
     * Builds the filter bean for each contractList0 branch. Passing null for title or comment is
     * how those branches leave that field out of the search.
     */
    private ContractFilters getContractFilters(int contractId, String title, String comment, int fc, long groupMask, boolean subContracts, boolean closed, boolean hidden) {
        return ContractFilters.builder()
                .setId(contractId)
                .setTitle(title)
                .setComment(comment)
                .setFc(fc)
                .setGroupMask(groupMask)
                .setSubContracts(subContracts)
                .setClosed(closed)
                .setHidden(hidden)
                .build();
    }

    @Override
    public void contractPasswordUpdate(int contractId, String password, boolean generate) throws BGException {
        // Only a negative id is refused here; zero passes through to the DAO.
        if (contractId < 0) throw new BGIllegalArgumentException();
        // With generate set, the caller's password is ignored and a new one is built from the
        // configured rules. Otherwise the given password must fit the configured length range and
        // allowed character set.
        if (generate) {
            password = PswdGen.generatePassword(getSetup());
        } else {
            int passwordMin = PswdGen.getPasswordLengthMin(getSetup());
            int passwordMax = PswdGen.getPasswordLengthMax(getSetup());
            String passwordChars = PswdGen.getPasswordChars(getSetup());

            // A null or empty password fails with the length message before trim, so trim is never
            // called on null.
            if (Utils.isEmptyString(password)) {
                throw new BGMessageException("Длина пароля должна быть от " + passwordMin + " до " + passwordMax + " символов!");
            }

            // Trimming happens before the length check, so surrounding spaces do not count. With a
            // minimum of 6, the input '  abc12  ' becomes 'abc12', which has 5 characters and is
            // refused.
            password = password.trim();

            if (password.length() < passwordMin || password.length() > passwordMax) {
                throw new BGMessageException("Длина пароля должна быть от " + passwordMin + " до " + passwordMax + " символов!");
            }

            if (!PswdGen.checkChars(password, passwordChars)) {
                throw new BGMessageException("Пароль должен состоять из следующих символов: " + passwordChars);
            }
        }
        // The value stored, published and later mailed is the trimmed or generated password.
        getDao().updatePassword(contractId, password);
        // The event carries the new plain password to its listeners after commit.
        context.publishAfterCommit(new ContractPasswordChangedEvent(userId, contractId, password));
        // The log row records only the time, contract and acting user of the change, not the
        // password.
        try (ContractPasswordLogDao dao = new ContractPasswordLogDao(getConnection())) {
            dao.addContractPasswordLogItem(ContractPasswordLogItem.builder()
                    .setDatetime(new Date())
                    .setContractId(contractId)
                    .setUserId(userId)
                    .build());
        }
    }

    @Override
    public void sendWebPasswordOfContractToEmail(String email, int contractId) throws BGException {
        // Uses its own DAO rather than the shared one, closed when the block ends.
        try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
            Setup setup = Setup.getSetup();
            Contract contract = contractDao.get(contractId);
            // The body holds the configured web server URL, the contract title as login and the
            // stored password. If web.mail.server.url is unset, string concatenation writes the
            // text 'null' in place of the URL.
            String messageBody = "URL сервера (личного кабинета): " + setup.get("web.mail.server.url", null) +
                    "\nЛогин:  \t" + contract.getTitle() +
                    "\nПароль: \t" + contract.getPassword();
            new MailMsg(setup).sendMessage(new MailSendWebPassword()
                    .setRecipients(email.replaceAll("\n", ", "))
                    .setSubject("Данные по договору № " + contract.getTitle())
                    .addTextPart("text", messageBody));
        } catch (Exception ex) {
            // Every failure, including an unknown contract or a null email, is only logged. The
            // caller receives no error and cannot tell whether a mail went out.
            getLogger().error(ex);
        }
    }

    @Override
    public boolean hasModuleInstance(int contractId, int moduleId) throws BGException {
        // Returns true when the module id is among the modules attached to the contract.
        return new ContractModuleManager(getConnection()).getContractModuleSet(contractId).contains(moduleId);
    }

    @Override
    public void contractPasswordReset(int contractId, String email) throws BGException {
        // Mails a one-time password link for the contract. This needs an existing contract, an
        // email stored in the parameter named by contract.password.forgot.email.param.id, a match
        // when an address is supplied, and web.auth.modes giving module 0 mode 1 or 2.
        Setup setup = Setup.getSetup();
        Connection con = getConnection();
        Contract contract = contractGet(contractId);
        if (contract == null) {
            throw new BGException("Договор не найден", "passwordReset.contract.notFound");
        }
        // -1 is the fallback when no parameter id is configured. What that id yields is decided by
        // getEmailFromContractParameter, and a null result stops the reset below.
        int paramId = setup.getInt("contract.password.forgot.email.param.id", -1);

        try (ContractDao contractDao = new ContractDao(con, userId); ContractParameterManager contractParameterManager = new ContractParameterManager(con)) {

            String contractEmail = contractDao.getEmailFromContractParameter(contractId, paramId);
            if (contractEmail == null) {
                throw new BGException("Email для сброса пароля не указан", "passwordReset.email.notFound");
            }
            // A null email skips the match and the mail goes to the stored address. A non-null one
            // must appear in the stored list, as checked by checkEmail.
            if (email != null && !checkEmail(email, contractEmail)) {
                throw new BGException("Email не совпадает с указанным в договоре", "passwordReset.email.notValid");
            }

            PasswordManager passwordManager = new PasswordManager(con);
            long passwordExpireHour = setup.getLong("contract.password.forgot.expire.hour", 24L);
            // Each text, the link template and the one-time password alphabet has a built-in
            // default, used when the setup has no value.
            String emailLink = setup.get("contract.password.forgot.link", "http://localhost:8080/bgbilling/webexecuter?action=ChangePassword&mid=contract&passwordOnce=${password}");
            String emailSubject = setup.get("contract.password.forgot.email.subject", "Восстановление пароля");
            String emailText = setup.get("contract.password.forgot.email.body", "Для восстановления пароля к серверу статистики по договору {contract} - перейдите по ссылке ниже (в течении {hour} часов) и смените пароль.");
            String charArray = setup.get("contract.password.forgot.char.array", "1234567890QWERTYUIOPLKJHGFDSAZXCVBNMqwertyuioplkjhgfdsazxcvbnm");
            String password = passwordManager.getOncePassword(charArray);

            Map<Integer, Integer> authModes = new HashMap<>();
            // web.auth.modes holds moduleId:mode pairs separated by semicolons. Pairs without
            // exactly one colon are skipped, and numbers that do not parse become 0. For example,
            // '0:1;5:2' maps module 0 to mode 1 and module 5 to mode 2.
            String modes = setup.get("web.auth.modes", null);
            if (modes != null) {
                String[] parts = modes.split(";");
                for (int i = 0; i < parts.length; i++) {
                    String[] mid_mode = parts[i].split(":");
                    if (mid_mode.length == 2)
                        authModes.put(Utils.parseInt(mid_mode[0].trim(), 0), Utils.parseInt(mid_mode[1].trim(), 0));
                }
            }
            // Only the entry for module 0 counts. A missing entry, or a mode outside 1..2, ends in
            // the configuration error below; by then the one-time password has been generated but
            // nothing has been stored or sent.
            Integer authMode = authModes.get(0);
            if (authMode != null && authMode > 0 && authMode < 3) {
                if (authMode == 1) {
                    // mode contract
                    passwordManager.deleteByContract(contract.getTitle());
                    passwordManager.addPassword(contract.getTitle(), passwordExpireHour, password);
                } else if (authMode == 2) {
                    // mode parameter
                    paramId = setup.getInt("web.auth.contract.text.parameter", 0);
                    if (paramId > 0) {
                        String value = contractParameterManager.getTextlikeParam(contract.getId(), paramId);
                        passwordManager.deleteByContract(value);
                        passwordManager.addPassword(value, passwordExpireHour, password);
                    } else
                        getLogger().error("Not set parameter 'web.auth.contract.text.parameter' in config!");
                }

                // {contract} and {hour} in the body become the contract title and the expiry time;
                // with the default of 24, the text says 24 hours.
                emailText = emailText.replaceAll("\\{contract\\}", contract.getTitle());
                emailText = emailText.replaceAll("\\{hour\\}", String.valueOf(passwordExpireHour));

                // If the link template contains ${password}, that placeholder is replaced with the
                // one-time password. Otherwise '&passwordOnce=' followed by the password is
                // appended to the end of the template.
                emailLink = emailLink.contains("${password}")
                        ? emailLink.replaceAll("\\$\\{password\\}", password)
                        : emailLink + "&passwordOnce=" + password;

                // Mail failures are logged and swallowed, so the stored one-time password remains
                // even if no email went out.
                try {
                    new MailMsg(setup).sendMessage(new MailContractPasswordReset()
                            .setPassword(password)
                            .setPasswordExpireHour(passwordExpireHour)
                            .setEmailLink(emailLink)
                            .setEmailText(emailText)
                            .setContractId(contractId)
                            .setRecipients(contractEmail)
                            .setSubject(emailSubject)
                            .addTextPart("text", emailText + "\n" + emailLink)
                    );
                } catch (Exception ex) {
                    getLogger().error(ex);
                }
            } else {
                throw new BGException("Ошибка конфигурации", "passwordReset.webAuthModes.notValid");
            }
        }
    }

    /**
     * Matches one address against a newline-separated list, ignoring case. A line matches if it
     * equals the address or contains it inside angle brackets, as when a display name is followed
     * by the address. A null on either side gives false.
     */
    private boolean checkEmail(String email, String emailList) {
        boolean result = false;
        if (email == null || emailList == null) return result;
        StringTokenizer st = new StringTokenizer(emailList, "\n");
        email = email.toLowerCase();
        while (st.hasMoreTokens()) {
            String token = st.nextToken().toLowerCase();
            result = token.equals(email) || token.indexOf("<" + email + ">") > -1;
            if (result) break;
        }
        return result;
    }

    @Override
    public int contractPasswordOnceCheck(String passwordOnce) throws BGException {
        // Resolves a one-time password to a contract id and deletes it within the same call, so
        // each password can be checked only once. The result is 0 when no contract has the stored
        // title.
        PasswordManager passwordManager = new PasswordManager(getConnection());
        String contractTitle = passwordManager.findContractTitle(passwordOnce);
        // The entry is removed before the contract lookup, whether or not a title was found for
        // it.
        passwordManager.deleteContractTitle(passwordOnce);

        Contract contract = getDao().getByTitle(contractTitle);

        if (contract != null) {
            return contract.getId();
        }
        return 0;
    }

    @Override
    public MapHolder<Integer, EntityAttr> contractParameterMap(final int contractId, final int paramGroupId) throws BGException {
        Map<Integer, EntityAttr> result = getDao().getContractParameters(contractId, paramGroupId);
        // Users 0 and 1 see every parameter. For any other user, parameters without read
        // permission are removed from the DAO's map, using the iterator so that removal while
        // walking the map is allowed.
        if (userId != 0 && userId != 1 && result != null && result.size() > 0) {
            Iterator<Integer> iter = result.keySet().iterator();
            while (iter.hasNext()) {
                if (!PermissionOfRoles.checkReadContractParameter(iter.next(), userId)) iter.remove();
            }
        }
        return new MapHolder<>(result);
    }

    @Override
    @Deprecated
    public ContractParameterGroup contractParameterGroupGet(int id) throws BGException {
        // Reads the group from the ContractParameterGroup directory of module 0, the same source
        // the list method below uses.
        return context.getDirectory(ContractParameterGroup.class, 0).get(id);
    }


    @Override
    @Deprecated
    public List<ContractParameterGroup> contractParameterGroupList() throws BGException {
        return context.getDirectory(ContractParameterGroup.class, 0).list();
    }

    @Override
    public SearchResult<ContractHistoryRecord> searchContractHistoryRecord(Page page) throws BGException {
        try (ContractHistoryRecordDao contractHistoryRecordDao = new ContractHistoryRecordDao(getConnection())) {
            // The SearchResult carries the requested page in and the found rows out. The DAO fills
            // it with the records of the current user.
            SearchResult<ContractHistoryRecord> searchResult = new SearchResult<>(page);
            contractHistoryRecordDao.searchContractHistoryRecord(searchResult, userId);
            return searchResult;
        }
    }

    @Override
    public void updateContractHistoryRecord(int contractId) throws BGException {
        // Records the current time as the moment the current user last opened this contract.
        ContractHistoryRecord contractHistoryRecord = new ContractHistoryRecord();
        contractHistoryRecord.setContractId(contractId);
        contractHistoryRecord.setUserId(userId);
        contractHistoryRecord.setLastOpen(new Date());
        ContractHistoryRecordDao contractHistoryRecordDao = new ContractHistoryRecordDao(getConnection());
        contractHistoryRecordDao.update(contractHistoryRecord);
        contractHistoryRecordDao.close();
    }

    @Override
    public String contractModuleConfigGet(int contractId, int moduleId, String key) throws BGException {
        // Config values are stored per module: the DAO is bound to moduleId and reads the key for
        // the contract. Every exception, BGException included, is wrapped in a new BGException.
        try (ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(getConnection(), moduleId)) {
            return contractModuleConfigDao.get(contractId, key);
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    @Override
    public void contractModuleConfigSet(int contractId, int moduleId, String key, String value) throws BGException {
        try (ContractModuleConfigDao contractModuleConfigDao = new ContractModuleConfigDao(getConnection(), moduleId)) {
            // A blank value deletes the key instead of storing an empty string, so readers cannot
            // tell empty from absent.
            if (Utils.isBlankString(value)) {
                contractModuleConfigDao.delete(contractId, key);
            } else {
                contractModuleConfigDao.update(contractId, key, value);
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    @Override
    public void contractDomainUpdate(int contractId, int domainId) throws BGException {
        // The old domain is read before the update so that the domain event can report both the
        // old and the new id.
        int oldDomainId =  getDao().get(contractId).getDomainId();
        getDao().updateDomain(contractId, domainId);
        context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
        // Two events are queued: the general modification event and a domain-specific one carrying
        // old and new domain, both delivered after commit.
        context.publishAfterCommit(new ContractDomainModifiedEvent(contractId, oldDomainId, domainId, userId));
    }

    @Override
    public void contractsDomainUpdate(List<Integer> contractIds, int domainId) {
        if (contractIds != null) {
            // Each contract is updated on its own. A BGException for one is logged and the loop
            // continues, so the batch can apply in part with no error reaching the caller. A null
            // list does nothing.
            contractIds.forEach(contractId -> {
                try {
                    contractDomainUpdate(contractId, domainId);
                } catch (BGException ex) {
                    getLogger().error(ex);
                }
            });
        }
    }

    @Override
    public EntityAttr contractParameterGet(int contractId, int parameterId) throws BGException {
        // Users 0 and 1 skip the read permission check. Any other user without permission gets an
        // access error before the DAO is called.
        if (userId != 0 && userId != 1 && !PermissionOfRoles.checkReadContractParameter(parameterId, userId)) {
            throw new BGIllegalAccessException("Вы не можете просматривать данный параметр");
        }
        return getDao().getContractParameter(contractId, parameterId);
    }

    @Override
    public void contractUpdate(int contractId, Contract contract) throws BGException {
        if (contractId <= 0) throw new BGIllegalArgumentException("contractId");
        if (contract == null) throw new BGIllegalArgumentException("contract");
        // The bean's id may be left unset (0 or negative), in which case it takes contractId. A
        // different positive id is refused, so contractId 7 with a bean id of 9 throws instead of
        // saving over contract 9.
        if (contract.getId() <= 0) {
            contract.setId(contractId);
        } else if (contract.getId() != contractId) throw new BGIllegalArgumentException("contractId");

        getDao().update(contract);
        context.publishAfterCommit(new ContractModifiedEvent(userId, contract.getId()));
    }

    @Override
    public MapHolder<Integer, EntityAttr> contractParameterMapByType(int contractId, int parameterType) throws BGException {
        MapHolder<Integer, EntityAttr> map = new MapHolder<>();

        // The candidate ids come from the parameter attribute list of ContractParameterService for
        // this moduleId, keeping only attributes whose type code equals parameterType.
        List<Integer> parametersIds = context
                .getService(ContractParameterService.class, moduleId)
                .contractParameterGroupAttrList()
                .stream()
                .filter((a) -> a.getType() == parameterType)
                .map(Id::getId)
                .collect(Collectors.toList());
        for (int parameterId : parametersIds) {
            // Parameters the user may not read are skipped without error. Here the permission
            // check is called for every userId, including 0 and 1, unlike contractParameterMap.
            if (!PermissionOfRoles.checkReadContractParameter(parameterId, userId)) continue;
            // Each remaining id costs one DAO read.
            map.getMap().put(parameterId, getDao().getContractParameter(contractId, parameterId));
        }
        return map;
    }

    @Override
    public void contractDelete(int contractId, boolean save, String folder) throws BGException {
        // An unknown contract makes the call a silent no-op.
        Contract contract = getDao().get(contractId);
        if (contract != null) {
            // Only an independent contract, with superCid 0, can be removed; both super-contracts
            // (-1) and sub-contracts get the message.
            if (contract.getSuperCid() != 0) {
                throw new BGMessageException("Возможно удаление только независимого договора!");
            } else {
                // A blank folder falls back to '/'. The folder and the save flag are passed to
                // ContractRemover as given.
                if (Utils.isBlankString(folder)) folder = "/";
                if (contractId < 0) throw new BGIllegalArgumentException();
                try (ContractRemover contractRemover = new ContractRemover(getConnection(), folder)) {
                    // removeContracts reports problems as returned text. Non-blank text is raised
                    // as a BGException, and SQL errors are wrapped the same way.
                    String error = contractRemover.removeContracts(Collections.singletonList(contractId), save);
                    if (Utils.notBlankString(error)) throw new BGException(error);
                } catch (SQLException ex) {
                    throw new BGException(ex);
                }
            }
        }
    }

    @Override
    public String contractListByFilter(ContractFilters contractFilters, List<FilterEntityAttr> entityFilter, Holder<Page> pageHolder) throws BGException {
        Page page;
        // Uses the same page defaulting and write-back as contractList0, but the caller supplies
        // the whole filter and the DAO returns the result already rendered as a String.
        if (pageHolder == null || (page = pageHolder.value) == null) {
            page = new Page(1, 25);
        }

        String list = getDao().contractListByFilter(contractFilters, entityFilter, page);

        if (pageHolder != null) {
            pageHolder.value = page;
        }

        return list;
    }

    @Override
    public JSONObject contractInfoGet(int contractId) throws BGException {
        // Builds an object of the form {contract:{...}, info:{...}}. 'contract' gets the main
        // fields, object counts and comment count; 'info' gets labels, tariffs, balance, modules,
        // scripts and plugin values.
        JSONObject contractInfo = new JSONObject();
        JSONObject contractJson = new JSONObject();
        contractInfo.put("contract", contractJson);
        addMainContractInfo(contractJson, contractId);
        addContractObjectsInfo(contractJson, contractId);
        addContractComment(contractJson, contractId);
        JSONObject infoJson = new JSONObject();
        contractInfo.put("info", infoJson);
        addContractLabelsInfoTree(infoJson, contractId);
        JSONArray tariffJson = new JSONArray();
        infoJson.put("tariff", tariffJson);
        Map<String, String> mapRequest = new HashMap<>();
        mapRequest.put("action", "PersonalTariffTable");
        mapRequest.put("module", "contract.tariff");
        // FindAction.find looks up the secured action for the given action and module names. When
        // none is found, the section is shown.
        ModuleAction action = FindAction.find(new String[] {"0"}, mapRequest);
        // True when bgsecure.check is 0, meaning permission checks are off, and in that case every
        // gated section is added.
        boolean checkPermission = Setup.getSetup().getInt("bgsecure.check", 1) == 0;
        // A section is added when checks are off, when no action is registered, or when
        // checkActionAllow returns null, which this code treats as allowed.
        if (checkPermission || action == null || PermissionOfRoles.getInstance().checkActionAllow(mapRequest, "0",action,userId,contractId) == null) {
            addPersonalContractTariffPlansInfo(tariffJson, contractId);
        }
        // The map is cleared and refilled before each lookup so that keys from the previous
        // section do not carry over.
        mapRequest.clear();
        mapRequest.put("action", "ContractTariffPlans");
        mapRequest.put("module", "contract");
        action = FindAction.find(new String[] {"0"}, mapRequest);
        if (checkPermission || action == null || PermissionOfRoles.getInstance().checkActionAllow(mapRequest, "0",action,userId,contractId) == null) {
            // Global tariff plans go into the same array as personal tariffs, after them.
            addGlobalContractTariffPlansInfo(tariffJson, contractId);
        }
        mapRequest.clear();
        mapRequest.put("action", "ContractBalanceGeneral");
        mapRequest.put("module", "contract");
        action = FindAction.find(new String[] {"0"}, mapRequest);
        if (checkPermission || action == null || PermissionOfRoles.getInstance().checkActionAllow(mapRequest, "0",action,userId,contractId) == null) {
            addBalanceInfo(infoJson, contractId);
        }
        // Modules and plugins are added without any action check.
        addModulesInfo(infoJson, contractId);
        mapRequest.clear();
        mapRequest.put("action", "ContractScriptTable");
        mapRequest.put("module", "contract");
        action = FindAction.find(new String[] {"0"}, mapRequest);
        if (checkPermission || action == null || PermissionOfRoles.getInstance().checkActionAllow(mapRequest, "0",action,userId,contractId) == null) {
            addScriptsInfo(infoJson, contractId);
        }
        addPluginsInfo(infoJson, contractId);
        return contractInfo;
    }

    private void addMainContractInfo(JSONObject contractJson, int contractId) throws BGException {
        Connection con = getConnection();
        // Opens its own DAO on the shared connection. If the contract is unknown, the 'contract'
        // object gets none of these fields.
        try (ContractDao contractDao = new ContractDao(con, userId)) {
            Contract contract = contractDao.get(contractId);
            if (contract != null) {
                contractJson.put("domainId", contract.getDomainId());
                contractJson.put("title", contract.getTitle());
                contractJson.put("comment", contract.getComment());
                contractJson.put("limit", Utils.formatBigDecimalSumm(contract.getBalanceLimit()));
                contractJson.put("mode", contract.getBalanceMode());
                contractJson.put("date1", TimeUtils.formatDate(contract.getDateFrom()));
                contractJson.put("date2", TimeUtils.formatDate(contract.getDateTo()));
                contractJson.put("fc", contract.getPersonType());
                // The hidden flag is written as 1 or 0 under 'del', and the status is shown by
                // title from the status cache.
                contractJson.put("del", contract.isHidden() ? 1 : 0);
                contractJson.put("status", StatusCache.getInstance().getStatusTitle(contract.getStatus()));

                // superCid encodes the hierarchy. 0 means an independent contract and -1 a
                // super-contract; any other value is the scid that the query below matches against
                // a super-contract's id. A sub-contract is further told apart by balance sub mode:
                // 0 for dependent, 1 for independent.
                if (contract.getSuperCid() == 0) {
                    contractJson.put("hierarchy", "independent");
                } else if (contract.getSuperCid() == -1) {
                    contractJson.put("hierarchy", "super");
                    // For a super-contract, counts its sub-contracts by sub_mode: 0 counts as
                    // dependent, any other value as independent. Rows with modes 0, 0 and 1 give
                    // hierarchyDep 2 and hierarchyIndep 1.
                    try (PreparedStatement ps = con.prepareStatement("SELECT sub_mode FROM contract WHERE scid=?")) {
                        ps.setInt(1, contractId);
                        int dep = 0;
                        int indep = 0;
                        try (ResultSet rs = ps.executeQuery()) {
                            while (rs.next()) {
                                if (rs.getInt(1) == 0) {
                                    dep++;
                                } else {
                                    indep++;
                                }
                            }
                        }
                        contractJson.put("hierarchyDep", dep);
                        contractJson.put("hierarchyIndep", indep);
                    } catch (SQLException ex) {
                        throw new BGException(ex);
                    }
                } else {
                    // A sub mode other than 0 or 1 leaves hierarchy unset.
                    if (contract.getBalanceSubMode() == 0) {
                        contractJson.put("hierarchy", "depend_sub");
                    } else if (contract.getBalanceSubMode() == 1) {
                        contractJson.put("hierarchy", "independ_sub");
                    }
                }
            }
        }
    }

    private void addContractObjectsInfo(JSONObject contractJson, int contractId) throws BGException {
        // The query returns one boolean per object saying whether the current time lies within its
        // date1..date2, where a null bound is open. The result is written as active/total, for
        // example '2/3'.
        try (PreparedStatement ps = getConnection().prepareStatement("SELECT ( isNUll(date1) OR not date1>now() ) AND ( isNull(date2) OR not date2<now() ) FROM object WHERE cid=?")) {
            ps.setInt(1, contractId);
            int objectCountAll = 0;
            int objectCountActive = 0;
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    if (rs.getBoolean(1)) {
                        objectCountActive++;
                    }
                    objectCountAll++;
                }
            }
            contractJson.put("objects", objectCountActive + "/" + objectCountAll);
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    private void addContractComment(JSONObject contractJson, int contractId) throws BGException {
        // count(*) always yields exactly one row, whose value is stored as a string under
        // 'comments'.
        try (PreparedStatement ps = getConnection().prepareStatement("SELECT count(*) FROM contract_comment WHERE cid=?")) {
            ps.setInt(1, contractId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    contractJson.put("comments", rs.getString(1));
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    private void addContractLabelsInfoTree(JSONObject infoJson, int contractId) throws BGException {
        JSONArray groupsJson = new JSONArray();
        infoJson.put("groups", groupsJson);
        ContractLabelManager contractLabelManager = new ContractLabelManager(getConnection());
        // Takes every label item and keeps those attached to the contract, then sorts them by the
        // natural order of ContractLabelItem before output.
        List<Integer> contractLabelIds = contractLabelManager.getContractLabelIds(contractId);
        List<ContractLabelItem> allItems = contractLabelManager.getContractLabelItemList(false);
        List<ContractLabelItem> contractItems = allItems.stream().filter(i -> contractLabelIds.contains(i.getId())).collect(Collectors.toList());
        Collections.sort(contractItems);
        for (ContractLabelItem item : contractItems) {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("id", item.getId());
            jsonItem.put("title", item.getTitle());
            groupsJson.put(jsonItem);
        }
    }

    private void addPersonalContractTariffPlansInfo(JSONArray tariffPlansInfo, int contractId) {
        // Personal tariffs valid on the current date, given a 'ПТ: ' title prefix that sets them
        // apart from the global plans added to the same array.
        for (PersonalTariff personalTariff : new PersonalTariffManager(getConnection()).getPersonalTariffList(contractId, new Date())) {
            JSONObject jsonItem = new JSONObject();
            jsonItem.put("id", personalTariff.getId());
            jsonItem.put("title", "ПТ: " + personalTariff.getTitle());
            tariffPlansInfo.put(jsonItem);
        }
    }

    private void addGlobalContractTariffPlansInfo(JSONArray tariffPlansInfo, int contractId) throws BGException {
        // Global plans are the contract_tariff rows with emid and eid 0 whose date range contains
        // today, where null bounds count as open.
        String query = "SELECT t2.id, title FROM contract_tariff AS t1, tariff_plan AS t2 WHERE cid=? AND tpid=t2.id AND emid=0 AND eid=0 AND ( isNull( date1 ) OR date1<=CURDATE() ) AND ( isNull( date2 ) OR date2>=CURDATE() )";
        try (PreparedStatement ps = getConnection().prepareStatement(query)) {
            ps.setInt(1, contractId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("id", rs.getInt(1));
                    jsonItem.put("title", rs.getString(2));
                    tariffPlansInfo.put(jsonItem);
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    private void addBalanceInfo(JSONObject infoJson, int contractId) throws BGException {
        JSONObject balanceJson = new JSONObject();
        infoJson.put("balance", balanceJson);
        // Asks for the balance of the current year and month. The year and month actually returned
        // in ContractBalance set both the payback window and the yy/mm fields.
        LocalDate now = LocalDate.now();
        int yy = now.getYear();
        int mm = now.getMonthValue();
        Connection con = getConnection();
        try (BalanceDao balanceDao = new BalanceDao(con)) {
            ContractBalance contractBalance = balanceDao.getContractBalance(contractId, yy, mm);
            Calendar paybackFrom = new GregorianCalendar();
            // The window runs from the first of the balance month to the first of the next month.
            // Calendar months are zero-based, hence getMonth() - 1, so month 3 spans the 1st of
            // March to the 1st of April.
            paybackFrom.set(contractBalance.getYear(), contractBalance.getMonth() - 1, 1, 0, 0, 0);
            Calendar paybackTo = (Calendar) paybackFrom.clone();
            paybackTo.add(Calendar.MONTH, 1);
            ChargeDao chargeDao = new ChargeDao(con);
            // Charges in that window are summed with the arguments 0, 1 and true. The sum is
            // reported as summa7 and subtracted from the month's charges for summa4.
            BigDecimal payback = chargeDao.getSum(contractId, paybackFrom.getTime(), paybackTo.getTime(), 0, 1, true);
            chargeDao.close();
            balanceJson.put("summa1", Utils.formatBigDecimalSumm(contractBalance.getIncomingSaldo()));
            balanceJson.put("summa2", Utils.formatBigDecimalSumm(contractBalance.getPayments()));
            balanceJson.put("summa3", Utils.formatBigDecimalSumm(contractBalance.getAccounts()));
            // summa4 is charges net of payback: charges of 500 and a payback of 120 give 380.
            balanceJson.put("summa4", Utils.formatBigDecimalSumm(contractBalance.getCharges().subtract(payback)));
            balanceJson.put("summa5", Utils.formatBigDecimalSumm(contractBalance.toBalanceWithoutReserves()));
            balanceJson.put("summa6", Utils.formatBigDecimalSumm(contractBalance.toBalance()));
            balanceJson.put("summa7", Utils.formatBigDecimalSumm(payback));
            balanceJson.put("summa8", Utils.formatBigDecimalSumm(contractBalance.getReserve()));
            balanceJson.put("yy", contractBalance.getYear());
            balanceJson.put("mm", contractBalance.getMonth());
        } catch (Exception ex) {
            // Every exception raised while reading or formatting the balance is wrapped in
            // BGException.
            throw new BGException(ex);
        }
    }

    private void addScriptsInfo(JSONObject infoJson, int contractId) throws BGException {
        JSONArray scriptJson = new JSONArray();
        infoJson.put("script", scriptJson);
        // Lists scripts attached to the contract whose period contains today. The LEFT JOIN keeps
        // a link whose script row is absent; it then reads as id 0, and its null title leaves the
        // title key out of the JSON item.
        String query = "SELECT s.id, s.title FROM contract_script cs LEFT JOIN script s ON cs.script_id=s.id WHERE cid=? AND ( isNull( date1 ) OR date1<=CURDATE() ) AND ( isNull( date2 ) OR date2>=CURDATE() )";
        try (PreparedStatement ps = getConnection().prepareStatement(query)) {
            ps.setInt(1, contractId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    JSONObject jsonItem = new JSONObject();
                    jsonItem.put("id", rs.getInt(1));
                    jsonItem.put("title", rs.getString(2));
                    scriptJson.put(jsonItem);
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    private void addModulesInfo(JSONObject infoJson, int contractId) throws BGException {
        JSONArray modulesJson = new JSONArray();
        infoJson.put("modules", modulesJson);
        try {
            Connection connection = getConnection();
            // The raw cast lets the manager's untyped list be iterated as BGModule.
            for (BGModule module : (List<BGModule>) (List) new ContractModuleManager(connection).getContractModules(contractId)) {
                JSONObject itemJson = new JSONObject();
                itemJson.put("id", module.getId());
                itemJson.put("title", module.getTitle());
                BGInstalledModule bgInstalledModule = module.getInstalledModule();
                if (bgInstalledModule != null) {
                    itemJson.put("package", module.getInstalledModule().getPackageClient());
                    // The status comes from a server-side class named by appending '.Module' to
                    // the installed module's server package. If the module is not installed, or no
                    // instance is produced, the item has no status.
                    String className = module.getInstalledModule().getPackageServer() + ".Module";
                    ApplicationModule moduleClass = Utils.newInstance(className, ApplicationModule.class);
                    if (moduleClass != null) {
                        itemJson.put("status", moduleClass.getStatus(connection, module.getId(), contractId));
                    }
                }
                modulesJson.put(itemJson);
            }
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    private void addPluginsInfo(JSONObject infoJson, int contractId) throws BGException {
        JSONArray pluginsJson = new JSONArray();
        infoJson.put("plugins", pluginsJson);
        // Each extension registered under that name may declare several treeNode elements. Each
        // element gives a resource key for the label and a PluginTreeNodeInterface class, built
        // through its no-argument constructor.
        for (BGPlugInElement extension : BGPluginManagerServer.getManager().getExtensions("seltevo.billing.server.contract.action.ActionContractInfo", true)) {
            Element extensionElement = extension.getElement();
            BGPluginServer plugin = (BGPluginServer) extension.getPlugin();
            NodeList list = extensionElement.getElementsByTagName("treeNode");
            for (int index = 0; index < list.getLength(); index++) {
                Element treeNode = (Element) list.item(index);
                try {
                    String key = plugin.getResourceString(treeNode.getAttribute("key"));
                    String className = treeNode.getAttribute("class");
                    PluginTreeNodeInterface node = (PluginTreeNodeInterface) Class.forName(className).getConstructor().newInstance();
                    JSONObject itemJson = new JSONObject();
                    itemJson.put("key", key);
                    itemJson.put("title", node.getTitle(context, contractId));
                    itemJson.put("value", node.getValue(context, contractId));
                    pluginsJson.put(itemJson);
                } catch (Exception ex) {
                    // A failure in any one node aborts the whole info card with BGException.
                    throw new BGException(ex);
                }
            }
        }
    }

    @Override
    public JSONObject contractTitleAndCommentGet(int contractId) throws BGException, BGMessageException {
        JSONObject json = new JSONObject();
        // A non-positive id or an unknown contract yields an empty JSON object.
        if (contractId > 0) {
            ContractDao contractDao = new ContractDao(getConnection(), userId);
            Contract contract = contractDao.get(contractId);
            contractDao.close();
            if (contract != null) {
                json.put("title", contract.getTitle());
                json.put("comment", contract.getComment());
            }
        }
        return json;
    }

    @Override
    public void contractTitleAndCommentUpdate(int contractId, String title, String comment, int patternId) throws BGException, BGMessageException {
        if (contractId > 0) {
            Connection con = getConnection();
            try (ContractDao contractDao = new ContractDao(con, userId)) {
                // The duplicate check uses the trimmed title and excludes this contract, so saving
                // its own title again passes. A blank title is not checked; if it is not null, it
                // is still saved, trimmed to an empty string.
                if (Utils.notBlankString(title)) {
                    if (ContractPatternDao.isContractTitleDuplicated(title.trim(), false, contractId, con)) {
                        throw new BGMessageException("Договор уже существует!");
                    }
                }
                Contract contract = contractDao.get(contractId);
                ContractPatternDao.removeContractTitleFromLastTitles(contract.getTitle());
                if (title != null) {
                    contract.setTitle(title.trim());
                }
                if (comment != null) {
                    contract.setComment(comment.trim());
                }
                // A null title or comment leaves that field unchanged, and a patternId of -1 or
                // below leaves the comment pattern unchanged. A patternId of 0 is stored and
                // matches the no-pattern entry of contractCommentPatternList.
                if (patternId > -1) {
                    contract.setCommentPatternId(patternId);
                }
                contractDao.update(contract);
            }
            context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
        }
    }

    @Override
    public JSONObject contractCommentPatternList(int contractId) throws BGException, BGMessageException {
        JSONObject json = new JSONObject();
        if (contractId > 0) {
            Connection con = getConnection();
            try (ContractDao contractDao = new ContractDao(con, userId)) {
                Contract contract = contractDao.get(contractId);
                if (contract != null) {
                    json.put("contractPatternId", contract.getCommentPatternId());
                }
            }
        }
        try {
            JSONArray patterns = new JSONArray();
            // The list always starts with id 0 as the no-pattern choice, followed by the stored
            // patterns. contractPatternId is present only for an existing contract.
            JSONObject withoutPattern = new JSONObject();
            withoutPattern.put("id", 0);
            withoutPattern.put("title", "Без шаблона");
            patterns.put(withoutPattern);
            for (IdTitle idTitle : (List<IdTitle>) (List) new CommentPatternManager(getConnection()).getContractCommentPatternList()) {
                JSONObject item = new JSONObject();
                item.put("id", idTitle.getId());
                item.put("title", idTitle.getTitle());
                patterns.put(item);
            }
            json.put("patterns", patterns);
        } catch (Exception ex) {
            throw new BGException(ex);
        }
        return json;
    }

    @Override
    public String contractCommentPatternValue(int contractId, int patternId) throws BGException, BGMessageException {
        // Renders the comment the pattern would produce for this contract. A zero or negative id
        // returns an empty string without any lookup.
        if (patternId > 0 && contractId > 0) {
            try {
                return new CommentPatternManager(getConnection()).transformValueToComment(patternId, contractId);
            } catch (SQLException ex) {
                throw new BGException(ex);
            }
        }
        return "";
    }

    @Override
    public List<ContractCard> contractCardList(int contractId) throws BGException, BGMessageException {
        List<ContractCard> cards = new ArrayList<>();
        String card = "";
        Contract contract = null;
        if (contractId > 0) {
            try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
                contract = contractDao.get(contractId);
            }
        }
        Setup setup = Setup.getSetup();
        // Reads contractcard.1, contractcard.2 and so on until the first missing key, so a gap in
        // the numbering ends the list. Each value is split into at most three parts, so
        // 'a:Title:b:c' gives 'a', 'Title' and 'b:c'.
        for (int i = 1; card != null; i++) {
            card = setup.get("contractcard." + i, null);
            if (card != null) {
                String arr[] = card.split(":", 3);
                // A card needs a title in the second part. A third part, when present and the
                // contract is known, is turned into a group mask that must share a bit with the
                // contract's groups.
                if (arr.length > 1 && (contract == null || arr.length <= 2 || (contract.getGroups() & Utils.enumToMask(arr[2])) != 0L)) {
                    ContractCard contractCard = new ContractCard();
                    // The card id is the setup index as text, such as '2' for contractcard.2.
                    contractCard.setId(String.valueOf(i));
                    contractCard.setTitle(arr[1]);
                    cards.add(contractCard);
                }
            }
        }
        // расширяем список карт при помощи событий
        EventProcessor.getInstance().request(new GetContractCardsListEvent(userId, contractId, cards));
        return cards;
    }

    @Override
    public void contractParameterUpdate(final int contractId, final EntityAttr entityAttr) throws BGException {
        // The attribute may arrive without an entity id, in which case it is bound to contractId.
        // A different non-zero entity id is refused.
        if (contractId <= 0) throw new BGIllegalArgumentException("contractId=" + contractId);
        if (entityAttr == null) throw new BGIllegalArgumentException("entityAttr==null");
        if (entityAttr.getEntityId() != 0 && contractId != entityAttr.getEntityId())
            throw new BGIllegalArgumentException("entityAttr.entityId");
        entityAttr.setEntityId(contractId);

        // The DAO's checks run first, before list titles are filled in or any event is sent.
        getDao().checkContractParameter(entityAttr);

        if (entityAttr instanceof EntityAttrList a) {
            // A value of 0 or below, or one not found in the list directory of that parameter,
            // keeps whatever title the caller sent.
            if (a.getValue() > 0) {
                // название значения списка берём из справочника
                ContractParameterListItem item = context.getDirectory(ContractParameterListItem.class, a.getEntitySpecAttrId()).get(a.getValue());
                if (item != null && item.getId() == a.getValue()) {
                    a.setTitle(item.getTitle());
                }
            }
        }

        // Text values go through a synchronous validation event, and any error text from a
        // listener aborts the update before anything is written.
        if (entityAttr instanceof EntityAttrText) {
            ValidateTextParamEvent event = new ValidateTextParamEvent(contractId, ((EntityAttrText) entityAttr).getValue());
            event = EventProcessor.getInstance().request(event);
            if (Utils.notBlankString(event.getError())) {
                throw new BGMessageException("Ошибка валидации: " + event.getError());
            }
        }

        // A second synchronous event lets listeners veto a change of any parameter type; its error
        // text is shown to the user unchanged.
        ContractParamBeforeChangeEvent checkEvent = new ContractParamBeforeChangeEvent(userId, contractId, entityAttr.getEntitySpecAttrId(), entityAttr);
        checkEvent = EventProcessor.getInstance().request(checkEvent);
        if (Utils.notBlankString(checkEvent.getError())) {
            throw new BGMessageException(checkEvent.getError());
        }

        // After the value is stored, the contract comment is refreshed through
        // CommentPatternManager. Then both change events are queued for delivery after commit.
        getDao().updateContractParameter(contractId, entityAttr);
        new CommentPatternManager(getConnection()).updateContractComment(contractId);
        context.publishAfterCommit(new ContractParamChangedEvent(userId, contractId, entityAttr.getEntitySpecAttrId(), entityAttr));
        context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
    }

    @Override
    public void contractParameterTextUpdate(int contractId, EntityAttrText parameter) throws BGException {
        // This typed variant, like the ones after it, passes straight to contractParameterUpdate
        // with all its checks and events; only the address variant does extra work first.
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterDateUpdate(int contractId, EntityAttrDate parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterBooleanUpdate(int contractId, EntityAttrBoolean parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterPhoneUpdate(int contractId, EntityAttrPhone parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterListUpdate(int contractId, EntityAttrList parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterIntUpdate(int contractId, EntityAttrInt parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterAddressUpdate(int contractId, EntityAttrAddress parameter) throws BGException {
        // An address with a house but no title gets one from AddressService, which offers
        // formatted variants keyed by format key. The variant matching the requested key, or '0'
        // when the key is null or blank, supplies both title and key; if none matches, the title
        // stays null.
        if (parameter != null && parameter.getHouseId() > 0 && parameter.getTitle() == null) {
            String key = Optional.ofNullable(parameter.getFormatKey()).filter(a -> !a.isBlank()).orElse("0");

            context.getService(AddressService.class, 0).addressFormat(parameter, EntityType.CONTRACT_PARAMETER).stream()
                    .filter(a -> a.getKey().equals(key))
                    .forEach(a -> {
                        parameter.setTitle(a.getValue());
                        parameter.setFormatKey(a.getKey());
                    });
        }
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterEmailUpdate(int contractId, EntityAttrEmail parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterContractUpdate(int contractId, EntityAttrContract parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public void contractParameterMultiListUpdate(int contractId, EntityAttrMultiList parameter) throws BGException {
        contractParameterUpdate(contractId, parameter);
    }

    @Override
    public List<ConfigParameter> configParameterList(String className) throws BGException, BGMessageException {
        // A null or empty class name gives an empty list at once.
        if (Utils.isEmptyString(className)) return Collections.emptyList();

        List<ConfigParameter> configParameters = new ArrayList<>();
        try {
            // Loads the class by name, creates an instance with the no-argument constructor and
            // calls its public configParameterList method reflectively. Any failure on the way
            // leaves the result empty, and no error is raised.
            Class<?> clazz = DynamicClassManager.getInstance().loadClass(className);
            Method method = clazz.getMethod("configParameterList");
            Object object = clazz.getConstructor().newInstance();
            configParameters.addAll((List<ConfigParameter>) method.invoke(object));
        } catch (Exception e) {
        }

        return configParameters;
    }

    @Override
    public ContractPattern contractPatternGet(int patternId) throws BGException, BGMessageException {
        try (ContractPatternDao contractPatternDao = new ContractPatternDao(getConnection())) {
            // Both pattern methods use a short-lived ContractPatternDao on the shared connection,
            // closed when the block ends.
            return contractPatternDao.getPattern(patternId);
        }
    }

    @Override
    public void contractPatternDelete(int patternId) throws BGException, BGMessageException {
        try (ContractPatternDao contractPatternDao = new ContractPatternDao(getConnection())) {
            contractPatternDao.delete(patternId);
        }
    }

    @Override
    public List<ContractParameterHistoryData> contractParameterHistoryList(int contractId, int parameterId, int parameterType) throws BGException, BGMessageException {
        // Each history entry becomes who, when and value. A null value shows as the deleted
        // marker, and without read permission every value is masked while who and when stay
        // visible.
        return new ContractParameterManager(getConnection()).getParameterHistory(contractId, parameterId).stream()
                .map(a -> ContractParameterHistoryData.builder()
                        .setWho(a.getUser())
                        .setWhen(TimeUtils.convertDateToLocalDateTime(a.getDate()))
                        .setValue(PermissionOfRoles.checkReadContractParameter(parameterId, userId)
                                ? (a.getValue() == null ? "УДАЛЕНО" : a.getValue())
                                : "<СКРЫТО>")
                        .build()).toList();
    }

    @Override
    public int contractCreate(ContractCreateData data) throws BGException, BGMessageException {
        // Only a negative pattern id is refused up front. If the pattern is not found, no master
        // handler runs.
        if (data.getPatternId() < 0) throw new BGIllegalArgumentException();


        try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
            try (ContractPatternDao contractPatternDao = new ContractPatternDao(getConnection())) {
                // For a sub-contract, the super-contract must not itself be a sub, and a
                // synchronous ContractAddingSubEvent lets listeners refuse the addition with an
                // error text.
                if (data.getContractSuperId() > 0) {
                    Contract superContract = contractDao.get(data.getContractSuperId());
                    if (superContract.isSub()) {
                        throw new BGMessageException("В качестве супердоговора не может выступать субдоговор!");
                    }
                    ContractAddingSubEvent event = new ContractAddingSubEvent(userId, superContract, null);
                    EventProcessor.getInstance().request(event);
                    if (Utils.notBlankString(event.getError())) {
                        throw new BGMessageException("Ошибка добавления субдоговора: " + event.getError());
                    }
                }
                // Every new contract gets a generated password, overwriting any password already
                // set in data.
                data.setPassword(PswdGen.generatePassword(Setup.getSetup()));
                if (Utils.notBlankString(data.getTitle())) {
                    // A non-blank title must pass the DAO's duplicate check before the pattern is
                    // loaded.
                    if (!contractDao.checkContractTitleOnDublication(data.getTitle(), -1)) {
                        throw new BGMessageException("Договор уже существует!");
                    }
                }
                ContractPattern contractPattern = contractPatternDao.getPattern(data.getPatternId());

                // When the pattern names a master handler class, it is instantiated and both
                // parameter and tariff validation run before anything is created. Any exception,
                // whatever its type, becomes a user message carrying only its text.
                if (contractPattern != null && Utils.notBlankString(contractPattern.getMasterHandlerClass())) {
                    try {
                        PatternContractMasterHandler handler = DynamicClassManager.getInstance()
                                .newInstance(PatternContractMasterHandler.class, contractPattern.getMasterHandlerClass());
                        handler.validateContractParameters(data);
                        handler.validateTariffs(data);
                    } catch (Exception ex) {
                        throw new BGMessageException(ex.getMessage());
                    }
                }

                Contract cont = contractDao.createFromPattern(data, true);

                if (data.getCopyParameterIds() != null && !data.getCopyParameterIds().isEmpty()) {
                    // Copies the listed parameters from the super-contract to the new one. The
                    // WHERE text selects the super-contract's rows with those parameter ids, for
                    // example starting 'cid=12 AND pid IN (' for super-contract 12, and the cid
                    // column is overridden with the new contract's id.
                    String where = "cid=" + data.getContractSuperId() + " AND pid IN (" + Utils.toString(data.getCopyParameterIds()) + ")";

                    Map<String, ColumnValue> valuesPairs = new HashMap<>();
                    valuesPairs.put("cid", new ColumnValue(true, cont.getId()));
                    try (ContractParameterManager contractParameterManager = new ContractParameterManager(getConnection())) {
                        contractParameterManager.copyContractParams(where, valuesPairs);
                    }
                }
                if (data.getContractParameters() != null) {
                    // Caller-supplied parameters go through contractParameterUpdate one at a time,
                    // with all its checks and events. A BGException from one is logged and that
                    // parameter is skipped, so the contract is still created without it.
                    data.getContractParameters().forEach(a -> {
                        try {
                            contractParameterUpdate(cont.getId(), a);
                        } catch (BGException ex) {
                            getLogger().error(ex);
                        }
                    });
                }
                // The comment is rebuilt once more after all parameters are in place.
                new CommentPatternManager(getConnection()).updateContractComment(cont.getId());

                // The commit happens here, when auto-commit is off, before the synchronous
                // ContractCreatedEvent request.
                if (!getConnection().getAutoCommit()) {
                    getConnection().commit();
                }
                EventProcessor.getInstance().request(new ContractCreatedEvent(cont, userId, data.getPatternId()));
                return cont.getId();
            }
        } catch (BGMessageException e) {
            throw new BGMessageException(e.getMessage());
        } catch (BGException e) {
            if (e.getMessage() == null) {
                getLogger().error(e.getMessage(), e);
            }
            throw new BGException(e.getMessage());
        } catch (Exception e) {
            getLogger().error(e.getMessage(), e);
            throw new BGException(e.getMessage());
        }
    }

    @Override
    public void contractCreateValidateParameters(ContractCreateData contractCreateData) throws BGException, BGMessageException {
        try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
            try (ContractPatternDao contractPatternDao = new ContractPatternDao(getConnection())) {
                // Runs only the parameter half of the master handler validation used by
                // contractCreate. With no pattern, or no handler class, it does nothing.
                ContractPattern contractPattern = contractPatternDao.getPattern(contractCreateData.getPatternId());
                if (contractPattern != null && Utils.notBlankString(contractPattern.getMasterHandlerClass())) {
                    try {
                        DynamicClassManager.getInstance()
                                .newInstance(PatternContractMasterHandler.class, contractPattern.getMasterHandlerClass())
                                .validateContractParameters(contractCreateData);
                    } catch (Exception ex) {
                        throw new BGMessageException(ex.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void contractCreateValidateTariffs(ContractCreateData contractCreateData) throws BGException, BGMessageException {
        try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
            try (ContractPatternDao contractPatternDao = new ContractPatternDao(getConnection())) {
                // Runs only the tariff half of the same validation, with the same rules for a
                // missing pattern or handler.
                ContractPattern contractPattern = contractPatternDao.getPattern(contractCreateData.getPatternId());
                if (contractPattern != null && Utils.notBlankString(contractPattern.getMasterHandlerClass())) {
                    try {
                        DynamicClassManager.getInstance()
                                .newInstance(PatternContractMasterHandler.class, contractPattern.getMasterHandlerClass())
                                .validateTariffs(contractCreateData);
                    } catch (Exception ex) {
                        throw new BGMessageException(ex.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void contractModuleAdd(int contractId, List<Integer> moduleIds) throws BGException, BGMessageException {

        ContractModuleManager manager = new ContractModuleManager(getConnection());

        // Ids of 0 or below are skipped. Each added module queues a modified event for after
        // commit and sends an ADDED ContractModifiedModuleEvent synchronously at once.
        for (int moduleId : moduleIds) {
            if (moduleId > 0) {
                manager.addContractModule(contractId, moduleId);
                context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
                EventProcessor.getInstance().request(new ContractModifiedModuleEvent(moduleId, contractId, userId, ContractModifiedModuleEvent.ModifiedModuleType.ADDED));
            }
        }
    }

    @Override
    public void contractModuleDelete(int contractId, List<Integer> moduleIds) throws BGException, BGMessageException {

        ContractModuleManager manager = new ContractModuleManager(getConnection());

        // Every id is passed to deleteContractModule without a positive check. Each one queues a
        // modified event and sends REMOVED synchronously.
        for (int moduleId : moduleIds) {
            manager.deleteContractModule(contractId, moduleId);
            context.publishAfterCommit(new ContractModifiedEvent(userId, contractId));
            EventProcessor.getInstance().request(new ContractModifiedModuleEvent(moduleId, contractId, userId, ContractModifiedModuleEvent.ModifiedModuleType.REMOVED));
        }

    }

    @Override
    public void contractDateToUpdate(int contractId, Date dateTo) throws BGException, BGMessageException {
        try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
            // Setting the end date goes through closeContract, with this service's moduleId and
            // the current userId.
            contractDao.closeContract(contractId, moduleId, userId, dateTo);
        }
    }

    @Override
    public void contractParameterGroupSet(int contractId, int paramGroupId) throws BGException, BGMessageException {
        try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
            // Loads the contract, changes its parameter group id and saves the whole bean; no
            // event is queued.
            Contract contract = contractDao.get(contractId);
            contract.setParamGroupId(paramGroupId);
            contractDao.update(contract);
        }
    }

    @Override
    public List<IdTitleValue> contractParameterList(int contractId) throws BGException, BGMessageException {
        ContractParameterManager parameterManager = new ContractParameterManager(getConnection());
        try (ContractDao contractDao = new ContractDao(getConnection(), userId)) {
            try (ContractParameterGroupAttrDao groupAttrDao = new ContractParameterGroupAttrDao(getConnection())) {
                // Lists the attributes of the contract's parameter group with their current values
                // as text, fetched for all ids in one getValuesForPids call. Servicing-person
                // attributes are left out of the result, though their values are still fetched. An
                // unknown contract gives an empty list.
                Contract contract = contractDao.get(contractId);
                if (contract != null) {
                    List<ContractParameterGroupAttr> attrs = groupAttrDao.list(contract.getParamGroupId());
                    List<Integer> parameterIds = attrs.stream().map(Id::getId).toList();

                    Map<Integer, String> parameterValueMap = parameterManager.getValuesForPids(parameterIds, contractId);

                    return attrs.stream()
                            .filter(a -> a.getType() != EntitySpecAttrType.SERVICING_PERSON.getCode())
                            .map(a -> new IdTitleValue(a.getId(), a.getTitle(), parameterValueMap.get(a.getId())))
                            .toList();
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
        return Collections.emptyList();
    }

    @Override
    public SearchResult<ContractPasswordLogItem> contractPasswordLogs(int contractId, String[] sort, Page page) throws BGException, BGMessageException {
        // Sort and page go in through the SearchResult, which the DAO fills with this contract's
        // password change records.
        SearchResult<ContractPasswordLogItem> searchResult = new SearchResult<>(page, sort);
        try (ContractPasswordLogDao dao = new ContractPasswordLogDao(getConnection())) {
            dao.searchContractPasswordLogItemByContractId(searchResult, contractId);
        }
        return searchResult;
    }

    @Override
    public void contractModeUpdate(int contractId, ContractMode contractMode) throws BGException, BGMessageException {
        try (ContractDao dao = new ContractDao(getConnection(), userId)) {
            // Mode and face are written directly through a short-lived DAO, and neither method
            // queues a ContractModifiedEvent.
            dao.updateMode(contractId, contractMode);
        }
    }

    @Override
    public void contractFaceUpdate(int contractId, ContractFace contractFace) throws BGException, BGMessageException {
        try (ContractDao dao = new ContractDao(getConnection(), userId)) {
            dao.updateFace(contractId, contractFace);
        }
    }

}
