/*
 * Handles digest access requests in two rounds. A request without a digest response (attribute
 * 103) gets an Access-Challenge carrying the NAS's realm and qop and the MD5 algorithm. It also
 * gets a fresh random nonce when the request has a URI but no nonce. A request that carries a
 * digest response is authenticated and marked Access-Accept on success.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.security.SecureRandom;
import java.util.Random;

import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

public class Digest5090RadiusSession<N extends Nas<?, ?, ?>, P> extends RadiusSession<N, P>
{
    /**
     * SecureRandom keeps the issued nonces unpredictable; the instance is static and shared by all
     * sessions.
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * Holds the last nonce sent to the client and is replaced by each challenge that issues a new
     * one.
     */
    private String nonce;

    public Digest5090RadiusSession( byte[] state, String userName, RadiusAttribute.RadiusAttributeString userNameAttribute, P sessionParams )
    {
        super( state, userName, userNameAttribute, sessionParams );
    }
    
    @Override
    public void accessRequest( final RadiusProcessor<?, N, P> processor, final RadiusListenerWorker<N> req, final N nas, final RadiusPacket request, final RadiusPacket response, final ConnectionSet connectionSet, final int log_record_id )
    {
        int errorCode;

        // Аутентификация. В случае неудачи сессия изначально остается не аутентифицированной
        if(request.getAttribute( -1, 103 ) != null)
        {
            // Uses the inherited authentication, where zero means success.
            errorCode = authentication( processor, req, nas, request, response, connectionSet, log_record_id );
            // Only success sets Access-Accept; on failure the response code is left as it was.
            if(errorCode == 0)
                response.setCode( RadiusPacket.ACCESS_ACCEPT );
        }
        else
        {
            // Digest-URI (109) present without Digest-Nonce (105) triggers a new nonce. When the
            // client already sent a nonce, none is issued and the stored one is kept.
            if(request.getAttribute( -1, 109 ) != null && request.getAttribute( -1, 105 ) == null )
            {
                // посылаем nonce
                byte[] nonceBytes = new byte[8];
                RANDOM.nextBytes( nonceBytes );
                // Eight random bytes become a 16-character lowercase hex string.
                nonce = Utils.bytesToHexString(  nonceBytes ).toLowerCase();

                response.setStringAttribute( -1, 105, nonce );
            }
            // параметры digest-запроса: realm, qop и алгоритм
            response.setStringAttribute( -1, 104, nas.getDigestRealm() );
            response.setStringAttribute( -1, 110, nas.getDigestQop() );
            response.setStringAttribute( -1, 111, "MD5" );

            // The challenge is sent whether or not a nonce was added.
            response.setCode( RadiusPacket.ACCESS_CHALLENGE );
        }
    }
}
