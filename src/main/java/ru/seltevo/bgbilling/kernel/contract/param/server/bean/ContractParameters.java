/*
 * Static helpers that turn contract parameter settings into display strings for one contract. A
 * caller can resolve a parameter group to ids, then load the preferences for those ids that are
 * readable or writable. The caller can then get a map from parameter id to value text, passing the
 * same Connection to each step. Values come from ContractDao for single attributes and from
 * ContractParameterManager for multi-list parameters, and a multi-list value overrides an
 * attribute value for the same id.
 */
package ru.seltevo.bgbilling.kernel.contract.param.server.bean;

import seltevo.billing.server.admin.bean.ContractParameterGroupManager;
import seltevo.billing.server.contract.bean.ContractParameterManager;

import java.sql.Connection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.MultiListParamValues;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

/**
 * Класс, объединяющий базовые методы, необходимые при работе с
 * параметрами ЛС.
 */
public class ContractParameters
{
    /**
     * Получение набора id параметров ЛС, принадлежащих группе.
     *
     * @param contractParamGroupId
     *            id группы параметров ЛС
     * @return набор id параметров ЛС, принадлежащих группе
     * @throws BGException
     */
    public static Set<Integer> getContractParameterIdsInGroup( int contractParamGroupId, Connection con )
            throws BGException
    {
        Set<Integer> ids = null;

        // A group id of 0 or less returns null; passed on to getContractParameterPrefList, null
        // makes the DAO return every preference.
        if( contractParamGroupId > 0 )
        {
            ids = new ContractParameterGroupManager( con ).getParameterSetInGroup( contractParamGroupId );
        }

        return ids;
    }

    /**
     * Получение настроек ячеек параметров ЛС, содержащихся в указанном наборе id.
     *
     * @param parameterIds
     *            набор с id параметров ЛС
     * @return настройки ячеек параметров ЛС
     * @throws BGException
     */
    public static List<ContractParameterPref> getContractParameterPrefList(
            Set<Integer> parameterIds, Connection con )
            throws BGException
    {
        // Entries are appended in the order the DAO returns them, so the result keeps the sort
        // order.
        final List<ContractParameterPref> list = new ArrayList<>();
        final ContractParameterPrefDao prefDao = new ContractParameterPrefDao( con );
        for( final ContractParameterPref contractParameterPref : prefDao.getContractParameterPrefList( parameterIds ) )
        {
            // добавляем только доступные для чтения или записи параметры 
            if( contractParameterPref.isRead() || contractParameterPref.isWrite() )
                list.add( contractParameterPref );
        }
        prefDao.close();
        return list;
    }

    /**
     * Получение значений параметров ЛС для указанного списка настроечных
     * данных.
     *
     * @param showList
     *            список настроечных данных для отображения
     * @param contractId
     *            id лицевого счета
     * @return значения параметров ЛС
     * @throws BGException
     */
    public static Map<Integer, String> getContractParameterValue( List<ContractParameterPref> showList,
            int contractId, Connection con )
            throws BGException
    {
        // Filters again by read or write, so an unfiltered list still yields only visible
        // parameter ids; the set also drops duplicate ids.
        final Set<Integer> paramIds = new HashSet<>();

        for( final ContractParameterPref contractParameterPref : showList )
        {
            // берем только доступные для чтения или записи параметры 
            if( contractParameterPref.isRead() || contractParameterPref.isWrite() )
            {
                paramIds.add( contractParameterPref.getId() );
            }
        }

        // Delegates so that both overloads share the same value conversion.
        return getContractParameterValue( paramIds, contractId, con );
    }

    /**
     * Получение значений параметров ЛС для указанных id параметров ЛС.
     *
     * @param paramIds
     *            id для получения значений параметров
     * @param contractId
     *            id лицевого счета
     * @return значения параметров ЛС
     * @throws BGException
     */
    public static Map<Integer, String> getContractParameterValue( Set<Integer> paramIds,
            int contractId, Connection con )
            throws BGException
    {
        // A parameter with an unrecognised attribute type, or with a null date, gets no entry, so
        // callers should expect missing keys rather than empty strings.
        final Map<Integer, String> paramValue = new HashMap<>();

        // The DAO and the manager both work on the given connection, and try-with-resources closes
        // them even when a lookup fails.
        try( ContractDao contractDao = new ContractDao( con, 0 ) )
        {
            try( ContractParameterManager contractParameterManager = new ContractParameterManager( con ) )
            {
                // Получаем значения всех параметров ЛС
                final Map<Integer, EntityAttr> paramValueMap = contractDao.getContractParameters( contractId, paramIds );

                // Each attribute takes the first branch whose type check it passes, in the order
                // text, address, boolean, date, email, phone, list.
                for( final Map.Entry<Integer, EntityAttr> entry : paramValueMap.entrySet() )
                {
                    if( entry.getValue() instanceof EntityAttrText text )
                    {
                        paramValue.put( entry.getKey(), text.getValue() );
                    }
                    else if( entry.getValue() instanceof EntityAttrAddress address )
                    {
                        // Addresses contribute only their title.
                        paramValue.put( entry.getKey(), address.getTitle() );
                    }
                    else if( entry.getValue() instanceof EntityAttrBoolean bool )
                    {
                        // Booleans become the Russian words for "on" and "off" rather than true or
                        // false.
                        paramValue.put( entry.getKey(), bool.getValue() ? "включено" : "выключено" );
                    }
                    else if( entry.getValue() instanceof EntityAttrDate date )
                    {
                        final Date dateParamValue = date.getValue();
                        if( dateParamValue != null )
                        {
                            // Dates use day.month.four-digit-year with leading zeros.
                            final DateFormat format = TimeUtils.getDateFormat( "dd.MM.yyyy" );
                            paramValue.put( entry.getKey(), TimeUtils.format( dateParamValue, format ) );
                        }
                    }
                    else if( entry.getValue() instanceof EntityAttrEmail email )
                    {
                        // Email text is trimmed, line breaks become "; " and angle brackets are
                        // HTML-escaped, so two lines a@x and b@y give "a@x; b@y".
                        String emails = email.toString().trim();
                        emails = emails.replaceAll( "\n", "; " );
                        emails = emails.replaceAll( "<", "&lt;" );
                        emails = emails.replaceAll( ">", "&gt;" );

                        paramValue.put( entry.getKey(), emails );
                    }
                    else if( entry.getValue() instanceof EntityAttrPhone phone )
                    {
                        // Phones and single-choice lists use their toString output as the text.
                        paramValue.put( entry.getKey(), phone.toString() );
                    }
                    else if( entry.getValue() instanceof EntityAttrList list )
                    {
                        paramValue.put( entry.getKey(), list.toString() );
                    }
                }
                // Дополняем значения параметров множественного списка
                final Map<Integer, MultiListParamValues> paramValueMultiList = contractParameterManager.getMultiListParamValueMap(
                        contractId, paramIds );
                // Runs after the attribute loop, so a multi-list value replaces any entry already
                // stored for the same id; null values are skipped and leave earlier entries in
                // place.
                for( final Map.Entry<Integer, MultiListParamValues> entry : paramValueMultiList.entrySet() )
                {
                    final MultiListParamValues listParamValue = entry.getValue();
                    if( listParamValue != null )
                    {
                        paramValue.put( entry.getKey(), listParamValue.toStringValue() );
                    }
                }
            }
        }
        return paramValue;
    }
}
