/*
 * Decodes one stored flow into the inherited NetFlow fields, reading at fixed offsets from the
 * given position in the buffer's byte order and masking each value to its unsigned range.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.flowtools;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import ru.seltevo.bgbilling.kernel.network.flow.NetFlowRecord;

public final class FlowToolsLogRecord extends NetFlowRecord {

    @Override
    public void fillData(final ByteBuffer byteBuffer, int position) {
        srcAddress.address = ipv4SrcAddress;
        dstAddress.address = ipv4DstAddress;

        byteBuffer.position(position);
        if (byteBuffer.order() == ByteOrder.BIG_ENDIAN) {
            byteBuffer.get(srcAddress.address);
            byteBuffer.get(dstAddress.address);
        } else {
            int size = srcAddress.address.length;
            for (int i = 0; i < size; i++) {
                srcAddress.address[i] = byteBuffer.get(position + 3 - i);
            }

            size = dstAddress.address.length;
            for (int i = 0; i < size; i++) {
                dstAddress.address[i] = byteBuffer.get(position + 7 - i);
            }
        }
        // The relative gets above moved the position, but these absolute reads do not depend on
        // it.
        nextHop = byteBuffer.getInt(position + 8) & 0xffffffffL;
        inputInterface = byteBuffer.getShort(position + 12) & 0xffff;
        outputInterface = byteBuffer.getShort(position + 14) & 0xffff;
        packets = byteBuffer.getInt(position + 16) & 0xffffffffL;
        octets = byteBuffer.getInt(position + 20) & 0xffffffffL;
        first = byteBuffer.getInt(position + 24) & 0xffffffffL;
        last = byteBuffer.getInt(position + 28) & 0xffffffffL;
        srcPort = byteBuffer.getShort(position + 32) & 0xffff;
        dstPort = byteBuffer.getShort(position + 34) & 0xffff;
        protocol = byteBuffer.get(position + 36) & 0xff;
        diffServ = byteBuffer.get(position + 37) & 0xff;
    }
}
