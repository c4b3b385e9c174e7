/*
 * Drives contract features of the running test server through three channels. Web service ports
 * come from AdminClient.port; old XML actions come from AdminClient.action and are checked with ok
 * and read with rows; direct JDBC through AdminClient.db prepares rows that no service call makes
 * here. The pattern, create and contract helpers give each test a pattern and contracts with
 * titles of its own. Patterns are found again by title, so titles must not repeat across tests.
 * Tests that change shared server state use finally blocks to undo it: the kernel config, the
 * closed date, and the cleaner task with its rules.
 */
package ru.seltevo.bgbilling.kernel.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import jakarta.xml.ws.Holder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.bean.emuns.BGEntityType;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPatternNamedNumber;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractCardService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractGroupService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractNoteService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.ContractModuleConfigService;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelItem;
import ru.seltevo.bgbilling.kernel.contract.label.common.bean.ContractLabelType;
import ru.seltevo.bgbilling.kernel.contract.label.common.service.ContractLabelService;
import ru.seltevo.bgbilling.kernel.contract.loader.common.service.LoaderService;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.bgbilling.kernel.contract.pattern.common.service.ContractPatternService;
import ru.seltevo.bgbilling.kernel.contract.period.common.bean.ContractPeriod;
import ru.seltevo.bgbilling.kernel.contract.period.common.service.ContractPeriodService;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.contract.script.common.service.ContractScriptService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.contract.task.ContractCleaner;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;
import ru.seltevo.bgbilling.kernel.customer.common.service.CustomerService;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.script.ScriptsTestSetup;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.bgbilling.kernel.task.common.service.SchedulerService;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.test.AdminClient;

/**
 * Contracts (search, patterns, card, parameters, groups, objects, status, tariffs, modules, scripts, deletion,
 * customers, periods, bulk operations) through the started test server, called as the client calls it: the web
 * services as admin, the old actions of module "contract" over /executer. Each test makes contracts of its own from a
 * pattern of its own.
 */
public class ContractJobsTest
{
    /**
     * A new ContractService port is fetched on every call, so tests can call contracts() inline
     * without holding a port.
     */
    private static ContractService contracts()
        throws Exception
    {
        return AdminClient.port( ContractService.class );
    }

    /**
     * An old action answers with an element whose status attribute is "error" on failure. The
     * element's text then becomes the assertion message, so a failing test shows the server's
     * reason.
     */
    private static Element ok( Element answer )
    {
        // Any other status passes, including an empty one when the attribute is absent, since DOM
        // getAttribute returns "" for a missing attribute.
        assertNotEquals( "error", answer.getAttribute( "status" ), answer.getTextContent() );
        // The same element is returned so a call can be wrapped as rows(ok(...), ...).
        return answer;
    }

    /**
     * Reads one attribute from every element with the given tag, in document order. For example,
     * an answer holding <row value="Кредит"/> read with ("row", "value") gives ["Кредит"]. A row
     * without the attribute adds "", and an answer without such elements gives an empty list.
     */
    private static List<String> rows( Element answer, String tag, String attribute )
    {
        List<String> result = new ArrayList<>();
        for( int i = 0; i < answer.getElementsByTagName( tag ).getLength(); i++ )
        {
            result.add( ((Element)answer.getElementsByTagName( tag ).item( i )).getAttribute( attribute ) );
        }
        return result;
    }

    /** A pattern as the pattern editor saves it (more: name, value pairs that replace the defaults); the id from the pattern list. */
    private static int pattern( String title, String... more )
        throws Exception
    {
        // The caller's pairs are copied into a mutable list first, and the default pairs follow
        // them.
        List<String> params = new ArrayList<>( List.of( more ) );
        // The fixed defaults describe a bare pattern: mode 1, no tariff, parameter 0, an empty
        // name pattern, an empty modules block and no plugins. The action needs all of them
        // present.
        params.addAll( List.of( "pid", "0", "title", title, "mode", "1", "tariff", "", "parameter", "0", "name_pattern", "", "modules", "<data><modules/></data>",
                                "plugins", "<plugins/>" ) );
        // UpdateContractPattern does not hand the new id back to this code, so the id is looked up
        // next.
        ok( AdminClient.action( "contract", "UpdateContractPattern", params.toArray( new String[0] ) ) );
        // Among patterns with this title the first listed wins. If none carries the title, get()
        // throws NoSuchElementException and the test fails here.
        return AdminClient.port( ContractPatternService.class ).contractPatternlist( null ).stream().filter( p -> title.equals( p.getTitle() ) )
                          .findFirst().get().getId();
    }

    /**
     * The contract starts now. A null title is allowed, and then the pattern's name_pattern makes
     * the title, as patternsAndNamedNumbers relies on.
     */
    private static int create( int patternId, String title )
        throws Exception
    {
        return contracts().contractCreate( ContractCreateData.builder().setPatternId( patternId ).setTitle( title ).setDateFrom( new Date() ).build() );
    }

    /**
     * Each contract gets a pattern of its own, titled "Шаблон " plus the contract title; for
     * example, contract("labels") uses pattern "Шаблон labels". Because patterns are found by
     * title, two tests using the same contract title would share a lookup.
     */
    private static int contract( String title )
        throws Exception
    {
        return create( pattern( "Шаблон " + title ), title );
    }

    /**
     * Titles are kept in list order, so assertions on them also check order.
     */
    private static List<String> titles( List<? extends IdTitle> list )
    {
        return list.stream().map( IdTitle::getTitle ).collect( Collectors.toList() );
    }

    /**
     * Only the title fragment and the label set vary; every other filter is fixed. The page, 1 of
     * size 100, goes in a JAX-WS Holder because the service may write paging data back into it.
     */
    private static List<Contract> search( String title, Set<Integer> labels )
        throws Exception
    {
        // A null labels set is passed when a test searches by title only.
        return contracts().contractList0( 0, title, null, -1, labels, null, true, true, true, new Holder<>( new Page( 1, 100 ) ), false );
    }

    /**
     * Creates a contract parameter with history switched on and returns its id. The type codes
     * used in this file are 1 for text, 5 for a flag, 6 for a date and 7 for a list, matching the
     * EntityAttr classes read back for them.
     */
    private static int parameter( String title, int type )
        throws Exception
    {
        ContractParameterGroupAttr attr = new ContractParameterGroupAttr();
        attr.setTitle( title );
        attr.setType( type );
        attr.setHistory( true );
        return AdminClient.port( ContractParameterService.class ).contractParameterGroupAttrUpdate( attr );
    }

    @Test
    public void contractsAreFoundByTitleAndRememberedAsOpened()
        throws Exception
    {
        int id = contract( "search-777" );
        // "search-7" is only a prefix of the title, so the search is expected to match part of a
        // title and to return nothing else.
        assertEquals( List.of( "search-777" ), search( "search-7", null ).stream().map( Contract::getTitle ).collect( Collectors.toList() ) );
        assertEquals( id, contracts().contractByTitle( "search-777" ).getId() );
        // FindContractByTitle answers with <contract id="..."/> rows; the id comes back as a
        // string.
        assertEquals( List.of( String.valueOf( id ) ), rows( ok( AdminClient.action( "contract", "FindContractByTitle", "title", "search-777", "password", "" ) ),
                                                                 "contract", "id" ) );
        assertEquals( List.of( String.valueOf( id ) ), rows( ok( AdminClient.action( "contract", "FindContractByTitle", "title", "search-777" ) ), "contract", "id" ),
                      "the password is optional" );
        // Only a non-error answer is checked for this search by type code "c8".
        ok( AdminClient.action( "contract", "FindContract", "type", "c8", "show_closed", "1", "pod", "1" ) );

        // OpenContract is called without a contract id, and only its status is checked.
        ok( AdminClient.action( "contract", "OpenContract" ) );

        // Recording the contract as opened must make it appear in the history of opened contracts.
        contracts().updateContractHistoryRecord( id );
        assertTrue( contracts().searchContractHistoryRecord( new Page( 1, 100 ) ).getList().stream().anyMatch( r -> r.getContractId() == id ) );
    }

    @Test
    public void aContractFromAPatternGetsItsSettingsAndWrapsASubContract()
        throws Exception
    {
        // The pattern overrides face to 1 and dtl to 0 ahead of the defaults.
        int patternId = pattern( "Юрлица субдоговоров", "face", "1", "dtl", "0" );
        int superId = create( patternId, "super-1" );
        Contract main = contracts().contractGet( superId );
        assertEquals( 1, main.getPersonType(), "the face of the pattern" );
        // The pattern sets no password, so a non-empty one means the server generated it at
        // creation.
        assertFalse( main.getPassword().isEmpty(), "a password is made" );

        int textId = parameter( "Адрес доставки субдоговора", 1 );
        // The text parameter is set on the super-contract before the sub-contract is made, so it
        // can be copied from there.
        contracts().contractParameterTextUpdate( superId, new EntityAttrText( superId, textId, "Ленина, 1" ) );
        ContractCreateData sub = ContractCreateData.builder().setPatternId( patternId ).setTitle( "sub-1" ).setDateFrom( new Date() ).build();
        sub.setContractSuperId( superId );
        sub.setContractSubMode( 1 );
        // Only the listed parameter ids are copied into the sub-contract.
        sub.setCopyParameterIds( List.of( textId ) );
        int subId = contracts().contractCreate( sub );

        assertEquals( superId, contracts().contractGet( subId ).getSuperCid() );
        // The sub-contract list is read for sub mode 1, the mode the sub-contract was created
        // with.
        assertEquals( List.of( "sub-1" ), contracts().contractSubList( superId, 1, false, new Date() ).stream().map( Contract::getTitle ).collect( Collectors.toList() ) );
        assertEquals( "Ленина, 1", ((EntityAttrText)contracts().contractParameterGet( subId, textId )).getValue(), "the parameter copied from the super-contract" );

        sub.setTitle( "sub-2" );
        // The same builder is reused with the new sub-contract as parent; nesting one level deeper
        // is expected to fail.
        sub.setContractSuperId( subId );
        assertThrows( Exception.class, () -> contracts().contractCreate( sub ), "a sub-contract is no super-contract" );
        // Reusing the title "super-1" must fail even with the same pattern.
        assertThrows( Exception.class, () -> create( patternId, "super-1" ), "a title is taken once" );
    }

    @Test
    public void theCardOfAContract()
        throws Exception
    {
        int id = contract( "card-1" );
        // The title and the comment are changed in one call; the last argument stays 0 here.
        contracts().contractTitleAndCommentUpdate( id, "card-2", "Иванов И. И.", 0 );
        JSONObject card = contracts().contractTitleAndCommentGet( id );
        assertEquals( "card-2", card.getString( "title" ) );
        assertEquals( "Иванов И. И.", card.getString( "comment" ) );

        contracts().contractModeUpdate( id, ContractMode.CREDIT );
        // values()[1] is the second face constant, expected to be the legal person: person type 1,
        // shown as "Юридическое".
        contracts().contractFaceUpdate( id, ContractFace.values()[1] );
        Contract contract = contracts().contractGet( id );
        // CREDIT is stored as balance mode 0, and the face as person type 1.
        assertEquals( List.of( 0, 1 ), List.of( (int)contract.getBalanceMode(), (int)contract.getPersonType() ) );
        // The old ContractMode and ContractFace actions must show the same values as readable
        // rows.
        assertEquals( List.of( "Кредит" ), rows( ok( AdminClient.action( "contract", "ContractMode", "cid", String.valueOf( id ), "type", "mode" ) ), "row", "value" ) );
        assertEquals( List.of( "Юридическое" ), rows( ok( AdminClient.action( "contract", "ContractFace", "cid", String.valueOf( id ), "type", "face" ) ), "row", "value" ) );
        contracts().contractPasswordUpdate( id, "pass12345", false );
        assertEquals( "pass12345", contracts().contractGet( id ).getPassword() );
        assertEquals( "card-2", contracts().contractInfoGet( id ).getJSONObject( "contract" ).getString( "title" ) );

        // GregorianCalendar months count from zero, so (2030, 0, 31) is 31 January 2030 at local
        // midnight.
        Date closed = new GregorianCalendar( 2030, 0, 31 ).getTime();
        contracts().contractDateToUpdate( id, closed );
        assertEquals( closed, contracts().contractGet( id ).getDateTo() );
    }

    @Test
    public void aCardIsListedAndMadeFromItsTemplate()
        throws Exception
    {
        int id = contract( "card-print" );
        ContractCardService cards = AdminClient.port( ContractCardService.class );
        // The card is picked by its title among the cards listed for the contract. orElseThrow
        // fails the test if the card is missing.
        ContractCard card = cards.contractCardList( id ).stream().filter( c -> "Карточка договора".equals( c.getTitle() ) ).findFirst().orElseThrow();
        // The export arrives Base64-encoded, and every PDF file starts with the ASCII bytes
        // "%PDF".
        byte[] pdf = Base64.getDecoder().decode( cards.contractCardExport( id, card.getId() ).getData() );
        assertEquals( "%PDF", new String( pdf, 0, 4, StandardCharsets.US_ASCII ) );
        // The old ContractCard2 action with type 1 must render the template text with the contract
        // title filled in.
        assertTrue( ok( AdminClient.action( "contract", "ContractCard2", "cid", String.valueOf( id ), "type", "1" ) ).getTextContent().contains( "Договор card-print" ),
                    "the card made from the template of contractcard.1" );
    }

    @Test
    public void parametersOfEachTypeAreSetWithTheirHistory()
        throws Exception
    {
        int id = contract( "parameters" );
        ContractParameterService directory = AdminClient.port( ContractParameterService.class );
        int text = parameter( "ФИО с историей", 1 );
        int flag = parameter( "VIP с историей", 5 );
        int date = parameter( "Дата рождения с историей", 6 );
        int list = parameter( "Тип с историей", 7 );
        // Adds the value "Частный" to the list parameter; the 0 id lets the service assign an id,
        // which is returned.
        int itemId = directory.contractParameterListItemUpdate( list, new ContractParameterListItem( 0, list, "Частный", true ) );
        ContractParameterGroup group = new ContractParameterGroup();
        group.setTitle( "Физлица с историей" );
        int groupId = directory.contractParameterGroupUpdate( group );
        // All four parameters are linked to one group, and that group is set on the contract.
        directory.contractParameterGroupUpdateLink( groupId, Set.of( text, flag, date, list ) );
        contracts().contractParameterGroupSet( id, groupId );

        contracts().contractParameterTextUpdate( id, new EntityAttrText( id, text, "Петров" ) );
        // The text is written twice, so its history holds both values while the current value is
        // the second.
        contracts().contractParameterTextUpdate( id, new EntityAttrText( id, text, "Сидоров" ) );
        contracts().contractParameterBooleanUpdate( id, new EntityAttrBoolean( id, flag, true ) );
        // Month 4 counts from zero, so this is 9 May 1990.
        Date birthday = new GregorianCalendar( 1990, 4, 9 ).getTime();
        contracts().contractParameterDateUpdate( id, new EntityAttrDate( id, date, birthday ) );
        contracts().contractParameterListUpdate( id, new EntityAttrList( id, list, itemId, null ) );

        assertEquals( "Сидоров", ((EntityAttrText)contracts().contractParameterGet( id, text )).getValue() );
        assertTrue( ((EntityAttrBoolean)contracts().contractParameterGet( id, flag )).getValue() );
        assertEquals( birthday, ((EntityAttrDate)contracts().contractParameterGet( id, date )).getValue() );
        assertEquals( "Частный", ((EntityAttrList)contracts().contractParameterGet( id, list )).getTitle(), "the title from the list" );
        // The plain parameter list must also show the current text value.
        assertTrue( contracts().contractParameterList( id ).stream().anyMatch( p -> p.getId() == text && "Сидоров".equals( p.getValue() ) ) );

        // Item id 0 with a custom value sets a value that is not in the list.
        EntityAttrList custom = new EntityAttrList( id, list, 0, null );
        custom.setCustomValue( "Пенсионер" );
        contracts().contractParameterListUpdate( id, custom );
        // The old action adds the same text as a real list value. The parameter read back must
        // then show that title rather than an empty one.
        ok( AdminClient.action( "admin", "UpdateListCustomValue", "id", "0", "pid", String.valueOf( list ), "title", "Пенсионер", "customValue", "Пенсионер" ) );
        assertEquals( List.of( "Частный", "Пенсионер" ), titles( directory.contractParameterListItemList( list ) ) );
        assertEquals( "Пенсионер", ((EntityAttrList)contracts().contractParameterGet( id, list )).getTitle(), "the custom value became a list value" );
        // Both history values are sorted before comparing, so the order the server returns them in
        // does not matter.
        assertEquals( List.of( "Петров", "Сидоров" ), contracts().contractParameterHistoryList( id, text, 1 ).stream().map( h -> h.getValue() ).sorted()
                                                              .collect( Collectors.toList() ) );

        int other = contract( "parameters-copy" );
        // Only the parameter ids in "pids" are copied from the first contract to the second.
        ok( AdminClient.action( "contract", "CopyContractParameters", "cid", String.valueOf( other ), "fromContractId", String.valueOf( id ), "pids", String.valueOf( text ) ) );
        assertEquals( "Сидоров", ((EntityAttrText)contracts().contractParameterGet( other, text )).getValue() );
    }

    @Test
    public void groupsAndLabels()
        throws Exception
    {
        int id = contract( "labels" );
        ContractGroupService groups = AdminClient.port( ContractGroupService.class );
        ContractGroup group = new ContractGroup();
        // A fixed id is used because group ids are bit numbers in the contract's group mask.
        group.setId( 7 );
        group.setTitle( "Должники" );
        group.setEnabled( true );
        group.setEditable( true );
        group.setComment( "" );
        groups.contractGroupUpdate( group );
        assertEquals( "Должники", groups.contractGroupGet( 7 ).getTitle() );
        contracts().contractGroupAdd( id, 7 );
        // Group 7 sets bit 7 of the mask: 1L << 7 = 128.
        assertEquals( 1L << 7, contracts().contractGet( id ).getGroups() );

        ContractLabelService labels = AdminClient.port( ContractLabelService.class );
        ContractLabelItem label = new ContractLabelItem();
        label.setTitle( "Важные" );
        label.setContractLabelType( ContractLabelType.LABEL_ITEM );
        label.setComment( "" );
        int labelId = labels.updateContractLabelTreeItem( label );
        labels.setContractLabelIds( id, List.of( labelId ) );
        assertEquals( List.of( labelId ), labels.getContractLabelIds( id ) );
        // A search by label alone, with a null title, must find just this contract.
        assertEquals( List.of( "labels" ), search( null, Set.of( labelId ) ).stream().map( Contract::getTitle ).collect( Collectors.toList() ) );
        assertEquals( 1, labels.getContractCountByLabel( labelId ) );
        label.setTitle( "Новые" );
        // The same label object is saved again under a new title, and the returned id is linked as
        // a second label beside the first.
        labels.setContractLabelIds( id, List.of( labelId, labels.updateContractLabelTreeItem( label ) ) );
        // The mask "^labels$" matches only the exact title, so a second row for the same id would
        // show a duplicate.
        assertEquals( List.of( String.valueOf( id ) ), rows( ok( AdminClient.action( "contract", "FilterContract", "contractMask", "^labels$" ) ), "item", "id" ),
                      "a contract with two labels is listed once" );

        contracts().contractGroupRemove( id, 7 );
        // Removing the only group must leave the mask at 0.
        assertEquals( 0L, contracts().contractGet( id ).getGroups() );

        // the service saves a group 63 too; the full list of the old editor still loads, with its 63 groups
        group.setId( 63 );
        groups.contractGroupUpdate( group );
        // The old editor's list is expected to hold 63 rows, one per group id that the list
        // covers.
        assertEquals( 63, rows( ok( AdminClient.action( "admin", "GetContractGroupList" ) ), "row", "f0" ).size() );
    }

    @Test
    public void objectsOfAContractWithTheirParameters()
        throws Exception
    {
        int id = contract( "objects" );
        ContractObjectService objects = AdminClient.port( ContractObjectService.class );
        // The name macro and the comment are set to empty strings, not left null.
        int typeId = objects.objectTypeUpdate( ObjectType.builder().setTitle( "Квартира" ).setComment( "" ).setNameMakros( "" ).build() );
        ObjectParameterGroupAttr param = new ObjectParameterGroupAttr();
        param.setTitle( "Этаж" );
        param.setType( 1 );
        objects.objectParamUpdate( param );
        // objectParamUpdate gives no id used here, so the new parameter is found by its title in
        // the parameter search. get() fails if it is absent.
        int paramId = objects.objectParamSearch().getList().stream().filter( p -> "Этаж".equals( p.getTitle() ) ).findFirst().get().getId();
        // Links the parameter to the object type; the test then expects it as the type's only
        // parameter.
        objects.updateLinkParameterWithObjectType( typeId, paramId, true );
        assertEquals( List.of( paramId ), objects.objectTypeParameterList( typeId ).stream().map( p -> p.getParameterId() ).collect( Collectors.toList() ) );

        int objectId = objects.contractObjectUpdate( id, ContractObject.builder().setContractId( id ).setTypeId( typeId ).setTitle( "кв. 5" )
                                                                      .setDateFrom( new Date() ).build() );
        // For object parameters, the first EntityAttrText argument is the object id, not the
        // contract id.
        objects.objectParameterTextUpdate( id, new EntityAttrText( objectId, paramId, "3" ) );
        assertEquals( "3", ((EntityAttrText)objects.objectParameterGet( id, objectId, paramId )).getValue() );
        // Reading the history is only checked not to fail; its content is not asserted.
        objects.objectParameterHistoryList( id, objectId, paramId, 1 );
        assertEquals( List.of( "кв. 5" ), titles( objects.contractObjectList( id ) ) );

        objects.contractObjectDelete( id, objectId );
        // After deletion the contract must have no objects left.
        assertEquals( List.of(), objects.contractObjectList( id ) );
    }

    @Test
    public void statusIsChangedAndLoggedAndAFutureOneWaitsAsATask()
        throws Exception
    {
        int id = contract( "status" );
        ContractStatusService statuses = AdminClient.port( ContractStatusService.class );
        Date today = new Date();
        // Status 4 starting today is written at once and shows on the contract card too.
        statuses.contractStatusChange( id, new ContractStatus().setContractId( id ).setStatus( 4 ).setDateFrom( today ).setComment( "отпуск" ), false, true );
        assertEquals( 4, statuses.contractStatusOnDate( id, today ).getStatus() );
        assertEquals( 4, contracts().contractGet( id ).getStatus() );
        // The status log keeps the comment, so the change can be found by it.
        assertTrue( statuses.contractStatusLogSearch( id, 0, new Page( 1, 100 ) ).getList().stream().anyMatch( l -> l.getComment().contains( "отпуск" ) ) );

        Date later = new GregorianCalendar( 2030, 0, 1 ).getTime();
        // Status 0 from 1 January 2030 (month 0 is January) lies in the future.
        statuses.contractStatusChange( id, new ContractStatus().setContractId( id ).setStatus( 0 ).setDateFrom( later ).setComment( "" ), false, true );
        // The status on today's date must still be 4.
        assertEquals( 4, statuses.contractStatusOnDate( id, today ).getStatus(), "a future status is not written yet" );
        // The future change waits as exactly one pending task for this contract.
        assertEquals( 1, statuses.statusFutureTasks( BGEntityType.CONTRACT, id ).size() );
        // The dates run backwards, from 2030 back to today, and the change is expected to be
        // refused.
        assertThrows( Exception.class, () -> statuses.contractStatusChange( id, new ContractStatus().setContractId( id ).setStatus( 2 ).setDateFrom( later )
                                                                                                  .setDateTo( today ), false, true ),
                      "a period that ends before it starts" );
    }

    @Test
    public void tariffPlansOfAContract()
        throws Exception
    {
        int id = contract( "tariffs" );
        int planId = AdminClient.port( TariffService.class ).tariffPlanUpdate( TariffPlan.builder().setTitle( "План договора" ).setUsed( true ).build() );
        ContractTariffService tariffs = AdminClient.port( ContractTariffService.class );
        // A null end makes the tariff period open-ended from now.
        int tariffId = tariffs.contractTariffUpdate( ContractTariff.builder().setContractId( id ).setTariffPlanId( planId ).setPeriod( new Period( new Date(), null ) )
                                                                   .build() );
        // The list is taken on today's date, so the open-ended tariff just made must be in it.
        assertEquals( List.of( planId ), tariffs.contractTariffList( id, new Date(), -1, 0 ).stream().map( ContractTariff::getTariffPlanId )
                                                      .collect( Collectors.toList() ) );
        tariffs.contractTariffDelete( tariffId );
        assertEquals( List.of(), tariffs.contractTariffList( id, new Date(), -1, 0 ) );
    }

    @Test
    public void modulesAndServicesOfAContract()
        throws Exception
    {
        int id = contract( "modules" );
        // The contract is linked to module 1; the test then expects hasModuleInstance to report
        // it.
        contracts().contractModuleAdd( id, List.of( 1 ) );
        assertTrue( contracts().hasModuleInstance( id, 1 ) );
        Service service = new Service( 1 );
        service.setTitle( "Услуга договора" );
        int serviceId = AdminClient.port( ModuleService.class ).serviceUpdate( service );
        // The old action takes dates as dd.MM.yyyy; the service starts on 1 January 2026 with no
        // end.
        ok( AdminClient.action( "contract", "UpdateContractService", "cid", String.valueOf( id ), "sid", String.valueOf( serviceId ), "date1", "01.01.2026" ) );
        // ContractServices for module 1 lists the contract's services; column f4 holds the service
        // id.
        assertEquals( List.of( String.valueOf( serviceId ) ), rows( ok( AdminClient.action( "contract", "ContractServices", "cid", String.valueOf( id ), "mid", "1" ) ), "row", "f4" ) );
        contracts().contractModuleDelete( id, List.of( 1 ) );
        assertFalse( contracts().hasModuleInstance( id, 1 ) );
    }

    @Test
    public void scriptsOfAContract()
        throws Exception
    {
        int id = contract( "scripts" );
        int scriptId;
        // The script directory row is inserted straight into table script through JDBC.
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            // RETURN_GENERATED_KEYS lets the new row's id be read back from the same statement.
            st.executeUpdate( "INSERT INTO script (title) VALUES ('Скрипт договора')", Statement.RETURN_GENERATED_KEYS );
            try( ResultSet rs = st.getGeneratedKeys() )
            {
                // A single-row insert yields one key row, read as an int from column 1.
                rs.next();
                scriptId = rs.getInt( 1 );
            }
        }
        ContractScriptService scripts = AdminClient.port( ContractScriptService.class );
        ContractScript script = new ContractScript();
        script.setContractId( id );
        script.setScriptId( scriptId );
        // The script is linked from now with no end date.
        script.setPeriod( new Period( new Date(), null ) );
        script.setComment( "c" );
        scripts.contractScriptUpdate( script );
        List<ContractScript> list = scripts.contractScriptList( id );
        assertEquals( List.of( scriptId ), list.stream().map( ContractScript::getScriptId ).collect( Collectors.toList() ) );
        // The listed link carries the script's title in getScript.
        assertEquals( "Скрипт договора", list.get( 0 ).getScript() );
        scripts.contractScriptDelete( list.get( 0 ).getId() );
        assertEquals( List.of(), scripts.contractScriptList( id ) );
    }

    @Test
    public void patternsAndNamedNumbers()
        throws Exception
    {
        ContractPatternService patterns = AdminClient.port( ContractPatternService.class );
        ContractPatternNamedNumber number = new ContractPatternNamedNumber();
        number.setTitle( "counter" );
        // The named counter is given 4 digits.
        number.setCountNumber( 4 );
        patterns.updateNamedNumber( number );
        assertTrue( titles( patterns.numedNumberPatternList() ).contains( "counter" ) );
        // Each call advances the counter by one: 1, then 2. That is why the contract made from it
        // below gets 3.
        assertEquals( 1, patterns.getNextNamedNumberIndex( "counter" ) );
        assertEquals( 2, patterns.getNextNamedNumberIndex( "counter" ) );

        // ${N3} makes a 3-digit sequence number for this pattern. The first two contracts from it
        // become number-001 and number-002.
        int numbered = pattern( "Номера по порядку", "name_pattern", "number-${N3}" );
        // ${NScounter} reads the named counter "counter", padded to its 4 digits. After the two
        // calls above, the next value is 3, giving "counter/0003".
        int named = pattern( "Номера по счётчику", "name_pattern", "counter/${NScounter}" );
        assertEquals( List.of( "number-001", "number-002", "counter/0003" ), List.of( contracts().contractGet( create( numbered, null ) ).getTitle(),
                                                                        contracts().contractGet( create( numbered, null ) ).getTitle(),
                                                                        contracts().contractGet( create( named, null ) ).getTitle() ) );
        // a time placeholder without a format gives the two-digit year
        int yearly = pattern( "Номера по году", "name_pattern", "year-${time}" );
        // "yy" gives the two last digits of the current year, for example "year-26" in 2026.
        assertEquals( "year-" + new SimpleDateFormat( "yy" ).format( new Date() ), contracts().contractGet( create( yearly, null ) ).getTitle() );

        int patternId = pattern( "Шаблон редактора" );
        assertEquals( "Шаблон редактора", contracts().contractPatternGet( patternId ).getTitle() );
        // The old pattern list must show the new pattern too.
        assertTrue( rows( ok( AdminClient.action( "contract", "GetPatternList" ) ), "item", "title" ).contains( "Шаблон редактора" ) );
        // Mode 17 adds an item to a directory, given id -1, titled "ФИО" with the pattern
        // ${param_1}.
        ok( AdminClient.action( "admin", "UpdateDirectoryItem", "mode", "17", "id", "-1", "title", "ФИО", "pattern", "${param_1}" ) );
        // The editor's ShowPattern rows must offer "ФИО" among the patterns it lists in the radio
        // column.
        assertTrue( rows( ok( AdminClient.action( "contract", "ShowPattern", "pid", String.valueOf( patternId ) ) ), "row", "radio" ).contains( "ФИО" ),
                    "the comment patterns offered by the pattern editor" );
        contracts().contractPatternDelete( patternId );
        // After deletion the pattern must be gone from the list.
        assertFalse( titles( patterns.contractPatternlist( null ) ).contains( "Шаблон редактора" ) );
    }

    @Test
    public void aDeletedContractIsArchivedAndRestoredAndDeletionRulesAreKept()
        throws Exception
    {
        int id = contract( "archived" );
        // Deleting with archiving into folder "archived" must remove the contract from title
        // lookups.
        contracts().contractDelete( id, true, "archived" );
        assertNull( contracts().contractByTitle( "archived" ) );
        assertTrue( rows( ok( AdminClient.action( "contract", "ArchiveFoldersList" ) ), "item", "title" ).contains( "archived" ) );
        // Archive files are named id$title.zip; a contract with id 42 would give
        // "42$archived.zip".
        String file = id + "$archived.zip";
        assertTrue( rows( ok( AdminClient.action( "contract", "ArchiveInfo", "folder", "archived" ) ), "row", "f0" ).contains( file ) );
        // Restoring that file must bring the contract back under its old id.
        ok( AdminClient.action( "contract", "ArchiveRestore", "folder", "archived", "file", file ) );
        assertEquals( id, contracts().contractByTitle( "archived" ).getId() );

        // Adds a deletion rule by balance: money -100, time 3, typePeriod 1, group 4 and statuses
        // "2,3", starting 1 January 2026. The id "new" asks for a new rule.
        ok( AdminClient.action( "contract", "UpdateDeleteMoney", "id", "new", "name", "Должники к удалению", "money", "-100", "time", "3", "typePeriod", "1",
                                "gr", "4", "statuses", "2,3", "date1", "01.01.2026", "date2", "", "comment", "" ) );
        Element rules = ok( AdminClient.action( "contract", "GetRuleMoney" ) );
        // The rule is found by name. If it is missing, indexOf gives -1 and the get calls below
        // throw.
        int rule = rows( rules, "row", "name" ).indexOf( "Должники к удалению" );
        // The rule list returns the money amount with five decimals, so -100 reads back as
        // "-100.00000".
        assertEquals( List.of( "2,3", "1", "-100.00000" ), List.of( rows( rules, "row", "statuses" ).get( rule ), rows( rules, "row", "typePeriod" ).get( rule ),
                                                                  rows( rules, "row", "money" ).get( rule ) ) );
        // The rule is deleted by the id from the same row.
        ok( AdminClient.action( "contract", "DeleteRuleMoney", "id", rows( rules, "row", "id" ).get( rule ) ) );
        assertFalse( rows( ok( AdminClient.action( "contract", "GetRuleMoney" ) ), "row", "name" ).contains( "Должники к удалению" ) );
    }

    @Test
    public void theCleanerTaskDeletesByTheRulesIntoItsArchiveFolder()
        throws Exception
    {
        int closed = contract( "cleaner-closed" );
        int open = contract( "cleaner-open" );
        int idle = contract( "cleaner-idle" );
        int charged = contract( "cleaner-charged" );
        LocalDate today = LocalDate.now();
        try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
        {
            // Both contracts in the time rule start 5 months back and get group bit 45 only.
            st.executeUpdate( "UPDATE contract SET date1='" + today.minusMonths( 5 ) + "', gr=" + (1L << 45) + " WHERE id IN (" + closed + "," + open + ")" );
            // Only "cleaner-closed" gets an end date, 3 months back. Against the 2-month time rule
            // below, the test expects it deleted and the open one kept.
            st.executeUpdate( "UPDATE contract SET date2='" + today.minusMonths( 3 ) + "' WHERE id=" + closed );
            // Both contracts in the balance rule start 5 months back and get group bit 46 only.
            st.executeUpdate( "UPDATE contract SET date1='" + today.minusMonths( 5 ) + "', gr=" + (1L << 46) + " WHERE id IN (" + idle + "," + charged + ")" );
            // a charge this month: a debt, but the account moved
            st.executeUpdate( "INSERT INTO contract_balance (cid, yy, mm, summa3) VALUES (" + charged + ", " + today.getYear() + ", " + today.getMonthValue() + ", 10)" );
        }
        // The time rule covers group mask 1L << 45 with time 2, and no statuses or dates. Its name
        // ends in "cleaner" so the cleanup below finds it.
        ok( AdminClient.action( "contract", "UpdateDeleteTime", "id", "new", "name", "Закрытые cleaner", "time", "2", "gr", String.valueOf( 1L << 45 ), "statuses", "",
                                "date1", "", "date2", "", "comment", "" ) );
        // The balance rule covers group mask 1L << 46 with money 0, time 3 and typePeriod 0. The
        // test expects "cleaner-idle" deleted and "cleaner-charged", which has this month's
        // charge, kept.
        ok( AdminClient.action( "contract", "UpdateDeleteMoney", "id", "new", "name", "Без движения cleaner", "money", "0", "time", "3", "typePeriod", "0",
                                "gr", String.valueOf( 1L << 46 ), "statuses", "", "date1", "", "date2", "", "comment", "" ) );

        SchedulerService scheduler = AdminClient.port( SchedulerService.class );
        LightweightTaskData task = new LightweightTaskData();
        task.setModuleId( 0 );
        task.setClassName( ContractCleaner.class.getName() );
        // The folder parameter names the archive folder that the test reads afterwards.
        task.setParams( "folder=cleaner" );
        // The task is saved disabled and run only through immediateRun below.
        task.setTaskStatus( TaskStatus.DISABLE );
        scheduler.updateTask( task );
        // updateTask does not give the id back to this code, so the task is found in module 0's
        // task list by its class name.
        int taskId = scheduler.getSchedulerTasks( "0" ).stream().filter( t -> ContractCleaner.class.getName().equals( t.getClassName() ) ).findFirst().orElseThrow().getId();
        // The task is read again by id so immediateRun gets the stored task object.
        scheduler.immediateRun( scheduler.getSchedulerTasks( "0" ).stream().filter( t -> t.getId() == taskId ).findFirst().orElseThrow() );
        // The scheduler runs as a separate process, which the finally block must destroy even when
        // waiting fails.
        Process process = ScriptsTestSetup.startScheduler();
        try
        {
            // Waits at most 30 seconds, polling every 300 ms, for a log entry of the task dated
            // today. On timeout the loop ends quietly, and the assertions below decide.
            long until = System.currentTimeMillis() + 30000;
            while( scheduler.getTaskLog( taskId, new Period( new Date(), new Date() ), new Page( 1, 10 ) ).getList().isEmpty() && System.currentTimeMillis() < until )
            {
                Thread.sleep( 300 );
            }
        }
        finally
        {
            process.destroy();
            // The task and both rules are removed even when the run failed, so later runs of the
            // test start clean.
            scheduler.deleteTask( taskId );
            try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
            {
                // LIKE '%cleaner' matches both rule names, which end in "cleaner".
                st.executeUpdate( "DELETE FROM contract_delete_time WHERE name LIKE '%cleaner'" );
                st.executeUpdate( "DELETE FROM contract_delete_money WHERE name LIKE '%cleaner'" );
            }
        }
        List<String> left = new ArrayList<>();
        // The titles are checked in a fixed order, so the expected list below is in the same
        // order.
        for( String title : List.of( "cleaner-closed", "cleaner-open", "cleaner-idle", "cleaner-charged" ) )
        {
            if( contracts().contractByTitle( title ) != null )
            {
                left.add( title );
            }
        }
        assertEquals( List.of( "cleaner-open", "cleaner-charged" ), left );
        // The task's folder "cleaner" must hold the archives of the two deleted contracts, named
        // id$title.zip.
        assertTrue( rows( ok( AdminClient.action( "contract", "ArchiveInfo", "folder", "cleaner" ) ), "row", "f0" )
                        .containsAll( List.of( closed + "$cleaner-closed.zip", idle + "$cleaner-idle.zip" ) ), "the deleted contracts are archived in the task's folder" );
    }

    @Test
    public void aCustomerIsLinkedToContracts()
        throws Exception
    {
        int id = contract( "customer" );
        CustomerService customers = AdminClient.port( CustomerService.class );
        // Makes a new customer for the contract and returns its id.
        int customerId = customers.customerNewSet( id );
        customers.customerParameterUpdate( customerId, Customer.CustomerFiz.LAST_NAME.key(), "Смирнов" );
        // The search by last name must give exactly one match, so no other customer may carry this
        // surname.
        JSONArray found = new JSONArray( customers.customerSearch( Customer.CustomerType.FIZ_CUSTOMER, "Смирнов" ) );
        assertEquals( 1, found.length() );
        int other = contract( "customer-2" );
        // Links a second contract to the same customer; both links count on the current date.
        customers.customerLinkSet( other, customerId );
        assertEquals( 2, customers.customerContracts( customerId, LocalDateTime.now() ).size() );
        // The parameters read through the second contract belong to the linked customer.
        assertEquals( customerId, new JSONObject( customers.customerParameterGet( other ) ).getInt( "id" ) );
        // bank details where the card reads them, and cleared again
        JSONObject banks = new JSONObject( customers.customerBankUpdate( customerId, "[{\"bik\":\"044525225\"}]" ) );
        // The JSON pointer /customer/bank selects the bank array inside the answer, and its first
        // entry must carry the saved bik.
        assertEquals( "044525225", ( (JSONArray)banks.query( "/customer/bank" ) ).getJSONObject( 0 ).getString( "bik" ) );
        // An empty string replaces the bank details, and the answer must no longer hold the old
        // bik.
        String cleared = customers.customerBankUpdate( customerId, "" );
        assertFalse( cleared.contains( "044525225" ), cleared );
    }

    @Test
    public void periodsNotesAndModuleConfigOfAContract()
        throws Exception
    {
        int id = contract( "periods" );
        ContractNoteService notes = AdminClient.port( ContractNoteService.class );
        ContractNote note = new ContractNote();
        note.setTitle( "Звонок" );
        note.setComment( "перезвонить" );
        note.setContractId( id );
        // The note is saved for the contract, and its new id is returned for reading back.
        int noteId = notes.contractNoteUpdate( id, note );
        assertEquals( "перезвонить", notes.contractNoteGet( id, noteId ).getComment() );
        assertEquals( List.of( "Звонок" ), titles( notes.contractNoteList( id, false ) ) );

        ContractPeriodService periods = AdminClient.port( ContractPeriodService.class );
        ContractPeriod period = new ContractPeriod();
        period.setContractId( id );
        // The period covers January 2030, from the 1st at midnight to 1 February at midnight.
        period.setPeriod( new PeriodWithTime( LocalDateTime.of( 2030, 1, 1, 0, 0 ), LocalDateTime.of( 2030, 2, 1, 0, 0 ) ) );
        int periodId = periods.contractPeriodUpdate( period ).getId();
        // A search with a null filter must list exactly this one period.
        assertEquals( List.of( periodId ), periods.contractPeriodSearch( id, null, new Page( 1, 100 ) ).getList().stream().map( p -> p.getId() )
                                                  .collect( Collectors.toList() ) );

        // Module 1's key "speed" is set on this contract. The key must then show in the module's
        // key list too.
        contracts().contractModuleConfigSet( id, 1, "speed", "100" );
        assertEquals( "100", contracts().contractModuleConfigGet( id, 1, "speed" ) );
        assertTrue( AdminClient.port( ContractModuleConfigService.class ).getKeyList( 1 ).contains( "speed" ) );
    }

    @Test
    public void bulkImportAndGroupOperations()
        throws Exception
    {
        int patternId = pattern( "Шаблон загрузки" );
        // The loader config reads lines split by ";": the "title" column gives the contract title
        // and the "date" column gives the date in dd.MM.yyyy form. New contracts use the test's
        // pattern, and no parameters are set.
        JSONObject config = new JSONObject().put( "contractPattern", new JSONObject().put( "contractPatternId", patternId ) ).put( "fieldSeparator", ";" )
                                            .put( "contractTitle", new JSONObject().put( "field", "title" ) )
                                            .put( "contractDate", new JSONObject().put( "field", "date" ).put( "fieldPattern", "dd.MM.yyyy" ) )
                                            .put( "contractParams", new JSONArray() );
        // The first line of the data is the header naming the columns; two contracts follow.
        String result = AdminClient.port( LoaderService.class ).doUtil( "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderImportContractUtil",
                                                                         "title;date\nimport-1;01.02.2026\nimport-2;01.02.2026", config.toString() );
        // Only a loose check: the result text must contain "2", the number of lines loaded.
        assertTrue( result.contains( "2" ), result );
        int first = contracts().contractByTitle( "import-1" ).getId();
        int second = contracts().contractByTitle( "import-2" ).getId();

        // For addToGroup the "mids" value is a group id. Group 9 sets bit 9, so both contracts get
        // mask 1L << 9 = 512.
        ok( AdminClient.action( "contract", "ContractGroupOperation", "type", "addToGroup", "cids", first + "," + second, "mids", "9" ) );
        assertEquals( List.of( 1L << 9, 1L << 9 ), List.of( contracts().contractGet( first ).getGroups(), contracts().contractGet( second ).getGroups() ) );
        // For addModules the same "mids" key carries module ids, here module 1.
        ok( AdminClient.action( "contract", "ContractGroupOperation", "type", "addModules", "cids", first + "," + second, "mids", "1" ) );
        assertTrue( contracts().hasModuleInstance( second, 1 ) );

        // a break of services also cuts one that starts inside the break
        Service service = new Service( 1 );
        service.setTitle( "Услуга перерыва" );
        String serviceId = String.valueOf( AdminClient.port( ModuleService.class ).serviceUpdate( service ) );
        // The service starts on 15 February 2026, inside the break set up next.
        ok( AdminClient.action( "contract", "UpdateContractService", "cid", String.valueOf( first ), "sid", serviceId, "date1", "15.02.2026" ) );
        // The break runs from 10 to 20 February 2026, and the service starts inside it.
        ok( AdminClient.action( "contract", "ContractGroupOperation", "type", "breakResolvedService", "cids", String.valueOf( first ), "sids", serviceId,
                                "date1", "10.02.2026", "date2", "20.02.2026" ) );
        // Column f2 shows the service period. The only row left must start the day after the
        // break, 21.02.2026, and stay open with "...".
        assertEquals( List.of( "21.02.2026 - ..." ), rows( ok( AdminClient.action( "contract", "ContractServices", "cid", String.valueOf( first ), "mid", "1" ) ), "row", "f2" ) );
    }

    @Test
    public void loaderUtilitiesChangeAParameterOfAllContractsAndTheirPeriods()
        throws Exception
    {
        int id = contract( "loader" );
        int street = parameter( "Улица загрузчика", 1 );
        contracts().contractParameterTextUpdate( id, new EntityAttrText( id, street, "ул. Ленина, 5" ) );
        LoaderService loader = AdminClient.port( LoaderService.class );
        String utils = "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.";
        // Replaces "Ленина" with "Мира" in the street parameter of every contract, so "ул. Ленина,
        // 5" becomes "ул. Мира, 5".
        loader.doUtil( utils + "LoaderTextParameterUpdateUtil", null, new JSONObject().put( "parameterId", street ).put( "textFrom", "Ленина" )
                                                                                      .put( "textTo", "Мира" ).toString() );
        assertEquals( "ул. Мира, 5", ((EntityAttrText)contracts().contractParameterGet( id, street )).getValue() );
        int flat = parameter( "Квартира загрузчика", 1 );
        int address = parameter( "Адрес загрузчика", 1 );
        contracts().contractParameterTextUpdate( id, new EntityAttrText( id, flat, "12" ) );
        loader.doUtil( utils + "LoaderTextParameterMergeUtil", null, new JSONObject().put( "parameterId", address )
                                                                                     .put( "pattern", "${" + street + "}, кв. ${" + flat + "}" ).toString() );
        assertEquals( "ул. Мира, 5, кв. 12", ((EntityAttrText)contracts().contractParameterGet( id, address )).getValue() );
        // The delete utility clears the parameter, so reading it must give null.
        loader.doUtil( utils + "LoaderTextParameterDeleteUtil", null, new JSONObject().put( "parameterId", street ).toString() );
        assertNull( contracts().contractParameterGet( id, street ) );
        int vip = parameter( "VIP загрузчика", 5 );
        // Data lines are tab-separated, contract title then value; here the contract "loader" with
        // value 1.
        loader.doUtil( utils + "LoaderImportContractParameterUtil", "loader\t1", new JSONObject().put( "parameterId", vip ).put( "parameterType", 3 ).toString() );
        assertTrue( ((EntityAttrBoolean)contracts().contractParameterGet( id, vip )).getValue(), "a flag is imported as 0 or 1" );

        int planId = AdminClient.port( TariffService.class ).tariffPlanUpdate( TariffPlan.builder().setTitle( "План загрузчика" ).setUsed( true ).build() );
        ContractTariffService tariffs = AdminClient.port( ContractTariffService.class );
        tariffs.contractTariffUpdate( ContractTariff.builder().setContractId( id ).setTariffPlanId( planId ).setPeriod( new Period( new Date(), null ) ).build() );
        // The plan title matches no plan, so the line must be rejected. Even with
        // deleteContractTariff set, the existing tariff has to stay.
        loader.doUtil( utils + "LoaderLinkContractToTariff", "loader\tНет такого плана\t2026-03-01", new JSONObject().put( "deleteContractTariff", true ).toString() );
        assertEquals( List.of( planId ), tariffs.contractTariffList( id, new Date(), -1, 0 ).stream().map( ContractTariff::getTariffPlanId )
                                                      .collect( Collectors.toList() ), "a rejected line keeps the contract's tariff" );

        // Each line holds the title, start and end dates in dd.MM.yyyy form; the JSON config is
        // empty.
        loader.doUtil( utils + "LoaderSetContractPeriodUtil", "loader\t01.03.2026\t31.12.2026", "{}" );
        Contract contract = contracts().contractGet( id );
        // Months count from zero, so (2026, 2, 1) is 1 March and (2026, 11, 31) is 31 December.
        assertEquals( List.of( new GregorianCalendar( 2026, 2, 1 ).getTime(), new GregorianCalendar( 2026, 11, 31 ).getTime() ),
                      List.of( contract.getDateFrom(), contract.getDateTo() ) );
    }

    @Test
    public void aValueMustFitItsParameterAndAListValueInUseStays()
        throws Exception
    {
        int id = contract( "R-1" );
        int date = parameter( "Дата подписания R", 6 );
        // The parameter was made as type 6, a date, so a text value must be refused.
        assertThrows( Exception.class, () -> contracts().contractParameterTextUpdate( id, new EntityAttrText( id, date, "вчера" ) ), "a text is no date" );
        // The id 99999 is assumed to name no parameter.
        assertThrows( Exception.class, () -> contracts().contractParameterTextUpdate( id, new EntityAttrText( id, 99999, "x" ) ), "no such parameter" );
        // A two-character password is expected to be too short.
        assertThrows( Exception.class, () -> contracts().contractPasswordUpdate( id, "12", false ), "a password of 2 characters" );

        ContractParameterService directory = AdminClient.port( ContractParameterService.class );
        int list = parameter( "Категория R", 7 );
        int used = directory.contractParameterListItemUpdate( list, new ContractParameterListItem( 0, list, "Бюджет", true ) );
        int free = directory.contractParameterListItemUpdate( list, new ContractParameterListItem( 0, list, "Бизнес", true ) );
        contracts().contractParameterListUpdate( id, new EntityAttrList( id, list, used, null ) );
        // A list value that a contract holds must not be deletable.
        assertThrows( Exception.class, () -> directory.contractParameterListItemDelete( list, used ), "a value that a contract has" );
        // The unused value can be deleted, leaving only "Бюджет".
        directory.contractParameterListItemDelete( list, free );
        assertEquals( List.of( "Бюджет" ), titles( directory.contractParameterListItemList( list ) ) );
    }

    /**
     * Turns a LocalDate into a Date at midnight in the JVM's default zone, as GregorianCalendar
     * builds dates elsewhere in this file.
     */
    private static Date date( LocalDate date )
    {
        return Date.from( date.atStartOfDay( ZoneId.systemDefault() ).toInstant() );
    }

    @Test
    public void contractOperationsRefuseDatesInTheClosedPeriod()
        throws Exception
    {
        int id = contract( "R-closed" );
        // The first day of the current month is the closed date set below, so every earlier day
        // lies in the closed period.
        LocalDate month = LocalDate.now().withDayOfMonth( 1 );
        DateTimeFormatter format = DateTimeFormatter.ofPattern( "dd.MM.yyyy" );
        // The contract's start moves two months back, so the tariff and status dates below fall
        // after it.
        ok( AdminClient.action( "contract", "UpdateContractDate1", "id", String.valueOf( id ), "value", month.minusMonths( 2 ).format( format ) ) );
        int planId = AdminClient.port( TariffService.class ).tariffPlanUpdate( TariffPlan.builder().setTitle( "R-closed план" ).setUsed( true ).build() );
        ContractTariffService tariffs = AdminClient.port( ContractTariffService.class );
        // The tariff starts a month back, inside what becomes the closed period.
        int tariffId = tariffs.contractTariffUpdate( ContractTariff.builder().setContractId( id ).setTariffPlanId( planId )
                                                                   .setPeriod( new Period( date( month.minusMonths( 1 ) ), null ) ).build() );

        // Closes period type 1 up to the first of this month.
        ok( AdminClient.action( "admin", "SetClosedDate", "typeId", "1", "date", month.format( format ) ) );
        ConfigService config = AdminClient.port( ConfigService.class );
        // Module 0's active config is read, and its text is kept so the finally block can write it
        // back.
        ConfigData kernel = config.moduleConfigActiveGet( 0 );
        String text = kernel.getConfig();
        // Appends closed.date.enabled=1 so the server starts checking the closed period.
        kernel.setConfig( text + "\nclosed.date.enabled=1" );
        config.moduleConfigUpdate( 0, kernel );
        try
        {
            // The config change may not apply at once, so the loop tries a refused change for at
            // most 15 seconds.
            long until = System.currentTimeMillis() + 15000;
            BGMessageException refused = null;
            while( refused == null )
            {
                try
                {
                    // Ending the contract the day before the closed date must eventually throw
                    // BGMessageException.
                    contracts().contractDateToUpdate( id, date( month.minusDays( 1 ) ) );
                    // While the end date is still accepted, the test fails once the deadline has
                    // passed. That AssertionError is not caught by the handler below.
                    assertTrue( System.currentTimeMillis() < until, "a contract closed in the closed period" );
                    // An accepted end date is cleared again before the next try, so the contract
                    // stays open.
                    contracts().contractDateToUpdate( id, null );
                    Thread.sleep( 300 );
                }
                catch( BGMessageException e )
                {
                    refused = e;
                }
            }
            assertTrue( refused.getMessage().contains( "закрытом периоде" ), refused.getMessage() );
            // The old action must refuse to move the start date to the closed date itself.
            assertEquals( "error", AdminClient.action( "contract", "UpdateContractDate1", "id", String.valueOf( id ), "value", month.format( format ) ).getAttribute( "status" ),
                          "the start of the contract lies in the closed period" );
            ContractStatusService statuses = AdminClient.port( ContractStatusService.class );
            // A status change dated inside the closed period must be refused with a closed-period
            // message.
            refused = assertThrows( BGMessageException.class, () -> statuses.contractStatusChange( id, new ContractStatus().setContractId( id ).setStatus( 4 )
                                                                                                        .setDateFrom( date( month.minusDays( 1 ) ) ).setComment( "" ), false, true ) );
            assertTrue( refused.getMessage().contains( "закрытый период" ), refused.getMessage() );
            // Deleting the tariff that began inside the closed period must also be refused.
            refused = assertThrows( BGMessageException.class, () -> tariffs.contractTariffDelete( tariffId ) );
            assertTrue( refused.getMessage().contains( "закрытый период" ), refused.getMessage() );

            // An end date after the closed date must still be accepted.
            contracts().contractDateToUpdate( id, date( month.plusMonths( 1 ) ) );
            assertEquals( date( month.plusMonths( 1 ) ), contracts().contractGet( id ).getDateTo() );
        }
        finally
        {
            // The original config text is written back even when an assertion failed.
            kernel.setConfig( text );
            config.moduleConfigUpdate( 0, kernel );
            try( Connection con = AdminClient.db(); Statement st = con.createStatement() )
            {
                // The closed date of type 1 is stored in setup under id 'closed_date_1' and is
                // removed here so other tests do not see it.
                st.executeUpdate( "DELETE FROM setup WHERE id='closed_date_1'" );
            }
        }
    }
}
