/*
 * Imports inet services from tab-separated lines with no header: column 0 is a contract title,
 * column 1 an ISO date, column 2 a session limit, and columns 3 and 4 a login and password when
 * the service type needs a login. Each setter fills a per-line `InetServData` and returns true to
 * skip the line after appending a message to the shared result buffer. A line is also skipped when
 * its contract already has a service of the configured type. Otherwise the service is added
 * through `InetServService` and the context is committed. The returned text begins with the count,
 * followed by the per-line messages.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServ;
import ru.seltevo.bgbilling.modules.inet.common.bean.InetServType;
import ru.seltevo.bgbilling.modules.inet.common.service.InetServService;
import ru.seltevo.bgbilling.modules.inet.server.bean.InetServDao;
import ru.seltevo.bgbilling.modules.inet.server.bean.InetServTypeDao;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;

public class LoaderImportInetServUtil extends LoaderBase
{
    @Override
    public String execute(String data, String config) throws Exception
    {
        JSONObject configJsonObject = new JSONObject(config);

        int moduleId = configJsonObject.getInt("moduleId");
        int inetServTypeId = configJsonObject.getInt("inetServTypeId");

        StringBuffer result = new StringBuffer();
        try(
            InetServDao inetServDao = new InetServDao(con, moduleId);
            ContractDao contractDao = new ContractDao(con, 0);
            InetServTypeDao inetServTypeDao = new InetServTypeDao(con, moduleId);
            )
        {
            InetServService inetServService = context.getService(InetServService.class, moduleId);

            InetServType inetServType = inetServTypeDao.get(inetServTypeId);

            // The device id for every new service comes from the service type's config key; it is
            // 0 when the key is absent.
            int deviceId = new Preferences(inetServType.getConfig(), "\n").getInt("const.device.id", 0);

            DateTimeFormatter timeFormatter = DateTimeFormatter.ISO_LOCAL_DATE;

            int count = 0;
            for (String line : data.split("\n"))
            {
                InetServData inetServData = new InetServData();
                // Column 3 is where the login starts; the reference lets `setLoginPassword`
                // advance it. It is created fresh for each line.
                AtomicReference<Integer> index = new AtomicReference<>(3);

                String[] lineData = line.split("\t");

                // The contract must come first, because its id drives the duplicate check below;
                // each setter returns true to skip the line.
                if(setConract(line, lineData, inetServData, contractDao, result))
                    continue;

                if(setDateFrom(line, lineData, inetServData, timeFormatter, result))
                    continue;

                if(setSessionCount(line, lineData, inetServData, result))
                    continue;

                // When the type needs no login, columns 3 and 4 are ignored and the login and
                // password stay null.
                if(inetServType.isNeedLogin())
                {
                    if(setLoginPassword(line, lineData, inetServData, result, index))
                        continue;
                }

                List<InetServ> inetServs = inetServDao.list(inetServData.contractId);
                if (inetServs != null && !inetServs.isEmpty())
                {
                    boolean add = true;
                    for (InetServ inetServ : inetServs)
                    {
                        // Any existing service of the same type on the contract marks the line as
                        // a repeat, whatever its dates or login.
                        if (inetServ.getTypeId() == inetServTypeId)
                        {
                            add = false;
                            break;
                        }
                    }
                    if (!add)
                    {
                        result.append("Пропускаем => " + line + " => повтор" + "\n");
                        continue;
                    }
                }

                try
                {
                    addInetServ(inetServData, inetServTypeId, deviceId, inetServService);
                }
                catch (Exception ex)
                {
                    result.append("Пропускаем => " + line + " => " + ex.getMessage() + "\n");
                    // Offsets the increment below, so a failed add does not raise the count.
                    count--;
                }
                // Commits once per line that reaches the add, including when the add failed.
                context.commit();
                count++;
            }

            // Inserted at the front so the count appears above the per-line messages.
            result.insert(0, "Импортировано записей -> " + count+"\n\n");
        }

        return result.toString();
    }

    private void addInetServ(InetServData inetServData, int inetServTypeId, int deviceId,
            InetServService inetServService) throws Exception
    {
        InetServ inetServ = InetServ.builder()
                .setContractId(inetServData.contractId)
                .setTypeId(inetServTypeId)
                .setDeviceId(deviceId)
                .setDateFrom(TimeUtils.convertLocalDateToDate(inetServData.dateFrom))
                .setSessionCountLimit(inetServData.sessionCount)
                .setLogin(inetServData.login)
                .setPassword(inetServData.password)
                .build();

        inetServService.inetServUpdate(inetServ, null, false, false, 1000L);
    }

    private boolean setConract(String line, String[] lineData, InetServData inetServData,
            ContractDao contractDao, StringBuffer result) throws BGException
    {
        if(lineData.length > 0)
        {
            // Looks up the contract by exact title; a `BGException` thrown here leaves `execute`
            // entirely instead of skipping the line.
            Contract contract = contractDao.getByTitle(lineData[0]);
            if (contract == null)
            {
                result.append("Ошибка в строке => " + line + " => Договор \"" + lineData[0] + "\" не найден\n");
                return true;
            }

            inetServData.contractId = contract.getId();

            return false;
        }

        result.append("Ошибка при разборе строки => " + line + "\n");
        return true;
    }

    private boolean setDateFrom(String line, String[] lineData, InetServData inetServData,
            DateTimeFormatter timeFormatter, StringBuffer result) throws BGException
    {
        if(lineData.length > 1)
        {
            try
            {
                // `ISO_LOCAL_DATE` expects year-month-day with hyphens; anything else skips the
                // line with a date error.
                inetServData.dateFrom = LocalDate.parse(lineData[1], timeFormatter);
            }
            catch (Exception ex)
            {
                result.append(
                        "Ошибка в строке => " + line + " => Ошибка разбора даты \"" + lineData[1] + "\"" + "\n");
                return true;
            }

            return false;
        }

        result.append("Ошибка при разборе строки => " + line + "\n");
        return true;
    }

    private boolean setSessionCount(String line, String[] lineData, InetServData inetServData, StringBuffer result) throws BGException
    {
        if(lineData.length > 2)
        {
            try
            {
                // A non-integer value skips the line with a message instead of defaulting to 0.
                inetServData.sessionCount = Integer.parseInt(lineData[2]);
            }
            catch (Exception ex)
            {
                result.append("Ошибка в строке => " + line + " => Ошибка разбора количество сессий \""
                        + lineData[2] + "\"\n");
                return true;
            }

            return false;

        }

        result.append("Ошибка при разборе строки => " + line + "\n");
        return true;
    }

    private boolean setLoginPassword(String line, String[] lineData, InetServData inetServData, StringBuffer result,
            AtomicReference<Integer> index) throws BGException
    {
        // With the index at 3, at least five columns are needed. `split` drops trailing empty
        // strings, so an empty password at the end of a line fails this check.
        if(lineData.length > index.get() + 1)
        {
            try
            {
                inetServData.login = lineData[index.get()];
                index.set(index.get() + 1);
                inetServData.password = lineData[index.get()];
                index.set(index.get() + 1);
            }
            catch (Exception ex)
            {

                result.append("Ошибка в строке => " + line + " => Ошибка разбора логина/пароля \""
                        + lineData[index.get()] + "\"\n");
                return true;
            }

            return false;
        }

        result.append("Ошибка при разборе строки => " + line + "\n");
        return true;
    }

    /**
     * Values parsed from one line, filled by the setters and read by `addInetServ`; a new instance
     * is created for each line.
     */
    class InetServData
    {
        int contractId;
        LocalDate dateFrom;
        int sessionCount = 0;
        String login;
        String password;
    }
}
