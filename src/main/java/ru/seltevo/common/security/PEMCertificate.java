package ru.seltevo.common.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

/**
 * Reads certificates and private keys from PEM files.
 */
public class PEMCertificate
{
	/**
	 * X.509 certificate from a PEM (or DER) file.
	 */
	public static Certificate getPemCertificate( File file )
		throws IOException, GeneralSecurityException
	{
		try( InputStream in = new FileInputStream( file ) )
		{
			// Accepts Base64 with BEGIN and END lines or binary DER, and reads only the first
			// certificate in the file.
			return CertificateFactory.getInstance( "X.509" ).generateCertificate( in );
		}
	}

	/**
	 * Unencrypted private key from a PEM file: PKCS#8 ("PRIVATE KEY") or a key pair such as
	 * "RSA PRIVATE KEY" and "EC PRIVATE KEY".
	 */
	public static Key getPemPrivateKey( File file )
		throws IOException
	{
		try( PEMParser parser = new PEMParser( new FileReader( file ) ) )
		{
			JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
			// Objects other than keys, such as certificates, are skipped; the first key found is
			// returned.
			for( Object o; (o = parser.readObject()) != null; )
			{
				if( o instanceof PEMKeyPair )
				{
					// For a key pair only the private half is returned.
					return converter.getPrivateKey( ((PEMKeyPair)o).getPrivateKeyInfo() );
				}
				if( o instanceof PrivateKeyInfo )
				{
					return converter.getPrivateKey( (PrivateKeyInfo)o );
				}
			}
		}
		// Also reached for an empty file or one holding only encrypted keys, which match neither
		// type.
		throw new IOException( "No private key in " + file );
	}
}
