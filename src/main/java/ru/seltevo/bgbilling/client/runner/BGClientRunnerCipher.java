/*
 * Encrypts and decrypts strings with an RSA key pair built once from hex-encoded key bytes in a
 * static initializer, checking a Blowfish key field first when it is non-null. In encrypt mode
 * cipher turns a UTF-8 string into ciphertext with the public key and returns it in this class's
 * own hex form through toHex. Decrypt mode reverses this with fromHex and the private key.
 * Failures are printed and yield null rather than throwing. toHex and fromHex put the low nibble
 * of each byte first, so text from cipher round-trips only through fromHex here, not through
 * standard hex parsers.
 */
package ru.seltevo.bgbilling.client.runner;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class BGClientRunnerCipher
{
    /**
     * Hex of the DER-encoded public key, turned into bytes by the static initializer for
     * X509EncodedKeySpec.
     */
    private static final String rsa_1_pb = 
        "30820122300D06092A864886F70D01010105000382010F003082010A02820101" +
        "00978E593CC2FEE745952032B8D9B8C389DBC5CA4F7D30DEFE5E9B25BB379A41" +
        "45242C0233639A233FF3B3F2706E4D1EAC391B3B83DDC7F7092525CB891A3531" +
        "D148879CFB6875A774210D859628EED094C54D6C3C2BBAA68FC449DB0F37AA34" +
        "F8251C12C9ED3A6C299B65A3DD45107B66267889729A76956893BEEC16F12D1C" +
        "B2EE42F7C72CE2828E832913E522A92ACE4C67B5664BBB769F4974A8018BAC00" +
        "05762FEB289B00BF224E8B64912414C5C6AF6F585124CDC7CD6C8AAB6C91615A" +
        "26506EC856AD36147CE57D56E9046D36279E55727EED2FAD7EF08B82ADF364FF" +
        "5FED99C6C5444AFE5B572208D22C9F2DED5EFD171B4E40B52A46F5D20FA79B17" +
        "930203010001";

    /**
     * Hex of the PKCS#8 private key, parsed the same way as the public one.
     */
    private static final String rsa_1_pr = "RSA_PRIVATE_KEY_HEX_PLACEHOLDER";
    
    /**
     * Null when either key fails to parse; cipher then skips RSA and returns null.
     */
    private static final KeyPair rsa_1;
    
    private static final SecretKey bf_1 = null;
    
    public static final char[] HEX = new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'}; 

    static 
    {
     	KeyPair kp = null;
        
        try 
        {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            
            // BigInteger.toByteArray returns the minimal two's-complement form: it adds a leading
            // zero byte when the top bit is set and drops leading zero bytes. The hex must
            // therefore begin with a byte from 01 to 7f for the bytes to match it exactly.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(new BigInteger( rsa_1_pb, 16 ).toByteArray());

            PublicKey publicKey = keyFactory.generatePublic( keySpec );

            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec( new BigInteger( rsa_1_pr, 16 ).toByteArray() );

            PrivateKey privateKey = keyFactory.generatePrivate( privateKeySpec );

            kp = new KeyPair( publicKey, privateKey );
        }
        catch( Throwable e )
        {
            e.printStackTrace();
        }

        // Assigned once outside the try, so the final field is set on every path.
        rsa_1 = kp;
    }
    
    /**
     * In decrypt mode the input must be hex produced by toHex. A null string also yields null,
     * since the NullPointerException it causes is raised inside a try and caught there.
     */
    public static String cipher( String string, boolean decryptMode )
    {
        if( decryptMode )
        {
            // Blowfish is tried first; if it throws, the error is printed and control falls
            // through to the RSA branch below.
            if( bf_1 != null )
            {
                try
                {
                    // NoPadding requires the input length to be a multiple of the 8-byte Blowfish
                    // block; other lengths throw and fall through to RSA.
                    Cipher cipher = Cipher.getInstance("Blowfish/ECB/NoPadding" );        
                    
                    cipher.init( Cipher.DECRYPT_MODE, bf_1 );
                    
                    byte[] b = cipher.doFinal( fromHex( string ) );
                    
                    return new String( b, "UTF-8" );
                } 
                catch( Throwable e )
                {
                    e.printStackTrace();
                }
            }
            
            if( rsa_1 != null )
            {
                try
                {
                    Cipher cipher = Cipher.getInstance( "RSA" );

                	cipher.init( Cipher.DECRYPT_MODE, rsa_1.getPrivate() );

                	// The whole input goes through one doFinal, and RSA handles a single block, so
                	// ciphertext longer than the key size throws and the method returns null.
                	byte[] b = cipher.doFinal( fromHex( string ) );

                	return new String( b, "UTF-8" );
                }
                catch( Throwable e )
                {
                    e.printStackTrace();
                }
            }
        }
        else
        {
            if( bf_1 != null )
            {
                try
                {
                    Cipher cipher = Cipher.getInstance( "Blowfish/ECB/NoPadding" );
                    
                    cipher.init( Cipher.ENCRYPT_MODE, bf_1 );
                    
                    byte[] b = cipher.doFinal( string.getBytes( "UTF-8" ) );
    
                    return toHex( b );
                }
                catch( Throwable e )
                {
                    e.printStackTrace();
                }
            }

            if( rsa_1 != null )
            {
                try
                {
                    Cipher cipher = Cipher.getInstance( "RSA" );
                    
                    cipher.init( Cipher.ENCRYPT_MODE, rsa_1.getPublic() );

                    // Plaintext longer than one RSA block, less padding overhead, makes doFinal
                    // throw; the error is printed and the method returns null.
                    byte[] b = cipher.doFinal( string.getBytes( "UTF-8" ) );

                    return toHex( b );
                }
                catch( Throwable e )
                {
                    e.printStackTrace();
                }
            }
        }

        // Reached when no key is available or every attempt threw.
        return null;
    }
    
    // each byte is written low nibble first, then high nibble
    public static String toHex( byte[] bytes )
    {
        StringBuilder hex = new StringBuilder();
        
        // A null array yields an empty string.
        if( bytes != null )
        {
            for( int j = 0; j < bytes.length; j++ )
            {
                // Example: byte 0x3A gives 'a' then '3', and byte -1 gives "ff"; masking with 0xf0
                // before the shift keeps negative bytes in the range 0 to 15.
                hex.append( HEX[bytes[j] & 0x0f] );
                hex.append( HEX[( bytes[j] & 0xf0 ) >> 4] );
            }
        }

        return hex.toString();
    }
    
    // inverse of toHex: the second char of each pair is the high nibble
    public static byte[] fromHex( String s )
    {
        char c1, c2;
        
        // A null s throws NullPointerException here.
        int len = s.length();
        
        // Odd-length test. An odd string gets a leading '0', which becomes the low nibble of the
        // first byte. Example: "abc" becomes "0abc", giving 0 + 16*10 = 0xA0 and 11 + 16*12 =
        // 0xCB.
        if( len != len/2*2 )
        {
            len++;
        
            s = "0" + s;
        }
        
        byte result[] = new byte[len/2];
        
        for( int i = 0; i < result.length; i++ )
        {
            c1 = s.charAt( i * 2 );
            c2 = s.charAt( i * 2 + 1 );
            
            // Sums above 127 wrap when cast, so 203 becomes -53. A character outside 0-9, a-f and
            // A-F adds -1.
            result[i] = (byte)( toInt( c1 ) + 16*toInt( c2 ) );
        }
        
        return result;
    }
    
    /**
     * Maps one hex digit of either case to 0-15 by subtracting the ASCII code of '0', 'a' or 'A';
     * any other character gives -1.
     */
    private static int toInt( char c )
    {
        switch( c )
        {
        case '0': case '1': case '2': case '3': case '4': case '5': case '6':
        case '7': case '8': case '9':
            return c - 48;
        case 'a': case 'b': case 'c': case 'd': case 'e': case 'f':
            return c - 97 + 10;
        case 'A': case 'B': case 'C': case 'D': case 'E': case 'F':
            return c - 65 + 10;
        }
        
        return -1;
    }
}
