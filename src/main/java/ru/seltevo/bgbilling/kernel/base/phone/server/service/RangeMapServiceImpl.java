/*
 * Web service endpoint for range maps that checks request arguments and hands each call to
 * RangeMapDao. A DAO is built once after construction on the service's connection and module id
 * and is shared by the list, get, update and delete calls, while import and export each build a
 * fresh one. Export turns the text from the DAO into cp1251 bytes and returns them through a
 * holder as a text/csv attachment named ranges. Non-positive ids or blank required text are
 * rejected before the database is reached.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.service;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.annotation.PostConstruct;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlMimeType;
import jakarta.xml.ws.Holder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMap;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.RangeMapItem;
import ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService;
import ru.seltevo.bgbilling.kernel.base.phone.server.bean.RangeMapDao;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.common.Utils;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.base.phone.common.service.RangeMapService" )
public class RangeMapServiceImpl
    extends AbstractService
    implements RangeMapService
{
    private RangeMapDao rangeMapDao;

    /**
     * Runs after injection, so getConnection and moduleId are available when the DAO is created.
     */
    @PostConstruct
    protected void init()
    {
        rangeMapDao = new RangeMapDao( getConnection(), moduleId );
    }

    @Override
    public List<RangeMap> rangeMapList( String order )
        throws BGException
    {
        // Ordering is checked in the DAO; an invalid or null value falls back to title.
        return rangeMapDao.list( order );
    }

    @Override
    public RangeMap rangeMapGet( int id )
        throws BGException
    {
        if( id <= 0 )
            throw new BGIllegalArgumentException();

        return rangeMapDao.get( id );
    }

    @Override
    public void rangeMapUpdate( RangeMap b )
        throws BGException
    {
        rangeMapDao.update( b );
    }

    @Override
    public void rangeMapDelete( int id )
        throws BGException
    {
        if( id <= 0 )
            throw new BGIllegalArgumentException();

        rangeMapDao.delete( id );
    }

    @Override
    public List<RangeMapItem> rangeMapItemList( int id, Date date )
        throws BGException
    {
        if( id <= 0 )
            throw new BGIllegalArgumentException();

        return rangeMapDao.listItems( id, date );
    }

    @Override
    public int rangeMapItemUpdate( int rangeMapId, RangeMapItem item )
        throws BGException
    {
        // Both range bounds must be non-blank; the item is otherwise passed unchanged.
        if( rangeMapId <= 0 || Utils.isBlankString( item.getRangeFrom() ) ||
            Utils.isBlankString( item.getRangeTo() ) )
            throw new BGIllegalArgumentException();

        rangeMapDao.updateItem( rangeMapId, item );

        // Returns the item's id as passed in, since updateItem does not assign one when it
        // inserts.
        return item.getId();
    }

    @Override
    public void rangeMapItemDelete( int rangeMapId, int id )
        throws BGException
    {
        if( rangeMapId <= 0 || id <= 0 )
            throw new BGMessageException( "Ошибка параметра запроса!" );

        rangeMapDao.deleteItem( rangeMapId, id );
    }

    @Override
    public void rangeMapImport( int rangeMapId, boolean update, String prefix, String data )
        throws BGException
    {
        if( rangeMapId <= 0 || Utils.isBlankString( data ) )
            throw new BGMessageException( "Ошибка параметра запроса!" );

        // Builds its own DAO on the current connection rather than using the one created in init.
        new RangeMapDao( getConnection(), moduleId ).importMap( rangeMapId, data, prefix, update );
    }

    @Override
    public void rangeMapExport( int rangeMapId, String code,
                                @XmlMimeType( "application/octet-stream" ) Holder<DataHandler> data )
        throws BGException
    {
        if( rangeMapId <= 0 )
            throw new BGMessageException( "Ошибка параметра запроса!" );

        byte[] result;
        try
        {
            // The whole export is encoded at once; the catch can only throw, so result is
            // definitely assigned and can be captured by the anonymous DataSource below.
            result = new RangeMapDao( getConnection(), moduleId ).exportMap( rangeMapId ).getBytes( "cp1251" );
        }
        catch( UnsupportedEncodingException e )
        {
            throw new BGException( e );
        }

        // The attachment only supports reading: each getInputStream call opens a new stream over
        // the same byte array, so it can be read more than once.
        data.value = new DataHandler( new DataSource()
        {
            @Override
            public String getContentType()
            {
                return "text/csv";
            }

            @Override
            public InputStream getInputStream()
                throws IOException
            {
                return new ByteArrayInputStream( result );
            }

            @Override
            public String getName()
            {
                return "ranges";
            }

            @Override
            public OutputStream getOutputStream()
                throws IOException
            {
                return null;
            }
        } );
    }
}
