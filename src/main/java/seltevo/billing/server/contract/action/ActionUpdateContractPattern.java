/*
 * Saves a contract pattern under the id pid, built from request parameters. Module settings arrive
 * as the XML string "modules" and plugin settings as "plugins"; the plugins element is imported
 * into the modules document so both are stored as one data document. That document also gets a
 * webMenuId attribute and a contractLabels list. The remaining fields go through the
 * ContractPattern builder and are stored by updateContractPattern.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ActionUpdateContractPattern
    extends ActionBase
{

    @Override
    public void doAction()
        throws SQLException,
            BGException
    {

        String title = getParameter( "title" );
        String mode = getParameter( "mode" );
        String tariff = getParameter( "tariff" );
        int parameter = getIntParameter( "parameter", -1 );
        String modules = getParameter( "modules", null );
        // An absent modules string gives null here, which is replaced below by an empty data
        // document, so data always has a root element.
        Document data = modules == null ? null : XMLUtils.parseDocument( new InputSource( new StringReader( modules ) ) );

        String dataPlugins = getParameter( "plugins", null );
        Document pluginsDoc = dataPlugins == null ? null : XMLUtils.parseDocument( new InputSource( new StringReader( dataPlugins ) ) );

        if( data == null )
            data = XMLUtils.parseDocument(
                    new InputSource( new StringReader( "<?xml version=\"1.0\" encoding=\"UTF-8\"?><data/>" ) ) );

        if( pluginsDoc != null )
        {
            Element plugins = XMLUtils.getElement( pluginsDoc, "plugins" );
            // importNode with deep set to true copies the whole plugins subtree into the data
            // document; in DOM, appending a node owned by another document directly throws
            // WRONG_DOCUMENT_ERR.
            data.getDocumentElement().appendChild( data.importNode( plugins, true ) );
        }

        // Validation runs after both XML strings are parsed, so malformed XML fails before missing
        // fields are reported.
        if( title == null || mode == null || tariff == null || parameter < 0 )
            throw new BGIllegalArgumentException();

        Element dataElement = data.getDocumentElement();
        dataElement.setAttribute( "webMenuId", getParameter( "web_menu_id" ) );

        // метки
        Element contractLabels = XMLUtils.createElement( dataElement, "contractLabels" );
        // Each id in the contractLabels parameter becomes one item element carrying that id.
        for( Integer contractLabelId : Utils.toIntegerList( getParameter( "contractLabels" ) ) )
        {
            Element item = XMLUtils.createElement( contractLabels, "item" );
            item.setAttribute( "id", contractLabelId.toString() );
        }

        // limitMode is stored as "on" only when the parameter is exactly "on", and as "off"
        // otherwise; mode is 1 only for the string "1" and 0 for anything else. Absent numeric
        // fields default to 0, and limit defaults to BigDecimal.ZERO.
        ContractPattern pattern = ContractPattern.builder()
                .setClosesumma( getBigDecimalParameter( "limit", BigDecimal.ZERO ) )
                .setLimitMode( "on".equals( getParameter( "limitMode" ) ) ? "on" : "off" )
                .setMode( mode.equals( "1" ) ? 1 : 0 ).setFc( getIntParameter( "face", 0 ) ).setTitle( title )
                .setParamsGroupId( parameter ).setDaysToLive( getIntParameter( "dtl", 0 ) )
                .setNamePattern( getParameter( "name_pattern", "" ) ).setData( data )
                .setPatternId( getIntParameter( "title_pattern_id", 0 ) ).setStatus( getIntParameter( "status", 0 ) )
                .setObjectString( getParameter( "objects" ) ).setDomainId( getIntParameter( "domainId", 0 ) )
                .setTariffPlanList( Utils.toList( tariff ) )
                .setTariffGroupList( Utils.toIntegerList( getParameter( "tgid" ) ) )
                .setScriptList( Utils.toIntegerList( getParameter( "script" ) ) )
                .setPatternMode( getParameter( "patternMode" ) )
                .setMasterHandlerClass( getParameter( "masterHandlerClass" ) )
                .setMasterTariffMode( getParameter( "masterTariffMode" ) )
                .setMasterRequiredParameterIds( Utils.toIntegerSet( getParameter( "masterRequiredParameterIds" ) ) )
                .setMasterOptionalParameterIds( Utils.toIntegerSet( getParameter( "masterOptionalParameterIds" ) ) )
                .build();

        try( ContractPatternDao dao = new ContractPatternDao( con ) )
        {
            // A missing pid is passed to the DAO as -1.
            dao.updateContractPattern( getIntParameter( "pid", -1 ), pattern );
        }
    }
}
