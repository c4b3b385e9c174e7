/*
 * Imports contracts from delimited text. `execute` copies settings from the JSON config into
 * fields and may first delete contracts through `doClean`. `createContractParameters` then
 * replaces each `contractParams` entry marked -1 with a real parameter id, editing the config
 * array in place. After that, `execute` reads the first line as headers and maps each later row by
 * column name for `doImport`. `doImport` creates a contract from a pattern, or falls back to an
 * existing contract with the same title, then writes the configured parameters. The fields must be
 * set in `execute` before any `doImport` call, because `doImport` reads them.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.bean.CommentPatternManager;

import jakarta.xml.ws.Holder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.parameter.ContractParameterGroupAttrDao;
import ru.seltevo.bgbilling.server.util.PswdGen;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class LoaderImportContractUtil
    extends LoaderBase
{
    /**
     * Separator used by `parse` only outside quoted fields; `execute` sets it from the first
     * character of the config's `fieldSeparator`.
     */
    private char fieldSeparator = ',';
    /**
     * A positive value applies one pattern to every row; -1 or 0 makes `doImport` read the pattern
     * from each row's `contractPatternId` column.
     */
    private int contractPatternId = -1;
    /**
     * Header name of the title column; if null, contracts get no title and the lookup by title
     * never runs.
     */
    private String contractFieldTitle = null;
    /**
     * Header name of the start-date column; if null, `doImport` uses the current time.
     */
    private String contractFieldDate = null;
    /**
     * Pattern for the date column; if null, `doImport` falls back to dd.MM.yyyy.
     */
    private String contractPatternDate = null;

    @Override
    public String execute(String data, String config)
        throws BGException
    {
        // Joins a newline that follows this marker into a literal backslash-n, so that break stays
        // inside its record when the data is split on newlines below.
        data = data.replace("_x000D_\n", "\\n");

        JSONObject configJsonObject = new JSONObject(config);

        JSONObject contractClearJsonObject = configJsonObject.optJSONObject("contractClear");
        // Deletion only runs when `contractClear.value` is true, and it finishes before any row is
        // imported.
        if (contractClearJsonObject != null && contractClearJsonObject.optBoolean("value", false))
        {
            doClean();
        }

        JSONObject contractPatternJsonObject = configJsonObject.optJSONObject("contractPattern");
        if (contractPatternJsonObject != null)
        {
            // `optInt` yields 0 when the key is missing, which also sends `doImport` to the
            // per-row column.
            contractPatternId = contractPatternJsonObject.optInt("contractPatternId");
            if (contractPatternId < 1 && contractPatternJsonObject.optBoolean("fieldContractPatternId"))
            {
                contractPatternId = -1;
            }
        }

        // An empty `fieldSeparator` string makes `charAt(0)` throw, which aborts the import before
        // any row is read.
        fieldSeparator = configJsonObject.optString("fieldSeparator", ",").charAt(0);
        // `optQuery` takes JSON-pointer paths and gives null when the path is missing; a
        // non-string value there fails the cast.
        contractFieldTitle = (String) configJsonObject.optQuery("/contractTitle/field");
        contractFieldDate = (String) configJsonObject.optQuery("/contractDate/field");
        contractPatternDate = (String) configJsonObject.optQuery("/contractDate/fieldPattern");

        JSONArray contractParamsJsonArray = configJsonObject.optJSONArray("contractParams");
        // Entries whose `value` is -1 are given real parameter ids here, inside the same array
        // instance that `doImport` reads later.
        createContractParameters(contractParamsJsonArray);

        configJsonObject.put("contractParams", contractParamsJsonArray);

        int importCounter = 0;
        if (Utils.notBlankString(data))
        {
            boolean header = true;
            List<String> headers = new ArrayList<>();
            List<String> values = new ArrayList<>();

            // `split` drops trailing empty strings, so a final newline adds no row; a blank line
            // in the middle, however, parses to zero values and fails the column check.
            for (String line : data.split("\n"))
            {
                if (header)
                {
                    parse(line.toCharArray(), headers);
                    header = false;
                    continue;
                }
                // One list is reused for every row, so it must be cleared before parsing.
                values.clear();
                parse(line.toCharArray(), values);

                // A mismatch throws and stops the remaining lines, but rows before it have already
                // gone through `doImport`.
                if (headers.size() != values.size())
                    throw new BGException("Не совпадают количество столбцов в заголовке и в строке с данными\n["
                        + line + "]");

                // If two headers share a name, the later column's value wins.
                Map<String, String> valuesMap = new HashMap<>();
                for (int index = 0; index < headers.size(); index++)
                {
                    valuesMap.put(headers.get(index), values.get(index));
                }

                doImport(valuesMap, configJsonObject, con, setup);

                // `doImport` catches its own failures, so this counts rows processed, not
                // contracts created.
                importCounter++;
            }
        }
        return "Обработано  записей -> " + importCounter;
    }

    private void doClean()
    {
        // The remover is closed after all deletions, including when an exception is caught below.
        try(ContractRemover contractRemover = new ContractRemover(con, "/"))
        {
            // Label ids come from the setup key; the default "-1" is used when the key is absent.
            Set<Integer> contractLabelIds = Utils.toIntegerSet(Setup.getSetup().get("loader.import.contract.clean.label.ids", "-1"));
            for(Contract contract : getContractService().contractList0(0, null, null, -1, contractLabelIds, null, false, false, false, new Holder<>(new Page(1, -1)), false))
            {
                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("Удаление договора #" + contract.getId() + " [" + contract.getTitle() + "]");
                }

                List<Integer> contractIds = new ArrayList<>();
                contractIds.add(contract.getId());
                // Contracts are removed one per call, so one failure is logged and the loop goes
                // on to the next contract.
                String error = contractRemover.removeContracts(contractIds, false);
                if(error != null && error.length() > 0)
                {
                    getLogger().error(error);
                }
            }
        }
        catch(Exception e)
        {
            // Any failure here is swallowed, so the import continues even if clearing stopped
            // partway.
            e.printStackTrace();
        }
    }

    private void doImport(Map<String, String> values, JSONObject configJsonObject, Connection con,
        Setup setup)
    {
        try (ContractParameterGroupAttrDao contractParameterGroupAttrDao = new ContractParameterGroupAttrDao(con);
            ContractDao contractDao = new ContractDao(con, 0))
        {
            // Null when no title column is configured or the row lacks that header.
            String title = contractFieldTitle != null ? values.get(contractFieldTitle) : null;
            String patternDate = contractPatternDate != null ? contractPatternDate : "dd.MM.yyyy";
            // With no date column configured, the contract starts at the current time.
            Calendar date = contractFieldDate != null ? TimeUtils.parseCalendar(values.get(contractFieldDate), patternDate)
                    : new GregorianCalendar();

            String passwd = PswdGen.generatePassword(setup);

            // For example, a config id of 5 gives 5 for every row; a config id of -1 with a row
            // value of "12" gives 12.
            int patternId = contractPatternId > 0 ? contractPatternId
                    : Utils.parseInt(values.get("contractPatternId"), contractPatternId);

            int contractId = 0;
            try
            {
                ContractCreateData data = ContractCreateData.builder()
                        .setPatternId(patternId)
                        .setTitle(title)
                        .setDateFrom(date.getTime())
                        .setPassword(passwd)
                        .build();

                Contract contract = contractDao.createFromPattern(data, true);
                if(contract!=null)
                {
                    contractId = contract.getId();
                }
            }
            catch(Exception e)
            {
                getLogger().error(e.getMessage());
            }

            // Falls back to an existing contract with this title, so importing the same file again
            // updates parameters instead of creating duplicates.
            if(contractId < 1 && Utils.notBlankString(title))
            {
                try
                {
                    Contract contract = contractDao.getByTitle(title);
                    if(contract != null)
                    {
                        contractId = contract.getId();
                    }
                }
                catch(Exception e)
                {
                    getLogger().error(e.getMessage());
                }

            }

            if(contractId > 0)
            {
                // Reads the array that `createContractParameters` filled, so entries that were -1
                // now carry real ids.
                JSONArray contractParamsJsonArray = configJsonObject.optJSONArray("contractParams");

                for (int index = 0; contractParamsJsonArray != null && index < contractParamsJsonArray.length(); index++) {

                    JSONObject paramJsonObject = contractParamsJsonArray.getJSONObject(index);

                    int paramId = paramJsonObject.getInt("value");

                    // Entries with an id of 0 or below are left unmapped and skipped.
                    if (paramId > 0)
                    {
                        EntityAttr entityAttr = null;
                        // The full `name` is the header used to look up the row value, even though
                        // a created parameter's title drops its first nine characters.
                        String name = paramJsonObject.getString("name");

                        ContractParameterGroupAttr attr = contractParameterGroupAttrDao.get(paramId);
                        if (attr != null)
                        {
                            // Only these five type names produce a value; each is built from the
                            // row cell under the entry's name.
                            switch (attr.getTypeName())
                            {
                                case "text" -> entityAttr = new EntityAttrText(contractId, paramId, values.get(name));
                                // Date parameters always use dd.MM.yyyy, regardless of the
                                // contract date pattern in the config.
                                case "date" -> entityAttr = new EntityAttrDate(contractId, paramId, TimeUtils.parseDate(
                                        values.get(name), "dd.MM.yyyy"));
                                // `Boolean.valueOf` gives true only for "true", ignoring case; any
                                // other text, or null, gives false.
                                case "boolean" -> entityAttr = new EntityAttrBoolean(contractId, paramId, Boolean.valueOf(values.get(name)));
                                case "email" -> entityAttr = EntityAttrEmail.parse(contractId, paramId, values.get(name));
                                case "address" -> entityAttr = new EntityAttrAddress(contractId, paramId, values.get(name));
                            }

                            try
                            {
                                contractDao.updateContractParameter(contractId, entityAttr);
                            }
                            catch (BGException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            new CommentPatternManager(con).updateContractComment(contractId);
        }
        catch (Exception e)
        {
            getLogger().error(e);
        }
    }

    /**
     * Parses CSV record according to parameters specified.
     */
    private void parse(final char[] data, List<String> values)
    {
        char c;
        // `pos1` marks the start of a field and `pos2` scans it; after each field `pos2` rests on
        // the separator or the end, and `++pos2` skips it. For example, ",a" yields "" and "a",
        // but "a,b," yields only "a" and "b" because the loop ends at a trailing separator.
        for (int pos1 = 0, pos2 = 0; pos2 < data.length; pos1 = ++pos2)
        {
            c = data[pos2];
            // A field that opens with a quote ends at its closing quote, not at a separator;
            // separators inside the quotes are kept.
            if (c == '"')
            {
                pos2++;
                quotesCatcher:
                while (pos2 < data.length)
                {
                    c = data[pos2];
                    if (c == '"')
                    {
                        // A quote as the last character closes the field and the record.
                        if (pos2 == data.length - 1)
                        {
                            pos2++;
                            break quotesCatcher;
                        }
                        else
                        {
                            c = data[pos2 + 1];
                            // Two quotes in a row are an escaped quote; both are skipped and the
                            // quoted field continues.
                            if (c == '"')
                            {
                                pos2 += 2;
                                //пропускаем escape
                            }
                            else
                            {
                                pos2++;
                                break quotesCatcher;
                            }
                        }
                    }
                    else
                    {
                        pos2++;
                    }
                }
            }
            else
            {
                for (; pos2 < data.length; pos2++)
                {
                    c = data[pos2];
                    if (c == fieldSeparator)
                    {
                        break;
                    }
                }
            }

            // Equal positions mean the separator came right away, so the field is empty.
            if (pos1 == pos2)
            {
                values.add("");
            }
            else
            {
                // Strips one leading and one trailing quote, then turns each doubled quote into a
                // single one; for example, `"b""c"` becomes `b"c`.
                values.add(new String(Arrays.copyOfRange(data,
                    data[pos1] == '"' ? pos1 + 1 : pos1,
                    data[pos2 - 1] == '"' ? pos2 - 1 : pos2
                )).replace("\"\"", "\""));
            }
        }
    }

    /**
     * Resolves every entry whose `value` is -1 to a text parameter, reusing an existing one by
     * title or creating it, and writes the id back into the entry. Entries with other values are
     * left unchanged.
     */
    private void createContractParameters(JSONArray contractParamsJsonArray) throws BGException
    {
        if(contractParamsJsonArray!=null)
        {
            for (int index = 0; index < contractParamsJsonArray.length(); index++)
            {
                JSONObject paramJsonObject = contractParamsJsonArray.getJSONObject(index);
                int value = paramJsonObject.getInt("value");
                if(value == -1)
                {
                    // The title is the entry name without its first nine characters; a shorter
                    // name makes `substring` throw.
                    String name = paramJsonObject.getString("name").substring(9);
                    // reuse an existing text parameter with the same title
                    boolean exists = false;
                    for(ContractParameterGroupAttr attr : getContractParameterService().contractParameterGroupAttrList())
                    {
                        // Only text-type parameters with an exactly equal title are reused; the
                        // first match wins.
                        if(attr.getType() == EntitySpecAttrType.TEXT.getCode() && attr.getTitle().equals(name))
                        {
                            paramJsonObject.put("value", attr.getId());
                            exists = true;
                            break;
                        }
                    }

                    if(exists)
                    {
                        continue;
                    }

                    try(ContractParameterGroupAttrDao contractParameterGroupAttrDao =
                        new ContractParameterGroupAttrDao(con))
                    {
                        ContractParameterGroupAttr contractParameterGroupAttr = new ContractParameterGroupAttr();
                        contractParameterGroupAttr.setTitle(name);
                        contractParameterGroupAttr.setType(EntitySpecAttrType.TEXT.getCode());
                        contractParameterGroupAttrDao.update(contractParameterGroupAttr);
                        // Also passes the new attribute to the context directory for this class.
                        context.getDirectory(ContractParameterGroupAttr.class, 0).update(contractParameterGroupAttr);
                        // The id read after `update` replaces -1 in the config entry, which
                        // `doImport` then uses.
                        paramJsonObject.put("value", contractParameterGroupAttr.getId());
                    }
                }
            }
        }
    }
}
