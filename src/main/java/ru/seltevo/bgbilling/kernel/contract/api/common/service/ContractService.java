/*
 * Declares the SOAP endpoint for contract records: lookup by id or title, paged and filtered
 * listing, groups, passwords, per-module settings, typed parameter updates and history, domains,
 * title and comment patterns, creation with validation, and module, mode and face changes. As a
 * JAX-WS endpoint interface, its operation names and @WebParam names make up the wire contract,
 * while Java parameter names do not, so renaming a Java parameter is harmless but changing a
 * @WebParam name breaks existing clients. Listing calls carry paging through an INOUT Holder,
 * JSONObject results go through a JAXB adapter, and @XmlSeeAlso adds classes to the binding that
 * the signatures alone would not bring in.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import jakarta.xml.ws.Holder;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPasswordLogItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterHistoryData;
import ru.seltevo.bgbilling.kernel.contract.search.common.ContractHistoryRecord;
import ru.seltevo.common.model.IdTitleValue;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.xml.XmlAdapters;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

@WebService
@XmlSeeAlso( { EntityAttr.class, ContractHistoryRecord.class, FilterEntityAttr.class, ConfigParameter.class,
               ContractParameterHistoryData.class, CustomerContract.class, IdTitleValue.class, ContractPasswordLogItem.class } )
public interface ContractService
{

    Contract contractGet( @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    Contract contractByTitle( @WebParam( name = "contractTitle" ) String contractTitle )
            throws BGException, BGMessageException;

    void contractUpdate( @WebParam( name = "contractId" ) int contractId,
                         @WebParam( name = "contract" ) Contract contract )
            throws BGException, BGMessageException;

    void contractGroupAdd( @WebParam( name = "contractId" ) int contractId,
                           @WebParam( name = "contractGroupId" ) int contractGroupId )
            throws BGException, BGMessageException;

    void contractGroupRemove( @WebParam( name = "contractId" ) int contractId,
                              @WebParam( name = "contractGroupId" ) int contractGroupId )
            throws BGException, BGMessageException;

    // onDate is a java.util.Date and is bound by JAXB as an xs:dateTime, so the time of day and
    // the time zone are part of what travels, not just the calendar date.
    List<Contract> contractSubList( @WebParam( name = "contractId" ) int contractId,
                                    @WebParam( name = "subMode" ) int subMode,
                                    @WebParam( name = "withSuperCid" ) boolean withSuperCid,
                                    @WebParam( name = "onDate" ) Date onDate )
            throws BGException, BGMessageException;

    // The Java parameter face is published as "fc", which is the name clients must send. The page
    // travels both ways: the caller's Holder value is sent, and after the call the Holder contains
    // whatever Page the server put into it, so clients read paging results from the Holder and not
    // from the returned list.
    List<Contract> contractList( @WebParam( name = "title" ) String title,
                                 @WebParam( name = "comment" ) String comment,
                                 @WebParam( name = "fc" ) int face,
                                 @WebParam( name = "groupMask" ) long groupMask,
                                 @WebParam( name = "entityFilter" ) List<FilterEntityAttr> entityFilter,
                                 @WebParam( name = "subContracts" ) boolean subContracts,
                                 @WebParam( name = "closed" ) boolean closed,
                                 @WebParam( name = "hidden" ) boolean hidden,
                                 @WebParam( name = "page", mode = WebParam.Mode.INOUT ) Holder<Page> pageHolder )
            throws BGException, BGMessageException;

    // Differs from contractList by adding a contractId, replacing the long groupMask with a set of
    // label ids plus the inAllLabels flag, and naming the face filter fc in Java as well; paging
    // uses the same INOUT Holder contract.
    List<Contract> contractList0( @WebParam( name = "contractId" ) int contractId,
                                  @WebParam( name = "title" ) String title,
                                  @WebParam( name = "comment" ) String comment,
                                  @WebParam( name = "fc" ) int fc,
                                  @WebParam( name = "labelsIds" ) Set<Integer> labelsIds,
                                  @WebParam( name = "entityFilter" ) List<FilterEntityAttr> entityFilter,
                                  @WebParam( name = "subContracts" ) boolean subContracts,
                                  @WebParam( name = "closed" ) boolean closed,
                                  @WebParam( name = "hidden" ) boolean hidden,
                                  @WebParam( name = "page", mode = WebParam.Mode.INOUT ) Holder<Page> pageHolder,
                                  @WebParam( name = "inAllLabels" ) boolean inAllLabels )
            throws BGException, BGMessageException;

    // Takes the filters as one ContractFilters bean and returns a String instead of a typed list,
    // so its callers parse the result themselves; paging is again returned through the INOUT
    // Holder.
    String contractListByFilter( @WebParam( name = "contractFilters" ) ContractFilters filters,
                                 @WebParam( name = "entityFilter" ) List<FilterEntityAttr> entityFilter,
                                 @WebParam( name = "page", mode = WebParam.Mode.INOUT ) Holder<Page> pageHolder )
            throws BGException, BGMessageException;

    // Its parameters have no @WebParam, so JAX-WS publishes them under the default names arg0 and
    // arg1, and clients must use those names and that order; adding names later changes the wire
    // contract.
    boolean hasModuleInstance( int contractId, int moduleId )
            throws BGException, BGMessageException;

    // The Java parameter emailAddress is published as "email".
    void contractPasswordReset( @WebParam( name = "contractId" ) int contractId,
                                @WebParam( name = "email" ) String emailAddress )
            throws BGException, BGMessageException;

    int contractPasswordOnceCheck( @WebParam( name = "passwordOnce" ) String passwordOnce )
            throws BGException, BGMessageException;

    // The result is a MapHolder keyed by Integer with EntityAttr values, selected by a parameter
    // group id, whereas contractParameterMapByType below selects by a parameter type number
    // instead.
    MapHolder<Integer, EntityAttr> contractParameterMap( @WebParam( name = "contractId" ) int contractId,
                                                         @WebParam( name = "paramGroupId" ) int paramGroupId )
            throws BGException, BGMessageException;

    List<IdTitleValue> contractParameterList( @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    void contractParameterGroupSet( @WebParam( name = "contractId" ) int contractId,
                                    @WebParam( name = "paramGroupId" ) int paramGroupId )
            throws BGException, BGMessageException;

    /** @deprecated use method from {@link ContractParameterService} */
    @Deprecated
    ContractParameterGroup contractParameterGroupGet( @WebParam( name = "id" ) int id )
            throws BGException, BGMessageException;

    /** @deprecated use method from {@link ContractParameterService} */
    @Deprecated
    List<ContractParameterGroup> contractParameterGroupList()
            throws BGException, BGMessageException;

    // The page is passed in only, not as a Holder, so this call cannot write paging back into the
    // caller's Page over the wire; whatever it reports comes back inside the returned
    // SearchResult.
    SearchResult<ContractHistoryRecord> searchContractHistoryRecord( @WebParam( name = "page" ) Page page )
            throws BGException, BGMessageException;

    void updateContractHistoryRecord( @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    // The get and set calls below address a value by the triple of contract id, module id and
    // string key, and both carry it as plain String.
    String contractModuleConfigGet( @WebParam( name = "contractId" ) int contractId,
                                    @WebParam( name = "moduleId" ) int moduleId,
                                    @WebParam( name = "key" ) String key )
            throws BGException, BGMessageException;

    void contractModuleConfigSet( @WebParam( name = "contractId" ) int contractId,
                                  @WebParam( name = "moduleId" ) int moduleId,
                                  @WebParam( name = "key" ) String key,
                                  @WebParam( name = "value" ) String value )
            throws BGException, BGMessageException;

    // The single-contract and list variants of the domain update differ in their declared
    // exceptions: this one declares BGException and BGMessageException, the next declares none.
    void contractDomainUpdate( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "domainId" ) int domainId )
            throws BGException, BGMessageException;

    // Declares no checked exceptions, so an implementation can signal failure only through
    // unchecked exceptions, and the generated WSDL lists no fault for this operation.
    void contractsDomainUpdate( @WebParam( name = "contractIds" ) List<Integer> contractIds, @WebParam( name = "domainId" ) int domainId );

    // Accepts the base EntityAttr, while the methods that follow each take one concrete subclass.
    // Naming every subclass in a signature also brings it into the endpoint's JAXB context,
    // alongside the EntityAttr registered through @XmlSeeAlso.
    void contractParameterUpdate( @WebParam( name = "contractId" ) int contractId,
                                  @WebParam( name = "parameter" ) EntityAttr parameter )
            throws BGException, BGMessageException;

    void contractParameterTextUpdate( @WebParam( name = "contractId" ) int contractId,
                                      @WebParam( name = "parameter" ) EntityAttrText parameter )
            throws BGException, BGMessageException;

    void contractParameterDateUpdate( @WebParam( name = "contractId" ) int contractId,
                                      @WebParam( name = "parameter" ) EntityAttrDate parameter )
            throws BGException, BGMessageException;

    void contractParameterBooleanUpdate( @WebParam( name = "contractId" ) int contractId,
                                         @WebParam( name = "parameter" ) EntityAttrBoolean parameter )
            throws BGException, BGMessageException;

    void contractParameterPhoneUpdate( @WebParam( name = "contractId" ) int contractId,
                                       @WebParam( name = "parameter" ) EntityAttrPhone parameter )
            throws BGException, BGMessageException;

    void contractParameterListUpdate( @WebParam( name = "contractId" ) int contractId,
                                      @WebParam( name = "parameter" ) EntityAttrList parameter )
            throws BGException, BGMessageException;

    void contractParameterIntUpdate( @WebParam( name = "contractId" ) int contractId,
                                     @WebParam( name = "parameter" ) EntityAttrInt parameter )
            throws BGException, BGMessageException;

    void contractParameterAddressUpdate( @WebParam( name = "contractId" ) int contractId,
                                         @WebParam( name = "parameter" ) EntityAttrAddress parameter )
            throws BGException, BGMessageException;

    void contractParameterEmailUpdate( @WebParam( name = "contractId" ) int contractId,
                                       @WebParam( name = "parameter" ) EntityAttrEmail parameter )
            throws BGException, BGMessageException;

    void contractParameterContractUpdate( @WebParam( name = "contractId" ) int contractId,
                                          @WebParam( name = "parameter" ) EntityAttrContract parameter )
            throws BGException, BGMessageException;

    // The Java parameter is called value, but it is published as "parameter", like every other
    // typed update, so clients send the same element name for all of them.
    void contractParameterMultiListUpdate( @WebParam( name = "contractId" ) int contractId,
                                @WebParam( name = "parameter" ) EntityAttrMultiList value )
            throws BGException, BGMessageException;

    // Returns the declared base type EntityAttr; the object actually returned can be any of the
    // subclasses bound above, so callers test its runtime class before using type-specific fields.
    EntityAttr contractParameterGet( @WebParam( name = "contractId" ) int contractId,
                                     @WebParam( name = "parameterId" ) int parameterId )
            throws BGException, BGMessageException;

    // parameterType is a bare int here and in contractParameterHistoryList; no constants or enum
    // for it are declared in this interface.
    MapHolder<Integer, EntityAttr> contractParameterMapByType( @WebParam( name = "contractId" ) int contractId,
                                                               @WebParam( name = "parameterType" ) int parameterType )
            throws BGException, BGMessageException;

    void sendWebPasswordOfContractToEmail( @WebParam( name = "email" ) String email,
                                           @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    // Besides the contract id, the delete call takes a boolean save and a String folder; their
    // meaning is defined by the implementation, not by this interface.
    void contractDelete( @WebParam( name = "contractId" ) int contractId,
                         @WebParam( name = "save" ) boolean save,
                         @WebParam( name = "folder" ) String folder )
            throws BGException, BGMessageException;

    // Each of the three JSONObject methods carries @XmlJavaTypeAdapter with
    // XmlAdapters.JSONAdapter, so the adapter decides how the object is written on the wire; a new
    // method returning JSONObject needs the same annotation to pass through it.
    @XmlJavaTypeAdapter( type = JSONObject.class, value = XmlAdapters.JSONAdapter.class )
    JSONObject contractInfoGet( @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    @XmlJavaTypeAdapter( type = JSONObject.class, value = XmlAdapters.JSONAdapter.class )
    JSONObject contractTitleAndCommentGet( @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    @XmlJavaTypeAdapter( type = JSONObject.class, value = XmlAdapters.JSONAdapter.class )
    JSONObject contractCommentPatternList( @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    // patternId is passed with the new title and comment; contractCommentPatternValue below takes
    // the same contract and pattern ids and returns a single String.
    void contractTitleAndCommentUpdate( @WebParam( name = "contractId" ) int contractId,
                                        @WebParam( name = "title" ) String title,
                                        @WebParam( name = "comment" ) String comment,
                                        @WebParam( name = "patternId" ) int patternId )
            throws BGException, BGMessageException;

    String contractCommentPatternValue( @WebParam( name = "contractId" ) int contractId,
                                        @WebParam( name = "patternId" ) int patternId )
            throws BGException, BGMessageException;

    // The same operation name is also declared on ContractCardService, which declares only
    // BGException; the two are separate endpoints, and each is bound on its own.
    List<ContractCard> contractCardList( @WebParam( name = "contractId" ) int contractId )
            throws BGException, BGMessageException;

    List<ConfigParameter> configParameterList( @WebParam( name = "className" ) String className )
            throws BGException, BGMessageException;

    ContractPattern contractPatternGet( @WebParam( name = "id" ) int id )
            throws BGException, BGMessageException;

    void contractPatternDelete( @WebParam( name = "id" ) int id )
            throws BGException, BGMessageException;

    List<ContractParameterHistoryData> contractParameterHistoryList( @WebParam( name = "contractId" ) int contractId,
                                                                     @WebParam( name = "parameterId" ) int parameterId,
                                                                     @WebParam( name = "parameterType" ) int parameterType )
            throws BGException, BGMessageException;

    // Returns an int to the caller. The two validate calls below take the same ContractCreateData
    // and return nothing, so a caller can run them on that data before this call and learns of
    // problems only through a thrown BGException or BGMessageException.
    int contractCreate( @WebParam( name = "contractCreateData" ) ContractCreateData data)
            throws BGException, BGMessageException;

    void contractCreateValidateParameters( @WebParam( name = "contractCreateData" ) ContractCreateData data)
            throws BGException, BGMessageException;

    void contractCreateValidateTariffs( @WebParam( name = "contractCreateData" ) ContractCreateData data)
            throws  BGException, BGMessageException;

    // Both module calls take a list of module ids, so several modules are added or removed in one
    // request, while hasModuleInstance checks a single module id.
    void contractModuleAdd(@WebParam( name = "contractId" ) int contractId,
                           @WebParam( name = "moduleIds" ) List<Integer> moduleIds)
            throws BGException, BGMessageException;

    void contractModuleDelete(@WebParam( name = "contractId" ) int contractId,
                              @WebParam( name = "moduleIds" ) List<Integer> moduleIds)
            throws  BGException, BGMessageException;

    // dateTo travels as an xs:dateTime, as onDate does in contractSubList.
    void contractDateToUpdate(@WebParam( name = "contractId" ) int contractId,
                              @WebParam( name = "dateTo" ) Date dateTo) throws BGException, BGMessageException;

    // Sorting is passed as a String array and paging as an in-only Page, in the same way as
    // searchContractHistoryRecord, with results wrapped in a SearchResult.
    SearchResult<ContractPasswordLogItem> contractPasswordLogs( @WebParam( name = "contractId" ) int contractId,
            @WebParam( name = "sort" ) String[] sort, @WebParam( name = "page" ) Page page) throws BGException, BGMessageException;

    // Takes both an explicit password and a generate flag in the same call; this interface does
    // not say which one wins when both are supplied.
    void contractPasswordUpdate( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "password" ) String password,
            @WebParam( name = "generate" ) boolean generate) throws BGException, BGMessageException;

    // The mode and face changes take the ContractMode and ContractFace enums, while contractList
    // filters by a plain int sent as fc; no mapping between the enum and that int is declared
    // here.
    void contractModeUpdate(@WebParam( name = "contractId" ) int contractId,
                            @WebParam( name = "contractMode" ) ContractMode contractMode)
            throws BGException, BGMessageException;

    void contractFaceUpdate(@WebParam( name = "contractId" ) int contractId,
                                    @WebParam( name = "contractFace" ) ContractFace contractFace)
            throws BGException, BGMessageException;
}
