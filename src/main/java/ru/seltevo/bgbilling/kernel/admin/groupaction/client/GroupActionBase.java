package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import seltevo.billing.module.admin.TransferManager;

import java.awt.LayoutManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

/**
 * Базовый класс групповых действия с договорами из пакета contract
 * 
 * - получение данных с сервера
 *
 */
public abstract class GroupActionBase
    extends ContractGroupOperation.ContractGroupOperationItem
{
    public GroupActionBase( LayoutManager manager )
    {
        super( manager );
    }

    /**
     * Получение данных с сервера
     * 
     * @param showUsed
     *            - строковой параметр для запроса данных
     * @return элемент с тарифными планами (полученный ранее берётся из кеша), либо null, если запрос завершился ошибкой
     */
    protected Element getTariffs( String showUsed )
    {
        // The cache key includes showUsed, so the "1" and "2" lists are stored separately. Each is
        // fetched from the server at most once after a successful reply.
        Element result = elements.get( "tariffs" + showUsed );
        if( result == null )
        {
            Request request = new Request();
            request.setModule( "tariff" );
            request.setAction( "ListTariffPlans" );
            request.setAttribute( "showUsed", showUsed );

            Document doc = TransferManager.getDocument( request );
            // On a failed status nothing is cached and null is returned, so the next call asks the
            // server again.
            if( ClientUtils.checkStatus( doc ) )
            {
                result = XMLUtils.getElement( doc, "tariffPlans" );
                elements.put( "tariffs" + showUsed, result );
            }
        }
        return result;
    }

    // переопределенные и нереализованные методы из кл. ContractGroupOperationItem
    @Override
    protected boolean doItemOperation( String cids )
    {
        // Subclasses replace these two answers with their own; OpenTariff overrides both.
        return false;
    }

    @Override
    protected String getOperationTitle()
    {
        return null;
    }

}
