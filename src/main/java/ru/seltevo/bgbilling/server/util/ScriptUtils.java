/*
 * Offers contract changes for conversion scripts over one connection owned by the caller: groups,
 * parameters, tariffs, new tariff plans and bulk deletion. A ContractDao opened in the constructor
 * serves parameter reads and writes until close, while the other DAOs and managers are opened per
 * call and closed by try-with-resources. Every parameter write goes through updateParameter, which
 * also recomputes the contract's comment. Bulk deletion first selects ids by group mask on the
 * caller's connection, then deletes them one by one, either on that connection or split across
 * pool connections on worker threads.
 */
package ru.seltevo.bgbilling.server.util;

import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.bean.CommentPatternManager;
import seltevo.billing.server.contract.bean.ContractManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.server.bean.CityDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.CountryDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.HouseDao;
import ru.seltevo.oss.kernel.directories.address.server.bean.StreetDao;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;

/**
 * Contract operations for data-conversion scripts, on the connection given (the caller commits it), as user 0 and
 * without the checks and events of the services.
 */
public class ScriptUtils
    implements AutoCloseable
{
    /**
     * Used only for pool connections in removeContractsMultiThread and for the address format
     * settings.
     */
    private final DefaultServerSetup setup;
    /**
     * Owned by the caller: nothing here commits or closes it.
     */
    private final Connection con;
    /**
     * Lives as long as this object and is released by close.
     */
    private final ContractDao contractDao;

    public ScriptUtils(DefaultServerSetup setup, Connection con)
    {
        this.setup = setup;
        this.con = con;
        this.contractDao = new ContractDao(con, 0);
    }

    @Override
    public void close()
        throws BGException
    {
        // Only the DAO made in the constructor is closed here.
        contractDao.close();
    }

    /**
     * Puts the contract into group number group (a bit of contract.gr).
     */
    public void addContractGroup(int cid, int group)
        throws BGException
    {
        try(ContractManager contractManager = new ContractManager(con))
        {
            contractManager.addContractGroup(cid, group);
        }
    }

    public void deleteContractGroup(int cid, int group)
        throws BGException
    {
        try(ContractManager contractManager = new ContractManager(con))
        {
            contractManager.deleteContractGroup(cid, group);
        }
    }

    /**
     * Sets a parameter from its text: a text, an e-mail ("name &lt;address&gt;" lines), a flag ("true"), a date
     * (dd.MM.yyyy) or a phone with its comment.
     */
    public void addContractParameter(int cid, int pid, String value, String comment)
        throws BGException
    {
        ContractParameterGroupAttr attr;
        try(ContractParameterGroupAttrDao attrDao = new ContractParameterGroupAttrDao(con))
        {
            // Looked up first, because its type decides how the text is parsed.
            attr = attrDao.get(pid);
        }
        if(attr == null)
        {
            throw new BGException("Параметр договора не найден: " + pid);
        }
        // Example: for type "boolean", "TRUE" gives true and "yes" gives false; the comment is
        // used only for phones, and any other type name throws, so addresses go through
        // addContractAddressParameter.
        EntityAttr entityAttr = switch(attr.getTypeName())
        {
            case "text" -> new EntityAttrText(cid, pid, value);
            case "email" -> EntityAttrEmail.parse(cid, pid, value);
            case "boolean" -> new EntityAttrBoolean(cid, pid, Boolean.parseBoolean(value));
            case "date" -> new EntityAttrDate(cid, pid, TimeUtils.parseDate(value, "dd.MM.yyyy"));
            case "phone" -> new EntityAttrPhone(cid, pid, value, comment);
            default -> throw new BGException("Тип параметра " + attr.getTypeName() + " не задаётся строкой: " + pid);
        };
        updateParameter(cid, entityAttr);
    }

    /**
     * Sets an address parameter: a house of the directory (houseId &gt; 0) or, without one, an address of its own
     * (house id 0) made of the country, city and street of the directory and the street and house as written
     * (the street's title when streetId is given).
     */
    public void addContractAddressParameter(int cid, int pid, int countryId, int cityId, int streetId, int houseId, String flat,
                                            String streetUserValue, String houseUserValue)
        throws BGException
    {
        AddressStruct address;
        // houseId decides the source: above 0 the directory house fills every part but the flat;
        // at 0 or below the address is built from the separate ids and the written values.
        if(houseId > 0)
        {
            House house;
            try(HouseDao houseDao = new HouseDao(con))
            {
                house = houseDao.get(houseId);
            }
            if(house == null)
            {
                throw new BGException("Дом не найден: " + houseId);
            }
            // A house number of 0 or less is left out, and a missing country, city or street
            // becomes null.
            address = AddressStruct.builder().setIndex(house.getPostIndex())
                .setCountry(house.optCountry().map(IdTitle::getTitle).orElse(null))
                .setCity(house.optCity().map(IdTitle::getTitle).orElse(null))
                .setStreet(house.optStreet().map(IdTitle::getTitle).orElse(null))
                .setHouse(house.getHouse() > 0 ? String.valueOf(house.getHouse()) : null).setFrac(house.getFrac())
                .setFlat(flat).build();
        }
        else
        {
            try(CountryDao countryDao = new CountryDao(con); CityDao cityDao = new CityDao(con); StreetDao streetDao = new StreetDao(con))
            {
                // Each id above 0 is replaced by its title; the street falls back to
                // streetUserValue only when streetId is 0 or less.
                address = AddressStruct.builder()
                    .setCountry(countryId > 0 ? countryDao.get(countryId).getTitle() : null)
                    .setCity(cityId > 0 ? cityDao.get(cityId).getTitle() : null)
                    .setStreet(streetId > 0 ? streetDao.get(streetId).getTitle() : streetUserValue)
                    .setHouse(houseUserValue).setFlat(flat).build();
            }
        }
        // the format "0", as the contract service gives an address without a title
        String title = AddressUtils.getAddress(setup.get("addrs.format.pattern.0", setup.get("addrs.format.0",
            setup.get("addrs.format", AddressUtils.DEFAULT_FORMAT))), address);
        // Math.max turns a negative houseId into 0, the marker for an address not tied to a
        // directory house; the stored title is the one formatted above with format key "0".
        updateParameter(cid, EntityAttrAddress.builder(cid, pid).setHouseId(Math.max(houseId, 0)).setFlat(flat)
            .setFormatKey("0").setTitle(title).build());
    }

    private void updateParameter(int cid, EntityAttr entityAttr)
        throws BGException
    {
        // Written first, so the comment recomputed next sees the new value.
        contractDao.updateContractParameter(cid, entityAttr);
        // comment patterns may use parameter values
        new CommentPatternManager(con).updateContractComment(cid);
    }

    /**
     * @return the parameter's value as text, null when it has none
     */
    public String getContractParameter(int cid, int pid)
        throws BGException
    {
        // Only one id is asked for, so the map holds at most that key.
        return contractDao.getContractParameterValuesForParameterIds(cid, Set.of(pid)).get(pid);
    }

    /**
     * Gives the contract the tariff plan from date1 on, with no end.
     */
    public void addContractTariff(int cid, int tariffId, Date date1, String comment)
        throws BGException
    {
        try(ContractTariffDao contractTariffDao = new ContractTariffDao(con))
        {
            // A null comment is stored as empty text, and a null end date leaves the plan in force
            // with no end.
            contractTariffDao.update(ContractTariff.builder()
                .setContractId(cid)
                .setTariffPlanId(tariffId)
                .setComment(comment == null ? "" : comment)
                .setPeriod(new Period(date1, null))
                .build());
        }
    }

    /**
     * Creates an empty tariff plan.
     *
     * @return its id
     */
    public int addNewTariff(String title)
        throws BGException
    {
        // The id is read back from this same object after update.
        TariffPlan tariffPlan = TariffPlan.builder().setTitle(title).build();
        try(TariffPlanDao tariffPlanDao = new TariffPlanDao(con))
        {
            tariffPlanDao.update(tariffPlan);
        }
        return tariffPlan.getId();
    }

    /**
     * @return the tariff plans' ids by title
     */
    public Map<String, Integer> getBillingTariffMap()
        throws BGException
    {
        Map<String, Integer> result = new HashMap<>();
        try(TariffPlanDao tariffPlanDao = new TariffPlanDao(con))
        {
            // With duplicate titles, the id of the last plan listed wins.
            for(TariffPlan tariffPlan : tariffPlanDao.list())
            {
                result.put(tariffPlan.getTitle(), tariffPlan.getId());
            }
        }
        return result;
    }

    /**
     * Deletes the contracts that are in any group of the mask, except those of the comma-separated exceptIds,
     * with all their data and without keeping them in the archive.
     *
     * @return how many were deleted
     */
    public int removeContracts(long groups, String exceptIds)
        throws SQLException, BGException
    {
        // Runs on the caller's connection, so deletions follow its commit mode.
        return removeContracts(con, contractIds(groups, exceptIds));
    }

    /**
     * Deletes the contracts of group number group, except exceptIds, spread over threadCount threads, each on a
     * connection of its own from the pool.
     */
    public void removeContractsMultiThread(int group, String exceptIds, int threadCount)
        throws SQLException, BGException
    {
        // The single group number is turned into a mask by Utils.enumToMask and then selects ids
        // the same way removeContracts does.
        List<Integer> ids = contractIds(Utils.enumToMask(String.valueOf(group)), exceptIds);
        // A count of 0 or less still runs one thread.
        int threads = Math.max(1, threadCount);
        ExecutorService executor = Executors.newFixedThreadPool(threads);
        try
        {
            List<Future<Integer>> results = new ArrayList<>();
            for(int i = 0; i < threads; i++)
            {
                List<Integer> part = new ArrayList<>();
                // Ids are dealt round-robin: with 7 ids and 3 threads, thread 0 gets positions 0,
                // 3 and 6, thread 1 gets 1 and 4, and thread 2 gets 2 and 5.
                for(int j = i; j < ids.size(); j += threads)
                {
                    part.add(ids.get(j));
                }
                results.add(executor.submit(() -> {
                    // Each worker uses its own auto-commit pool connection, so its deletions
                    // commit as they run, apart from the caller's connection, and that connection
                    // is closed when the part is done.
                    try(Connection threadCon = setup.getDBConnectionFromPool())
                    {
                        return removeContracts(threadCon, part);
                    }
                }));
            }
            for(Future<Integer> result : results)
            {
                // get waits for each part in order; a worker's failure surfaces here and ends the
                // wait, and the counts of the parts are never added up.
                result.get();
            }
        }
        catch(Exception e)
        {
            throw new BGException(e);
        }
        finally
        {
            // shutdown takes no new tasks but lets submitted ones finish, so after a failure other
            // parts may still be deleting.
            executor.shutdown();
        }
    }

    private List<Integer> contractIds(long groups, String exceptIds)
        throws SQLException
    {
        // Ids listed in exceptIds are skipped while the rows are read.
        List<Integer> except = Utils.toIntegerList(exceptIds);
        List<Integer> result = new ArrayList<>();
        // A contract is selected when gr shares any bit with the mask: groups = 5 (bits 0 and 2)
        // takes gr = 4 but not gr = 2.
        try(PreparedStatement ps = con.prepareStatement("SELECT id FROM contract WHERE gr&?>0"))
        {
            ps.setLong(1, groups);
            try(ResultSet rs = ps.executeQuery())
            {
                while(rs.next())
                {
                    if(!except.contains(rs.getInt(1)))
                    {
                        result.add(rs.getInt(1));
                    }
                }
            }
        }
        return result;
    }

    private static int removeContracts(Connection con, List<Integer> ids)
        throws SQLException, BGException
    {
        int count = 0;
        try(ContractRemover remover = new ContractRemover(con, "/"))
        {
            for(int id : ids)
            {
                // A blank message means the contract was removed; otherwise the message is printed
                // and the loop goes on, so one failure doesn't stop the rest.
                String error = remover.removeContract(id, false);
                if(Utils.isBlankString(error))
                {
                    count++;
                }
                else
                {
                    System.err.println("contract " + id + " not removed: " + error);
                }
            }
        }
        // Counts only the contracts removed without an error message.
        return count;
    }
}
