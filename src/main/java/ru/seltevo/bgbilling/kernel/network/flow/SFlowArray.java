package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SFlowArray
    extends FlowArray<SFlowRecord>
{
    private static Logger logger = LogManager.getLogger();

    public SFlowArray( int size )
    {
        super( create( size ) );
    }

    private static final List<SFlowRecord> create( int size )
    {
        if( size <= 0 )
        {
            size = 8192;
        }
        List<SFlowRecord> recordList = new ArrayList<SFlowRecord>( size );
        for( int i = 0; i < size; i++ )
        {
            SFlowRecord rec = new SFlowRecord();
            recordList.add( rec );
        }
        return recordList;
    }

    private SFlowRecord get( final int index )
    {
        try
        {
            return array[index];
        }
        catch( ArrayIndexOutOfBoundsException e )
        {
            if( logger.isDebugEnabled() )
            {
                logger.debug( "Expand SFlowArray: " + array.length + " => " + ( array.length * 2 ) );
            }
            SFlowRecord[] recs = new SFlowRecord[array.length * 2];
            System.arraycopy( array, 0, recs, 0, array.length );
            for( int i = array.length, size = recs.length; i < size; i++ )
            {
                recs[i] = new SFlowRecord();
            }
            array = recs;
            return array[index];
        }
    }

    public final boolean parsePacket( final ByteBuffer data, long millis )
    {
        if( logger.isDebugEnabled() )
        {
            logger.debug( "Parsing sFlow" );
        }
        int bufferPosition = data.position();
        try
        {
            int flowCount = 0;
            try
            {
                /* 
                    sFlow Datagram Header 
                */
                // версия сФло
                int sFlowVersion = data.getInt();
                // тип адреса агента
                int ipVersion = data.getInt();
                if( sFlowVersion != 5 && sFlowVersion != 4 )
                {
                    size = 0;
                    logger.error( "Incompatible sFlow version: " + sFlowVersion );
                    return false;
                }
                if( ipVersion != 1 )
                {
                    logger.error( "sFlow packet parse, can't work with this IP version(6?)" );
                    size = 0;
                    return false;
                }
                //agent address
                data.getInt();
                // subAgentId present only in sFlowVersion 5!
                if( sFlowVersion == 5 )
                {
                    data.getInt();
                }
                //sequence number
                data.getInt();
                //uptime
                data.getInt();
                long samplesCount = data.getInt() & 0xFFFFFFFFL;

                if( logger.isDebugEnabled() )
                {
                    logger.debug( "samples: " + samplesCount );
                }

                for( long sampleNum = 0; sampleNum < samplesCount; sampleNum++ )
                {
                    int formatSampleData = data.getInt();
                    int sampleLength;
                    if( sFlowVersion == 5 )
                    {
                        sampleLength = data.getInt();
                        if( sampleLength < 0 || sampleLength > data.remaining() )
                        {
                            size = 0;
                            logger.error( "sFlow sample length error: " + sampleLength );
                            return false;
                        }
                    }
                    else
                    {
                        sampleLength = -1;
                    }

                    int position = data.position();

                    switch( formatSampleData )
                    {
                        case 1: //flow sample
                        case 3: //expanded flow sample

                            logger.debug( "Flow Sample" );
                            data.position( data.position() - 8 );

                            SFlowRecord flow = get( flowCount++ );
                            flow.sFlowVersion = sFlowVersion;
                            flow.fillData( data );
                            flow.setMilliseconds( millis );

                            break;

                        case 2: //counters sample
                        case 4: //expanded counters sample
                            logger.debug( "Counter Sample" );
                            if( sFlowVersion == 5 )
                            {
                                data.position( data.position() + sampleLength );
                            }
                            else
                            {
                                //sequence number
                                data.getInt();
                                //sourceId
                                data.getInt();
                                data.getInt();

                                int counterVersion = data.getInt();
                                switch( counterVersion )
                                {
                                    case 1: //Generic Interface Counters
                                        data.position( data.position() + 76 );
                                        break;

                                    case 2: //Ethernet Interface Counters 
                                        data.position( data.position() + 56 );
                                        break;

                                    case 3: //Token Ring Counters 
                                        data.position( data.position() + 76 );
                                        break;

                                    case 4: //Basic VG Counters 
                                        data.position( data.position() + 4 );
                                        break;

                                    case 5: //VLAN Counters 
                                        data.position( data.position() + 60 );
                                        break;

                                    case 6: //Processor Information
                                        data.position( data.position() + 4 );
                                        break;

                                    case 7: //Radio Utilization 
                                        data.position( data.position() + 24 );
                                        break;

                                    default:
                                        logger.error( "sFlow counterVersion error" );
                                        return false;
                                }
                            }
                            break;
                    }

                    if( sampleLength >= 0 )
                    {
                        data.position( position + sampleLength );
                    }
                }
            }
            catch( BufferUnderflowException ex )
            {
                logger.error( "sFlow packet parse, " + ex.getMessage() + "; pos=" + data.position(), ex );
            }

            if( data.remaining() != 0 )
            {
                logger.error( "sFlow packet length error" );
                return false;
            }
            size = flowCount;

            return true;
        }
        catch( BufferUnderflowException e )
        {
            logger.error( "Corrupted sFlow packet", e );
        }
        finally
        {
            data.position( bufferPosition );
        }
        return false;
    }

    public int next( final ByteBuffer data )
    {
        if( logger.isDebugEnabled() )
        {
            logger.debug( "Parsing sFlow" );
        }
        int arrayOffset = 0;
        final int bufferLimit = data.limit() - 1;
        int offset = data.position();
        try
        {
            while( offset < bufferLimit )
            {
                // packet time
                long milliseconds = data.getLong();

                // версия сФло
                int sFlowVersion = data.getInt();
                // тип адреса агента
                int ipVersion = data.getInt();
                if( sFlowVersion != 5 && sFlowVersion != 4 )
                {
                    logger.error( "Incompatible sFlow version: " + sFlowVersion );
                    offset = bufferLimit + 1;
                    break;
                }
                else if( ipVersion != 1 )
                {
                    logger.error( "sFlow packet parse, can't work with this IP version(6?)" );
                    offset = bufferLimit + 1;
                    break;
                }
                //agent address
                data.getInt();
                // subAgentId present only in sFlowVersion 5!
                if( sFlowVersion >= 5 )
                {
                    data.getInt();
                }
                //sequence number
                data.getInt();
                //uptime
                data.getInt();
                long samplesCount = data.getInt() & 0xFFFFFFFFL;

                if( logger.isDebugEnabled() )
                {
                    logger.debug( "samples: " + samplesCount );
                }

                for( long sampleNum = 0; sampleNum < samplesCount; sampleNum++ )
                {

                    int formatSampleData = data.getInt();
                    int sampleLength = data.getInt();

                    switch( formatSampleData )
                    {
                        case 1: //Flow sample
                        case 3: //Expanded flow sample

                            logger.debug( "Flow Sample" );
                            int lim = data.limit();
                            data.limit( data.position() + sampleLength );
                            data.position( data.position() - 8 );
                            ByteBuffer bb = data.slice();
                            data.position( data.limit() );
                            data.limit( lim );

                            SFlowRecord flow = array[arrayOffset++];
                            flow.sFlowVersion = sFlowVersion;
                            flow.fillData( bb );
                            flow.setMilliseconds( milliseconds );
                            break;

                        case 2: //counters sample
                        case 4: //expanded counters sample
                            logger.debug( "Counter Sample" );
                            data.position( data.position() + sampleLength );
                            break;
                    }
                }

                offset = data.position();
            }
            size = arrayOffset;
            return offset;
        }
        catch( BufferUnderflowException ex )
        {
            logger.error( "sFlow packet parse, " + ex.getMessage() + "; pos=" + data.position(), ex );
            throw ex;
        }
    }
}
