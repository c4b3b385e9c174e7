/*
 * Web action that lists and edits the additional parameters of the contract kept in the session as
 * "contract_current". Each parameter's read and write rights come from its preference. execute
 * builds the visible list and a value map. The get/update pairs handle email lists (type 3), phone
 * lists (type 9) and multi-lists (type 11). Each entry point first calls loadParameterContext.
 * Users without read right see masked values, and on update any masked fields they send back are
 * swapped for the stored originals. Every save publishes ContractParamChangedEvent after commit.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.ActionResultContentType;
import seltevo.billing.server.admin.bean.ContractParameterGroupManager;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.PhoneUtils;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.MultiListParamValues;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.bgbilling.kernel.event.events.ContractParamChangedEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;

public class ActionContractParameter
    extends AbstractAction
{
    // заглушка, если пользователь не имеет прав на чтение параметра.
    private static final String PARAM_HIDDEN_VALUE = "< СКРЫТО >";

    /**
     * Refreshed from the request on every loadParameterContext call; it is 0 when the request has
     * no parameterId.
     */
    private int parameterId = 0;

    /**
     * Refreshed from the session on every call. It is null when no contract is selected, and in
     * that case execute produces no result.
     */
    private Contract contract = null;

    /**
     * Created on first use and reused by later calls on the same action instance.
     */
    private ContractParameterPrefDao prefDao = null;

    /**
     * Created on first use and reused, like prefDao.
     */
    private ContractParameterManager contractParameterManager = null;

    public ActionContractParameter()
    {
        super("contract");
    }

    @Override
    public void execute() throws BGException
    {
        loadParameterContext();
        if (contract != null)
        {
            Set<Integer> ids = null;

            // A positive parameter group limits the preference lookup to that group's parameter
            // ids. Otherwise ids stays null.
            if (contract.getParamGroup() > 0)
            {
                ContractParameterGroupManager paramGroupManager = new ContractParameterGroupManager(con);
                ids = paramGroupManager.getParameterSetInGroup(contract.getParamGroup());
            }

            List<ContractParameterPref> groupList = prefDao.getContractParameterPrefList(ids);
            List<ContractParameterPref> showList = new ArrayList<ContractParameterPref>();

            Set<Integer> paramIds = new HashSet<>();

            for (ContractParameterPref contractParameterPref : groupList)
            {
                // Parameters the user can neither read nor write are dropped from the displayed
                // list and from the value lookup.
                if (contractParameterPref.isRead() || contractParameterPref.isWrite())
                {
                    showList.add(contractParameterPref);
                    paramIds.add(contractParameterPref.getId());
                }
            }

            try (ContractDao contractDao = new ContractDao(con, userId))
            {
                // The manager returns plain string values. The two loops below overwrite the
                // entries for email and boolean attributes with display forms.
                Map<Integer, String> paramValue = contractParameterManager.getValuesForPids(paramIds, contractId);
                Map<Integer, EntityAttr> entityAttrMap = contractDao.getContractParameters(contractId, paramIds);

                for (Map.Entry<Integer, EntityAttr> entry : entityAttrMap.entrySet())
                {
                    if (entry.getValue() instanceof EntityAttrEmail)
                    {
                        String emails = ((EntityAttrEmail)entry.getValue()).toString().trim();

                        // Multi-line email text becomes one line joined by "; ", so "a@x\nb@y"
                        // turns into "a@x; b@y". Angle brackets are escaped so the page shows them
                        // as text.
                        emails = emails.replaceAll("\n", "; ");
                        emails = emails.replaceAll("<", "&lt;");
                        emails = emails.replaceAll(">", "&gt;");

                        paramValue.put(entry.getKey(), emails);
                    }
                }

                for (Map.Entry<Integer, EntityAttr> entry : entityAttrMap.entrySet())
                {

                    if (entry.getValue() instanceof EntityAttrBoolean)
                    {
                        Boolean flagParamValue = ((EntityAttrBoolean)entry.getValue()).getValue();

                        // A null flag leaves the manager's value in place. true and false become
                        // the on/off labels.
                        if (flagParamValue != null)
                            paramValue.put(entry.getKey(), flagParamValue ? "включено" : "выключено");
                    }
                }

                setResultParam("paramList", showList);
                setResultParam("paramValue", paramValue);
            }
        }
    }

    /**
     * Loads the email parameter as rows of [address, name] and skips contacts with blank
     * addresses. Without read right, the address goes through Utils.maskEmail and the name becomes
     * the hidden placeholder; updateParameterType3 recognises both forms when they come back. The
     * title and rights are returned as well. Nothing is set when the preference is not found.
     */
    public void getParameterType3() throws BGException
    {
        loadParameterContext();

        ContractParameterPref contractParameterPref = prefDao.get(parameterId);

        if (contractParameterPref != null)
        {
            List<String[]> emails = new ArrayList<String[]>();

            try (ContractDao contractDao = new ContractDao(con, -1))
            {
                Optional<EntityAttrEmail> attrEmail = contractDao.getContractParameterEmail(contract.getId(), parameterId);

                if (attrEmail.isPresent())
                {
                    for (EntityAttrEmail.EmailContact emailContact : attrEmail.get().getContactList())
                    {
                        if (!emailContact.getAddress().trim().isEmpty())
                        {
                            String[] emailData = new String[2];

                            emailData[0] = emailContact.getAddress();
                            emailData[1] = emailContact.getName().trim();

                            if (!contractParameterPref.isRead())
                            {
                                emailData[0] = Utils.maskEmail(emailData[0]);
                                emailData[1] = PARAM_HIDDEN_VALUE;
                            }

                            emails.add(emailData);
                        }
                    }
                }
            }

            setResultParam("paramValue", emails);

            setResultParam("paramTitle", contractParameterPref.getTitle());
            setResultParam("paramRead", contractParameterPref.isRead());
            setResultParam("paramWrite", contractParameterPref.isWrite());
        }
    }

    /**
     * Expects parameterValue as lines of tab-separated fields: index, address, name. Index -1 adds
     * a new contact. Any other index points to a position in the stored list, and indexes that are
     * out of range or cannot be parsed are skipped. Lines without exactly three fields are
     * ignored. The result replaces the stored list completely, so contacts that are not sent are
     * removed.
     */
    public void updateParameterType3() throws BGException, SQLException
    {
        loadParameterContext();

        ContractParameterPref contractParameterPref = prefDao.get(parameterId);

        if (contractParameterPref != null && contractParameterPref.isWrite())
        {
            List<String[]> updateEmails = new ArrayList<String[]>();
            String parameterValue = req.get("parameterValue");

            // For example, "0\ta@x\tAnn\n-1\tb@y\tBob" produces two rows of three fields each: one
            // edits contact 0, the other adds a new contact.
            if (parameterValue != null)
                for (String splits : parameterValue.split("\n"))
                    updateEmails.add(splits.split("\t"));

            try (ContractDao contractDao = new ContractDao(con, 0))
            {
                // When nothing is stored yet, a fresh attribute for this contract and parameter is
                // used as the base.
                EntityAttrEmail attrEmail = contractDao.getContractParameterEmail(contract.getId(), parameterId)
                                                       .orElse(new EntityAttrEmail(contract.getId(), parameterId));
                List<EntityAttrEmail.EmailContact> resultContacts = new ArrayList<EntityAttrEmail.EmailContact>();

                for (String[] emailData : updateEmails)
                {
                    if (emailData.length == 3)
                    {
                        // добавление нового емейла
                        if ("-1".equals(emailData[0]))
                        {
                            // Field 2 (the name) and field 1 (the address) are passed in that
                            // order.
                            resultContacts.add(new EntityAttrEmail.EmailContact(emailData[2], emailData[1]));
                            continue;
                        }

                        int index = Utils.parseInt(emailData[0], -1);

                        if (index < 0 || index >= attrEmail.getContactList().size())
                            continue;

                        EntityAttrEmail.EmailContact contact = attrEmail.getContactList().get(index);

                        // проверка на права доступа к маскированному емейлу
                        if (!contractParameterPref.isRead())
                        {
                            if (emailData[1].indexOf('*') > -1)
                                emailData[1] = contact.getAddress();

                            if (PARAM_HIDDEN_VALUE.equals(emailData[2]))
                                emailData[2] = contact.getName();
                        }

                        resultContacts.add(new EntityAttrEmail.EmailContact(emailData[2], emailData[1]));
                    }
                }

                attrEmail.setContactList(resultContacts);

                // удаление параметра, если не осталось емейлов
                if (resultContacts.isEmpty())
                {
                    contractDao.deleteContractParameter(contract.getId(), parameterId);

                    context.publishAfterCommit(new ContractParamChangedEvent(-1, contractId, parameterId, null));
                }
                else
                {
                    contractDao.updateContractParameter(contract.getId(), attrEmail);

                    context.publishAfterCommit(new ContractParamChangedEvent(-1, contractId, parameterId, attrEmail));
                }

                setResultParam("paramId", parameterId);
                setResultParam("paramType", contractParameterPref.getType().getId());
                // The response echoes the saved value with angle brackets escaped. It is empty
                // when the user lacks read right.
                setResultParam("paramValue", contractParameterPref.isRead()
                                                    ? attrEmail.toString().replace("<", "&lt;").replace(">", "&gt;")
                                                    : "");
            }
        }
    }

    /**
     * Returns the title, the rights, the configured phone formats and rows of [formatted phone,
     * comment]. Each stored phone is reduced to its unformatted form and then formatted with the
     * phones.formats setting. Without read right, the formatted number goes through
     * Utils.maskPhoneNumber and the comment becomes the placeholder.
     */
    public void getParameterType9() throws BGException
    {
        loadParameterContext();

        ContractParameterPref contractParameterPref = prefDao.get(parameterId);

        if (contractParameterPref != null)
        {
            setResultParam("paramTitle", contractParameterPref.getTitle());
            setResultParam("paramRead", contractParameterPref.isRead());
            setResultParam("paramWrite", contractParameterPref.isWrite());
            // prefixs reads the format setting with an empty default. The formatting below reads
            // the same key without a default.
            setResultParam("prefixs", setup.get("phones.formats", ""));

            List<String[]> phones = new ArrayList<String[]>();

            try (ContractDao contractDao = new ContractDao(con, 0))
            {
                Optional<EntityAttrPhone> attrPhone = contractDao.getContractParameterPhone(contract.getId(), parameterId);

                if (attrPhone.isPresent())
                {
                    String formats = setup.get("phones.formats");

                    attrPhone.get().getContactList().forEach(p ->
                    {
                        String[] phoneData = new String[2];

                        phoneData[0] = PhoneUtils.phoneToFormat(formats, EntityAttrPhone.phoneUnformatted(p.getPhone()));
                        if (contractParameterPref.isRead())
                            phoneData[1] = p.getComment();
                        else
                        {
                            phoneData[0] = Utils.maskPhoneNumber(phoneData[0], 4, 2);
                            phoneData[1] = PARAM_HIDDEN_VALUE;
                        }

                        phones.add(phoneData);
                    });
                }
            }

            setResultParam("paramValue", phones);
        }
    }

    /**
     * Uses the same line format as the email update: index, phone and comment separated by tabs. A
     * new phone (index -1) is kept only when its digit count equals phones.customLengthNumber,
     * which defaults to 11. For example, "+7 (912) 345-67-89" reduces to "79123456789", which has
     * 11 digits, so it is added. Rows with unmatched indexes are dropped, and the result replaces
     * the whole stored list.
     */
    public void updateParameterType9() throws BGException, SQLException
    {
        loadParameterContext();

        ContractParameterPref contractParameterPref = prefDao.get(parameterId);

        if (contractParameterPref != null && contractParameterPref.isWrite())
        {
            try (ContractDao contractDao = new ContractDao(con, 0))
            {
                List<String[]> updatePhones = new ArrayList<String[]>();
                String parameterValue = req.get("parameterValue");

                if (parameterValue != null)
                    for (String splits : parameterValue.split("\n"))
                        updatePhones.add(splits.split("\t"));

                Optional<EntityAttrPhone> attrPhone = contractDao.getContractParameterPhone(contract.getId(), parameterId);
                List<EntityAttrPhone.PhoneContact> currentPhones = attrPhone.map(p -> p.getContactList())
                                                                            .orElse(new ArrayList<EntityAttrPhone.PhoneContact>());

                List<EntityAttrPhone.PhoneContact> resultPhones = new ArrayList<EntityAttrPhone.PhoneContact>();
                int phoneNumberLength = setup.getInt("phones.customLengthNumber", 11);

                for (String[] phoneData : updatePhones)
                    if (phoneData.length == 3)
                    {
                        // добавление нового телефона
                        if ("-1".equals(phoneData[0]))
                        {
                            String phoneNumber = phoneData[1].replaceAll("[^\\d]", "");

                            // проверка значения телефона
                            if (phoneNumber.length() == phoneNumberLength)
                                resultPhones.add(new EntityAttrPhone.PhoneContact(phoneNumber, phoneData[2]));

                            continue;
                        }

                        // A linear scan compares the parsed index with each position. An index of
                        // -1, an out-of-range index or text that cannot be parsed matches nothing,
                        // so the row is dropped.
                        for (int ii = 0; ii < currentPhones.size(); ++ii)
                            if (Utils.parseInt(phoneData[0], -1) == ii)
                            {
                                String phoneNumber = phoneData[1].replaceAll("[^\\d]", "");
                                // The stored contact object is changed in place and reused in the
                                // result list.
                                EntityAttrPhone.PhoneContact p = currentPhones.get(ii);

                                // проверка на права доступа к маскированному телефону
                                if (   (!contractParameterPref.isRead() && phoneData[1].indexOf('*') == -1)
                                    || contractParameterPref.isRead())
                                    if (phoneNumber.length() == phoneNumberLength)
                                        p.setPhone(phoneNumber);

                                // проверка на права доступа к маскированному комментарию
                                if (   (!contractParameterPref.isRead() && !PARAM_HIDDEN_VALUE.equals(phoneData[2]))
                                    || contractParameterPref.isRead())
                                    p.setComment(phoneData[2]);

                                resultPhones.add(p);
                                break;
                            }
                    }

                // A new attribute is built from the result list instead of saving the loaded one.
                EntityAttrPhone phone = new EntityAttrPhone(contractId, parameterId);
                phone.setContactList(resultPhones);

                // удаление параметра, если не осталось телефонов
                if (resultPhones.size() == 0)
                {
                    contractDao.deleteContractParameter(contract.getId(), parameterId);

                    context.publishAfterCommit(new ContractParamChangedEvent(-1, contractId, parameterId, null));
                }
                else
                {
                    contractDao.updateContractParameter(contract.getId(), phone);

                    context.publishAfterCommit(new ContractParamChangedEvent(-1, contractId, parameterId, phone));
                }

                setResultParam("paramId", parameterId);
                setResultParam("paramType", contractParameterPref.getType().getId());
                // Non-readers receive the placeholder instead of the saved value.
                setResultParam("paramValue", contractParameterPref.isRead() ? phone.toString() : PARAM_HIDDEN_VALUE);
            }
        }
    }

    /**
     * Returns the selected ids and the custom value of the multi-list parameter, together with all
     * of its possible values. "-1;" entries are removed from the id string, so "-1;3;5;" becomes
     * "3;5;". Without read right the value is "-1" and the custom value is empty.
     */
    public void getParameterType11() throws BGException, SQLException
    {
        loadParameterContext();

        ContractParameterPref contractParameterPref = prefDao.get(parameterId);

        if (contractParameterPref != null)
        {
            setResultParam("paramTitle", contractParameterPref.getTitle());
            setResultParam("paramRead", contractParameterPref.isRead());
            setResultParam("paramWrite", contractParameterPref.isWrite());

            MultiListParamValues multiListParamValue = contractParameterManager.getMultiListParamValues(contract.getId(), parameterId);
            String paramValue = multiListParamValue.getIdValue();

            // удаление значений -1 из списка
            if (!Utils.isEmptyString(paramValue))
                paramValue = paramValue.replaceAll("-1;", "");

            setResultParam("paramValue", contractParameterPref.isRead() && multiListParamValue != null
                                            ? paramValue
                                            : "-1");

            setResultParam("paramCustomValue", contractParameterPref.isRead() && multiListParamValue != null
                                                ? multiListParamValue.getCustomValue()
                                                : "");

            setResultParam("paramValues", contractParameterManager.getMultiListValues(parameterId));
        }
    }

    /**
     * Accepts ids separated by commas or semicolons and converts them to semicolons before
     * parsing, so "3,5" becomes "3;5". An empty id string or custom value leaves that part
     * unparsed. After saving and queuing the event, the values are read back so the response shows
     * what was stored.
     */
    public void updateParameterType11() throws BGException, SQLException
    {
        loadParameterContext();

        ContractParameterPref contractParameterPref = prefDao.get(parameterId);

        if (contractParameterPref != null && contractParameterPref.isWrite())
        {
            String idValue = req.get("parameterValue");

            // замена разделителя ',' на ';'
            if (!Utils.isEmptyString(idValue))
                idValue = idValue.replaceAll(",", ";");

            String customValue = req.get("parameterCustomValue");

            MultiListParamValues multiListParamValues = new MultiListParamValues();

            if (!Utils.isEmptyString(idValue))
                multiListParamValues.parseValue(idValue);

            if (!Utils.isEmptyString(customValue))
                multiListParamValues.parseCustomValue(customValue);

            contractParameterManager.updateMultiListParameterAndItems(contract.getId(), parameterId, multiListParamValues, -1);

            context.publishAfterCommit(new ContractParamChangedEvent(-1, contractId, parameterId, multiListParamValues));
            multiListParamValues = contractParameterManager.getMultiListParamValues(contract.getId(), parameterId);

            setResultParam("paramId", parameterId);

            String multiListValue = Utils.isEmptyString(multiListParamValues.toStringValue())
                                        ? ""
                                        : multiListParamValues.toStringValue();
            setResultParam("paramValue", contractParameterPref.isRead() ? multiListValue : "");
            setResultParam("paramType", contractParameterPref.getType().getId());
        }
    }

    /**
     * Without a ct request parameter, the result is marked for JSP rendering. The manager and DAO
     * are created only once. parameterId and the session contract are read again on every call, so
     * they follow the current request.
     */
    private void loadParameterContext()
    {
        if (context.getRequest().getParameter("ct") == null)
            setResultParam("contentType", ActionResultContentType.jsp);

        if (contractParameterManager == null)
            contractParameterManager = new ContractParameterManager(con);

        if (prefDao == null)
            prefDao = new ContractParameterPrefDao(con);

        parameterId = req.getInt("parameterId", 0);
        contract = (Contract)context.getRequest().getSession().getAttribute("contract_current");
    }
}
