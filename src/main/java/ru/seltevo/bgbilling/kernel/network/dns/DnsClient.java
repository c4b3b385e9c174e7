/*
 * Sends TSIG-signed dynamic DNS updates that set or delete A records for hosts in one configured
 * zone. It can send at once through register and unregister, or later through a bounded queue. The
 * async calls queue Task entries. A shared scheduled pool runs a WeakWorker every 500 ms, which
 * calls run to drain the queue and pass the list to task, which packs up to five changes into each
 * Update message. All four registration methods do nothing (or return false) unless the
 * constructor found a complete, parseable configuration.
 */
package ru.seltevo.bgbilling.kernel.network.dns;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.xbill.DNS.Name;
import org.xbill.DNS.Resolver;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TSIG;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;
import org.xbill.DNS.Update;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.WorkerThreadFactory;

public class DnsClient
    implements Runnable, AutoCloseable
{
    private static final Logger logger = LogManager.getLogger();

    private static final ScheduledExecutorService EXECUTOR_SERVICE = Executors.newScheduledThreadPool( 4, new WorkerThreadFactory("dns-sender", null, null) );

    /**
     * Holds the client only weakly, so the executor's scheduled job does not keep an otherwise
     * unreferenced client reachable; once the client is collected, each run returns without work.
     */
    static final class WeakWorker
        implements Runnable
    {
        private final WeakReference<DnsClient> ref;

        WeakWorker(final DnsClient dnsClient)
        {
            ref = new WeakReference<>(dnsClient);
        }

        @Override
        public void run()
        {
            DnsClient DnsClient = ref.get();
            if (DnsClient == null)
            {
                return;
            }
            DnsClient.run();
        }
    }

    /**
     * One queued change: register true carries the hostname and A record text, register false is a
     * removal with record null.
     */
    static final class Task
    {
        final boolean register;
        final String hostname;
        final String record;

        public Task(boolean register, String hostname, String record)
        {
            this.register = register;
            this.hostname = hostname;
            this.record = record;
        }
    }

    /**
     * True only when zone, resolver and both key parts are non-blank and the zone parses.
     */
    private boolean updateDNS = false;

    /**
     * Capacity 100, and offer never blocks, so addTask must handle a full queue.
     */
    private BlockingQueue<Task> queue = new ArrayBlockingQueue<>( 100 );

    private Name zone;
    private String dnsResolver;
    private String sharedKeyName;
    private String sharedKeyValue;

    /**
     * Non-null while the worker schedule is active; set and cleared under this client's monitor.
     */
    volatile ScheduledFuture<?> scheduledFuture;
    private int ttl;

    public DnsClient(ParameterMap setup)
    {
        // A missing key gives null, which leaves the client disabled; ttl falls back to 3600.
        this( setup.get( "dns.zone", null), setup.get( "dns.resolver", null), setup.get( "dns.sharedKey.name", null), setup.get( "dns.sharedKey.value", null), setup.getInt( "dns.ttl", 3600 ) );
    }

    public DnsClient(String zone, String dnsResolver, String sharedKeyName, String sharedKeyValue, int ttl)
    {
        this.dnsResolver  = dnsResolver;
        this.sharedKeyName = sharedKeyName;
        this.sharedKeyValue = sharedKeyValue;
        this.ttl = ttl;
        updateDNS = Utils.notBlankString(zone) && Utils.notBlankString(dnsResolver) && Utils.notBlankString(sharedKeyName) && Utils.notBlankString(sharedKeyValue);
        if( updateDNS )
        {
            try
            {
                // A parse failure disables the client instead of failing construction.
                this.zone = Name.fromString(zone);
            }
            catch (TextParseException e)
            {
                logger.error( e.getMessage(), e );
                this.zone = null;
                updateDNS = false;
            }

        }
        logger.info( "DnsClient init => " + updateDNS );
        if( updateDNS )
        {
            logger.info( "zone: " + zone + "; resolver: " + dnsResolver + "; sharedKeyName: " + sharedKeyName );
        }
    }

    public void registerAsync(String hostname, String record)
    {
        if( !updateDNS )
            return;
        if( logger.isInfoEnabled() )
            logger.info( "Async register host " + hostname + " => " + record );
        addTask( new Task( true, hostname, record ) );
    }

    public void unregisterAsync(String hostname)
    {
        if( !updateDNS )
            return;
        if( logger.isInfoEnabled() )
            logger.info( "Async unregister host " + hostname );
        addTask( new Task( false, hostname, null ) );
    }

    /**
     * A lock-free offer normally returns at once. Only when it fails does the method take the
     * monitor and retry. If the queue is still full, the caller drains it, appends the task and
     * sends the whole list itself; for example, 100 queued plus 1 gives 21 Update messages. This
     * branch is also where the worker schedule is started when none is active.
     */
    private void addTask(final Task task)
    {
        if( queue.offer( task ) )
            return;
        synchronized( this )
        {
            if( !queue.offer( task ) )
            {
                List<Task> list = new ArrayList<>( );
                queue.drainTo( list );
                list.add( task );
                task( list );
            }
            if( scheduledFuture == null )
                scheduledFuture = EXECUTOR_SERVICE.scheduleWithFixedDelay( new WeakWorker( this ), 0, 500, TimeUnit.MILLISECONDS );
        }
    }

    /**
     * Drains and sends whatever is queued, then stops the schedule if the queue is empty at that
     * moment. cancel(false) lets a run in progress finish, and doing the check under the monitor
     * keeps it from racing addTask.
     */
    @Override
    public void run()
    {
        List<Task> list = new ArrayList<>( );
        queue.drainTo( list );
        if( list.size() > 0 )
            task(list);
        synchronized( this )
        {
            if( queue.size() == 0 && scheduledFuture != null )
            {
                scheduledFuture.cancel( false );
                scheduledFuture = null;
            }
        }
    }

    /**
     * Synchronized, so overflow sends from addTask and scheduled runs do not interleave. After
     * every fifth task the Update is sent over UDP with an HMAC-MD5 TSIG key and a new one is
     * started. The first exception ends the loop, so the remaining entries of that list are not
     * sent and the error is only logged.
     */
    private synchronized void task(final List<Task> list)
    {
        try
        {
            Update update = new Update( zone );
            int i = 0;
            for (int size = list.size(); i < size; i++)
            {
                Task task = list.get( i );
                // A relative name such as pc1 is placed under the zone origin; an absolute name
                // stays as given.
                Name host = Name.fromString( task.hostname, zone );
                if( task.register )
                {
                    // replace drops the host's existing A records and adds this one with the
                    // configured ttl.
                    update.replace( host, Type.A, ttl, task.record );
                    if( logger.isInfoEnabled() )
                        logger.info( "Register host " + host + " => " + task.record );
                }
                else
                {
                    // delete with only a name removes every record set of the host, not just A.
                    update.delete( host );
                    if( logger.isInfoEnabled() )
                        logger.info( "Unregister host " + host );
                }
                // Example with 7 tasks: i=4 sends tasks 1-5, the loop ends with i=7, and 7 % 5 = 2
                // makes the tail send tasks 6-7; with exactly 5 tasks, or none, no tail send
                // happens.
                if( (i + 1) % 5 == 0)
                {
                    Resolver res = new SimpleResolver( dnsResolver );
                    res.setTSIGKey( new TSIG( TSIG.HMAC_MD5, sharedKeyName, sharedKeyValue ) );
                    res.setTCP( false );
                    res.send( update );
                    update = new Update( zone );
                }
            }
            // send the remaining tasks of the last incomplete batch
            if( i % 5 != 0)
            {
                Resolver res = new SimpleResolver( dnsResolver );
                res.setTSIGKey( new TSIG( TSIG.HMAC_MD5, sharedKeyName, sharedKeyValue ) );
                res.setTCP( false );
                res.send( update );
            }
        }
        catch( Exception e )
        {
            logger.error( e.getMessage(), e );
        }
    }

    /**
     * Sends one replace in the calling thread; true means send returned without throwing, false
     * means disabled or a logged failure.
     */
    public boolean register(final String hostname, final String record)
    {
        if( !updateDNS )
            return false;
        try
        {
            Name host = Name.fromString( hostname, zone );
            if( logger.isInfoEnabled() )
                logger.info( "Register host " + host + " => " + record );
            Update update = new Update( zone );
            update.replace( host, Type.A, ttl, record );
            Resolver res = new SimpleResolver( dnsResolver );
            res.setTSIGKey( new TSIG( TSIG.HMAC_MD5, sharedKeyName, sharedKeyValue ) );
            res.setTCP( false );
            res.send( update );
            return true;
        }
        catch( Exception e )
        {
            logger.error( e.getMessage(), e );
            return false;
        }
    }

    /**
     * Same pattern as register, but deletes all records of the host.
     */
    public boolean unregister(final String hostname)
    {
        if( !updateDNS )
            return false;
        try
        {
            Name host = Name.fromString( hostname, zone );
            if( logger.isInfoEnabled() )
                logger.info( "Unregister host " + host );
            Update update = new Update( zone );
            update.delete( host );
            Resolver res = new SimpleResolver( dnsResolver );
            res.setTSIGKey( new TSIG( TSIG.HMAC_MD5, sharedKeyName, sharedKeyValue ) );
            res.setTCP( false );
            res.send( update );
            return true;
        }
        catch( Exception e )
        {
            logger.error( e.getMessage(), e );
            return false;
        }
    }

    /**
     * Flushes queued tasks once through run, then cancels any schedule still set.
     */
    @Override
    public void close()
    {
        run();
        synchronized( this )
        {
            if( scheduledFuture != null )
                scheduledFuture.cancel( false );
        }
    }
}
