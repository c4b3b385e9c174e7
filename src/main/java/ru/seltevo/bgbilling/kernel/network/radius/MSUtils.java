/*
 * Implements the server side of MS-CHAP v2 for RADIUS: it checks a client's NT response against a
 * clear-text password and builds the vendor-311 reply attributes. The seven-argument
 * checkMSChapV2Password reads the challenge, response and User-Name attributes, then calls the
 * byte-level overload. That overload recomputes the 24-byte NT response (challengeHash,
 * NTPasswordHash, addParity, DES_Encrypt) and, on a match, builds the "S=..." authenticator
 * string. On success the caller derives a 16-byte master key from the double password hash, turns
 * it into send and receive keys with mppeKey, and has addMppeKeys store them salted and encrypted
 * through cryptMppeKey.
 */
package ru.seltevo.bgbilling.kernel.network.radius;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

/**
 * Утилиты для работы с протоколом MS-CHAP
 */
public class MSUtils {
	
	/**
	 * Helpers that generate responses or keys log their exceptions here and return a zeroed array,
	 * null or false instead of throwing.
	 */
	private final static Logger logger = LogManager.getLogger();
	
	// те самые коды из MSRadius attrib 
	public static final int MS_chap_response = 1;
	public static final int MS_chap_error = 2;
	public static final int MS_chap_cpw_1 = 3;
	public static final int MS_chap_cpw_2 = 4;
	public static final int MS_chap_lm_enc_pw = 5;
	public static final int MS_chap_nt_enc_pw = 6;
	public static final int MS_mppe_encryption_policy = 7;
	public static final int MS_mppe_encryption_types = 8;
	public static final int MS_ras_vendor = 9;
	public static final int MS_chap_domain = 10;
	public static final int MS_chap_challenge = 11;
	public static final int MS_chap_mppe_keys = 12;
	public static final int MS_bap_usage = 13;
	public static final int MS_link_utilization_threshold = 14;
	public static final int MS_link_drop_time_limit = 15;
	public static final int MS_mppe_send_key = 16;
	public static final int MS_mppe_recv_key = 17;
	public static final int MS_old_arap_password = 18;
	public static final int MS_ras_version = 19;
	public static final int MS_new_arap_password = 20;
	public static final int MS_arap_password_change_reason = 21;
	public static final int MS_filter = 22;
	public static final int MS_acct_auth_type = 23;
	public static final int MS_acct_eap_type = 24;
	public static final int MS_chap2_response = 25;
	public static final int MS_chap2_success = 26;
	public static final int MS_chap2_cpw = 27;
	public static final int MS_primary_dns_server = 28;
	public static final int MS_secondary_dns_server = 29;
	public static final int MS_primary_nbns_server = 30;
	public static final int MS_secondary_nbns_server = 31;
	/**
	 * No constant is defined for code 32.
	 */
	public static final int MS_arap_challenge = 33;
	public static final int MS_framed_encryption_type = 200;

	/**
	 * Хеширование пароля.
	 * @param userPassword пароль
	 * @return хеш
	 * @throws NoSuchAlgorithmException 
	 */
	private static byte[] NTPasswordHash(byte[] userPassword)
			throws NoSuchAlgorithmException {
		
		// MD4 gives a 16-byte digest, the NT password hash that both the NT response and the MPPE
		// master key start from.
		MessageDigest md = Utils.newMD4();

		md.update(userPassword);

		return md.digest();
	}


	/**
	 * Вычисление хеша.
	 * @param authenticatorChallenge 
	 * @param peerChallenge
	 * @param userName
	 * @return хеш
	 * @throws NoSuchAlgorithmException 
	 */
	private static byte[] challengeHash(byte[] authenticatorChallenge,
                                                byte[] peerChallenge, byte[] userName) throws NoSuchAlgorithmException {
		byte[] challengeHash = new byte[8];
		// In the Java security API, "SHA" names SHA-1, so the digest is 20 bytes and only its
		// first 8 are kept.
		MessageDigest md = MessageDigest.getInstance("SHA");

		// The order is peer challenge, then authenticator challenge, then user name; the client
		// hashes them in the same order, so swapping any two breaks every login.
		md.update(peerChallenge);
		md.update(authenticatorChallenge);
		md.update(userName);

		System.arraycopy(md.digest(), 0, challengeHash, 0, 8);
		return challengeHash;
	}


	/**
	 * <p>Генерация строки аутентификации по паролю, имени пользователя и challenge.</p>
	 * @param authenticatorChallenge 
	 * @param peerChallenge
	 * @param userName
	 * @param userPassword
	 * @param ntResponse
	 * @return строка S=ResponseString M=message value
	 * @throws Exception 
	 */
	private static String generateAuthenticatorResponse(
			byte[] authenticatorChallenge, byte[] peerChallenge,
			byte[] userName, byte[] userPassword, byte[] ntResponse, String message) throws Exception {

		byte[] passwordHash = NTPasswordHash(userPassword);
		// Hashing the 16-byte hash again gives the hash-of-hash used by both the authenticator
		// response and the master key.
		byte[] passwordHashHash = NTPasswordHash(passwordHash);
		byte[] Magic1 = { 77, 97, 103, 105, 99, 32, 115, 101, 114, 118, 101,
			114, 32, 116, 111, 32, 99, 108, 105, 101, 110, 116, 32, 115,
			105, 103, 110, 105, 110, 103, 32, 99, 111, 110, 115, 116, 97,
			110, 116 };
		byte[] Magic2 = { 80, 97, 100, 32, 116, 111, 32, 109, 97, 107, 101, 32,
			105, 116, 32, 100, 111, 32, 109, 111, 114, 101, 32, 116,
			104, 97, 110, 32, 111, 110, 101, 32, 105, 116, 101, 114, 97,
			116, 105, 111, 110 };

		// First SHA-1 round: hash-of-hash, then the NT response, then Magic1; the 20-byte result
		// feeds the second round.
		MessageDigest md = MessageDigest.getInstance("SHA");

		md.update(passwordHashHash);
		md.update(ntResponse);
		md.update(Magic1);
		byte[] digest = md.digest();

		byte[] challenge = challengeHash(authenticatorChallenge, peerChallenge,
				userName);

		// The same digest object is reused, so it is reset before the second round over the first
		// digest, the 8-byte challenge hash and Magic2.
		md.reset();
		md.update(digest);
		md.update(challenge);
		md.update(Magic2);

		digest = md.digest();

		StringBuilder result = new StringBuilder();
		result.append("S=");
		// Utils.bytesToString appears to separate bytes with spaces; removing them leaves one hex
		// run after "S=".
		result.append(Utils.bytesToString(digest).replaceAll(" ", ""));
		// A null message leaves just "S=" and the hex, with no " M=" part.
		if (message != null) {
			result.append(" M=");
			result.append(message);
		}
		return result.toString();
	}


	/**
	 * <p>
	 * Генерация ответа на запрос аутентификации по паролю, имени пользователя и
	 * challenge.
	 * </p>
	 * @param authenticatorChallenge 
	 * @param peerChallenge
	 * @param userName
	 * @param userPassword
	 * @return NT-ответ (24 байта)
	 */
	private static byte[] generateNTResponse(byte[] authenticatorChallenge,
                                                 byte[] peerChallenge, byte[] userName, byte[] userPassword) {

		// If any step below throws, the error is logged and this all-zero 24-byte array is
		// returned unchanged.
		byte[] response = new byte[24];

		try {
			byte[] challengeHash = challengeHash(authenticatorChallenge,
					peerChallenge, userName);
			byte[] passwordHash = NTPasswordHash(userPassword);

			// The 16-byte hash is padded with five zero bytes to 21, so it splits into three
			// 7-byte DES keys; the third key is hash bytes 14 and 15 plus five zeros.
			byte[] z_passwordHash = new byte[21];
			for (int i = 0; i < z_passwordHash.length ; i++) {
				z_passwordHash[i] = i<passwordHash.length?passwordHash[i]:0x00;
			}

			byte[] DES_Key = new byte[7];
			System.arraycopy(z_passwordHash, 0, DES_Key, 0, 7);
			// Each key encrypts the same 8-byte challenge hash, giving three 8-byte blocks that
			// are joined at offsets 0, 8 and 16.
			byte[] auth_1 = DES_Encrypt(challengeHash, DES_Key);

			System.arraycopy(z_passwordHash, 7, DES_Key, 0, 7);
			byte[] auth_2 = DES_Encrypt(challengeHash, DES_Key);

			System.arraycopy(z_passwordHash, 14, DES_Key, 0, 7);
			byte[] auth_3 = DES_Encrypt(challengeHash, DES_Key);

			System.arraycopy(auth_1, 0, response, 0, 8);
			System.arraycopy(auth_2, 0, response, 8, 8);
			System.arraycopy(auth_3, 0, response, 16, 8);
		}
		catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}

		return response;
	}

	/**
	 * Spreads a 7-byte, 56-bit key over 8 bytes, seven key bits per byte in bits 7 to 1, with bit
	 * 0 as an odd-parity bit, as DES keys expect.
	 */
	private static byte[] addParity(final byte[] in) {
		byte[] result = new byte[8];

		int resultIx = 1;
		int bitCount = 0;
		for (int i = 0; i < 56; i++) {
			// Input bits are read from the least significant bit of in[6] toward in[0], and output
			// starts at bit 1 of result[7]; for example, input bits 0 to 6 land in bits 1 to 7 of
			// result[7].
			boolean bit = (in[6 - i / 8] & (1 << (i % 8))) > 0;
			if (bit) {
				result[7 - resultIx / 8] |= 1 << (resultIx % 8) & 0xff;
				bitCount++;
			}
			// After every seven bits, an even count of ones sets bit 0 so the byte holds an odd
			// number of ones; the extra resultIx++ then skips the next byte's parity bit.
			if ((i + 1) % 7 == 0) {
				if (bitCount % 2 == 0) {
					result[7 - resultIx / 8] |= 1;
				}
				resultIx++;
				bitCount = 0;
			}
			resultIx++;
		}

		return result;
	}
	
	/**
	 * Стандартное шифрование DES 
	 * @param clear - текст
	 * @param key - ключ 7 байт	
	 * @return - зашифрованный текст
	 */
	private static byte[] DES_Encrypt(byte[] clear, final byte[] key) throws Exception {
		byte[] result = new byte[8];

		// Only one 8-byte block and a 7-byte key are accepted; any other size throws
		// IllegalArgumentException, which generateNTResponse catches.
		if (clear.length == 8 && key.length == 7) // проверка на параметры
		{
			byte[] keyNew = addParity(key);
			
			Cipher ecipher;
			// ECB with no padding encrypts the single 8-byte block to exactly 8 bytes.
			ecipher = Cipher.getInstance("DES/ECB/NoPadding");
			ecipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyNew,"DES"));

			result = ecipher.doFinal(clear);
		}
		else {
			throw new IllegalArgumentException(
					"DES_Encrypt() params ERROR!");
		}
		return result;
	}// DES_Encrypt()
	


	// MPPE keys
	private static final byte[] magic1 = { 0x54, 0x68, 0x69, 0x73, 0x20, 0x69, 0x73, 0x20,
		0x74, 0x68, 0x65, 0x20, 0x4d, 0x50, 0x50, 0x45, 0x20, 0x4d,
		0x61, 0x73, 0x74, 0x65, 0x72, 0x20, 0x4b, 0x65,
		0x79 };
	/**
	 * Used by mppeKey for the send key when isServer is true and for the receive key when it is
	 * false.
	 */
	private static final byte[] magic2 = { 0x4f, 0x6e, 0x20, 0x74, 0x68, 0x65, 0x20,
		0x63, 0x6c, 0x69, 0x65, 0x6e, 0x74, 0x20, 0x73, 0x69,
		0x64, 0x65, 0x2c, 0x20, 0x74, 0x68, 0x69, 0x73, 0x20,
		0x69, 0x73, 0x20, 0x74, 0x68, 0x65, 0x20, 0x73, 0x65,
		0x6e, 0x64, 0x20, 0x6b, 0x65, 0x79, 0x3b, 0x20, 0x6f,
		0x6e, 0x20, 0x74, 0x68, 0x65, 0x20, 0x73, 0x65, 0x72,
		0x76, 0x65, 0x72, 0x20, 0x73, 0x69, 0x64, 0x65, 0x2c,
		0x20, 0x69, 0x74, 0x20, 0x69, 0x73, 0x20, 0x74, 0x68,
		0x65, 0x20, 0x72, 0x65, 0x63, 0x65, 0x69, 0x76, 0x65,
		0x20, 0x6b, 0x65, 0x79, 0x2e };
	/**
	 * Used by mppeKey in the opposite case to magic2.
	 */
	private static final byte[] magic3 = { 0x4f, 0x6e, 0x20, 0x74, 0x68, 0x65, 0x20,
		0x63, 0x6c, 0x69, 0x65, 0x6e, 0x74, 0x20, 0x73, 0x69,
		0x64, 0x65, 0x2c, 0x20, 0x74, 0x68, 0x69, 0x73, 0x20,
		0x69, 0x73, 0x20, 0x74, 0x68, 0x65, 0x20, 0x72, 0x65,
		0x63, 0x65, 0x69, 0x76, 0x65, 0x20, 0x6b, 0x65, 0x79,
		0x3b, 0x20, 0x6f, 0x6e, 0x20, 0x74, 0x68, 0x65, 0x20,
		0x73, 0x65, 0x72, 0x76, 0x65, 0x72, 0x20, 0x73, 0x69,
		0x64, 0x65, 0x2c, 0x20, 0x69, 0x74, 0x20, 0x69, 0x73,
		0x20, 0x74, 0x68, 0x65, 0x20, 0x73, 0x65, 0x6e, 0x64,
		0x20, 0x6b, 0x65, 0x79, 0x2e };
	/**
	 * Forty zero bytes, hashed between the master key and the magic text in mppeKey.
	 */
	private static final byte[] SHSpad1 = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
		0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 , 0x00 , 0x00  };
	/**
	 * Forty bytes of 0xF2, hashed last in mppeKey.
	 */
	private static final byte[] SHSpad2 = { (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2,
		(byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2,
		(byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2,
		(byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2, (byte)0xF2,(byte)0xF2 };

	/**
	 * Устанавливает ключи {@link  MSUtils#MS_mppe_send_key}, {@link  MSUtils#MS_mppe_recv_key}, {@link  MSUtils#MS_mppe_encryption_policy} и {@link  MSUtils#MS_mppe_encryption_types} если нужно, вот это все в ответ по стандарту MSRadius 
	 * @param request
	 * @param response
	 * @param sendKey
	 * @param receiveKey
	 * @param secret
	 * @param authenticator
	 * @param addTypesAndPolicy - если true то добавляет {@link  MSUtils#MS_mppe_encryption_types} и {@link  MSUtils#MS_mppe_encryption_policy}
	 * @throws NoSuchAlgorithmException
	 */
	public static void addMppeKeys( RadiusAttributeSet request
			,RadiusAttributeSet response
			,byte[] sendKey
			,byte[] receiveKey
			,byte[] secret
			,byte[] authenticator
			,boolean addTypesAndPolicy
			)
			throws NoSuchAlgorithmException
	{		
		// 311 - Vendor-Id Microsoft
		response.setAttribute(new RadiusAttribute<>( 311, MS_mppe_send_key,
				ByteBuffer.wrap(cryptMppeKey(sendKey , secret , authenticator))));
		// Each cryptMppeKey call draws its own random salt, so the two key attributes carry
		// different salts even with the same secret and authenticator.
		response.setAttribute(new RadiusAttribute<>( 311, MS_mppe_recv_key,
				ByteBuffer.wrap(cryptMppeKey(receiveKey , secret , authenticator))));
		
		if( addTypesAndPolicy)
		{
			// A 4-byte big-endian value whose last byte is 4.
			byte[] value = new byte[4];
			value[3] |=4 ;
			response.setAttribute(new RadiusAttribute<>( 311, MS_mppe_encryption_types, ByteBuffer.wrap(value)));
			
			RadiusAttributeInfo<?> mppeEncryptionPolicyInfo = RadiusDictionary.getAttributeInfo(311, MS_mppe_encryption_policy);
			
			// If the dictionary declares valueType 4 for the policy attribute, the int-valued
			// constructor is used; otherwise the value 1 goes in as bytes from
			// Utils.convertIntToBytes.
			if( mppeEncryptionPolicyInfo != null && mppeEncryptionPolicyInfo.valueType == 4 )
			{
				response.setAttribute(new RadiusAttribute<>( 311, MS_mppe_encryption_policy, 0, 1));
			}
			else
			{
				response.setAttribute(new RadiusAttribute<>( 311, MS_mppe_encryption_policy, 0, Utils.convertIntToBytes( 1 )));
			}
		}
	}
		
	/**
	 * Генерирует ключи по MSChapV2 протоколу
	 * @param masterKey
	 * @param startKeyLen требуемая длина ключа
	 * @param isSend - true - send key , false - recv key
	 * @param isServer - true - ключ для клиента(сервера) иначе для клиента (радиуса)
	 * @return ключ или null при ошибке
	 */
	public static byte[] mppeKey( byte[] masterKey , int startKeyLen , boolean isSend , boolean isServer )
	{	
		byte[] magic = null;
		// Send and receive swap their magic text depending on which side the key is for: a server
		// send key uses magic3 and a client send key uses magic2.
		if( isSend )
		{
			magic = ( isServer )? magic3 : magic2 ;
		}
		else
		{
			magic = ( isServer )? magic2 : magic3 ;
		}

		try 
		{
			// A startKeyLen above 20, the SHA-1 digest size, or below zero makes the code below
			// throw; the exception is caught, logged, and null is returned.
			MessageDigest md = MessageDigest.getInstance("SHA1");
			md.update(masterKey);
			md.update(SHSpad1);
			md.update(magic);
			md.update(SHSpad2);
			byte[] digest = md.digest();
			byte[] key = new byte[ startKeyLen ];
			System.arraycopy( digest , 0 , key , 0 , startKeyLen );
			return key;
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage() , ex );
		}
		return null;
	}
	
	/**
	 * Генерирует ключи
	 * @param masterKey
	 * @param isSend - true - send key , false - recv key
	 * @param requestAuth
	 * @param secret
	 * @return 16 байт ключа
	 */
	public static byte[] mppeKey( byte[] masterKey , boolean isSend , byte[] requestAuth , byte[] secret )
	{	
		// Stays null if the digest cannot be created, so callers may get null rather than 16
		// bytes.
		byte[] result = null;

		try 
		{
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(masterKey);
			md.update(SHSpad1);
			// The send key uses magic3 and the receive key magic2, the same choice as the other
			// overload with isServer set to true.
			if( isSend )
			{
				md.update(magic3);
			}
			else
			{				
				md.update(magic2);
			}
			md.update(SHSpad2);

			// The key is the first 16 bytes of the 20-byte SHA-1 digest.
			result = new byte[ 16 ];

			byte[] digest = md.digest();

			System.arraycopy( digest , 0 , result , 0 , 16 );
		}
		catch(Exception ex)
		{
			logger.error(ex.getMessage() , ex );
		}
		return result;
	}
	
	

	/**
	 * One shared SecureRandom supplies the salt for every encrypted key.
	 */
	private static final Random RANDOM = new SecureRandom();

	/**
	 * Шифрует ключ (salt;E(S, C(i);P())).
	 *
	 * @param key   ключ
	 * @param secret секретное слово в radius
	 * @param requestAuth - обьект авторизации запроса
	 *
	 * @return зашифрованный ключ
	 */
	public final static byte[] cryptMppeKey(final byte[] key,
                                                final byte[] secret, final byte[] requestAuth) {
		int random = RANDOM.nextInt();

		// The salt's first byte comes from bits 8 to 15 of the random int with its high bit forced
		// on; the second byte is the low 8 bits.
		final byte[] salt = {(byte) (0x80 | ((random >> 8) & 0xff)), (byte) (random & 0xff)}; 

		final int authPassLen = 16;
		int len = key.length + 1;
		// The key, plus one length byte in front, is padded to a multiple of 16, and an exact
		// multiple still gets another full block: a 16-byte key gives 17 + 15 = 32 bytes, a
		// 15-byte key gives 16 + 16 = 32.
		len += authPassLen - len % authPassLen;

		byte[] buf = new byte[len];
		// The first plaintext byte is the key length, so the key can be recovered from the
		// zero-padded blocks.
		buf[0] = (byte) key.length;

		System.arraycopy(key, 0, buf, 1, key.length);

		byte[] b = null;
		byte[] c = null;
		// Each 16-byte block is XORed with a digest; the first digest is over secret, request
		// authenticator and salt, and each later one is over secret and the previous cipher block,
		// chaining the blocks.
		for (int i = 0; i < len; i += authPassLen) {
			if (i == 0) {
				byte[] hashBase = new byte[secret.length + requestAuth.length
						+ salt.length];
				System.arraycopy(secret, 0, hashBase, 0, secret.length);
				System.arraycopy(requestAuth, 0, hashBase, secret.length,
						requestAuth.length);
				System.arraycopy(salt, 0, hashBase, secret.length
						+ requestAuth.length, salt.length);
				b = Utils.getDigestBytes(hashBase);
			}
			else {
				byte[] secretAndC = new byte[secret.length + c.length];
				System.arraycopy(secret, 0, secretAndC, 0, secret.length);
				System.arraycopy(c, 0, secretAndC, secret.length, c.length);
				b = Utils.getDigestBytes(secretAndC);
			}

			c = new byte[authPassLen];
			for (int j = 0; j < authPassLen; j++) {
				// The digest from Utils.getDigestBytes must be at least 16 bytes long, or this
				// loop goes out of bounds.
				c[j] = (byte) (buf[i + j] ^ b[j]);
			}

			System.arraycopy(c, 0, buf, i, authPassLen);
		}

		// The output is the 2-byte salt followed by the encrypted blocks; a 16-byte key yields 2 +
		// 32 = 34 bytes.
		byte[] result = new byte[salt.length + buf.length];

		System.arraycopy(salt, 0, result, 0, salt.length);
		System.arraycopy(buf, 0, result, salt.length, buf.length);
		
		return result;
	}
	
	/**
	 * Check MS-CHAP v2 password
	 * @param challenge
	 * @param peerChallenge
	 * @param ntResponse
	 * @param userName
	 * @param userPassword
	 * @param welcome
	 * @return response in bytes(message)
	 */
	public static byte[] checkMSChapV2Password( byte[] challenge
			, byte[] peerChallenge
			, byte[] ntResponse
			, String userName
			, String userPassword
			, String welcome
			)  throws UnsupportedEncodingException, Exception
	{
		// A null peerChallenge, ntResponse or userPassword is not checked here and fails further
		// on.
		if( challenge == null || userName == null )
		{
			throw new IllegalArgumentException("Not valid MS Chap v2 request!");
		}
		// The user name is hashed as ISO-8859-1 bytes and the password as UTF-16LE, the byte form
		// the NT hash is computed over.
		byte[] userNameBytes = userName.getBytes("ISO-8859-1");
		byte[] userPasswBytes = userPassword.getBytes("UTF-16LE");
		
		//act
		byte[] myNtResponse = 
			MSUtils.generateNTResponse( challenge
									,peerChallenge
									,userNameBytes
									,userPasswBytes);
		//check
		boolean success = true;
		// Bytes are compared only up to the shorter of the two arrays, and the loop stops at the
		// first difference.
		for( int i=0 ; i<myNtResponse.length && i<ntResponse.length ; i++ )
		{
			if( myNtResponse[i] != ntResponse[i] )
			{
				success = false;
				break;
			}
		}
		if( success )
		{
			String authMess =	
				MSUtils.generateAuthenticatorResponse( 	challenge
																,peerChallenge
																,userNameBytes
																,userPasswBytes
																,ntResponse
																,welcome );
			// The authenticator string is returned as cp1251 bytes, ready to put after the ident
			// byte of a success attribute.
			return authMess.getBytes( "cp1251" );
		}
		// A null return means the NT response did not match.
		return null;
	}

	/**
	 * Check MS-CHAP v2 password
	 * @param request
	 * @param response
	 * @param openPassword
	 * @param secret
	 * @param authenticator
	 */
	public static boolean checkMSChapV2Password(RadiusAttributeSet request, RadiusAttributeSet response, String openPassword, byte[] secret, byte[] authenticator, boolean addTypesAndPolicy ) 
	{
		// Passing false for ident puts '?' instead of the request's ident byte in the success
		// attribute.
		return checkMSChapV2Password( request, response, openPassword, secret, authenticator, addTypesAndPolicy, false );
	}
	
	/**
	 * Check MS-CHAP v2 password
	 * @param request
	 * @param response
	 * @param openPassword
	 * @param secret
	 * @param authenticator
	 * @param addTypesAndPolicy
	 * @param ident 
	 */
	public static boolean checkMSChapV2Password(RadiusAttributeSet request, RadiusAttributeSet response, String openPassword, byte[] secret, byte[] authenticator, boolean addTypesAndPolicy, boolean ident )
	{
		// The challenge attribute is not checked for null; if it is missing, the dereference below
		// throws, and the catch block returns false.
		RadiusAttribute<?> chapChallenge = request.getAttribute( 311, MSUtils.MS_chap_challenge );
		RadiusAttribute<?> chapResponse = request.getAttribute( 311, MSUtils.MS_chap2_response );
		// User-Name
		RadiusAttribute.RadiusAttributeString userNameAttribute = (RadiusAttribute.RadiusAttributeString)request.getAttribute(-1, 1);
		try 
		{		
			if( chapResponse == null || userNameAttribute == null )
			{
				return false;
			}
			//get and format user name
			String userName = userNameAttribute.getValue();
			int pos = userName.indexOf( (byte)'\\' );
			if( pos >= 0 )
			{
				userName = userName.substring( pos+1 );
			}
			//get main keys
			byte[] responseBytes = chapResponse.getDataAsByteArray();				
			// Response layout as read here: byte 0 is the ident, bytes 2 to 17 are the peer
			// challenge and bytes 26 to 49 are the NT response; a value shorter than 50 bytes
			// throws and ends in false.
			byte[] peerChallenge = new byte[16];
			byte[] ntResponse = new byte[24];					
			System.arraycopy(responseBytes, 2, peerChallenge, 0, 16 );
			System.arraycopy(responseBytes, 26, ntResponse, 0, 24 );
			
			byte[] challange = chapChallenge.getDataAsByteArray();
			//act
			byte[] authMessage = 
				MSUtils.checkMSChapV2Password( challange
									,peerChallenge
									,ntResponse
									,userName
									,openPassword
									,null);
				
			if( authMessage == null )
			{
				return false;
			}
			
			//added MS-CHAP2-Success to response
			byte[] success = new byte[ authMessage.length + 1 ];
			// With ident, the success attribute starts with the ident byte taken from the
			// request's response attribute; otherwise it starts with '?'.
			if( ident)
			{
				success[ 0 ] = responseBytes[ 0 ];	
			}
			else
			{
				success[ 0 ] = '?';
			}
			System.arraycopy( authMessage, 0, success, 1, authMessage.length);					
			response.setAttribute( new RadiusAttribute<>( 311, MS_chap2_success, ByteBuffer.wrap( success ) ) );
			
			//add mppe keys for success
			byte[] userPasswBytes = openPassword.getBytes("UTF-16LE");
			byte[] passwordHash = NTPasswordHash(userPasswBytes);
			byte[] passwordHashHash = NTPasswordHash(passwordHash);
			
			// The master key is SHA-1 over hash-of-hash, the client's NT response and magic1, cut
			// to 16 bytes; it uses the same hash-of-hash as the authenticator response.
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(passwordHashHash);
			md.update(ntResponse);
			md.update(magic1);
			byte[] masterKey = new byte[16];
			System.arraycopy(md.digest() , 0 , masterKey , 0 ,16);
			
			// Both derived keys are 16 bytes long; cryptMppeKey pads each one to 32 bytes before
			// encrypting it.
			byte[] sendKey = mppeKey( masterKey , true , authenticator , secret );
			byte[] receiveKey = mppeKey( masterKey , false , authenticator , secret );

			addMppeKeys( 	request , response
									,sendKey
									,receiveKey
									,secret
									,authenticator
									,addTypesAndPolicy);
			return true;
		} 
		catch (Exception e) 
		{
			// Any failure after the success attribute is set still returns false, so the response
			// may already hold MS_chap2_success even though the check failed.
			logger.error( e.getMessage() , e );
		}
		return false;
	}
		

}
