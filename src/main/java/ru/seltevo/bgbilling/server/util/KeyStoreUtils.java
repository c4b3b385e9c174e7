/*
 * Keystore helpers: locating the keystore file under data, testing it for trusted certificates,
 * extracting a private key, and building a TLS context from PEM files. The first helpers read a
 * PKCS12 file chosen by getKeyStoreFile; createSSLContext uses only in-memory stores.
 */
package ru.seltevo.bgbilling.server.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.security.PEMCertificate;

public class KeyStoreUtils
{
	private static final Logger log = LogManager.getLogger();

	public static File getKeyStoreFile()
	{
		// для совместимости используется старый файл .keystore, если он существует
		File oldKeystore = new File(  "data" + File.separatorChar + ".keystore" );
		// The legacy data/.keystore wins whenever it exists, and it is still opened as PKCS12;
		// paths are relative to the working directory.
		if( oldKeystore.exists()) return oldKeystore;
		return new File(  "data" + File.separatorChar + "keystore.p12" );
	}

	public static boolean checkTrustStoreNotEmpty( final String password )
	{
		// The conversion happens before the try block, so a null password throws instead of
		// returning false.
		char passw[] = password.toCharArray();

		try
		{
		    KeyStore store = KeyStore.getInstance( "PKCS12" );
			store.load( new FileInputStream( getKeyStoreFile() ), passw );
			Enumeration<String> aliases = store.aliases();
			while( aliases.hasMoreElements())
			{
				String alias = aliases.nextElement();

				// Certificate
				if( store.isCertificateEntry( alias ))
				{
					return true;
				}
			}
		}
		catch( FileNotFoundException e )
		{}
		catch( Exception e )
		{
			log.info( "error with keystore", e );
		}

		return false;
	}

	public static PrivateKey getPrivateKey( Setup setup, String alias )
	{
		PrivateKey result = null;
		char passw[] = setup.get( "keystore.password", "bgbilling" ).toCharArray();
		try
		{
            KeyStore store = KeyStore.getInstance( "PKCS12" );
			store.load( new FileInputStream( getKeyStoreFile() ), passw );
			// A null alias takes the first entry, in enumeration order, that opens as a
			// PrivateKey; entries that fail to open are skipped.
			if( alias == null )
			{
    			//берем первый доступный приватный ключ из хранилища
    			Enumeration<String> aliases = store.aliases();
    			while( aliases.hasMoreElements())
    			{
    				alias = aliases.nextElement();

    				try
    				{
	    				Key key = null;
	    				try
	    				{
	    					key = store.getKey( alias, passw );
	    				}
	    				catch( UnrecoverableKeyException e )
	    				{
	    					// Keys stored without their own password open with an empty one.
	    					key = store.getKey( alias, new char[] {} );
	    				}
	    				if( key instanceof PrivateKey )
	    				{
			                log.debug( "get random private key with alias {}", alias );
	    					result = (PrivateKey)key;
	    					break;
	    				}
    				}
    				catch( Exception e )
    				{
    					// ключ недоступен - переходим к следующему
    				}
    			}
			}
			else
			{
				// если ключ не открывается паролем хранилища, пробуем пустой пароль
				Key key = null;
				try
				{
					key = store.getKey( alias, passw );
				}
				catch( UnrecoverableKeyException e )
				{
					key = store.getKey( alias, new char[] {} );
				}
				if( key instanceof PrivateKey )
				{
	                log.debug( "get private key with alias {}", alias );
					result = (PrivateKey)key;
				}
			}
		}
		catch( FileNotFoundException e )
		{
			log.error( "keystore error - not found " + getKeyStoreFile() );
		}
		catch( UnrecoverableKeyException e )
		{
			log.error( "keystore error - error get private key (alias "+alias+"), password?" );
		}
		catch( Exception e )
		{
			log.error( "keystore error (alias "+alias+", keystore "+getKeyStoreFile()+")", e );
		}

		// Zeroes the password characters; result stays null when no key was found or any error
		// occurred.
		Arrays.fill( passw, '\0' );

		return result;
	}

	/**
	 * The PEM key and chain go into a temporary JKS store under alias key, so privateKeyPassword
	 * must match for setKeyEntry and the key manager. Each hostCrts file becomes trusted entry
	 * host1, host2 and so on, in order.
	 */
	public static SSLContext createSSLContext( File privateKey, String privateKeyPassword, X509Certificate[] chain, File ... hostCrts ) throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance( "JKS" );
		keyStore.load( null, new char[0] );
		keyStore.setKeyEntry( "key", PEMCertificate.getPemPrivateKey( privateKey ), privateKeyPassword.toCharArray(), chain );

		KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance( "SunX509" );
		keyManagerFactory.init( keyStore, privateKeyPassword.toCharArray() );

		KeyStore trustStore = KeyStore.getInstance( "JKS" );
		trustStore.load( null, new char[0] );

		int index = 0;
		for( File fileHostCrt : hostCrts )
		{
			index++;
			trustStore.setCertificateEntry( "host" + index, PEMCertificate.getPemCertificate( fileHostCrt ) );
		}

		TrustManagerFactory tmf = TrustManagerFactory.getInstance( "SunX509", "SunJSSE" );
		tmf.init( trustStore );

		SSLContext sslContext = SSLContext.getInstance( "TLS" );
		sslContext.init( keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), new SecureRandom() );

		return sslContext;
	}
}
