/*
 * Declares the SOAP contract for contract reserves and the reserve type directory: reserves are
 * listed, updated, closed and summed per contract, and reserve types are read, listed, updated and
 * deleted. Only reserveTypeDelete declares BGMessageException besides BGException.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.common.model.Period;

@WebService
public interface ReserveService
{
    /**
     * Lists the reserves of one contract within the period; reserveMembers is passed through as an
     * int.
     */
    List<Reserve> reserveList( @WebParam( name = "contractId" ) int contractId,
                               @WebParam( name = "period" ) Period period,
                               @WebParam( name = "reserveMembers" ) int reserveMembers ) throws BGException;

    /**
     * Stores the given reserve and returns an int result.
     */
    int updateReserve( @WebParam( name = "reserve" ) Reserve reserve ) throws BGException;

    /**
     * Closes a reserve by id alone, with no contract id and no return value.
     */
    public void closeReserve( @WebParam( name = "reserveId" ) int reserveId ) throws BGException;

    /**
     * return total reserve sum of the contract
     */
    BigDecimal reserveSum( @WebParam( name = "contractId" ) int contractId ) throws BGException;

    ReserveType reserveTypeGet( @WebParam( name = "id" ) int id ) throws BGException;

    /**
     * The used flag is passed to the implementation unchanged as a filter argument.
     */
    List<ReserveType> reserveTypeList( @WebParam( name = "used" ) boolean used ) throws BGException;

    int reserveTypeUpdate( @WebParam( name = "reserveType" ) ReserveType reserveType ) throws BGException;

    int reserveTypeDelete( @WebParam( name = "reserveTypeId" ) int reserveTypeId ) throws BGException, BGMessageException;
}
