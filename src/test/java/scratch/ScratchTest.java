package scratch;

import java.util.*;
import jakarta.xml.ws.Holder;
import org.junit.jupiter.api.Test;
import ru.seltevo.test.AdminClient;
import ru.seltevo.common.model.*;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.search.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.script.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.selfcare.common.service.*;
import ru.seltevo.bgbilling.kernel.contract.period.common.service.*;
import ru.seltevo.bgbilling.kernel.customer.common.service.*;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;

public class ScratchTest
{
    interface C { Object call() throws Exception; }
    static void t( String n, C c ) { try { Object o = c.call(); System.out.println( "CALL " + n + " OK " + String.valueOf( o ).replace('\n',' ').substring( 0, Math.min( 150, String.valueOf( o ).length() ) ) ); } catch( Throwable e ) { System.out.println( "CALL " + n + " FAIL " + e ); } }

    @Test
    public void run() throws Exception
    {
        ContractService cs = AdminClient.port( ContractService.class );
        t( "cardList", () -> AdminClient.port( ContractCardService.class ).contractCardList( 1 ) );
        t( "dialogConfigList", () -> AdminClient.port( DialogConfigService.class ).dialogConfigList( 0 ) );
        t( "getSearches", () -> AdminClient.port( ContractSearchService.class ).getSearches() );
        t( "listByFilter", () -> cs.contractListByFilter( ContractFilters.builder().setTitle( "10" ).build(), null, new Holder<>( new Page( 1, 10 ) ) ) );
        t( "moduleConfigSearch", () -> AdminClient.port( ContractModuleConfigService.class ).searchContractModuleConfig( 1, null, null, null, new Page( 1, 10 ) ).getList() );
        t( "objectTypeList", () -> AdminClient.port( ContractObjectService.class ).objectTypeList( true ) );
        t( "objectModuleList", () -> AdminClient.port( ContractObjectService.class ).contractObjectModuleList( 1, 0 ) );
        t( "objectTable", () -> AdminClient.port( ContractObjectService.class ).contractObjectTable( 1, null, 0, new Page( 1, 10 ) ).getList() );
        t( "statusList", () -> AdminClient.port( ContractStatusService.class ).statusList() );
        t( "statusMonitor", () -> AdminClient.port( ContractStatusService.class ).contractSearch( 0, 0, null, null, null, null, null, null, null, 0, new Page( 1, 10 ), 0, null, null, 0, 0, 0 ).getList() );
        t( "statusChangeParams", () -> AdminClient.port( ContractStatusService.class ).contractStatusChangeParametersGet( 1 ) );
        t( "statusSearch", () -> AdminClient.port( ContractStatusService.class ).contractStatusSearch( 1, 0, new Page( 1, 10 ) ).getList() );
        t( "scriptLogTitles", () -> AdminClient.port( ContractScriptService.class ).getScriptLogTitleList( 1, new Period( new Date(), new Date() ) ) );
        t( "scriptLogList", () -> AdminClient.port( ContractScriptService.class ).getScriptLogList( 1, new Period( new Date(), new Date() ), null, new Holder<>( new Page( 1, 10 ) ) ) );
        t( "additionalActions", () -> AdminClient.port( ContractScriptService.class ).additionalContractActionList( 1, false ) );
        t( "patternParams", () -> AdminClient.port( ContractPatternService.class ).contractPatternContractParameterList( 1 ) );
        t( "patternTariffs", () -> AdminClient.port( ContractPatternService.class ).contractPatternTariffList( 1 ) );
        t( "customerAccounts", () -> AdminClient.port( CustomerService.class ).customerAccounts( 1 ) );
        t( "searchCustomerList", () -> AdminClient.port( CustomerService.class ).searchCustomerList( Customer.CustomerType.FIZ_CUSTOMER, null, new Page( 1, 10 ), null ).getList() );
        t( "customerAccountAdd", () -> AdminClient.port( CustomerService.class ).customerAccountAdd( 1, 0 ) );
        t( "customerHistory", () -> AdminClient.port( CustomerService.class ).customerParameterHistory( 1, "/customer/fio/last", 10 ) );
        t( "customerProps", () -> AdminClient.port( CustomerService.class ).customerPropertyParams( 1 ) );
        t( "customerEmployees", () -> AdminClient.port( CustomerService.class ).customerEmployeeList( 1 ) );
        t( "labelTree", () -> AdminClient.port( ContractLabelService.class ).getContractLabelTree() );
        t( "labelsForUser", () -> AdminClient.port( ContractLabelService.class ).getContractLabelTreeItemListForUser( 1 ) );
        t( "syncLabels", () -> { AdminClient.port( ContractLabelService.class ).syncLabelAndGroupDirectory(); return null; } );
        t( "personalTariffs", () -> AdminClient.port( ContractTariffService.class ).personalTariffList( 1 ) );
        t( "tariffGroups", () -> AdminClient.port( ContractTariffService.class ).contractTariffGroupList( 1 ) );
        t( "tariffGroupGet", () -> AdminClient.port( ContractTariffService.class ).contractTariffGroupGet( 1 ) );
        t( "tariffVars", () -> AdminClient.port( ContractTariffService.class ).contractTariffVars( 1 ) );
        t( "tariffCounters", () -> AdminClient.port( ContractTariffService.class ).contractTariffCounters( 1 ) );
        t( "tariffEntries", () -> AdminClient.port( ContractTariffService.class ).contractTariffEntryList( 1, new Date(), -1, 0 ) );
        t( "tariffModules", () -> AdminClient.port( ContractTariffService.class ).contractTariffModuleList( 1 ) );
        t( "tariffChangeMap", () -> AdminClient.port( ContractTariffService.class ).contractTariffChangeAvailableMap( 1 ) );
        t( "commentPatternList", () -> cs.contractCommentPatternList( 1 ) );
        t( "cardList2", () -> cs.contractCardList( 1 ) );
        t( "passwordLogs", () -> cs.contractPasswordLogs( 1, null, new Page( 1, 10 ) ).getList() );
        t( "paramMap", () -> cs.contractParameterMap( 1, 0 ) );
        t( "paramGroupList", () -> cs.contractParameterGroupList() );
        t( "paramGroupJson", () -> AdminClient.port( ContractParameterService.class ).contractParameterGroupJson() );
        t( "phoneFormats", () -> AdminClient.port( ContractParameterService.class ).paramPhoneFormats() );
        t( "attrList", () -> AdminClient.port( ContractParameterService.class ).contractParameterGroupAttrList() );
        t( "loginLogAdd", () -> { AdminClient.port( ContractLoginService.class ).contractLoginLogAdd( 1, true, "1.2.3.4", "100", "s1", "", "" ); return null; } );
        t( "periodSearch", () -> AdminClient.port( ContractPeriodService.class ).contractPeriodSearch( 1, null, new Page( 1, 10 ) ).getList() );
        t( "domainUpdate", () -> { cs.contractDomainUpdate( 1, 0 ); return null; } );
        t( "passwordReset", () -> { cs.contractPasswordReset( 1, "" ); return null; } );
        t( "configParameterList", () -> cs.configParameterList( "ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao" ) );
        t( "futureTasks", () -> AdminClient.port( ContractStatusService.class ).statusFutureTasks( BGEntityType.CONTRACT, 1 ) );
        t( "objParamSearch", () -> AdminClient.port( ContractObjectService.class ).objectParamSearch().getList() );
        t( "listParams", () -> AdminClient.port( ContractObjectService.class ).getListParameters() );
        t( "namedNumbers", () -> AdminClient.port( ContractPatternService.class ).numedNumberPatternList() );
        t( "groupList", () -> AdminClient.port( ContractGroupService.class ).contractGroupList( true, null ) );
        t( "groupList2", () -> AdminClient.port( ContractGroupService.class ).contractGroupList( false, "title" ) );
        t( "noteList", () -> AdminClient.port( ContractNoteService.class ).contractNoteList( 1, true ) );
    }
}
