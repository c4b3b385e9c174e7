/*
 * Polls SNMP agents for uptime and per-interface octet counters and turns each reply into a fixed
 * 68-byte record written to an hourly traffic log. A subclass's runImpl0 drives the work and calls
 * processSource for a source. processSource opens an SNMP context and picks either a get-next walk
 * over the interface table or exact gets for a given interface list. It then hands off to
 * examineNext, which chains requests through observer callbacks, or examineSync, which runs a
 * blocking loop. RequestObserver checks each reply, builds the record, flushes the last known
 * per-interface records when a new hour starts, and then requests the next interface. The
 * per-source flowArray and nextHourMap are updated there while the shared data logger is locked.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.snmp;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.network.datalog.FlowReader;
import ru.seltevo.bgbilling.kernel.network.datalog.IPDataLogWriter;
import ru.seltevo.bgbilling.kernel.network.datalog.hourly.IPHourlyDataLog;
import ru.seltevo.bgbilling.kernel.network.datalog.hourly.IPHourlyDataLogEntry;
import ru.seltevo.bgbilling.kernel.network.datalog.hourly.IPHourlyDataLogger;
import ru.seltevo.bgbilling.kernel.network.flow.SnmpFlowRecord;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.logging.BGNestedContext;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.worker.WorkerTask;

import ru.seltevo.bgbilling.kernel.network.snmp.SnmpClient;
import uk.co.westhawk.snmp.pdu.BlockPdu;
import uk.co.westhawk.snmp.pdu.OneGetNextPdu;
import uk.co.westhawk.snmp.stack.AsnInteger;
import uk.co.westhawk.snmp.stack.AsnObject;
import uk.co.westhawk.snmp.stack.AsnObjectId;
import uk.co.westhawk.snmp.stack.AsnUnsInteger;
import uk.co.westhawk.snmp.stack.AsnUnsInteger64;
import uk.co.westhawk.snmp.stack.GetNextPdu;
import uk.co.westhawk.snmp.stack.GetPdu;
import uk.co.westhawk.snmp.stack.Pdu;
import uk.co.westhawk.snmp.stack.PduException;
import uk.co.westhawk.snmp.stack.SnmpContext;
import uk.co.westhawk.snmp.stack.SnmpContextv2c;
import uk.co.westhawk.snmp.stack.varbind;

/**
 * Subclasses must implement runImpl0 and may override getQuery to change the polled columns and
 * processFlow to act on each written record.
 */
public abstract class SnmpWorker
    extends WorkerTask<ServerContext>
    implements Runnable
{
    private static final Logger log = LogManager.getLogger();

    protected final Setup setup;
    protected final int moduleId;
    private final IPHourlyDataLogger dataLogger;
    /**
     * Caches writers per hourly log entry for dataLogger.getWriter; the weak keys let a writer go
     * once its entry is no longer referenced anywhere else.
     */
    protected final WeakHashMap<IPHourlyDataLogEntry, IPDataLogWriter> writerMap = new WeakHashMap<IPHourlyDataLogEntry, IPDataLogWriter>();

    /**
     * Holds, per source id, the last SNMP record of each interface; it is created on a source's
     * first reply and reused for hourly flushes and processFlow.
     */
    protected final Map<Integer, SnmpFlowArray> flowArray = new HashMap<Integer, SnmpFlowArray>();

    /**
     * Holds, per source id, the time after which the stored last records are flushed again; it
     * stays absent until the source's first reply, and that absence is what triggers reload from
     * the logs.
     */
    private Map<Integer, Long> nextHourMap = new HashMap<Integer, Long>();

    /**
     * Returns the local-time start of the hour after millis, e.g. 10:37:12.500 gives 11:00:00.000;
     * this is used as the next flush boundary.
     */
    private static final long getNextHour(long millis)
    {
        Calendar lastHour = new GregorianCalendar();
        lastHour.setTimeInMillis(millis);
        lastHour.set(Calendar.MINUTE, 0);
        lastHour.set(Calendar.SECOND, 0);
        lastHour.set(Calendar.MILLISECOND, 0);
        lastHour.add(Calendar.HOUR_OF_DAY, 1);
        return lastHour.getTimeInMillis();
    }

    /**
     * These are indexes into the query list and into the reply varbinds; RequestObserver reads
     * replies by these positions, so any query returned by getQuery must keep this order.
     */
    public static final int POS_UPTIME_OID = 0;
    public static final int POS_IFINDEX_OID = 1;
    public static final int POS_IN_OCTETS_OID = 2;
    public static final int POS_OUT_OCTETS_OID = 3;

    /**
     * This is the exact sysUpTime instance, which plain get requests need; walk requests use the
     * prefix without the trailing 0.
     */
    private static final long UPTIME_OID[] = { 1, 3, 6, 1, 2, 1, 1, 3, 0 };
    /**
     * Each entry holds a column OID prefix in [0] and an optional suffix in [1] that is appended
     * after the interface number; the default entries have no suffix.
     */
    private static final List<long[][]> defaultQuery;
    static
    {
        defaultQuery = new ArrayList<long[][]>();
        defaultQuery.add(POS_UPTIME_OID, new long[][] { new long[] { 1, 3, 6, 1, 2, 1, 1, 3 }, null });
        defaultQuery.add(POS_IFINDEX_OID, new long[][] { new long[] { 1, 3, 6, 1, 2, 1, 2, 2, 1, 1 }, null });
        defaultQuery.add(POS_IN_OCTETS_OID, new long[][] { new long[] { 1, 3, 6, 1, 2, 1, 2, 2, 1, 10 }, null });
        defaultQuery.add(POS_OUT_OCTETS_OID, new long[][] { new long[] { 1, 3, 6, 1, 2, 1, 2, 2, 1, 16 }, null });
    }

    /**
     * Setup key passed to IPHourlyDataLog when the last records are reloaded.
     */
    protected final String sourceKey;
    /**
     * When true, each next request is sent from the previous reply's observer callback; when
     * false, examineSync blocks on each request in turn.
     */
    protected final boolean async;

    /**
     * Uses the "log.dir" source key and asynchronous requests.
     */
    public SnmpWorker(Setup setup, int moduleId, IPHourlyDataLogger dataLogger)
    {
        this(setup, moduleId, dataLogger, "log.dir", true);
    }

    public SnmpWorker(Setup setup, int moduleId, IPHourlyDataLogger dataLogger, String sourceKey, boolean async)
    {
        this.setup = setup;
        this.moduleId = moduleId;
        this.dataLogger = dataLogger;
        this.async = async;
        this.sourceKey = sourceKey;
    }

    /**
     * Hook for per-source queries; the default returns one shared list, so changing the returned
     * list would change it for every source that uses the default.
     */
    protected List<long[][]> getQuery(Id source)
    {
        return defaultQuery;
    }

    /**
     * Runs runImpl0 with a "flowListener" logging context pushed, and pops it in finally even if
     * runImpl0 throws.
     */
    @Override
    final protected void runImpl()
    {
        BGNestedContext.push("flowListener");
        try
        {
            this.runImpl0();
        }
        finally
        {
            BGNestedContext.pop();
        }
    }

    /**
     * Values in config override host, port and secret; ifaceList names the interfaces to poll in
     * exact-get mode. The context is destroyed here on setup errors, and otherwise by
     * RequestObserver when a request chain ends.
     */
    protected void processSource(Id source, String host, int port, String secret, ParameterMap config, List<Long> ifaceList)
    {
        SnmpContext context = null;
        try
        {
            port = config.getInt("snmp.port", port);

            // A zero or negative port, whether from the argument or from config, falls back to the
            // standard SNMP port 161.
            if (port <= 0)
            {
                port = 161;
            }

            String version = config.get("snmp.version", "1");
            host = config.get("snmp.host", host);
            secret = config.get("snmp.secret", secret);

            // "2" or "2c" selects an SNMPv2c context; any other value selects a v1 context.
            if (version.equals("2") || version.equals("2c"))
            {
                context = new SnmpContextv2c(host, port, "UDP");
            }
            else
            {
                context = new SnmpContext(host, port, "UDP");
            }

            // An empty or blank secret falls back to the community "public".
            context.setCommunity(Utils.notBlankString(secret) ? secret : "public");

            if (log.isDebugEnabled())
                log.debug("Sending requests for " + source.getId() + " [" + source.toString() + "] port " + port + " version " + version);

            List<long[][]> query = this.getQuery(source);
            Long prevIface;
            List<Long> sourceIfaceList;
            Queue<Long> sourceIfaces;

            final boolean collectAll = config.getInt("snmp.source.collectAll", 1) > 0;
            final boolean useIfIndex = config.getInt("snmp.source.useIfIndex", 1) > 0;

            // Exact-get mode is used when collection is limited to listed interfaces, when either
            // octet query carries a suffix, or when ifIndex values are not used; otherwise the
            // whole interface table is walked.
            if (!collectAll || query.get(POS_IN_OCTETS_OID)[1] != null || query.get(POS_OUT_OCTETS_OID)[1] != null
                    || !useIfIndex)
            {
                log.debug("Collecting only exist in DB ifaces");
                // Проверить включен ли сбора трафика только на существующих интерфейсах, или собирать все
                sourceIfaceList = ifaceList;
                // With no interfaces to poll there is nothing to request, so the context is
                // destroyed and the source is skipped.
                if (sourceIfaceList == null || sourceIfaceList.size() <= 0)
                {
                    context.destroy();
                    return;
                }
                // The first interface is taken here as the first request's target; the queue then
                // holds the interfaces still to poll, and one is drained per reply.
                sourceIfaces = new ConcurrentLinkedQueue<Long>(sourceIfaceList);
                prevIface = sourceIfaces.poll();
            }
            else
            {
                sourceIfaceList = null;
                sourceIfaces = null;
                // -1 makes the first walk request use the bare column prefixes, so get-next
                // returns the first row of each column.
                prevIface = -1L;
            }

            // Column prefixes that each reply varbind must still start with; a reply outside them
            // means the walk has left the table.
            final varbind parent[] = new varbind[query.size()];
            for (int i = 0, size = query.size(); i < size; i++)
            {
                parent[i] = new varbind(new AsnObjectId(SnmpClient.oidToString(query.get(i)[0])));
            }

            if (this.async)
            {
                examineNext(source, useIfIndex, context, parent, sourceIfaceList, sourceIfaces, prevIface);
            }
            else
            {
                examineSync(source, useIfIndex, context, parent, sourceIfaceList, sourceIfaces, prevIface);
            }
        }
        catch (IOException e)
        {
            if(context != null) {
                context.destroy();
            }
            log.error(e.getMessage(), e);
        }
        catch (PduException e)
        {
            if(context != null) {
                context.destroy();
            }
            log.error(e.getMessage(), e);

            // A protocol error also raises an alarm under this key, with 300000 ms passed to
            // sendAlarm, pointing the operator at snmp.port.
            String key = "snmp.source.error";
            String text = "Произошла ошибка при сборе логов с SNMP источника \"" + source.toString() +
                    "\". Возможно, источник неверно сконфигурирован. Проверьте значение переменной snmp.port\n\n" +
                    "Текст ошибки: " + e.getMessage();
            AlarmSender.sendAlarm(key, 300000L, "Ошибка сбора логов с SNMP-источника", text, e);
        }
    }

    /**
     * Subclasses supply the work of each run here; runImpl calls it inside the logging context.
     */
    protected abstract void runImpl0();

    /**
     * Hook called after each record is written, with the reply's interface number, the source's
     * flowArray, the reply time and the hour start; it does nothing here.
     */
    protected void processFlow(final Id source,
                               final long iface,
                               final SnmpFlowArray flowArray,
                               final long millis,
                               final Long hour)
    {
    }

    /**
     * Handles one reply for one source; iface is the interface the request targeted (-1 for the
     * first walk request), and it is written as the interface when useIfIndex is off.
     */
    private class RequestObserver
        implements Observer
    {
        private final Id source;
        private final SnmpContext context;
        private final varbind[] parent;
        private final List<Long> sourceIfaceList;
        private final Queue<Long> sourceIfaces;
        private final boolean useIfIndex;
        private final Long iface;

        public RequestObserver(Id source,
                final SnmpContext context,
                final varbind[] parent,
                final List<Long> sourceIfaceList,
                final Queue<Long> sourceIfaces,
                final Long iface,
                final boolean useIfIndex)
        {
            this.source = source;
            this.context = context;
            this.parent = parent;
            this.sourceIfaceList = sourceIfaceList;
            this.sourceIfaces = sourceIfaces;
            this.iface = iface;
            this.useIfIndex = useIfIndex;
        }

        /**
         * Async callback; only a no-error reply is parsed, and any exception while parsing
         * destroys the context so that no further request is sent.
         */
        @Override
        public void update(Observable o, Object arg)
        {
            final Pdu pdu = (Pdu) o;

            // Any status other than SNMP_ERR_NOERROR closes the context, which ends the request
            // chain.
            final int errorStatus = pdu.getErrorStatus();
            if (errorStatus == AsnObject.SNMP_ERR_NOERROR)
            {
                try
                {
                    final varbind[] vars = pdu.getResponseVarbinds();
                    update(vars, errorStatus, pdu);
                }
                catch (PduException e)
                {
                    context.destroy();
                    log.error("update(): PduException " + e.getMessage(), e);
                }
                catch (Exception e)
                {
                    context.destroy();
                    log.error("update(): Exception " + e.getMessage(), e);
                }
            }
            else
            {
                context.destroy();
                if (errorStatus == AsnObject.SNMP_ERR_GENERR)
                {
                    log.error("The value of an object cannot be retrieved for reasons not covered by any of other "
                        + "errors. Community error or snmp agent not available?\n"
                        + pdu.toString());
                }
                else if (errorStatus == AsnObject.SNMP_ERR_NOSUCHNAME)
                {
                    log.error("The object is not available or the object's name does not exactly match.\n"
                        + pdu.toString());
                }
                else
                {
                    log.error("Snmp status: ---- " + errorStatus);
                }
            }
        }

        /**
         * Blocking counterpart used by examineNextSync0, with the same checks; it returns the next
         * interface to request, or null once the context has been destroyed and examineSync's loop
         * must stop.
         */
        public Long update(final BlockPdu pdu, final varbind[] vars)
        {
            final int errorStatus = pdu.getErrorStatus();
            if (errorStatus == AsnObject.SNMP_ERR_NOERROR)
            {
                try
                {
                    return update(vars, errorStatus, pdu);
                }
                catch (PduException e)
                {
                    context.destroy();
                    log.error("update(): PduException " + e.getMessage(), e);
                }
                catch (Exception e)
                {
                    context.destroy();
                    log.error("update(): Exception " + e.getMessage(), e);
                }
            }
            else
            {
                context.destroy();
                if (errorStatus == AsnObject.SNMP_ERR_GENERR)
                {
                    log.error("The value of an object cannot be retrieved for reasons not covered by any of other "
                        + "errors. Community error or snmp agent not available?\n"
                        + pdu.toString());
                }
                else if (errorStatus == AsnObject.SNMP_ERR_NOSUCHNAME)
                {
                    log.error("The object is not available or the object's name does not exactly match.\n"
                        + pdu.toString());
                }
                else
                {
                    log.error("Snmp status: ---- " + errorStatus);
                }
            }
            return null;
        }

        /**
         * Turns one reply into a record and schedules the next request; it returns the next
         * interface only in sync mode.
         */
        private Long update(final varbind vars[], final int errorStatus, final Object pdu)
            throws IOException, PduException
        {
            if (log.isDebugEnabled())
                log.debug("Recieve answer from " + source.getId() + " [" + source.toString() + "]");

            final long now = System.currentTimeMillis();

            // A reply with fewer than four varbinds cannot fill the positions read below, so the
            // chain stops.
            if (vars.length < 4)
            {
                log.info("Break query by vars length.");
                context.destroy();
                return null;
            }

            for (int i = 0, size = vars.length; i < size; i++)
            {
                final AsnObjectId id = vars[i].getOid();
                final AsnObject value = vars[i].getValue();
                if (log.isDebugEnabled())
                    log.debug("var[" + i + "]: " + id.toString() + "=" + value);

                // Compares each varbind with its column prefix; once a get-next walk passes the
                // last row it returns OIDs from a following column or table, and that ends the
                // walk here.
                if (!id.startsWith(parent[i].getOid()))
                {
                    log.debug("Break query by prefix change.");
                    context.destroy();
                    return null;
                }
            }

            final varbind uptime = vars[POS_UPTIME_OID];
            final varbind ifindex = vars[POS_IFINDEX_OID];

            final int uptimeValue = getValue(uptime.getValue());
            final int ifindexValue = getValue(ifindex.getValue());
            // getValue returns a signed int, so the mask restores the unsigned ifIndex, e.g. -1
            // becomes 4294967295.
            final long iface = ifindexValue & 0xFFFFFFFFl;

            final varbind input = vars[POS_IN_OCTETS_OID];
            final varbind output = vars[POS_OUT_OCTETS_OID];

            int inputValue = getValue(input.getValue());
            int outputValue = getValue(output.getValue());

            // In walk mode the four columns are fetched side by side. If the octet row's index
            // differs from the ifIndex just read, that counter belongs to another row and 1 is
            // recorded in its place; e.g. ifIndex row 5 with an ifInOctets row of 6 gives an input
            // of 1.
            if (sourceIfaceList == null && input.getOid().getElementAt(input.getOid().getSize() - 1) != iface)
            {
                if (log.isDebugEnabled())
                    log.debug("Replace IN_OCTETS to 1");
                inputValue = 1;
            }

            // The same row check is applied to the output column.
            if (sourceIfaceList == null && output.getOid().getElementAt(output.getOid().getSize() - 1) != iface)
            {
                if (log.isDebugEnabled())
                    log.debug("Replace OUT_OCTETS to 1");
                outputValue = 1;
            }

            // 17 ints: uptime, interface, zero counters, input octets, zero counters, output octets, zero counters
            final ByteBuffer data = ByteBuffer.allocate(68);

            data.putInt(uptimeValue);
            // With useIfIndex off, the record carries the interface this request asked for, not
            // the agent's ifIndex value.
            if (useIfIndex)
            {
                data.putInt(ifindexValue);
            }
            else
            {
                data.putInt((int) (this.iface & 0xFFFFFFFFl));
            }

            data.putInt(0);
            data.putInt(0);
            data.putInt(0);
            data.putInt(0);
            data.putInt(0);
            data.putInt(0);
            data.putInt(inputValue);
            data.putInt(0);
            data.putInt(0);
            data.putInt(0);
            data.putInt(0);
            data.putInt(outputValue);
            data.putInt(0);
            data.putInt(0);
            data.putInt(0);

            // Floors the time to the start of its epoch hour, e.g. now = 7,265,000 ms gives
            // 7,200,000.
            long hour = now / 1000 / 3600 * 1000 * 3600;

            // Locking the logger makes every reply handled through it use the per-source maps and
            // log writers below one at a time.
            synchronized(dataLogger)
            {
                final ConcurrentHashMap<Integer, IPHourlyDataLogEntry> hourEntryMap = dataLogger.getForHourPart(hour);
                try
                {
                    // Switches the buffer from writing to reading so the 68 written bytes become
                    // readable.
                    data.flip();

                    SnmpFlowArray flowArray = SnmpWorker.this.flowArray.get(source.getId());
                    if (flowArray == null)
                    {
                        flowArray = new SnmpFlowArray(null, new HashMap<Integer, SnmpFlowRecord>());
                        SnmpWorker.this.flowArray.put(source.getId(), flowArray);
                    }
                    Long nextHour = nextHourMap.get(source.getId());
                    // On the first reply for this source since start, the last per-interface
                    // records are rebuilt from stored logs before the new packet is parsed against
                    // them.
                    if(nextHour == null) {
                        Calendar hourCalendar = new GregorianCalendar();
                        hourCalendar.setTimeInMillis(hour);
                        reload(source, flowArray.getLastSnmp(), hourCalendar);
                    }
                    // Adds this reply to the source's last records, stamped with now.
                    flowArray.parsePacket(data, now);

                    IPDataLogWriter writer = dataLogger.getWriter(hourEntryMap, writerMap, hour, source);
                    // Without a writer the record cannot be stored; the IOException is caught
                    // below and only logged, so the request chain still continues.
                    if (writer == null)
                        throw new IOException("No data log for source " + source.getId());
                    // On the first reply, and on the first reply after each hour boundary, the
                    // stored last records are written into the current hour's log and their
                    // buffers cleared before the new record is written.
                    if (nextHour == null || now > nextHour)
                    {
                        // Если pull по сетям, а не по номеру интерфейса, в flowArray будут лишние ifaces, которые не надо писать,
                        // в связи с чем пишем в файл только те ifaces, которые нужны
                        if (sourceIfaceList == null)
                        {
                            // Source contains only nessesary ifaces, write all
                            for (SnmpFlowRecord flow: flowArray.getLastSnmp().values())
                            {
                                writer.writeRecord(flow.getData(), flow.milliseconds);
                                flow.getData().clear();
                            }
                        }
                        else
                        {
                            // only nessesary ifaces exists in source, but flowArray contains all ifaces
                            final Map<Integer, SnmpFlowRecord> lastSnmp = flowArray.getLastSnmp();
                            for (Long ifaceNumber: sourceIfaceList)
                            {
                                // Record map keys are 32-bit, so the listed interface number is
                                // truncated the same way as the record's interface field.
                                Integer ifaceNumberInt = (int) (ifaceNumber & 0xFFFFFFFFl);

                                SnmpFlowRecord flow = lastSnmp.get(ifaceNumberInt);
                                if (flow != null)
                                {
                                    writer.writeRecord(flow.getData(), flow.milliseconds);
                                    flow.getData().clear();
                                }
                            }
                        }
                        // Moves the boundary to the next local hour start, e.g. a reply at 10:37
                        // sets it to 11:00.
                        nextHourMap.put(source.getId(), nextHour = getNextHour(now));
                    }

                    // The record is written only if a full 68-byte record is still readable after
                    // parsePacket, and processFlow then runs for it.
                    if (data.remaining() == 68)
                    {
                        writer.writeRecord(data, now);
                        SnmpWorker.this.processFlow(source, iface, flowArray, now, hour);
                    }
                    else
                        log.error("Data size = " + data.remaining() + " != record size");
                }
                catch(IOException e)
                {
                    log.error(e.getMessage(), e);
                }
            }

            final Long sourceIface;
            // In exact-get mode the next listed interface is requested, and an empty queue ends
            // the chain. In walk mode the ifIndex just read becomes the point from which the next
            // get-next continues.
            if (sourceIfaces != null)
            {
                sourceIface = sourceIfaces.poll();
                if (sourceIface == null)
                {
                    log.debug("Break query by last iface.");
                    context.destroy();
                    return null;
                }
            }
            else
            {
                sourceIface = iface;
            }
            // Async mode sends the next request from inside this callback; sync mode returns the
            // interface to examineSync's loop instead.
            if (SnmpWorker.this.async)
                examineNext(source, useIfIndex, context, parent, sourceIfaceList, sourceIfaces, sourceIface);
            else
                return sourceIface;

            return null;
        }
    }

    /**
     * Fills lastSnmp from the newest hourly log that has data, starting at hour and stepping back
     * one hour at a time for at most 24 hours. hour is moved back in place, so the closing log
     * message shows where the search stopped.
     */
    private void reload(Id source, Map<Integer, SnmpFlowRecord> lastSnmp, Calendar hour)
    {
        log.info("Reloading last snmp messages for source " + source.getId() + " [" + source.toString() + "] from " + TimeUtils.format(hour, "dd.MM.yyyy HH:00:00"));

        for(int i = 24; i > 0; i--) {
            IPHourlyDataLog dataLog = new IPHourlyDataLog(this.setup, this.sourceKey, source.getId(), hour);
            boolean result = false;
            try
            {
                Map<String, Object> params = new HashMap<String, Object>();
                // lastSnmp is handed to each reader under this parameter key.
                params.put(" ru.seltevo.bgbilling.server.util.ip.datalog.snmp.SnmpDataLogReader.LAST_SNMP", lastSnmp);
                FlowReader reader = null;
                // Every chunk of every reader for the hour is read to the end; the loop body is
                // empty because only the reading itself is needed.
                while((reader = dataLog.nextReader(params, false)) != null) {
                    result = true;
                    while(reader.readChunk() != null) {
                    }
                }
            }
            catch (Exception ex)
            {
                log.error(ex.getMessage(), ex);
            }
            // An hour counts as found once any reader was opened, even if reading it threw
            // afterwards.
            if(result) {
                break;
            }
            hour.add(Calendar.HOUR_OF_DAY, -1);
        }

        log.info("End reloading last snmp messages for source " + source.getId() + " [" + source.toString() + "] from " + TimeUtils.format(hour, "dd.MM.yyyy HH:00:00"));
    }

    /**
     * Reduces an integer, a counter or a 64-bit counter to its low 32 bits, e.g. a 64-bit counter
     * of 4,294,967,301 becomes 5; any other type yields 0 and logs an error.
     */
    public int getValue(final AsnObject value)
    {
        final Class<?> clazz = value.getClass();
        final int intValue;
        if (clazz == AsnInteger.class)
        {
            final long val = ((AsnInteger)value).getValue();
            intValue = (int)val;
        }
        else if (clazz == AsnUnsInteger.class)
        {
            final long val = ((AsnUnsInteger)value).getValue();
            intValue = (int)(val & 0xFFFFFFFFl);
        }
        else if (clazz == AsnUnsInteger64.class)
        {
            final long val = ((AsnUnsInteger64)value).getValue();
            intValue = (int)(val & 0xFFFFFFFFl);
        }
        else
        {
            intValue = 0;
            log.error("Unknown value type: " + clazz.getName());
        }
        return intValue;
    }

    /**
     * Appends the interface number as the row index, e.g. column 1.3.6.1.2.1.2.2.1.10 with
     * interface 7 gives 1.3.6.1.2.1.2.2.1.10.7.
     */
    private AsnObjectId getAsnObjectId(long[] oid, long iface)
    {
        long o[] = Arrays.copyOf(oid, oid.length + 1);
        o[o.length - 1] = iface;
        return new AsnObjectId(SnmpClient.oidToString(o));
    }

    /**
     * A non-empty suffix goes after the interface, e.g. oid 1.2, iface 7 and suffix {3,4} give
     * 1.2.7.3.4.
     */
    private AsnObjectId getAsnObjectId(long[] oid, long iface, long[] suffix)
    {
        if (suffix == null || suffix.length == 0)
        {
            return getAsnObjectId(oid, iface);
        }
        long o[] = Arrays.copyOf(oid, oid.length + 1 + suffix.length);
        o[oid.length] = iface;
        System.arraycopy(suffix, 0, o, oid.length + 1, suffix.length);
        return new AsnObjectId(SnmpClient.oidToString(o));
    }

    /**
     * Builds and sends one request for the position after prevIface; the reply arrives in
     * RequestObserver.update(Observable, Object), which calls back here for the next step.
     */
    private void examineNext(final Id source,
            final boolean useIfIndex,
            final SnmpContext context, final varbind[] parent, final List<Long> sourceIfaceList,
            final Queue<Long> sourceIfaces,
            final Long prevIface)
        throws IOException, PduException
    {
        final List<long[][]> queryLong = this.getQuery(source);
        final varbind query[] = new varbind[queryLong.size()];

        // Walk mode asks for the OID after the sysUpTime prefix, which yields its instance; exact
        // gets need the full instance OID.
        if (sourceIfaces == null)
        {
            query[POS_UPTIME_OID] = new varbind(new AsnObjectId(SnmpClient.oidToString(queryLong.get(0)[0])));
        }
        else
        {
            query[POS_UPTIME_OID] = new varbind(new AsnObjectId(SnmpClient.oidToString(UPTIME_OID)));
        }


        for (int i = 1, size = queryLong.size(); i < size; i++)
        {
            final long q[][] = queryLong.get(i);
            // prevIface is -1 only on the first walk request, where bare column prefixes start
            // from the first row. Later, column.prevIface with get-next returns the following row,
            // e.g. after ifIndex 3 the agent returns the next index it has.
            if (prevIface == -1)
            {
                query[i] = new varbind(new AsnObjectId(SnmpClient.oidToString(q[0])));
            }
            else
            {
                query[i] = new varbind(getAsnObjectId(q[0], prevIface, q[1]));
            }
        }

        // Walk mode sends a get-next request and exact mode a plain get; both attach an observer
        // that carries prevIface.
        if (sourceIfaces == null)
        {
            final GetNextPdu getPdu = new OneGetNextPdu(context);

            for (int i = 0, queryLength = query.length; i < queryLength; i++)
            {
                getPdu.addOid(query[i]);
            }
            getPdu.addObserver(new RequestObserver(source, context, parent, sourceIfaceList, sourceIfaces, prevIface, useIfIndex));
            getPdu.send();
        }
        else
        {
            final GetPdu getPdu = new GetPdu(context);

            for (int i = 0, queryLength = query.length; i < queryLength; i++)
            {
                getPdu.addOid(query[i]);
            }
            getPdu.addObserver(new RequestObserver(source, context, parent, sourceIfaceList, sourceIfaces, prevIface, useIfIndex));
            getPdu.send();
        }
    }

    /**
     * Sync counterpart of the async chain: it repeats blocking requests until a reply handler
     * returns null.
     */
    private void examineSync(final Id source,
            final boolean useIfIndex,
            final SnmpContext context, final varbind[] parent, final List<Long> sourceIfaceList,
            final Queue<Long> sourceIfaces,
            Long iface)
        throws IOException, PduException
    {
        while (iface != null)
        {
            iface = examineNextSync0(source, useIfIndex, context, parent, sourceIfaceList, sourceIfaces, iface);
        }
    }

    /**
     * Builds the same request as examineNext but sends it through a blocking BlockPdu. It passes
     * the reply straight to a new RequestObserver and returns the next interface to poll, or null.
     */
    private Long examineNextSync0(final Id source,
            final boolean useIfIndex,
            final SnmpContext context, final varbind[] parent, final List<Long> sourceIfaceList,
            final Queue<Long> sourceIfaces,
            final Long prevIface)
        throws IOException, PduException
    {
        final List<long[][]> queryLong = this.getQuery(source);
        final varbind query[] = new varbind[queryLong.size()];

        if (sourceIfaces == null)
        {
            query[POS_UPTIME_OID] = new varbind(new AsnObjectId(SnmpClient.oidToString(queryLong.get(0)[0])));
        }
        else
        {
            query[POS_UPTIME_OID] = new varbind(new AsnObjectId(SnmpClient.oidToString(UPTIME_OID)));
        }

        for (int i = 1, size = queryLong.size(); i < size; i++)
        {
            final long q[][] = queryLong.get(i);
            if (prevIface == -1)
            {
                query[i] = new varbind(new AsnObjectId(SnmpClient.oidToString(q[0])));
            }
            else
            {
                query[i] = new varbind(getAsnObjectId(q[0], prevIface, q[1]));
            }
        }

        final BlockPdu getPdu = new BlockPdu(context);
        // 2 walks to the next object, 0 gets the exact one
        getPdu.setPduType(sourceIfaces == null ? 2 : 0);
        for (int i = 0, queryLength = query.length; i < queryLength; i++)
        {
            getPdu.addOid(query[i]);
        }
        // Blocks until the response arrives; an IOException or PduException propagates to
        // processSource, which destroys the context.
        final varbind[] responseVarbinds = getPdu.getResponseVariableBindings();
        return new RequestObserver(source, context, parent, sourceIfaceList, sourceIfaces, prevIface, useIfIndex).update(getPdu, responseVarbinds);
    }
}
