/*
 * Contract for one EAP method inside RADIUS authentication. start builds the first EAP request,
 * and authenticate handles each peer reply using the RADIUS session, packets and database
 * connections. checkPassword verifies the user's password, while getMppeKeys and
 * getAuthentificatorType report keys and the EAP type code.
 */
package ru.seltevo.bgbilling.kernel.network.radius.eap;

import javax.net.ssl.SSLException;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeSet;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusListenerWorker;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusProcessor;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusSession;
import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.sql.ConnectionSet;

public interface EAPAuthenticator<N extends Nas<?, ?, ?>, P> {
    public byte[][] getMppeKeys();

    public EAPMessage start();

    public EAPMessage authenticate(EAPMessage eap, RadiusSession<N, P> session, RadiusProcessor<?, N, P> sessionProcessor, RadiusListenerWorker<N> listenerWorker, N nas, RadiusPacket in, RadiusPacket out, ConnectionSet connectionSet, int exceptionLogRecordId) throws SSLException;

    public byte getAuthentificatorType();

    public boolean checkPassword(RadiusAttributeSet in, RadiusAttributeSet out, String encPassw, byte[] secret, byte[] miUsed);
}
