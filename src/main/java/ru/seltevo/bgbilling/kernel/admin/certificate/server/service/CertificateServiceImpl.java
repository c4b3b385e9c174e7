/*
 * Remote administration of the server keystore: listing aliases, reading certificates and keys,
 * adding and deleting entries, and creating the store. Each operation loads the whole file fresh
 * through load, and no state is kept between calls. Writes change the in-memory store and call
 * save only after every change has succeeded, so a failed change leaves the file as it was. The
 * same configured password protects both the file and every private key, so keys written by
 * certificateSet or certificateSetP12 can be read back by keyGet. Problems meant for the user are
 * raised as BGMessageException, and every other failure is wrapped in BGException.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.server.service;

import jakarta.jws.WebService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.AliasEntry;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.AliasEntry.EntryType;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.CertificateHolder;
import ru.seltevo.bgbilling.kernel.admin.certificate.common.service.CertificateService;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.server.util.KeyStoreUtils;
import ru.seltevo.common.Utils;

/**
 * The server's keystore (KeyStoreUtils.getKeyStoreFile(), PKCS12, password keystore.password). Key and
 * certificate data travel Base64-encoded; certificates may also be given as PEM text.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.admin.certificate.common.service.CertificateService")
public class CertificateServiceImpl
    extends AbstractService
    implements CertificateService
{
    private char[] password()
    {
        // Read from the setup on each call, with a built-in default; the same value is used for
        // load, save and every key entry.
        return getSetup().get( "keystore.password", "bgbilling" ).toCharArray();
    }

    private KeyStore load()
        throws BGException, BGMessageException
    {
        File file = KeyStoreUtils.getKeyStoreFile();
        if( !file.exists() )
        {
            // A missing file gets a readable message rather than a low-level I/O error.
            throw new BGMessageException( "Хранилище сертификатов не найдено: " + file );
        }
        try( InputStream in = new FileInputStream( file ) )
        {
            KeyStore store = KeyStore.getInstance( "PKCS12" );
            store.load( in, password() );
            return store;
        }
        catch( Exception e )
        {
            // A wrong password or a damaged file ends up here.
            throw new BGException( e );
        }
    }

    private void save( KeyStore store )
        throws BGException
    {
        // FileOutputStream truncates the file, and the whole store is written again.
        try( OutputStream out = new FileOutputStream( KeyStoreUtils.getKeyStoreFile() ) )
        {
            store.store( out, password() );
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    @Override
    public List<AliasEntry> aliasEntryList()
        throws BGException, BGMessageException
    {
        KeyStore store = load();
        List<AliasEntry> result = new ArrayList<>();
        try
        {
            for( String alias : Collections.list( store.aliases() ) )
            {
                if( store.isKeyEntry( alias ) )
                {
                    Certificate[] chain = store.getCertificateChain( alias );
                    // Key entries report their chain length, or 0 when they have no chain.
                    // Certificate entries always report 1.
                    result.add( new AliasEntry( alias, EntryType.KEY, chain == null ? 0 : chain.length ) );
                }
                else
                {
                    result.add( new AliasEntry( alias, EntryType.CERTIFICATE, 1 ) );
                }
            }
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
        return result;
    }

    @Override
    public CertificateHolder certificateGet( String alias, int chainIndex )
        throws BGException, BGMessageException
    {
        KeyStore store = load();
        try
        {
            // A certificate entry is wrapped as a one-element chain, so chainIndex 0 is its only
            // valid index. An unknown alias is not a key entry, so getCertificate returns null,
            // and the check below reports it as not found.
            Certificate[] chain = store.isKeyEntry( alias ) ? store.getCertificateChain( alias ) : new Certificate[] { store.getCertificate( alias ) };
            if( chain == null || chainIndex < 0 || chainIndex >= chain.length || chain[chainIndex] == null )
            {
                throw new BGMessageException( "Сертификат не найден: " + alias + " [" + chainIndex + "]" );
            }
            return new CertificateHolder( chain[chainIndex].getType(), chain[chainIndex].getEncoded() );
        }
        catch( BGMessageException e )
        {
            // Rethrown as is, so the user-facing message is not wrapped by the general catch
            // below.
            throw e;
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    @Override
    public void certificateSet( String alias, String certificateType, String keyBytes, String cerBytes )
        throws BGException, BGMessageException
    {
        if( Utils.isBlankString( alias ) || Utils.isBlankString( cerBytes ) )
        {
            throw new BGMessageException( "Не указан псевдоним или сертификат" );
        }
        KeyStore store = load();
        try
        {
            // A blank type defaults to X.509. The parsed list may hold a whole chain, and its
            // first certificate is taken as the entry's own certificate.
            CertificateFactory factory = CertificateFactory.getInstance( Utils.isBlankString( certificateType ) ? "X.509" : certificateType );
            Certificate[] chain = factory.generateCertificates( new ByteArrayInputStream( decode( cerBytes ) ) ).toArray( new Certificate[0] );
            if( chain.length == 0 )
            {
                throw new BGMessageException( "Сертификат не прочитан" );
            }
            if( Utils.isBlankString( keyBytes ) )
            {
                store.setCertificateEntry( alias, chain[0] );
            }
            else
            {
                // The key algorithm follows the first certificate's public key; for example, an
                // RSA certificate needs an RSA PKCS#8 key. The key is protected with the keystore
                // password.
                PrivateKey key = KeyFactory.getInstance( chain[0].getPublicKey().getAlgorithm() )
                    .generatePrivate( new PKCS8EncodedKeySpec( Base64.getMimeDecoder().decode( keyBytes ) ) );
                store.setKeyEntry( alias, key, password(), chain );
            }
        }
        catch( BGMessageException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
        // Reached only when the entry was built without an exception, so the file is never written
        // with a partial change.
        save( store );
    }

    /**
     * PEM text as it is, anything else as Base64.
     */
    private static byte[] decode( String data )
    {
        // PEM text is detected by its BEGIN marker and passed as ASCII, which CertificateFactory
        // accepts directly. Any other input is decoded with the MIME decoder, which tolerates line
        // breaks.
        return data.contains( "-----BEGIN" ) ? data.getBytes( StandardCharsets.US_ASCII ) : Base64.getMimeDecoder().decode( data );
    }

    @Override
    public String keyGet( String alias )
        throws BGException, BGMessageException
    {
        KeyStore store = load();
        try
        {
            // Returns null for an unknown alias or for a certificate-only entry; both cases lead
            // to the not-found message.
            Key key = store.getKey( alias, password() );
            if( key == null )
            {
                throw new BGMessageException( "Ключ не найден: " + alias );
            }
            return Base64.getEncoder().encodeToString( key.getEncoded() );
        }
        catch( BGMessageException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }

    @Override
    public void aliasEntryDelete( String alias )
        throws BGException, BGMessageException
    {
        KeyStore store = load();
        try
        {
            store.deleteEntry( alias );
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
        save( store );
    }

    /**
     * The certificate authorities the Java runtime trusts: alias and subject.
     */
    @Override
    public List<KeyValue> caCertList()
        throws BGException, BGMessageException
    {
        List<KeyValue> result = new ArrayList<>();
        // Reads the cacerts file of the running Java, not the server keystore.
        File file = new File( System.getProperty( "java.home" ), "lib" + File.separator + "security" + File.separator + "cacerts" );
        try( InputStream in = new FileInputStream( file ) )
        {
            KeyStore store = KeyStore.getInstance( KeyStore.getDefaultType() );
            // A null password loads the entries without checking the store's integrity.
            store.load( in, null );
            for( String alias : Collections.list( store.aliases() ) )
            {
                Certificate certificate = store.getCertificate( alias );
                if( certificate instanceof X509Certificate )
                {
                    // Certificates that are not X.509 are skipped. The subject uses the RFC 2253
                    // form that getName returns.
                    result.add( new KeyValue( alias, ( (X509Certificate)certificate ).getSubjectX500Principal().getName() ) );
                }
            }
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
        return result;
    }

    /**
     * Adds every entry of a PKCS12 file (Base64) to the keystore; keys are kept under the keystore's password.
     */
    @Override
    public void certificateSetP12( String p12Bytes, String password )
        throws BGException, BGMessageException
    {
        KeyStore store = load();
        // A null password is treated as an empty one.
        char[] p12Password = password == null ? new char[0] : password.toCharArray();
        try
        {
            KeyStore p12 = KeyStore.getInstance( "PKCS12" );
            p12.load( new ByteArrayInputStream( Base64.getMimeDecoder().decode( p12Bytes ) ), p12Password );
            for( String alias : Collections.list( p12.aliases() ) )
            {
                if( p12.isKeyEntry( alias ) )
                {
                    // An alias that already exists in the store is replaced. Keys are moved from
                    // the file's password to the keystore password.
                    store.setKeyEntry( alias, p12.getKey( alias, p12Password ), password(), p12.getCertificateChain( alias ) );
                }
                else
                {
                    store.setCertificateEntry( alias, p12.getCertificate( alias ) );
                }
            }
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
        // If any entry fails, the exception skips this save, and nothing from the file is stored.
        save( store );
    }

    @Override
    public boolean checkKeystore()
        throws BGException, BGMessageException
    {
        try
        {
            // Any read failure that load wraps in BGException, such as a wrong password, gives
            // false instead of an error.
            load();
            return true;
        }
        catch( BGException e )
        {
            return false;
        }
    }

    /**
     * Makes an empty keystore when there is none; false when one is there already.
     */
    @Override
    public boolean createKeystore()
        throws BGException, BGMessageException
    {
        if( KeyStoreUtils.getKeyStoreFile().exists() )
        {
            return false;
        }
        try
        {
            KeyStore store = KeyStore.getInstance( "PKCS12" );
            // Loading from null input creates an empty store, which save then writes as a new
            // file.
            store.load( null, null );
            save( store );
            return true;
        }
        catch( BGException e )
        {
            // Rethrown as is, so a failure in save is not wrapped a second time.
            throw e;
        }
        catch( Exception e )
        {
            throw new BGException( e );
        }
    }
}
