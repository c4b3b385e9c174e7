/*
 * Static helpers for RADIUS request handling. They build and check the authentication attributes
 * (Message-Authenticator HMAC, PAP hiding, CHAP, HTTP-style digest) and hand MS-CHAPv2 to MSUtils.
 * They also append packet dumps to per-module monthly log tables and read a numeric NAS port.
 * checkPassword is the main entry point: it tries each scheme in turn, and some checks add
 * attributes to the caller's response set. PAP values must go through decryptPassword before
 * checkPassword can compare them in clear. insertToLog returns the row id that later addToLog
 * calls need, and both share the mutable logEnable switch.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.network.radius.nas.Nas;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class RadiusUtils
{
    private static final Logger log = LogManager.getLogger();

    /**
     * One shared SecureRandom backs every challenge, CHAP identifier and next() result in this
     * class.
     */
    private static SecureRandom random = new SecureRandom();

    /**
     * Returns 1 if the Message-Authenticator (attribute 80) matches, 0 if it does not, and -1 if
     * the packet has no such attribute. The caller must set a mark on bb before calling, because
     * the success path calls bb.reset() and that needs a mark.
     */
    public static int checkMessageAuthenticator( RadiusPacket packet, ByteBuffer bb, byte[] secret )
            throws InvalidKeyException, NoSuchAlgorithmException
    {
        // check Message Authenticator
        RadiusAttribute<?> ma = packet.getAttribute( -1, 80 );
        if( ma != null ) {
            // The attribute's data is overwritten with the 16 bytes of RadiusPacket.empty16 before
            // hashing. The HMAC must be computed with this field blanked; the original value is
            // kept separately in packet.messageAuthenticator for the comparison.
            ByteBuffer data = ma.getDataInternal();
            data.put( RadiusPacket.empty16 );
            data.rewind();

            // Mac.update consumes bb from its position to its limit, which is why bb is reset to
            // its mark afterwards.
            byte[] hmac = getHmacMD5( secret, bb );

            if( !Arrays.equals( hmac, packet.messageAuthenticator ) ) {
                log.error( "Invalid message authenticator!" );
                return 0;
            }
            else {
                // On a match the received value is written back into the attribute data, so later
                // use of the packet sees the original bytes.
                data.put( packet.messageAuthenticator );
                data.rewind();
                bb.reset();
                return 1;
            }
        }
        return -1;
    }

    /**
     * Keyed HMAC-MD5 over the remaining bytes of data. Calling this leaves data's position at its
     * limit.
     */
    public static byte[] getHmacMD5( byte[] key, ByteBuffer data )
            throws NoSuchAlgorithmException, InvalidKeyException
    {
        SecretKeySpec skey = new SecretKeySpec( key, "HmacMD5" );
        Mac mac = Mac.getInstance( "HmacMD5" );
        mac.init( skey );
        mac.update( data );
        return mac.doFinal();
    }

    /**
     * Sixteen random bytes, the size of a RADIUS authenticator or CHAP challenge.
     */
    public static byte[] next()
    {
        return next( 16 );
    }

    public static byte[] next( int num )
    {
        byte[] result = new byte[num];
        random.nextBytes( result );
        return result;
    }

    /**
     * Builds a 17-byte CHAP-Password value: a random one-byte identifier followed by
     * MD5(identifier, UTF-8 password, challenge). The verifier must recompute the hash with the
     * same challenge, so the caller must send chapChallenge along with the result.
     */
    public static byte[] encodeChapPassword( String userPassword, byte[] chapChallenge )
            throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        // nextInt(256) gives 0..255, which the cast maps onto the full signed byte range.
        byte chapIdentifier = (byte) random.nextInt( 256 );

        byte[] chapPassword = new byte[17];

        chapPassword[0] = chapIdentifier;
        MessageDigest md5 = MessageDigest.getInstance( "MD5" );
        md5.reset();
        md5.update( chapIdentifier );
        md5.update( userPassword.getBytes( "UTF-8" ) );
        byte[] chapHash = md5.digest( chapChallenge );
        System.arraycopy( chapHash, 0, chapPassword, 1, 16 );

        return chapPassword;
    }

    /**
     * RFC 2865 5.2. User-Password A sequence of attributes beger 128 octets requires a chain
     * 
     * Increase user password up to anything multiplied by 16. Zero character is ignored in this
     * case
     * 
     * @throws NoSuchAlgorithmException
     */
    public static byte[] encodePapPassword( final byte[] userPassword, byte[] secret, byte[] authenticator ) throws NoSuchAlgorithmException
    {
        // Passwords longer than 128 bytes are cut to their first 128 bytes, the most that fits the
        // attribute.
        byte[] userPassBytes = null;
        if( userPassword.length > 128 ) {
            userPassBytes = new byte[128];
            System.arraycopy( userPassword, 0, userPassBytes, 0, 128 );
        }
        else {
            userPassBytes = userPassword;
        }

        byte[] encryptedPass = null;
        // The length is rounded up to a multiple of 16: 5 bytes become 16 and 17 bytes become 32.
        // An empty password becomes one zero-filled 16-byte block.
        if( userPassBytes.length < 128 ) {
            if( userPassBytes.length % 16 == 0 && userPassBytes.length > 0 ) {
                encryptedPass = new byte[userPassBytes.length];
            }
            else {
                encryptedPass = new byte[(userPassBytes.length / 16) * 16 + 16];
            }
        }
        else {
            encryptedPass = new byte[128];
        }

        System.arraycopy( userPassBytes, 0, encryptedPass, 0, userPassBytes.length );
        for( int i = userPassBytes.length; i < encryptedPass.length; i++ ) {
            encryptedPass[i] = 0;
        }

        // The first block is XORed with MD5(secret + authenticator). A null secret skips that
        // input, so only the authenticator is hashed.
        MessageDigest md5 = MessageDigest.getInstance( "MD5" );
        if( secret != null ) {
            md5.update( secret );
        }
        md5.update( authenticator );
        byte[] bn = md5.digest();
        for( int i = 0; i < 16; i++ ) {
            encryptedPass[i] = (byte) (bn[i] ^ encryptedPass[i]);
        }

        // Each later block i is XORed with MD5(secret + ciphertext of block i-1). Blocks are
        // encrypted in place in order, so bytes i-16..i-1 already hold that ciphertext. For
        // example, a 20-byte password gives 32 output bytes, and block 16..31 is keyed by the hash
        // of the encrypted bytes 0..15.
        if( encryptedPass.length > 16 ) {
            for( int i = 16; i < encryptedPass.length; i += 16 ) {
                md5.reset();
                if( secret != null ) {
                    md5.update( secret );
                }
                md5.update( encryptedPass, i - 16, 16 );
                bn = md5.digest();
                for( int j = 0; j < 16; j++ ) {
                    encryptedPass[i + j] = (byte) (bn[j] ^ encryptedPass[i + j]);
                }
            }
        }

        return encryptedPass;
    }

    /**
     * Adds a fresh 16-byte CHAP-Challenge (attribute 60) and the matching CHAP-Password (attribute
     * 3). The challenge is sent explicitly, so the server does not fall back to the request
     * authenticator.
     */
    public static void setChapPassword( RadiusPacket packet, String userPassword ) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        byte[] chapChallenge = next( 16 );
        byte[] chapPassword = encodeChapPassword( userPassword, chapChallenge );

        packet.setAttribute( new RadiusAttribute<>( -1, 60, ByteBuffer.wrap( chapChallenge ) ) );
        packet.setAttribute( new RadiusAttribute<>( -1, 3, ByteBuffer.wrap( chapPassword ) ) );
    }

    /**
     * packet.authenticator must already hold the request authenticator, because PAP hiding is
     * keyed by it. The password is encoded as UTF-8 and stored as User-Password (attribute 2).
     */
    public static void setPapPassword( RadiusPacket packet, byte[] secret, String userPassword ) throws NoSuchAlgorithmException, UnsupportedEncodingException
    {
        byte[] papPassword = encodePapPassword( userPassword.getBytes( StandardCharsets.UTF_8 ), secret, packet.authenticator );
        packet.setAttribute( new RadiusAttribute.RadiusAttributeString( -1, 2, ByteBuffer.wrap( papPassword ) ) );
    }

    /**
     * 
     * @param request
     *            radius request
     * @param shared_secret
     *            shared secret
     */
    public static void decryptPassword( RadiusPacket request, byte[] shared_secret )
    {
        // Does nothing if the shared secret, the User-Password attribute or the request
        // authenticator is missing; the attribute then stays as received.
        RadiusAttribute<?> userPassword = request.getAttribute( -1, 2 );
        if( shared_secret == null || userPassword == null )
            return;

        byte[] requestAuth = request.authenticator;
        if( requestAuth == null )
            return;

        // Every 16-byte block is decrypted; a value that is shorter than 16 or not a multiple of
        // 16 is zero-padded before the XOR.
        byte[] encrypedPassw = userPassword.getDataAsByteArray();
        byte[] userPassw = new byte[Math.max( 16, (encrypedPassw.length + 15) / 16 * 16 )];
        System.arraycopy( encrypedPassw, 0, userPassw, 0, Math.min( encrypedPassw.length, userPassw.length ) );

        byte[] concattedAuthSec = new byte[shared_secret.length + requestAuth.length];

        System.arraycopy( shared_secret, 0, concattedAuthSec, 0, shared_secret.length );
        System.arraycopy( requestAuth, 0, concattedAuthSec, shared_secret.length, requestAuth.length );

        // The first block's key is the digest of secret + request authenticator, computed with
        // Utils.getDigestBytes.
        byte[] hash = ru.seltevo.common.Utils.getDigestBytes( concattedAuthSec );

        for( int b = 0; b < userPassw.length; b += 16 ) {
            // Later blocks are keyed from the previous ciphertext block, taken from encrypedPassw
            // and not from the decrypted userPassw, which reverses the chaining in
            // encodePapPassword.
            if( b > 0 ) {
                byte[] concattedSecCipher = Arrays.copyOf( shared_secret, shared_secret.length + 16 );
                System.arraycopy( encrypedPassw, b - 16, concattedSecCipher, shared_secret.length, 16 );
                hash = ru.seltevo.common.Utils.getDigestBytes( concattedSecCipher );
            }
            for( int i = 0; i < 16; i++ ) {
                userPassw[b + i] = (byte) (userPassw[b + i] ^ hash[i]);
            }
        }

        // find position of 0
        int pos = -1;

        // The plaintext ends at the first zero byte, which strips the PAP padding; with no zero
        // byte present, all decrypted bytes are kept.
        for( int i = 0; i < userPassw.length; i++ ) {
            if( userPassw[i] == 0 ) {
                pos = i;
                break;
            }
        }

        if( pos == -1 ) {
            pos = userPassw.length;
        }

        // Copies the plaintext up to the terminator. For example, "abc" padded to 16 bytes
        // decrypts to 'a','b','c',0,... and pos is 3.
        byte[] newUserPassword = new byte[pos];
        for( int i = 0; i < pos; i++ ) {
            newUserPassword[i] = userPassw[i];
        }

        // Replaces the encrypted User-Password with the plaintext, so later string comparisons in
        // checkPassword see the clear password.
        request.setAttribute( new RadiusAttribute.RadiusAttributeString( -1, 2, ByteBuffer.wrap( newUserPassword ) ) );
    }

    /**
     * Verifies a CHAP-Password (attribute 3) against the known clear password. The challenge is
     * CHAP-Challenge (attribute 60) when present, otherwise the given authenticator. The first
     * byte of the attribute is the identifier, and the next 16 bytes are compared with
     * MD5(identifier, password, challenge).
     */
    public static boolean checkChapPassword( final RadiusAttributeSet packet, byte[] authenticator, String openPassword )
    {
        boolean result = false;

        RadiusAttribute<?> chapPassword = packet.getAttribute( -1, 3 );

        byte[] challengeBytes = authenticator;

        RadiusAttribute<?> challenge = packet.getAttribute( -1, 60 );
        if( challenge != null )
            challengeBytes = challenge.getDataAsByteArray();

        // A missing CHAP-Password, challenge or clear password makes the check fail without
        // hashing.
        if( chapPassword == null || challengeBytes == null || openPassword == null ) {
            result = false;
        }
        else {
            try {
                byte[] chap = chapPassword.getDataAsByteArray();

                byte identifier = chap[0];

                // Password MUST be only ANSI chars. String.getBytes is not right!
                byte[] passwBytes = openPassword.getBytes( "ISO-8859-1" );

                MessageDigest md5 = MessageDigest.getInstance( "MD5" );
                md5.update( identifier );
                md5.update( passwBytes );
                md5.update( challengeBytes );
                byte[] hash = md5.digest();

                result = true;

                for( int i = 0; i < hash.length; i++ ) {
                    if( hash[i] != chap[i + 1] ) {
                        result = false;
                        break;
                    }
                }
            }
            catch( Exception ex ) {
                log.error( ex.getMessage(), ex );
            }
        }
        return result;
    }

    /**
     * Checks a digest response carried in attribute 206 against attribute 207 data, which holds
     * realm, nonce, method, uri and user name as sub-attributes. The response is computed from the
     * clear password and compared with the received value.
     */
    public static boolean checkDigestMD5Password( final RadiusAttributeSet packet, String openPassw )
    {
        log.trace( "try checkDigestMD5Password " );

        boolean result = false;

        try {
            String user = null;
            String realm = null;
            String nonce = null;
            String method = null;
            String uri = null;

            @SuppressWarnings ( "unchecked")
            List<RadiusAttribute<?>> digestAttributes = packet.getAttributes( -1, 207 );
            // DIGEST_ATTRIBUTES

            @SuppressWarnings ( "unchecked")
            RadiusAttribute.RadiusAttributeString digestResponseAttribute = (RadiusAttribute.RadiusAttributeString) packet.getAttribute( -1, 206);
            // DIGEST_RESPONSE

            String digestResponse = null;
            if( digestResponseAttribute != null ) {
                digestResponse = digestResponseAttribute.getValue();
            }

            log.trace( "digestAttributes=" + digestAttributes ); // DEBUG
            log.trace( "digestResponse=" + digestResponse ); // DEBUG

            // First layout: one attribute 207 per field. Byte 0 is the sub-code, byte 1 is a
            // length that is not read here, and the rest of the value is the field text.
            if( digestAttributes != null && Utils.notBlankString( digestResponse ) ) {
                try {
                    for( RadiusAttribute<?> attr : digestAttributes ) {
                        byte[] value = attr.getDataAsByteArray();
                        // Vendor-specific Attribute Format
                        byte code = value[0];

                        String subValue = new String( value, 2, value.length - 2, "ISO-8859-1" );

                        // Only sub-codes 1-4 and 10 are used; any other code is ignored.
                        switch( code ) {
                            case 1:
                                realm = subValue;
                                break;
                            case 2:
                                nonce = subValue;
                                break;
                            case 3:
                                method = subValue;
                                break;
                            case 4:
                                uri = subValue;
                                break;
                            case 10: // User-Name
                                user = subValue;
                                break;
                        }
                    }
                }
                catch( Exception e ) {
                    log.error( e.getMessage(), e );
                }
            }

            if( log.isTraceEnabled() ) {
                log.trace( "user =" + user + " realm =" + realm + " nonce = " + nonce + " method = " + method + " uri = " + uri );
            }

            // If the first layout did not yield all five fields, the fields are cleared so partial
            // results are not mixed in. The code then reads a single attribute 207 that packs
            // every sub-attribute back to back.
            if( user == null || realm == null || nonce == null || method == null || uri == null ) {
                log.trace( "try all in one string" );

                user = null;
                realm = null;
                nonce = null;
                method = null;
                uri = null;

                @SuppressWarnings ( "unchecked")
                RadiusAttribute.RadiusAttributeString digestAttribute = (RadiusAttribute.RadiusAttributeString) packet.getAttribute( -1, 207 );
                // DIGEST_ATTRIBUTE

                log.trace( "digestAttribute=" + digestAttribute ); // DEBUG

                if( digestAttribute != null && Utils.notBlankString( digestResponse ) ) {
                    try {
                        byte[] value = digestAttribute.getDataAsByteArray();

                        log.debug( "value[]=" + Utils.bytesToHexString( value ) );

                        // Walks code/length/value triples where length counts its own two header
                        // bytes. For example, 01 05 'a' 'b' 'c' sets realm to "abc" and advances i
                        // by 5 to the next triple.
                        for( int i = 0; i < value.length; ) {
                            byte code = value[i];
                            log.debug( "code=" + code );

                            byte length = value[i + 1];
                            log.debug( "length=" + length );

                            String subValue = new String( value, i + 2, length - 2, "ISO-8859-1" );
                            log.debug( "subValue=" + subValue );

                            switch( code ) {
                                case 1:
                                    realm = subValue;
                                    break;
                                case 2:
                                    nonce = subValue;
                                    break;
                                case 3:
                                    method = subValue;
                                    break;
                                case 4:
                                    uri = subValue;
                                    break;
                                case 10: // User-Name
                                    user = subValue;
                                    break;
                            }

                            i += length;
                        }

                        if( log.isDebugEnabled() ) {
                            log.debug( "user =" + user + " realm =" + realm + " nonce = " + nonce + " method = " + method + " uri = " + uri ); // DEBUG
                        }
                    }
                    catch( Exception e ) {
                        log.error( e.getMessage(), e );
                    }
                }
            }

            // With all five fields present, the expected response is
            // digest(digest(user:realm:password) ":" nonce ":" digest(method:uri)). Each step uses
            // Utils.getDigest over cp1251 and is lowercased before the exact comparison with the
            // received response.
            if( user != null && realm != null && nonce != null && method != null && uri != null ) {

                String A1 = Utils.getDigest( user + ":" + realm + ":" + openPassw, "cp1251" ).toLowerCase();
                String A2 = Utils.getDigest( method + ":" + uri, "cp1251" ).toLowerCase();

                String validResult = Utils.getDigest( A1 + ":" + nonce + ":" + A2, "cp1251" ).toLowerCase();

                result = validResult.equals( digestResponse );
            }
        }
        catch( Exception e ) {
            log.error( e.getMessage(), e );
        }

        return result;
    }

    /**
     * Verifies digest authentication carried as separate attributes: response 103, realm 104,
     * nonce 105, method 108, URI 109, qop 110, algorithm 111, cnonce 113, nonce count 114 and user
     * name 115. On success it also puts the response-auth value into attribute 106 of the response
     * set. It returns false when 103 is absent or any check fails.
     */
    public static boolean checkDigestPassword( final RadiusAttributeSet packet, final RadiusAttributeSet response, String openPassw )
    {
        @SuppressWarnings ( "unchecked")
        RadiusAttribute<String> digestResponse = (RadiusAttribute<String>) packet.getAttribute( -1, 103 );

        if( digestResponse != null ) {
            try {
                final RadiusAttribute<?> userName = packet.getAttribute( -1, 115 );
                final RadiusAttribute<?> method = packet.getAttribute( -1, 108 );
                final RadiusAttribute<?> uri = packet.getAttribute( -1, 109 );
                final RadiusAttribute<?> realm = packet.getAttribute( -1, 104 );
                final RadiusAttribute<String> nonce = packet.getAttribute( -1, 105 );
                final RadiusAttribute<String> algoritm = packet.getAttribute( -1, 111 );

                // A missing algorithm attribute is treated as MD5; any other named algorithm is
                // refused.
                if( algoritm != null && !"md5".equalsIgnoreCase( algoritm.getValue() ) ) {
                    log.warn( "Unsupported Digest-Algorithm=" + algoritm.getValue() );
                    return false;
                }

                if( userName == null || method == null || uri == null || realm == null || nonce == null ) {
                    log.warn( "Incorrect Digest-Authentication attributes." );
                    return false;
                }

                final RadiusAttribute<?> qop = packet.getAttribute( -1, 110 );
                final RadiusAttribute<?> nonceCount = packet.getAttribute( -1, 114 );
                final RadiusAttribute<?> cnonce = packet.getAttribute( -1, 113 );

                byte[] colon = ":".getBytes( "UTF-8" );

                MessageDigest md5 = MessageDigest.getInstance( "MD5" );
                md5.update( userName.getDataAsByteArray() );
                md5.update( colon );
                md5.update( realm.getDataAsByteArray() );
                md5.update( colon );
                md5.update( openPassw.getBytes( "UTF-8" ) );

                byte[] a1 = md5.digest();
                // HA1 and HA2 enter the final hash as lowercase hex text, not as raw digest bytes.
                a1 = Utils.bytesToHexString( a1 ).toLowerCase().getBytes( "UTF-8" );

                md5.reset();

                md5.update( method.getDataAsByteArray() );
                md5.update( colon );
                md5.update( uri.getDataAsByteArray() );

                byte[] a2 = md5.digest();
                a2 = Utils.bytesToHexString( a2 ).toLowerCase().getBytes( "UTF-8" );

                byte[] nonceBytes = nonce.getValue().getBytes( "UTF-8" );

                // digest-response = MD5( HA1 ":" nonce ":" [ qop ":" ] HA2 )

                md5.reset();
                md5.update( a1 );
                md5.update( colon );
                md5.update( nonceBytes );
                md5.update( colon );

                // When qop is present and non-empty, "nonce-count:cnonce:qop:" is inserted between
                // the nonce and HA2, in that order.
                if( qop != null ) {
                    byte[] qopData = qop.getDataAsByteArray();
                    if( qopData != null & qopData.length > 0 ) {
                        md5.update( nonceCount.getDataAsByteArray() );
                        md5.update( colon );
                        md5.update( cnonce.getDataAsByteArray() );
                        md5.update( colon );
                        md5.update( qopData );
                        md5.update( colon );
                    }
                }
                md5.update( a2 );

                byte[] resp = md5.digest();

                // The hex comparison ignores case on both sides.
                if( !Utils.bytesToHexString( resp ).toLowerCase().equals( digestResponse.getValue().toLowerCase() ) )
                    return false;

                // digest-response-auth = MD5( HA1 ":" nonce ":" [ qop ":" ]
                // MD5( ":" digest-uri-value )

                md5.reset();
                // For the response-auth value, HA2 is recomputed with an empty method, as MD5(":"
                // uri). Everything else repeats the hash above.
                md5.update( colon );
                md5.update( uri.getDataAsByteArray() );

                a2 = md5.digest();
                a2 = Utils.bytesToHexString( a2 ).toLowerCase().getBytes( "UTF-8" );

                md5.reset();
                md5.update( a1 );
                md5.update( colon );
                md5.update( nonceBytes );
                md5.update( colon );

                if( qop != null ) {
                    byte[] qopData = qop.getDataAsByteArray();
                    if( qopData != null & qopData.length > 0 ) {
                        md5.update( nonceCount.getDataAsByteArray() );
                        md5.update( colon );
                        md5.update( cnonce.getDataAsByteArray() );
                        md5.update( colon );
                        md5.update( qopData );
                        md5.update( colon );
                    }
                }
                md5.update( a2 );

                resp = md5.digest();

                response.setAttribute( new RadiusAttribute.RadiusAttributeString( -1, 106, Utils.bytesToHexString( resp ).toLowerCase() ) ); // DIGEST_RESPONSE_AUTH
            }
            catch( Exception e ) {
                log.error( e.getMessage(), e );
                return false;
            }
        }
        else {
            return false;
        }

        return true;
    }

    /**
     * Tries each scheme in a fixed order and returns at the first success: clear User-Password,
     * digest via attribute 206/207, CHAP, MS-CHAPv2, then digest via attribute 103. The MS-CHAPv2
     * and attribute-103 checks may add attributes to response, so response can be modified even
     * when the final result is false.
     */
    public static boolean checkPassword( final Nas<?, ?, ?> nas, final String openPassw, final RadiusAttributeSet packet, final RadiusAttributeSet response, final byte[] secret, final byte[] authenticator )
    {
        RadiusAttribute.RadiusAttributeString pswd = (RadiusAttribute.RadiusAttributeString) packet.getAttribute( -1, 2 );

        if( pswd != null ) {
            String userPassw = pswd.getValue();
            if( userPassw != null ) {
                // Accepts the User-Password if it equals openPassw as-is, or if its
                // Utils.getDigest value over cp1251 equals openPassw. This supports a stored
                // password that is kept as that digest.
                if( openPassw != null && (userPassw.equals( openPassw ) || Utils.getDigest( userPassw, "cp1251" ).equals( openPassw )) ) {
                    return true;
                }
            }
        }

        if( checkDigestMD5Password( packet, openPassw ) ) {
            return true;
        }

        if( checkChapPassword( packet, authenticator, openPassw ) ) {
            return true;
        }

        // The NAS setting decides whether MS-CHAPv2 adds MPPE type and policy attributes to the
        // response.
        if( MSUtils.checkMSChapV2Password( packet, response, openPassw, secret, authenticator, nas.isMppeAddTypesAndPolicy() ) ) {
            return true;
        }

        if( checkDigestPassword( packet, response, openPassw ) ) {
            return true;
        }

        return false;
    }

    /**
     * Global switch read by insertToLog and addToLog. It is volatile so a change from another
     * thread takes effect on the next call.
     */
    static public volatile boolean logEnable = true;

    /**
     * 
     * @param setup
     * @param mid
     * @param packet
     * @param logMonthDate
     * @return inserted record id
     */
    public static int insertToLog( DefaultServerSetup setup, int mid, RadiusPacket packet, Date logMonthDate )
    {
        // Stays 0 when logging is off or the insert fails, so callers get 0 instead of a row id in
        // those cases.
        int result = 0;

        if( !logEnable )
            return 0;

        String query = null;

        // The table name depends on the module id and the month of logMonthDate, so a new month
        // gets a new table. It is created on first use by checkAndCreateLogTable.
        String tableName = getLogTableName( mid, logMonthDate );

        Connection con = setup.getDBTrashOrMasterConnectionFromPool( tableName );

        try {
            checkAndCreateLogTable( setup, tableName, con );

            query = "INSERT INTO " + tableName + " ( requests ) VALUES ( ? )";
            PreparedStatement ps = con.prepareStatement( query, Statement.RETURN_GENERATED_KEYS );
            // Each entry is a newline, the day and time, another newline and the packet text.
            // addToLog uses the same format, so entries concatenate into one readable record.
            ps.setString( 1, (char) 10 + TimeUtils.format( new Date(), "dd HH:mm:ss" ) + (char) 10 + packet.toString() );
            ps.executeUpdate();
            // The generated id is what addToLog later needs as recordId to append to this row.
            result = ServerUtils.lastInsertId( ps );
            ps.close();
        }
        catch( Exception ex ) {
            log.error( ex.getMessage(), ex );
            return result;
        }
        finally {
            ServerUtils.closeConnection( con );
        }
        return result;
    }

    /**
     * 
     * @param setup
     * @param mid
     * @param packet
     * @param logMonthDate
     * @param recordId
     */
    public static void addToLog( DefaultServerSetup setup, int mid, RadiusPacket packet, Date logMonthDate, int recordId )
    {
        if( !logEnable )
            return;

        Connection con = null;
        String query = null;

        try {
            String tableName = getLogTableName( mid, logMonthDate );
            con = setup.getDBTrashOrMasterConnectionFromPool( tableName );
            if( con == null ) {
                return;
            }

            String logString = packet.toString();

            // The append CONCATs the new text onto the existing requests column, with a space
            // before the new entry.
            query = "UPDATE LOW_PRIORITY " + tableName + " SET requests=CONCAT( requests, ' ', ? ) WHERE id=?";
            PreparedStatement ps = con.prepareStatement( query );
            ps.setString( 1, (char) 10 + TimeUtils.format( new Date(), "dd HH:mm:ss" ) + (char) 10 + logString );
            ps.setInt( 2, recordId );
            // An update that changes no row is logged with the lost text, so the dump is still
            // recorded.
            if( ps.executeUpdate() == 0 )
                log.error( "RadiusUtils.addToLog - can't append: date=" + logMonthDate.getTime() + " tableName=" + tableName + " record_id=" + recordId + " log:\n" + logString );
            ps.close();
        }
        catch( Exception ex ) {
            log.error( ex.getMessage(), ex );
            return;
        }
        finally {
            ServerUtils.closeConnection( con );
        }
    }

    /**
     * Passes the CREATE TABLE statement for the log layout (auto-increment id plus LONGTEXT
     * requests) to ServerUtils, which checks and creates the periodic table.
     */
    private static void checkAndCreateLogTable( DefaultServerSetup setup, String tableName, Connection con )
    {
        String query = "CREATE TABLE " + tableName + "( id int auto_increment primary key NOT NULL,  requests LONGTEXT NOT NULL )";

        ServerUtils.checkAndCreatePeriodicTableName( con, tableName, query );
    }

    private static String getLogTableName( int mid, Date date )
    {
        // Builds the name from base "log_server", the month of date and the module id.
        return ServerUtils.getModuleMonthTableName( "log_server", date, mid );
    }

    /**
     * JAXB adapter that stores a RadiusPacket as its wire bytes and parses it back with
     * RadiusPacket.parse.
     */
    public static class RadiusPacketAdapter extends XmlAdapter<byte[], RadiusPacket>
    {
        @Override
        public byte[] marshal( RadiusPacket v ) throws Exception
        {
            // A 4096-byte buffer is enough for any RADIUS packet. Only the bytes actually written,
            // up to bb.position(), are returned.
            byte[] packet = new byte[4096];
            ByteBuffer bb = ByteBuffer.wrap( packet );

            // Serialises the packet with a fresh 16-byte array as the second argument to write.
            v.write( bb, new byte[16] );

            return Arrays.copyOf( packet, bb.position() );
        }

        @Override
        public RadiusPacket unmarshal( byte[] v ) throws Exception
        {
            ByteBuffer bb = ByteBuffer.wrap( v );
            return RadiusPacket.parse( bb );
        }
    }

    /*
     * Formats such as 0/0/0/0/0/0 and Fast-Ethernet-2/1/1: non-digits are stripped
     */
    private final static Pattern nasPortIdPattern1 = Pattern.compile( "0/0/0/0/0/0" );
    /**
     * Removes every non-digit run, so the remaining digits concatenate. For example,
     * "Fast-Ethernet-2/1/1" becomes "211".
     */
    private final static Pattern nasPortIdPattern2 = Pattern.compile( "[\\D]+" );

    /**
     * Returns the numeric NAS-Port (attribute 5) when it holds a Number. Otherwise it derives one
     * from NAS-Port-Id (attribute 87), and returns 0 when neither attribute is present.
     */
    public static int getNasPort( final RadiusPacket request )
    {
        RadiusAttribute<?> nasPortAttribute = request.getAttribute( -1, 5 );
        if( nasPortAttribute != null ) {
            Object result = nasPortAttribute.getValue();
            // A NAS-Port whose value is not a Number is logged, and the method falls through to
            // NAS-Port-Id.
            if( result instanceof Number ) {
                return ((Number) result).intValue();
            }
            log.error( "Can't parse Nas-Port attribute" );
        }

        RadiusAttribute<?> nasPortIdAttribute = request.getAttribute( -1, 87 );
        if( nasPortIdAttribute != null ) {
            /* Port ID и здесь тоже может храниться. */
            String nasPortId = String.valueOf( nasPortIdAttribute.getValue() );
            // The literal "0/0/0/0/0/0" is removed first, so a port id made only of that pattern
            // leaves an empty string.
            nasPortId = nasPortIdPattern1.matcher( nasPortId ).replaceAll( "" );
            nasPortId = nasPortIdPattern2.matcher( nasPortId ).replaceAll( "" );
            // Keeps at most the last 9 digits. Nine digits always fit in an int, so a long port id
            // cannot overflow the parse.
            nasPortId = nasPortId.substring( Math.max( 0, nasPortId.length() - 9 ) );
            // Parses the digits with 0 given as the fallback value, which covers the empty result
            // of the stripping above.
            return Utils.parseInt( nasPortId, 0 );
        }

        return 0;
    }
}
