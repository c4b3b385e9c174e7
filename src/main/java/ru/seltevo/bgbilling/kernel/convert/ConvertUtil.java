/*
 * Helper for conversion and import scripts that works over one connection supplied by the caller.
 * It builds lookup maps of countries, cities, streets and houses keyed by lowercased title or
 * house key, and reads delimited text files into field maps. It creates contracts and adds notes,
 * payments, charges, statuses and modules through helpers made in the constructor. Most deprecated
 * methods open a ScriptUtils on the same setup and connection for one call and delegate to it.
 * close releases the balance utility and the status and contract DAOs but does not close the
 * connection.
 */
package ru.seltevo.bgbilling.kernel.convert;

import seltevo.billing.server.contract.bean.ContractModuleManager;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailConvertUtil;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractNoteDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractStatusDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.PswdGen;
import ru.seltevo.bgbilling.server.util.ScriptUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public class ConvertUtil
    implements AutoCloseable
{
    /**
     * Used for ScriptUtils delegation, the mail sender and password generation.
     */
    private DefaultServerSetup setup;

    /**
     * Owned by the caller: every helper and query here shares it, and close does not close it.
     */
    private Connection con;
    private BalanceUtils balanceUtils;
    private ContractModuleManager contractModuleManager;
    private PaymentDao paymentDao;
    private ChargeDao chargeDao;
    private ContractStatusDao contractStatusDao;
    private MailMsg mailmsg;
    private ContractDao contractDao;
    
    /**
     * Every helper is created at construction and bound to the given connection, so all later
     * calls run on it.
     */
    public ConvertUtil(DefaultServerSetup setup, Connection con)
                    throws BGException
    {
        this.setup = setup;
        
        this.con = con;

        balanceUtils = new BalanceUtils(con);
        contractModuleManager = new ContractModuleManager(con);
        paymentDao = new PaymentDao(con);
        chargeDao = new ChargeDao(con);
        contractStatusDao = new ContractStatusDao(con);
        mailmsg = new MailMsg(setup);
        contractDao = new ContractDao(con, 0);
    }
    
    @Override
    public void close()
                    throws BGException
    {
        // Only these three helpers are closed here; the module manager and the payment and charge
        // DAOs are not touched.
        balanceUtils.close();
        contractStatusDao.close();
        contractDao.close();
    }
    
    /**
     * Удаляет договора указанной группы.
     * @deprecated Использовать {@link ScriptUtils#removeContracts(long, String)}
     */
    @Deprecated
    public int removeContracts(int group)
            throws SQLException, BGException
    {
        // The single group number is handed to Utils.enumToMask as text to build the mask that the
        // long overload takes.
        return removeContracts(Utils.enumToMask(String.valueOf(group)));
    }
    
    /**
     * Удаляет договора по маске групп.
     * @deprecated Использовать {@link ScriptUtils#removeContracts(long, String)}
     */
    @Deprecated
    public int removeContracts(long groups)
            throws SQLException, BGException
    {
        return removeContracts(groups, null);
    }
    
    /**
     * Удаляет договора.
     * @deprecated Использовать {@link ScriptUtils#removeContracts(long, String)}
     * @param groups битовая маска групп для удаления
     */
    @Deprecated
    public int removeContracts(long groups, String exceptIds)
            throws SQLException, BGException
    {
        // Each call opens its own ScriptUtils on the shared connection and closes it when the call
        // returns.
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            return su.removeContracts(groups, exceptIds);
        }
    }
    
    /**
     * mid_cc is joined into the table names, choosing which user_card and card_packet tables are
     * cleaned.
     */
    public void removeCerberCryptGarbage(int mid_cc)
            throws SQLException, BGException
    {
        // The left join with contract.id IS NULL finds rows whose cid points to no existing
        // contract.
        String query = "SELECT uc.id, contract.id FROM user_card_" + mid_cc + " AS uc"
                    + " LEFT JOIN contract ON uc.cid = contract.id WHERE contract.id IS NULL";
        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        List<Integer> ucids = new ArrayList<>();
        while(rs.next())
            ucids.add(rs.getInt(1));
        rs.close();
        ps.close();
        
        query = "SELECT cp.id, contract.id FROM card_packet_" + mid_cc + " AS cp"
                    + " LEFT JOIN contract ON cp.cid = contract.id WHERE contract.id IS NULL";
        ps = con.prepareStatement(query);
        rs = ps.executeQuery();
        List<Integer> cpids = new ArrayList<>();
        while(rs.next())
            cpids.add(rs.getInt(1));
        rs.close();
        ps.close();
        // Both id lists are gathered before any delete; an empty list skips its DELETE, so an
        // empty IN () never reaches the SQL.
        if (ucids.size() > 0)
        {
            System.out.println("remove "+ucids.size()+" garbage user_card_" + mid_cc + "...");
            // Ids are inlined as text, so all orphans of a table are removed in one statement.
            query = "DELETE FROM user_card_" + mid_cc + " WHERE id IN ("+Utils.toString(ucids)+")";
            ps = con.prepareStatement(query);
            ps.executeUpdate();
            ps.close();
        }
        if (cpids.size() > 0)
        {
            System.out.println("remove "+cpids.size()+" garbage card_packet_" + mid_cc + "...");
            query = "DELETE FROM card_packet_" + mid_cc + " WHERE id IN ("+Utils.toString(cpids)+")";
            ps = con.prepareStatement(query);
            ps.executeUpdate();
            ps.close();
        }
    }
    
    /**
     * Получает список главных тарифов.
     * @deprecated Использовать {@link ScriptUtils#getBillingTariffMap()}
     */
    @Deprecated
    public Map<String, Integer> getBillingTariffMap()
            throws Exception
    {
        // Same per-call ScriptUtils delegation as removeContracts.
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            return su.getBillingTariffMap();
        }
    }

    /**
     * Builds city id to lowercased street title to a map with the street id and original title.
     * Within one city the first row for a title wins, so "Lenina" followed by "LENINA" keeps only
     * the first id.
     */
    public Map<Integer, Map<String, Map<String, Object>>> getBillingStreetMap()
            throws SQLException
    {
        Map<Integer, Map<String, Map<String, Object>>> result = new HashMap<>();

        String query = "SELECT id, title, cityid FROM address_street";

        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            int cityId = rs.getInt("cityid");
            String title = rs.getString("title");
            int streetId = rs.getInt("id");

            Map<String, Map<String, Object>> streets = result.get(cityId);
            if (streets == null)
            {
                streets = new HashMap<String, Map<String, Object>>();

                result.put(cityId, streets);
            }

            Map<String, Object> map = streets.get(title.toLowerCase());
            if (map == null)
            {
                map = new HashMap<String, Object>();
                map.put("id", streetId);
                map.put("origin_title", title);

                streets.put(title.toLowerCase(), map);
            }

        }

        rs.close();
        ps.close();

        return result;
    }

    /**
     * Добавляет новый тариф.
     * @deprecated Использовать {@link ScriptUtils#addNewTariff(String)}
     */
    @Deprecated
    public int addNewTariff(String title)
            throws Exception
    {
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            return su.addNewTariff(title);
        }
    }

    /**
     * Reads a delimited text file into one map per line, keyed by the given field names in order.
     */
    public static List<Map<String, String>> loadTxtDB(
            String filePath, String charset, String delim, String... fields)
            throws UnsupportedEncodingException, IOException
    {
        List<Map<String, String>> result = new ArrayList<>();

        StringBuffer strBuffer = new StringBuffer();

        try (InputStream stream = new FileInputStream(filePath))
        {
            // The whole file is read as bytes and decoded at once, so a multibyte character stays
            // whole.
            String str = new String(Utils.readByBlock(stream), charset);
            strBuffer.append(str);
        }

        // A final newline adds no extra row, because split drops trailing empty strings, but a
        // blank line inside the file still yields a map whose first field is empty and the rest
        // null.
        String[] lines = strBuffer.toString().split("\n");

        for (String line : lines)
        {
            // Trimming also strips the carriage return left by CRLF line endings.
            line = line.trim();

            Map<String, String> map = new HashMap<>();

            // delim is used as a regular expression, and the -1 limit keeps empty trailing fields.
            String[] words = line.split(delim, -1);

            int idx = 0;
            for (String fieldName : fields)
            {
                // Fields beyond the available words get null and extra words are ignored; with
                // fields a, b, c and delimiter ";", the line "x;;" gives x, "" and "", while "x"
                // gives x, null and null.
                map.put(fieldName, idx < words.length ? words[idx++].trim() : null);
            }

            result.add(map);
        }

        return result;
    }

    /**
     * Maps street id to house key to house id; a later row with the same key overwrites an earlier
     * one.
     */
    public Map<Integer, Map<String, Integer>> getBillingHouseMap(String delim)
            throws SQLException
    {
        Map<Integer, Map<String, Integer>> result = new HashMap<>();

        String query = "SELECT streetid, house, id, frac FROM address_house";

        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            int steetId = rs.getInt(1);
            int house = rs.getInt(2);
            int houseId = rs.getInt(3);
            String frac = rs.getString(4);

            Map<String, Integer> houses = result.get(steetId);
            if (houses == null)
            {
                houses = new HashMap<String, Integer>();

                result.put(steetId, houses);
            }

            String key = getHouseKey(house, frac, delim);
            houses.put(key, houseId);
        }
        rs.close();
        ps.close();

        return result;
    }

    /**
     * Joins the house number and the trimmed, lowercased fraction; for example 12, " A " and "/"
     * give "12/a", while a null or blank fraction gives just "12".
     */
    private static String getHouseKey(int house, String frac, String delim)
    {
        String result = String.valueOf(house);

        if (frac != null)
            frac = frac.trim();

        if (!Utils.isEmptyString(frac))
        {
            result += delim + frac.toLowerCase();
        }

        return result;
    }
    
    /**
     * Обновляет баланс в кеше
     * @param contractId лицевой счет
     * @param date текущая дата (timestamp)
     */
    public void setBalance(int contractId, Date date)
            throws BGException
    {
        // Delegates to BalanceUtils.updateBalance, which takes the date before the contract id.
        balanceUtils.updateBalance(date, contractId);
    }
    
    /**
     * Получение баланса на заданную дату
     * @param time текущая дата (timestamp)
     * @param contractId лицевой счет
     */
    public BigDecimal getBalance(Date time, int contractId)
            throws BGException
    {
        return balanceUtils.getBalance(time, contractId);
    }

    /**
     * Получает города (title в lowercase).
     */
    public Map<String, Map<String, Object>> getBillingCityMap()
            throws SQLException
    {
        // A case-insensitive duplicate is reported on stderr and the first city keeps the key.
        Map<String, Map<String, Object>> result = new HashMap<>();

        String query = "SELECT id, title FROM address_city";

        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            String title = rs.getString("title");
            int cityId = rs.getInt("id");

            Map<String, Object> map = result.get(title.toLowerCase());
            if (map != null)
            {
                System.err.println("dublicate city " + title);
            }
            else
            {
                map = new HashMap<String, Object>();
                map.put("id", cityId);
                map.put("origin_title", title);

                result.put(title.toLowerCase(), map);
            }
        }
        rs.close();
        ps.close();

        return result;
    }
    
    /**
     * Получает страны (title в lowercase).
     */
    public Map<String, Map<String, Object>> getBillingCountryMap()
            throws SQLException
    {
        // Unlike the city map, a later country with the same lowercased title replaces the earlier
        // entry without notice.
        Map<String, Map<String, Object>> tarifMap = new HashMap<>();

        String query = "SELECT id, title FROM address_country";

        Map<String, Object> map;
        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
        {
            map = new HashMap<>();
            
            int id = rs.getInt(1);
            String title = rs.getString(2);

            map.put("id", id);
            map.put("origin_title", title);
            
            tarifMap.put(title.toLowerCase(), map);
        }
        rs.close();
        ps.close();

        return tarifMap;
    }
    
    /**
     * @deprecated Используйте {@link ScriptUtils#addContractGroup(int, int)}
     */
    @Deprecated
    public void addContractGroup(int cid, int group)
            throws BGException
    {
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            su.addContractGroup(cid, group);
        }
    }
    
    /**
     * Добавляет контракту новый тариф
     * @param cid Лицевой счет, тариф которого нужно добавить
     * @param tariffId тариф
     * @param date1 дата начала действия тарифа
     * @deprecated Используйте {@link ScriptUtils#addContractTariff(int, int, Date, String)}
     */
    @Deprecated
    public void addContractTariff(int cid, int tariffId, Date date1, String comment)
            throws BGException
    {
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            su.addContractTariff(cid, tariffId, date1, comment);
        }
    }
    
    public void addContractModule(int cid, int mid)
            throws BGException
    {
        // Goes straight to the module manager made in the constructor, with no ScriptUtils
        // involved.
        contractModuleManager.addContractModule(cid, mid);
    }
    
    /**
     * @deprecated Используйте {@link ScriptUtils#addContractParameter(int, int, String, String)}.
     */
    @Deprecated
    public void addContractParameter(int cid, int pid, String value)
            throws BGException
    {
        // Delegates with a null comment.
        addContractParameter(cid, pid, value, null);
    }
    
    /**
     * @deprecated Используйте {@link ScriptUtils#addContractParameter(int, int, String, String)}.
     */
    @Deprecated
    public void addContractParameter(int cid, int pid, String value, String comment)
            throws BGException
    {
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            su.addContractParameter(cid, pid, value, comment);
        }
    }
    
    /**
     * Добавляет договору адресный параметр.
     * @deprecated Используйте {@link ScriptUtils#addContractAddressParameter(int, int, int, int, int, int, String, String, String)}
     */
    @Deprecated
    public void addContractAddressParameter(int cid, int pid,
            int countryId, int cityId, int streetId, int houseId, String flat,
                String streetUserValue, String houseUserValue)
            throws Exception
    {
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            su.addContractAddressParameter(cid, pid, countryId, cityId, streetId, houseId, flat, 
                    streetUserValue, houseUserValue);
        }
    }
    
    /**
     * Получает значение параметра договора из базы.
     * @deprecated Используйте {@link ScriptUtils#getContractParameter(int, int)}
     */
    @Deprecated
    public String getContractParameter(int cid, int pid)
            throws BGException
    {
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            return su.getContractParameter(cid, pid);
        }
    }
    
    /**
     * Добавляет примечание к договору.
     */
    void updateNote(int cid, String title, String text)
            throws BGException
    {
        // A null text writes nothing, while an empty text still creates a note.
        if (text == null) {
            return;
        }
        // Opens and closes its own note DAO for each call instead of using a constructor-made
        // helper.
        try (ContractNoteDao noteDao = new ContractNoteDao(con))
        {
            // The note is stored under user 0, marked not visible and stamped with the current
            // time.
            noteDao.update(ContractNote.builder()
                    .setTitle(title)
                    .setComment(text)
                    .setContractId(cid)
                    .setUserId(0)
                    .setVisible(false)
                    .setDateTime(LocalDateTime.now())
                    .build());
        }
    }
    
    /**
     * Создаёт договор по шаблону.
     */
    public Contract createContract(int pattern_id, String title, String comment, Date date1)
            throws Exception
    {
        // A fresh password is generated from the setup for every contract created.
        String passwd = PswdGen.generatePassword(setup);      
        
        ContractCreateData data = ContractCreateData.builder()
                .setPatternId(pattern_id)
                .setTitle(title)
                .setDateFrom(date1)
                .setPassword(passwd)
                .build();

        Contract contract = contractDao.createFromPattern(data, true);

        // The comment is written by a second update, only when a contract came back and a comment
        // was given.
        if (contract != null && comment != null)
        {
            contract.setComment(comment);
            contractDao.update(contract);
        }

        return contract;
    }

    /**
     * Добавляет контракту платёж.
     */
    public void addContractPayment(int cid, int paymentTypeId, Date date, BigDecimal sum, String comment)
            throws BGException
    {
        // The payment is stored under user 0 with the given type, date and sum.
        paymentDao.update(Payment.builder()
                .setDate(date)
                .setContractId(cid)
                .setTypeId(paymentTypeId)
                .setUserId(0)
                .setSum(sum)
                .setComment(comment)
                .build());
    }
    
    /**
     * Добавляет контракту расход (charge).
     */
    public void addContractCharge(int cid, int chargeTypeId, Date date, BigDecimal sum, String comment)
            throws BGException
    {
        Charge charge = new Charge();
        charge.setDate(date);
        charge.setContractId(cid);
        charge.setTypeId(chargeTypeId);
        // Charges, like payments, are recorded under user 0.
        charge.setUserId(0);
        charge.setSum(sum);
        charge.setComment(comment);
        chargeDao.update( charge );
    }
    
    /**
     * Закрывает договор.
     * @param contractId
     * @param date
     * @param fast - быстрый метод, только проставить время закрытия в контракт
     */
    public void closeContract(int contractId, Date date, boolean fast)
            throws SQLException, BGException
    {
        // The fast path only sets the end date on the stored contract record; the other path hands
        // closing to ContractDao.closeContract.
        if (fast)
        {
            Contract contract = contractDao.get(contractId);
            contract.setDateTo(date);
            contractDao.update(contract);
        }
        else
        {
            contractDao.closeContract(contractId, 0, 0, date);
        }
    }
    
    /**
     * Устанавливает статус договора без обработки события.
     */
    public void setStatus(int cid, int status, Date dateFrom, String comment)
            throws Exception 
    {
        // Delegates with processEvent set to false.
        setStatus(cid, status, dateFrom, comment, false);
    }
    
    /**
     * Устанавливает статус договора.
     * @param contractId лицевой номер
     * @param status
     * @param dateFrom
     * @param comment
     */
    public void setStatus(int contractId, int status, Date dateFrom, String comment, boolean processEvent)
            throws Exception
    {
        ContractStatus newStatus = ContractStatus.builder()
                .setContractId(contractId)
                .setStatus(status)
                .setDateFrom(dateFrom)
                .setComment(comment)
                .build();

        // The change is recorded under user 0, and processEvent is passed through unchanged.
        contractStatusDao.changeStatus(newStatus, 0, processEvent);
    }
    
    /**
     * Ищет договор по адресу (используется ContractParameterType "Адрес") 
     * @param pid параметр адреса
     * @param houseId адрес дома
     * @param flat адрес квартиры
     */
    public Contract findContract(int pid, int houseId, String flat)
            throws SQLException, BGException
    {
        // Stays null when no address row matches.
        Contract contract = null;

        String query = "SELECT cid FROM contract_parameter_type_2 WHERE pid=? AND hid=? AND flat=?";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, pid);
            ps.setInt(2, houseId);
            ps.setString(3, flat);

            try (ResultSet rs = ps.executeQuery())
            {
                // Only the first matching row is used, even if several contracts share the
                // address.
                if (rs.next())
                {
                    int contractId = rs.getInt(1);
                    contract = contractDao.get(contractId);

                    // A row pointing at a missing contract is reported on stderr, and null is
                    // returned.
                    if (contract == null)
                    {
                        System.err.println("error contract on "
                                + "contract_parameter_type_2.cid=" + contractId);
                    }
                }
            }
        }

        return contract;
    }

    /**
     * Lists contracts sharing a bit with groupMask, subcontracts included and closed or hidden
     * ones left out, ordered by title.
     */
    public List<Contract> getContracts(long groupMask)
            throws BGException
    {
        ContractFilters contractFilters = ContractFilters.builder()
                .setTitle(null)
                .setComment(null)
                .setFc(-2)
                .setGroupMask(groupMask)
                .setSubContracts(true)
                .setClosed(false)
                .setHidden(false)
                .build();

        return contractDao.list(contractFilters, null, "title", null);
    }

    /**
     * Удаление договоров по группе в несколько потоков.
     * @deprecated Использовать {@link ScriptUtils#removeContractsMultiThread(int, String, int)}
     */
    @Deprecated
    public static void removeContractsMultiThread(Connection con, Setup setup, int group, String exceptIds, int theadCount)
            throws SQLException, BGException
    {
        // Static variant that takes the connection and setup as arguments instead of using
        // instance fields.
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            su.removeContractsMultiThread(group, exceptIds, theadCount);
        }
    }
    
    /**
     * @deprecated Используйте {@link ScriptUtils#addContractGroup(int, int)}
     */
    @Deprecated
    public void setGroup(int cid, int group)
            throws BGException
    {
        // Performs the same delegation as addContractGroup.
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            su.addContractGroup(cid, group);
        }
    }
    
    /**
     * @deprecated Используйте {@link ScriptUtils#deleteContractGroup(int, int)}
     */
    @Deprecated
    public void unsetGroup(int contractId, int group)
            throws BGException
    {
        try (ScriptUtils su = new ScriptUtils(setup, con))
        {
            su.deleteContractGroup(contractId, group);
        }
    }
    
    /**
     * Отправка почты.
     */
    public void sendMail(String email, String subject, String body)
    {
        // Errors are printed and swallowed, so a failed mail never reaches the caller.
        try 
        {
            mailmsg.sendMessage(new MailConvertUtil()
               .setRecipients(email)
               .setSubject(subject)
               .addTextPart("text", body));
        } 
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
