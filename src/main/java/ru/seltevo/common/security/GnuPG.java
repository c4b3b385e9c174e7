/*
 * Makes OpenPGP messages with Bouncy Castle from two key ring files whose paths it keeps. sign and
 * clearSign load the secret key ring, pick a signing master key by key ID suffix, unlock it with
 * the pass phrase and return an ASCII-armored signed message. encrypt loads the public key ring,
 * picks an encryption key the same way and returns an ASCII-armored encrypted message. A null key
 * ID takes the first suitable key.
 */
package ru.seltevo.common.security;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Iterator;

import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.BCPGOutputStream;
import org.bouncycastle.bcpg.CompressionAlgorithmTags;
import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.openpgp.PGPCompressedData;
import org.bouncycastle.openpgp.PGPCompressedDataGenerator;
import org.bouncycastle.openpgp.PGPEncryptedDataGenerator;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPLiteralData;
import org.bouncycastle.openpgp.PGPLiteralDataGenerator;
import org.bouncycastle.openpgp.PGPPrivateKey;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRing;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureGenerator;
import org.bouncycastle.openpgp.PGPSignatureSubpacketGenerator;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.bc.BcPGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.bc.BcPGPSecretKeyRingCollection;
import org.bouncycastle.openpgp.operator.PBESecretKeyDecryptor;
import org.bouncycastle.openpgp.operator.bc.BcPBESecretKeyDecryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPContentSignerBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDataEncryptorBuilder;
import org.bouncycastle.openpgp.operator.bc.BcPGPDigestCalculatorProvider;
import org.bouncycastle.openpgp.operator.bc.BcPublicKeyKeyEncryptionMethodGenerator;

/**
 * Класс для криптографических преобразований в формате OpenPGP /( GnuPG ).
 *<br><br><pre><code>
 *  GnuPG gnuPG = new GnuPG( publickeyFile, privatekeyFile );
 *  String signature = gnuPG.sign(  new String( message ).getBytes( "UTF-8" ), "key id", "password" );
 *  String encrypted = gnuPG.encrypt(  new String( message ).getBytes( "UTF-8" ), "key id" );
 *</code></pre>
 */
public class GnuPG {
    /**
     * Paths of the public and secret key ring files; each call that needs a key opens its file
     * again.
     */
    protected final String publickeyFile;
    protected final String privatekeyFile;

    public GnuPG( String publickeyFile, String privatekeyFile ) {
        this.publickeyFile = publickeyFile;
        this.privatekeyFile = privatekeyFile;
    }

    /**
     * Reads a secret key ring collection, armored or binary through getDecoderStream, and looks
     * only at each ring's master key. It returns the first that can sign and whose upper-case hex
     * key ID ends with secID; a null secID takes the first signing master key. Example: key ID
     * 0x1A2B3C4D5E6F7A8B matches secID 5e6f7a8b.
     */
    private static PGPSecretKey findPrivateGPGKey(
            InputStream inputStream, String secID )
            throws Exception {

        PGPSecretKeyRingCollection secretKeyRingCollection = new BcPGPSecretKeyRingCollection( PGPUtil.getDecoderStream( inputStream ) );

        @SuppressWarnings("unchecked")
        Iterator<PGPSecretKeyRing> keyRingIter = secretKeyRingCollection.getKeyRings();
        while( keyRingIter.hasNext() ) {
            PGPSecretKeyRing secretKeyRing = keyRingIter.next();

            PGPSecretKey tmpKey = secretKeyRing.getSecretKey();

            if( tmpKey.isSigningKey() && tmpKey.isMasterKey() ) {
                if(
                        secID == null
                                ||
                                Long.toHexString( tmpKey.getKeyID() ).toUpperCase()
                                        .endsWith( secID.toUpperCase() ) ) {
                    return tmpKey;
                }
            }
        }
        // Reached when no ring's master key passes both checks.
        throw new PGPException( "No private key found!" );
    }

    /**
     * Unlike the secret-key search, this walks every key in each ring, subkeys included. It
     * returns the first encryption-capable key whose hex ID ends with keyID, or the first such key
     * when keyID is null.
     */
    private static PGPPublicKey findPublicGPGKey( InputStream inputStream,
            String keyID ) throws Exception {

        PGPPublicKeyRingCollection publicKeyRingCollection = new BcPGPPublicKeyRingCollection( PGPUtil.getDecoderStream( inputStream ) );

        @SuppressWarnings("unchecked")
        Iterator<PGPPublicKeyRing> keyRingIter = publicKeyRingCollection.getKeyRings();
        while( keyRingIter.hasNext() ) {
            PGPPublicKeyRing publicKeyRing = keyRingIter.next();

            @SuppressWarnings("unchecked")
            Iterator<PGPPublicKey> keyIter = publicKeyRing.getPublicKeys();
            while( keyIter.hasNext() ) {
                PGPPublicKey tmpKey = keyIter.next();
                if( tmpKey.isEncryptionKey() ) {
                    if(
                            keyID == null
                                    ||
                                    Long.toHexString( tmpKey.getKeyID() ).toUpperCase()
                                            .endsWith( keyID.toUpperCase() ) ) {
                        return tmpKey;
                    }
                }
            }
        }
        throw new PGPException( "No public key found!" );
    }

    /**
     * Формирует подпись( signature ) строки с помощью закрытого ключа.
     * @param utf8Bytes - массив байтов UTF-8 кодировки текста, над которым
     * будет совершена криптографическая операция;<br>
     * @param secID - идентификатор ключа;<br>
     * @param passPhrase - пароль доступа к приватному ключу;<br>
     * @return - строка с подписью сообщения в формате ASCII-armored message.<br>
     */
    public String sign( byte[] utf8Bytes, String secID, String passPhrase ) throws Exception {

        // The returned message embeds the data itself, ZLIB-compressed, next to a one-pass
        // signature.
        PGPSecretKey secretKey = findPrivateGPGKey( new FileInputStream( privatekeyFile ), secID );

        // passPhrase must not be null, as toCharArray is called on it; a wrong pass phrase makes
        // extractPrivateKey throw.
        PBESecretKeyDecryptor decryptorFactory = new BcPBESecretKeyDecryptorBuilder(
                new BcPGPDigestCalculatorProvider() ).build( passPhrase.toCharArray() );

        PGPPrivateKey privateKey = secretKey.extractPrivateKey( decryptorFactory );

        // The signature algorithm follows the key's public-key algorithm, with SHA-1 as the hash.
        BcPGPContentSignerBuilder contentSignerBuilder = new BcPGPContentSignerBuilder( secretKey
                .getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA1 );

        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator(
                contentSignerBuilder );
        // BINARY_DOCUMENT hashes the bytes exactly as given, with no line-ending changes.
        signatureGenerator.init( PGPSignature.BINARY_DOCUMENT, privateKey );

        @SuppressWarnings("unchecked")
        Iterator<String> userIds = secretKey.getPublicKey().getUserIDs();
        // The key's first user ID goes into the hashed signer-user-ID subpacket; a key with no
        // user ID makes the method throw instead.
        if( userIds.hasNext() ) {
            PGPSignatureSubpacketGenerator subpacketGenerator = new PGPSignatureSubpacketGenerator();
            subpacketGenerator.setSignerUserID( false, userIds.next() );
            signatureGenerator.setHashedSubpackets( subpacketGenerator.generate() );
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Layers from the outside in: ASCII armor, ZLIB compression, then OpenPGP packets. The
            // packets are written in the order one-pass header, literal data, signature, which is
            // how a one-pass signed message is laid out for a reader that verifies while reading.
            ArmoredOutputStream armoredOut = new ArmoredOutputStream(
                    byteArrayOutputStream );
            PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(
                    CompressionAlgorithmTags.ZLIB );
            BCPGOutputStream bcOutputStream = new BCPGOutputStream(
                    compressedDataGenerator.open( armoredOut ) );
            signatureGenerator.generateOnePassVersion( false ).encode( bcOutputStream );
            PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();
            try {

                // Literal data packet in binary mode, with file name "fake", the exact length and
                // the current time.
                OutputStream literalDataOutput = literalDataGenerator.open(
                        bcOutputStream, PGPLiteralData.BINARY,
                        "fake", utf8Bytes.length, new Date() );
                literalDataOutput.write( utf8Bytes );

                // The signer must see the same bytes that go into the literal packet. The literal
                // packet is closed before the signature packet is encoded, so the signature
                // follows it.
                signatureGenerator.update( utf8Bytes );
                literalDataGenerator.close();
                signatureGenerator.generate().encode( bcOutputStream );
                // Closing the compressor flushes the compressed packet into the armor stream; this
                // must happen before armoredOut.close writes the armor footer.
                compressedDataGenerator.close();
            } finally {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                // everything once armoredOut has written its footer.
                byteArrayOutputStream.close();
                armoredOut.close();
            }

            // Armored output is ASCII, so decoding it with the platform charset keeps it intact.
            return new String( byteArrayOutputStream.toByteArray() );
        } else
            throw new Exception( "Did not find userId" );
    }

    /**
     * Шифрация исходной строки с помощью публичного ключа.
     * @param utf8Bytes - массив байтов UTF-8 кодировки текста, над которым
     * будет совершена криптографическая операция;<br>
     * @param keyID - идентификатор ключа;<br>.<br>
     * @return - зашифрованная строка в формате ASCII-armored message.<br>
     */
    public String encrypt( byte[] utf8Bytes, String keyID ) throws Exception {

        PGPPublicKey publicKey = findPublicGPGKey( new FileInputStream( publickeyFile ), keyID );

        ByteArrayOutputStream compressedOutput = new ByteArrayOutputStream();

        PGPLiteralDataGenerator literalDataGenerator = new PGPLiteralDataGenerator();

        PGPCompressedDataGenerator compressedDataGenerator = new PGPCompressedDataGenerator(
                PGPCompressedData.ZIP );
        try {
            OutputStream literalDataOutput = literalDataGenerator.open( compressedOutput,
                    PGPLiteralData.BINARY,
                    "fake", utf8Bytes.length, new Date() );
            literalDataOutput.write( utf8Bytes );
        } finally {
            compressedDataGenerator.close();
            compressedOutput.close();
        }

        // compressedBytes hold the literal data packet built from utf8Bytes, which becomes the
        // plaintext of the encrypted packet.
        byte[] compressedBytes = compressedOutput.toByteArray();

        // The message is encrypted with a CAST5 session key, and addMethod encrypts that session
        // key to publicKey.
        PGPEncryptedDataGenerator encryptedDataGenerator = new PGPEncryptedDataGenerator(
                new BcPGPDataEncryptorBuilder(
                        PGPEncryptedDataGenerator.CAST5 ) );
        encryptedDataGenerator.addMethod( new BcPublicKeyKeyEncryptionMethodGenerator(
                publicKey ) );

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ArmoredOutputStream armoredOut = new ArmoredOutputStream( byteArrayOutputStream );
        OutputStream encryptedOutput = null;
        try {
            encryptedOutput = encryptedDataGenerator.open( armoredOut,
                    compressedBytes.length );
            encryptedOutput.write( compressedBytes );
        } finally {
            // Closing the encrypted stream first finishes its packet inside the armor;
            // armoredOut.close then writes the footer.
            encryptedOutput.close();
            armoredOut.close();
        }

        return new String( byteArrayOutputStream.toByteArray() );
    }

    /**
     * Подпись и шифрация не реализованы, всегда возвращает null.
     */
    public String signAndEncrypt( byte[] inStr, String secID, String keyID, String passPhrase )
            throws Exception
    {
        return null;
    }

    /**
     * Наложение подписи на сообщение( clear sign ).
     * Формирует подпись( signature ) строки с помощью закрытого ключа.
     * @param inStr - массив байтов UTF-8 кодировки текста, над которым
     * будет совершена криптографическая операция;<br>
     * @param secID - идентификатор ключа;<br>
     * @param passPhrase - пароль доступа к приватному ключу;<br>
     * @return - строка с подписью сообщения в формате ASCII-armored message.<br>
     */
    public String clearSign( byte[] inStr, String secID, String passPhrase )
            throws Exception
    {
        // Builds a clear-signed message: the text stays readable between armor headers, and an
        // armored SHA-256 signature follows it.
        PGPSecretKey secretKey = findPrivateGPGKey( new FileInputStream( privatekeyFile ), secID );

        PBESecretKeyDecryptor decryptorFactory = new BcPBESecretKeyDecryptorBuilder(
                new BcPGPDigestCalculatorProvider() ).build( passPhrase.toCharArray() );

        PGPPrivateKey privateKey = secretKey.extractPrivateKey( decryptorFactory );

        BcPGPContentSignerBuilder contentSignerBuilder = new BcPGPContentSignerBuilder(
                secretKey.getPublicKey().getAlgorithm(),
                HashAlgorithmTags.SHA256 );

        PGPSignatureGenerator signatureGenerator = new PGPSignatureGenerator( contentSignerBuilder );
        // CANONICAL_TEXT_DOCUMENT marks the signature as one made over text rather than raw bytes.
        signatureGenerator.init( PGPSignature.CANONICAL_TEXT_DOCUMENT, privateKey );

        @SuppressWarnings("unchecked")
        Iterator<String> userIds = secretKey.getPublicKey().getUserIDs();
        // Same user-ID rule as in sign.
        if( userIds.hasNext() ) {
            PGPSignatureSubpacketGenerator subpacketGenerator =
                    new PGPSignatureSubpacketGenerator();
            subpacketGenerator.setSignerUserID( false, userIds.next() );
            signatureGenerator.setHashedSubpackets( subpacketGenerator.generate() );
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ArmoredOutputStream armoredOut = new ArmoredOutputStream(
                    byteArrayOutputStream );
            BCPGOutputStream bcOutputStream = new BCPGOutputStream( armoredOut );
            try {

                // The hash covers inStr only; the line separator written after it is outside the
                // signed data.
                signatureGenerator.update( inStr );
                // The Hash header written here has to name the same algorithm as the content
                // signer, SHA-256, so readers compute the matching digest.
                armoredOut.beginClearText( new int[] {HashAlgorithmTags.SHA256} );
                armoredOut.write( inStr );
                armoredOut.write( System.getProperty( "line.separator" ).getBytes() );
                // endClearText switches the armor stream back to encoding, so the signature that
                // follows comes out as an armored block.
                armoredOut.endClearText();
                signatureGenerator.generate().encode( bcOutputStream );
            } finally {
                // As in sign, closing the byte stream has no effect; armoredOut.close writes the
                // footer that toByteArray then includes.
                byteArrayOutputStream.close();
                armoredOut.close();
                bcOutputStream.close();
            }

            return new String( byteArrayOutputStream.toByteArray() );
        } else
            throw new Exception( "Did not find userId" );
    }

    /**
     * Проверка подписи не реализована, всегда возвращает false.
     */
    public boolean verifySignature( String inStr, String keyID )
            throws Exception
    {
        return false;
    }
}
