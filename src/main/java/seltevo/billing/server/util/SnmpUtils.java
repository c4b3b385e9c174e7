/*
 * Reaches the DatagramSocket inside an SNMP context through the library's private "soc" fields and
 * sets its buffer sizes.
 */
package seltevo.billing.server.util;

import java.lang.reflect.Field;
import java.net.DatagramSocket;

import uk.co.westhawk.snmp.net.StandardSocket;
import uk.co.westhawk.snmp.stack.AbstractSnmpContext;
import uk.co.westhawk.snmp.stack.SnmpContext;

public class SnmpUtils
{
    public static final void setBufferSizes(SnmpContext snmp, int soc_rcv_mb, int soc_snd_mb)
    {
        try
        {
            Field socField = AbstractSnmpContext.class.getDeclaredField("soc");
            socField.setAccessible(true);
            StandardSocket socket = (StandardSocket)socField.get(snmp);
    
            socField = StandardSocket.class.getDeclaredField("soc");
            socField.setAccessible(true);
            DatagramSocket dSocket = (DatagramSocket)socField.get(socket);
            // The sizes are given in megabytes and multiplied to bytes. For example, 4 becomes
            // 4194304.
            dSocket.setReceiveBufferSize(1024 * 1024 * soc_rcv_mb);
            dSocket.setSendBufferSize(1024 * 1024 * soc_snd_mb);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
