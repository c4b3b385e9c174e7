/*
 * Builds a self-signed RSA certificate and a CMS signed-data message around a fixed request with
 * BouncyCastle, and writes both as PEM text. Both go to PKCS7.decode and to PKCS7._openssl_decode,
 * which must return the request. The same message, checked against a second, unrelated
 * certificate, must fail on both paths: decode by throwing SignatureException, _openssl_decode by
 * returning empty text.
 */
package ru.seltevo.common.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.jupiter.api.Test;

/**
 * PKCS7's main decodes a payment centre's signed request against its certificate, with BouncyCastle and with the
 * openssl program; here on a request signed with a certificate made for the test.
 */
public class PKCS7Test
{
	/**
	 * The bytes the signature covers; decode must return exactly these.
	 */
	private static final byte[] REQUEST = "<paymentAvisoRequest sum=\"10.00\"/>".getBytes( StandardCharsets.UTF_8 );

	/**
	 * Issuer and subject are the same name, and the private key that signs matches the certified
	 * public key, so the certificate is self-signed. Validity runs 86400000 ms, which is 24 hours,
	 * either side of now, so it holds whenever the test runs.
	 */
	private static X509Certificate certificate( KeyPair keys, String name )
		throws Exception
	{
		ContentSigner signer = new JcaContentSignerBuilder( "SHA256withRSA" ).build( keys.getPrivate() );
		return new JcaX509CertificateConverter().getCertificate( new JcaX509v3CertificateBuilder( new X500Name( "CN=" + name ),
			BigInteger.ONE, new Date( System.currentTimeMillis() - 86400000L ), new Date( System.currentTimeMillis() + 86400000L ),
			new X500Name( "CN=" + name ), keys.getPublic() ).build( signer ) );
	}

	/**
	 * Closing the writer in try-with-resources flushes the BEGIN line, the base64 body and the END
	 * line into the StringWriter before its text is read.
	 */
	private static String pem( String type, byte[] data )
		throws Exception
	{
		StringWriter text = new StringWriter();
		try( PemWriter writer = new PemWriter( text ) )
		{
			writer.writeObject( new PemObject( type, data ) );
		}
		return text.toString();
	}

	/**
	 * PEM text is pure ASCII, so US_ASCII encodes it without loss. Each call makes a fresh stream
	 * because a decode reads its inputs from the start.
	 */
	private static InputStream stream( String text )
	{
		return new ByteArrayInputStream( text.getBytes( StandardCharsets.US_ASCII ) );
	}

	@Test
	public void decodesASignedRequestAndRefusesAnotherSigner()
		throws Exception
	{
		// Registers BouncyCastle for JCA lookups. If a provider of that name is already installed,
		// Security.addProvider leaves it as is and returns -1, so repeated runs in one JVM are
		// harmless.
		Security.addProvider( new BouncyCastleProvider() );
		KeyPairGenerator generator = KeyPairGenerator.getInstance( "RSA" );
		generator.initialize( 2048 );
		KeyPair keys = generator.generateKeyPair();
		X509Certificate cert = certificate( keys, "payment centre" );

		CMSSignedDataGenerator cms = new CMSSignedDataGenerator();
		// Adds one signer that uses SHA-256 digests and an RSA signature, bound to cert.
		// addCertificates also embeds the certificate in the message.
		cms.addSignerInfoGenerator( new JcaSignerInfoGeneratorBuilder( new JcaDigestCalculatorProviderBuilder().build() )
			.build( new JcaContentSignerBuilder( "SHA256withRSA" ).build( keys.getPrivate() ), cert ) );
		cms.addCertificates( new JcaCertStore( java.util.List.of( cert ) ) );
		// The true flag encapsulates the content, so the request bytes travel inside the signed
		// message, which is what the decoders extract.
		String request = pem( "PKCS7", cms.generate( new CMSProcessableByteArray( REQUEST ), true ).getEncoded() );
		String certPem = pem( "CERTIFICATE", cert.getEncoded() );

		assertArrayEquals( REQUEST, PKCS7.decode( stream( request ), stream( certPem ) ) );
		// _openssl_decode returns text, so it is compared with the UTF-8 reading of the request
		// bytes.
		assertEquals( new String( REQUEST, StandardCharsets.UTF_8 ), PKCS7._openssl_decode( stream( request ), stream( certPem ) ) );

		// A new key pair under another name, so the signature in the message does not verify
		// against this certificate.
		String otherPem = pem( "CERTIFICATE", certificate( generator.generateKeyPair(), "other" ).getEncoded() );
		assertThrows( SignatureException.class, () -> PKCS7.decode( stream( request ), stream( otherPem ) ) );
		assertEquals( "", PKCS7._openssl_decode( stream( request ), stream( otherPem ) ) );
	}
}
