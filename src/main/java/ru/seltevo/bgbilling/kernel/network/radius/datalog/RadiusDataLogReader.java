/*
 * Reads RADIUS records back from a RadiusDataLog. Each record is an 8-byte packet UID followed by
 * a RADIUS packet; read returns the packet and passes the UID out through a one-element array.
 */
package ru.seltevo.bgbilling.kernel.network.radius.datalog;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogReader;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.common.Utils;

public class RadiusDataLogReader extends BGDataLogReader<RadiusDataLog> {
    private static final Logger log = LogManager.getLogger();

    public RadiusDataLogReader(RadiusDataLog dataLog) {
        super(dataLog);
        // буфер пуст до первого чтения
        readBuffer.position(readBuffer.capacity());
    }

    /**
     * Returns null both when no further record is available and when a record fails to parse;
     * packetUID must have a length of at least 1.
     */
    public RadiusPacket read(long[] packetUID) {
        if(!readNext()) {
            return null;
        }
        try {
            packetUID[0] = readBuffer.getLong();
            return RadiusPacket.parse(readBuffer, true);
        } catch (Exception e) {
            // On failure this logs the file, the unread bytes and the whole buffer, then moves the
            // position to the limit so the broken record is not read again.
            ByteBuffer bb = readBuffer.duplicate();

            byte[] tmp = new byte[readBuffer.remaining()];
            bb.get(tmp);
            log.error(dataLog.getFile());
            log.error(Utils.bytesToString(tmp));

            tmp = new byte[readBuffer.capacity()];
            bb.clear();
            bb.get(tmp);
            log.error(Utils.bytesToString(tmp));

            log.error("Exception", e);
            readBuffer.position(readBuffer.limit());
            return null;
        }
    }
}
