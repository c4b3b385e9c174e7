/*
 * Web service endpoint for contract reserves and reserve types. Reserve calls go to a lazily
 * created ReserveDao. Type reads and writes mostly use the ReserveType directory, and a filtered
 * query goes through ReserveTypeDao. When a reserve's amount changes or a reserve is closed, the
 * contract's reserve total is recalculated. A ContractBalanceChangedEvent is queued only while
 * ReserveDao.flagReserve is set.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.common.model.Period;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.ReserveService" )
public class ReserveServiceImpl
    extends AbstractService
    implements ReserveService
{
    /**
     * Both DAOs are built on first use over the service connection and reused afterwards.
     */
    private ReserveDao reserveDao;
    private ReserveTypeDao reserveTypeDao;

    private ReserveDao getReserveDao()
    {
        if( reserveDao == null )
        {
            reserveDao = new ReserveDao( getConnection() );
        }
        return reserveDao;
    }

    private ReserveTypeDao getReserveTypeDao()
    {
        if( reserveTypeDao == null )
        {
            reserveTypeDao = new ReserveTypeDao( getConnection() );
        }
        return reserveTypeDao;
    }

    @Override
    public List<Reserve> reserveList( int contractId, Period period, int reserveMembers )
        throws BGException
    {
        return getReserveDao().getReserveList( contractId, period, reserveMembers );
    }

    /**
     * Returns the reserve id read from the passed object after the DAO update.
     */
    @Override
    public int updateReserve( Reserve reserve )
        throws BGException
    {
        // For a new reserve (id below 1) the change is the full sum. Otherwise the stored sum is
        // read before the update and subtracted, e.g. stored 200 and new 150 gives -50.
        BigDecimal sumChange = reserve.getId() < 1 ? reserve.getSum() :
                    reserve.getSum().subtract( getReserveDao().get( reserve.getId() ).getSum() );

        getReserveDao().update( reserve );

        // The total is recalculated and an event is considered only when the amount actually
        // changed; edits that leave the sum unchanged skip both.
        if( sumChange.compareTo( BigDecimal.ZERO ) != 0 )
        {
            getReserveDao().recalculationSumReserve( reserve.getContractId() );
            if( ReserveDao.flagReserve )
                EventProcessor.getInstance().publishAfterCommit(
                        new ContractBalanceChangedEvent( reserve.getContractId(), ContractBalanceChangedEvent.RESERVE_CHANGE, new Date(), sumChange ) );
        }
        return reserve.getId();
    }

    @Override
    public void closeReserve( int reserveId )
        throws BGException
    {
        // Nothing further happens unless the DAO reports that it closed the reserve.
        if( getReserveDao().closeReserve( reserveId ) )
        {
            // The reserve is read after closing to find its contract and the sum reported in the
            // close event.
            final Reserve reserve = getReserveDao().get( reserveId );
            getReserveDao().recalculationSumReserve( reserve.getContractId() );
            if( ReserveDao.flagReserve )
                EventProcessor.getInstance().publishAfterCommit(
                        new ContractBalanceChangedEvent( reserve.getContractId(), ContractBalanceChangedEvent.RESERVE_CLOSE, new Date(),
                                                         reserve.getSum() ) );
        }
    }

    @Override
    public BigDecimal reserveSum( int contractId )
        throws BGException
    {
        return getReserveDao().getReserveSum( contractId );
    }

    @Override
    public ReserveType reserveTypeGet( int id )
        throws BGException
    {
        return context.getDirectory( ReserveType.class, 0 ).get( id );
    }

    /**
     * With used true the DAO query is filtered by the flag; otherwise the whole directory list is
     * returned.
     */
    @Override
    public List<ReserveType> reserveTypeList( boolean used )
        throws BGException
    {
        if( used )
        {
            return getReserveTypeDao().list( used );
        }
        return context.getDirectory( ReserveType.class, 0 ).list();
    }

    @Override
    public int reserveTypeUpdate( ReserveType reserveType )
        throws BGException
    {
        context.getDirectory( ReserveType.class, 0 ).update( reserveType );
        return reserveType.getId();
    }

    @Override
    public int reserveTypeDelete( int reserveTypeId )
        throws BGException, BGMessageException
    {
        // A type still referenced by any reserve is not deleted and the caller receives a message
        // instead.
        if( getReserveDao().isUseReserveType( reserveTypeId ) )
            throw new BGMessageException( "Данный тип резерва не был удален, так как есть резервы с таким типом." );
        else
            return context.getDirectory( ReserveType.class, 0 ).delete( reserveTypeId );
    }
}
