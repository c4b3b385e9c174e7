/*
 * Holds two reusable records, input and output, in a fixed two-slot FlowArray and fills them from
 * a ByteBuffer, also updating the interface's record in the shared lastSnmp map. next(offset)
 * reads an 8-byte timestamp, then fills input, output and the interface record in that order,
 * restores the buffer position and returns the offset advanced by 76 bytes. The size becomes 0
 * when both octet counts are zero, otherwise 2, so an idle sample yields an empty chunk.
 * parsePacket runs the same fill sequence from a given buffer and time, without offset handling.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.snmp;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;
import ru.seltevo.bgbilling.kernel.network.flow.SnmpFlowRecord;

public class SnmpFlowArray extends FlowArray<SnmpFlowRecord>
{
    private static Logger logger = LogManager.getLogger();

    private ByteBuffer data = null;
    protected final Map<Integer,SnmpFlowRecord> lastSnmp;

    /**
     * Both records are built with the shared map, the same one updated below.
     */
    protected final SnmpFlowRecord.SnmpFlowInput input;
    protected final SnmpFlowRecord.SnmpFlowOutput output;

    /**
     * Reused on each call only to extract the year from timestamps.
     */
    private final Calendar calendar = Calendar.getInstance();


    public SnmpFlowArray( ByteBuffer readBuffer, final Map<Integer, SnmpFlowRecord> lastSnmp)
    {
        super(new SnmpFlowRecord[2]);
        this.lastSnmp = lastSnmp;
        input = new SnmpFlowRecord.SnmpFlowInput(lastSnmp);
        output = new SnmpFlowRecord.SnmpFlowOutput(lastSnmp);

        array[0] = input;
        array[1] = output;
        size = 2;
        data = readBuffer;
    }

    /**
     * Reads with relative gets from the buffer's current position, advancing it; the result is
     * always true.
     */
    public final boolean parsePacket(final ByteBuffer readBuffer, long millis)
    {
        input.fillData( readBuffer );
        input.milliseconds = millis;

        output.fillData( readBuffer );
        output.milliseconds = millis;

        SnmpFlowRecord snmp = lastSnmp.get(input.snmpGetInteface());
        if(snmp==null) {
            // The first sample seen for an interface creates its entry, keyed by the input
            // record's interface.
            lastSnmp.put(input.snmpGetInteface(), snmp = new SnmpFlowRecord(null));
        }
        snmp.fillData(readBuffer);
        snmp.milliseconds = millis;

        if((input.octets==0l && output.octets==0l)) {
            size = 0;
        } else {
            size = 2;
        }
        return true;
    }

    public int next()
    {
        // Parses starting from the buffer's current position.
        return next(data.position());
    }

    public int next(int offset)
    {
        logger.trace("next");

        // Saved because the relative reads below move the position; it is restored before
        // returning.
        int oldPosition = data.position();
        data.position(offset);
        // This relative read advances the position by 8, so the fills below start after the
        // timestamp.
        long milliseconds = data.getLong();

        while(true)
        {
            // time (8)
            calendar.setTimeInMillis(milliseconds);
            int yy = calendar.get(Calendar.YEAR);

            // Absolute get at offset+8, which leaves the buffer position unchanged.
            calendar.setTimeInMillis(data.getLong(offset+8));

            // skip 8 bytes ahead while the record timestamps look invalid
            if (calendar.get(Calendar.YEAR)!=2009
                    && yy>=2000
                    && yy<=2050) {
            } else {
                logger.warn("Seems log is corrupted");
                offset += 8;
                milliseconds = data.getLong();
                continue;
            }
            break;
        }

        input.fillData( data );
        input.milliseconds = milliseconds;

        output.fillData( data );
        output.milliseconds = milliseconds;

        SnmpFlowRecord snmp = lastSnmp.get(input.snmpGetInteface());
        if(snmp==null) {
            lastSnmp.put(input.snmpGetInteface(), snmp = new SnmpFlowRecord(null));
        }
        snmp.fillData(data);
        snmp.milliseconds = milliseconds;

        // Callers manage the position themselves through the returned offset.
        data.position(oldPosition);

        if(input.octets==0l && output.octets==0l) {
            size = 0;
        } else {
            size = 2;
        }
        // For example, offset 0 returns 76 and offset 76 returns 152.
        int resultOffset = offset + 8 + 68;
        return resultOffset;
    }

    /**
     * Returns the same map instance shared with the records and with the owning reader's params.
     */
    public Map<Integer, SnmpFlowRecord> getLastSnmp()
    {
        return lastSnmp;
    }
}
