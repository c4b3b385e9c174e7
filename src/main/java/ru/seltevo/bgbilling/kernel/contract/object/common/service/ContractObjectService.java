/*
 * JAX-WS service contract for objects attached to a contract and the directories behind them. The
 * first group addresses an object by contract id plus object id: listing, paging, get, update,
 * delete, clone and reordering. The next group reads and writes single parameter values, passing a
 * typed EntityAttr subclass per value kind, with history listing and clearing. The remaining calls
 * take no contract id and manage parameter definitions, object types with their parameter links,
 * and the values of list parameters. The interface holds no state; all behaviour comes from the
 * implementation.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectTypeParameter;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectModuleDTO;
import ru.seltevo.bgbilling.kernel.contract.object.common.dto.ContractObjectParameterDTO;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

@WebService
@XmlSeeAlso({
        // Naming the two DTO classes here brings them into the service's JAXB context alongside
        // the types reached through method signatures.
        ContractObjectParameterDTO.class,
        ContractObjectModuleDTO.class
})
public interface ContractObjectService
{
    // Returns the contract's objects as a plain list, with no filter or paging, unlike
    // contractObjectTable below.
    @WebMethod
    List<ContractObject> contractObjectList(
            @WebParam(name = "contractId")
            int contractId
    ) throws BGException, BGMessageException;


    // Paged listing: title text and type id narrow the objects, Page selects the slice, and both
    // the rows and the paging come back in a SearchResult.
    @WebMethod
    SearchResult<ContractObject> contractObjectTable(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "filterTitle")
            String filterTitle,
            @WebParam(name = "filterType")
            int filterType,
            @WebParam(name = "page")
            Page page
    ) throws BGException, BGMessageException;

    // Object calls always pair the contract id with the object id, so an object is addressed
    // within its contract.
    @WebMethod
    ContractObject contractObjectGet(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "objectId")
            int objectId
    ) throws BGException, BGMessageException;

    // Sends the whole ContractObject in one call and returns an int to the caller.
    @WebMethod
    int contractObjectUpdate(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "contractObject")
            ContractObject contractObject
    ) throws BGException, BGMessageException;

    @WebMethod
    void contractObjectDelete(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "objectId")
            int objectId
    ) throws BGException, BGMessageException;

    @WebMethod
    void contractObjectClone(
            @WebParam( name = "contractId")
            int contractId,
            @WebParam( name = "objectId" )
            int objectId,
            @WebParam( name = "clonePeriod" )
            boolean clonePeriod
    ) throws BGException, BGMessageException;

    // The up flag picks the direction of the move, so a larger reorder takes repeated calls.
    @WebMethod
    void contractObjectOrder(
            @WebParam( name = "contractId")
            int contractId,
            @WebParam( name = "objectId" )
            int objectId,
            @WebParam( name = "up" )
            boolean up
    ) throws BGException, BGMessageException;

    // Declares throws Exception rather than the two BG exceptions, so callers must handle any
    // checked exception. Parameters come back as flat ContractObjectParameterDTO rows.
    @WebMethod
    List<ContractObjectParameterDTO> contractObjectParameters(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "objectId")
            int objectId
    ) throws Exception;

    @WebMethod
    List<ContractObjectModuleDTO> contractObjectModuleList(
            @WebParam( name = "contractId")
            int contractId,
            @WebParam( name = "objectId" )
            int objectId
    ) throws BGException, BGMessageException;

    // On the wire the parameter id travels as entityId and the spec id as entitySpecId. Clients
    // must use those names, not the Java parameter names.
    @WebMethod
    EntityAttr objectParameterGet(
            @WebParam( name = "contractId")
            int contractId,
            @WebParam( name = "entityId")
            int parameterId,
            @WebParam( name = "entitySpecId")
            int entitySpecId
    ) throws BGException, BGMessageException;

    // Address values have update, delete and a separate structure lookup. The text, flag, date and
    // list kinds below have only an update call, each taking its own EntityAttr subtype.
    @WebMethod
    void objectParameterAddressUpdate(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "entityAttrAddress")
            EntityAttrAddress entityAttrAddress
    ) throws BGException, BGMessageException;

    @WebMethod
    void objectParameterAddressDelete(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "objectId")
            int objectId,
            @WebParam(name = "parameterId")
            int parameterId
    ) throws BGException, BGMessageException;

    @WebMethod
    AddressStruct objectParameterAddressStructGet(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "objectId")
            int objectId,
            @WebParam(name = "parameterId")
            int parameterId
    ) throws BGException, BGMessageException;

    // The EntityAttrText argument travels under the SOAP name parameterId, so clients send the
    // text attribute under that name.
    @WebMethod
    void objectParameterTextUpdate(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "parameterId")
            EntityAttrText entityAttrText
    ) throws BGException, BGMessageException;

    @WebMethod
    void objectParameterFlagUpdate(
            @WebParam( name = "contractId")
            int contractId,
            @WebParam( name = "entityAttrBoolean")
            EntityAttrBoolean entityAttrBoolean
    ) throws BGException, BGMessageException;

    @WebMethod
    void objectParameterDateUpdate(
            @WebParam( name = "contractId")
            int contractId,
            @WebParam( name = "entityAttrDate")
            EntityAttrDate entityAttrDate
    ) throws BGException, BGMessageException;

    @WebMethod
    void objectParameterListUpdate(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "entityAttrList")
            EntityAttrList entityAttrList
    ) throws BGException, BGMessageException;

    // History listing and clearing take the same four-part key: contract, object, parameter id and
    // parameter type.
    @WebMethod
    List<ParameterHistoryEntry> objectParameterHistoryList(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "objectId")
            int objectId,
            @WebParam(name = "parameterId")
            int parameterId,
            @WebParam(name = "parameterType")
            int parameterType
    ) throws BGException, BGMessageException;

    @WebMethod
    void objectParameterHistoryClear(
            @WebParam(name = "contractId")
            int contractId,
            @WebParam(name = "objectId")
            int objectId,
            @WebParam(name = "parameterId")
            int parameterId,
            @WebParam(name = "parameterType")
            int parameterType
    ) throws BGException, BGMessageException;

    // From here on the calls manage directory data rather than one contract, so none takes a
    // contractId. objectParamSearch takes no filter arguments at all.
    @WebMethod
    SearchResult<ObjectParameterGroupAttr> objectParamSearch() throws BGException, BGMessageException;

    @WebMethod
    ObjectParameterGroupAttr objectParamGet(
            @WebParam(name = "parameterId")
            int parameterId
    ) throws BGException, BGMessageException;

    // Returns void, unlike objectTypeUpdate, which hands an int back to its caller.
    @WebMethod
    void objectParamUpdate(
            @WebParam(name = "contractObjectParam")
            ObjectParameterGroupAttr contractObjectParam
    ) throws BGException, BGMessageException;

    @WebMethod
    void objectParamDelete(
            @WebParam(name = "id")
            int id
    ) throws BGException, BGMessageException;

    // onlyVisible narrows the type list. objectTypeTitles below takes the same flag but returns
    // only IdTitle pairs.
    @WebMethod
    List<ObjectType> objectTypeList(
            @WebParam(name = "onlyVisible")
            boolean onlyVisible
    ) throws BGException, BGMessageException;

    List<IdTitle> objectTypeTitles(
            @WebParam(name = "onlyVisible")
            boolean onlyVisible
    ) throws BGException, BGMessageException;

    @WebMethod
    int objectTypeUpdate(
            @WebParam(name = "objectType")
            ObjectType objectType
    ) throws BGException, BGMessageException;

    @WebMethod
    ObjectType objectTypeGet(
            @WebParam(name = "typeId")
            int typeId
    ) throws BGException, BGMessageException;

    @WebMethod
    void objectTypeDelete(
            @WebParam(name = "typeId")
            int typeId
    ) throws BGException, BGMessageException;

    // Lists the parameters linked to one object type. The two calls after it look up candidates
    // and add or remove a link.
    @WebMethod
    List<ObjectTypeParameter> objectTypeParameterList(
            @WebParam(name = "objectTypeId")
            int objectTypeId
    ) throws BGException, BGMessageException;

    @WebMethod
    List<IdTitle> getAvailableTypeForObjectType(
            @WebParam(name = "objectTypeId")
            int objectTypeId
    ) throws BGException, BGMessageException;

    // One call covers both linking and unlinking of a parameter and an object type, chosen by the
    // add flag.
    @WebMethod
    void updateLinkParameterWithObjectType(
            @WebParam(name = "objectTypeId")
            int objectTypeId,
            @WebParam(name = "parameterId")
            int parameterId,
            @WebParam(name = "add")
            boolean add
    ) throws BGException, BGMessageException;

    // Moves a linked parameter within an object type's parameter order, with moveToUp choosing the
    // direction.
    @WebMethod
    void parameterMoving(
            @WebParam(name = "objectTypeParameterId")
            int objectTypeParameterId,
            @WebParam(name = "parameterId")
            int parameterId,
            @WebParam(name = "moveToUp")
            boolean moveToUp
    ) throws BGException, BGMessageException;

    // Returns the values of one list parameter; getListParameters supplies the parameters of that
    // kind to choose from.
    List<ListValue> getValuesForListParameter(
            @WebParam(name = "parameterId")
            int parameterId
    ) throws Exception;

    @WebMethod
    List<ObjectParameterGroupAttr> getListParameters() throws BGException, BGMessageException;

    // Like getValuesForListParameter, the update and delete of list values declare throws
    // Exception, so this group needs wider exception handling than the rest of the interface.
    @WebMethod
    void updateListParameterValue(
            @WebParam(name = "listValue")
            ListValue listValue
    ) throws Exception;

    @WebMethod
    void deleteListParameterValue(
            @WebParam(name = "valueId")
            int valueId
    ) throws Exception;
}
