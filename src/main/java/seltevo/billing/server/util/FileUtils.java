/*
 * Holds a shared instance that reads a properties file under the data directory. The instance
 * decrypts each hex value with a raw RSA private key and checks the decrypted values against a DSA
 * SHA1 signature. From the results it builds a FileUtilsLD of number, version, name and per-module
 * dated counts. That data is handed to a FileUtilsLV checker. getInstance re-reads the file at
 * most once a minute, and only when the file's modification time has changed. normalize0 and
 * normalize1 turn the state into a message, or return null when there is nothing to report.
 */
package seltevo.billing.server.util;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public final class FileUtils
{
	/**
	 * Created lazily by getInstance; not guarded by any lock.
	 */
	private static FileUtils instance = null; 
    public static FileUtils getInstance()
    {
        if( instance == null )
            instance = new FileUtils();
        LocalDateTime now = LocalDateTime.now();
        // compareTo < 1 means the last check plus one minute is at or before now. So the file time
        // is polled at most once per minute, however often getInstance is called.
        if( instance.lastCheckTime.plusMinutes(1).compareTo(now) < 1 )
        {
           Path path = Paths.get("data", new String(licensePropertiesName));
           if (Files.exists(path))
           {
	            try 
	            {
	            	FileTime lastModifiedTime = Files.getLastModifiedTime(path);
	            	// Reloads only on a changed modification time. A change to the file's content
	            	// that keeps the same time is not picked up.
	            	if (!lastModifiedTime.equals(instance.lastModifiedTime))
	            		instance.reload();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
           // Updated even when the file is missing, so the next poll waits another minute.
           instance.lastCheckTime = now; 
        	
        }
        return instance;
    }
    
    /**
     * The file name is kept as a char array and turned into a String at each use.
     */
    private static char[] licensePropertiesName = new char[]{'l', 'i', 'c', '.', 'p', 'r', 'o', 'p', 'e', 'r', 't', 'i', 'e', 's'};
 
    // время проверки лицензии
    private LocalDateTime lastCheckTime = LocalDateTime.now();
    // текущая(запущеная) проверка
    private FileUtilsLV checker;
    // рандом для применения результатов проверки
    private Random random = new Random();
    
    /**
     * Set from the lc_debug system property; when true, progress is printed to stdout.
     */
    private final boolean debug;
    
    /**
     * The modification time seen at the last reload, or null if the file was absent. getInstance
     * compares against it.
     */
    private FileTime lastModifiedTime = null;
    
    public FileUtils()
    {
    	debug = Boolean.valueOf(System.getProperty("lc_debug", "false"));
    	if (debug)
    		System.out.println("FileUtils debug on");
    	
    	reload();
    }
    
    
    /**
     * Rebuilds the state from scratch. It runs from the constructor and whenever getInstance sees
     * a changed file. Any failure while reading or checking leaves keysOK false rather than
     * throwing.
     */
    public void reload()
    {
    	if (debug)
    		System.out.println("FileUtils reload()");
    	
        // A still-running previous checker is told to stop before a new one replaces it.
        if( checker != null )
        {
            if( checker.isAlive() ) 
            	checker.setRunning( false );

            checker = null;
        }
        FileUtilsLD ld = new FileUtilsLD();
        
        String k1 = "RSA_PRIVATE_KEY_HEX_PLACEHOLDER";
     		
		String k2 = "30 82 01 B7 30 82 01 2C 06 07 2A 86 48 CE 38 04 01 30 82 01 1F " +
		"02 81 81 00 FD 7F 53 81 1D 75 12 29 52 DF 4A 9C 2E EC E4 E7 F6 11 B7 52 3C " +
		"EF 44 00 C3 1E 3F 80 B6 51 26 69 45 5D 40 22 51 FB 59 3D 8D 58 FA BF C5 F5 " +
		"BA 30 F6 CB 9B 55 6C D7 81 3B 80 1D 34 6F F2 66 60 B7 6B 99 50 A5 A4 9F 9F " +
		"E8 04 7B 10 22 C2 4F BB A9 D7 FE B7 C6 1B F8 3B 57 E7 C6 A8 A6 15 0F 04 FB " +
		"83 F6 D3 C5 1E C3 02 35 54 13 5A 16 91 32 F6 75 F3 AE 2B 61 D7 2A EF F2 22 " +
		"03 19 9D D1 48 01 C7 02 15 00 97 60 50 8F 15 23 0B CC B2 92 B9 82 A2 EB 84 " +
		"0B F0 58 1C F5 02 81 81 00 F7 E1 A0 85 D6 9B 3D DE CB BC AB 5C 36 B8 57 B9 " +
		"79 94 AF BB FA 3A EA 82 F9 57 4C 0B 3D 07 82 67 51 59 57 8E BA D4 59 4F E6 " +
		"71 07 10 81 80 B4 49 16 71 23 E8 4C 28 16 13 B7 CF 09 32 8C C8 A6 E1 3C 16 " +
		"7A 8B 54 7C 8D 28 E0 A3 AE 1E 2B B3 A6 75 91 6E A3 7F 0B FA 21 35 62 F1 FB " +
		"62 7A 01 24 3B CC A4 F1 BE A8 51 90 89 A8 83 DF E1 5A E5 9F 06 92 8B 66 5E " +
		"80 7B 55 25 64 01 4C 3B FE CF 49 2A 03 81 84 00 02 81 80 72 BC B3 07 BF E2 " +
		"9B EA D7 C1 8F 4C E7 16 30 D9 10 D6 FC 96 EE 18 73 00 76 61 22 0A F5 23 67 " +
		"C4 81 CD 21 37 C6 34 33 F3 04 5F A3 A5 38 2D 3F 40 FE 7B 34 ED 94 40 EB 39 " +
		"5A 43 F1 39 C2 58 39 0F 2A 43 2F 07 13 9B 2F 41 4B 9E F5 19 78 4A 18 61 0C " +
		"47 4B D5 9F 02 50 14 25 EE 29 B1 77 83 B7 3F DD 42 41 C8 6E 85 02 22 78 B8 " +
		"9A 5B 15 FA 85 F3 36 08 FB 4C E2 48 F4 C6 C0 DA E2 DD C6 B9 45 0F";             
        
        try 
        {        	
        	List list = new ArrayList();
            Path path = Paths.get("data", new String(licensePropertiesName));        		        		
        	// With no file, the line list stays empty; no lic.sign line is ever seen, and keysOK
        	// ends false.
        	if (Files.exists(path))
        	{        		
        		lastModifiedTime = Files.getLastModifiedTime(path);
            	list = Files.readAllLines(path);
            }                        
            PKCS8EncodedKeySpec packet8 = new PKCS8EncodedKeySpec( ru.seltevo.common.Utils.hexStringToBytes(k1) );
            KeyFactory kf = KeyFactory.getInstance("RSA");
            RSAPrivateKey privateKey = (RSAPrivateKey) kf.generatePrivate( packet8 );
            
            X509EncodedKeySpec pk509 = new X509EncodedKeySpec( ru.seltevo.common.Utils.hexStringToBytes(k2) );
            KeyFactory kf2 = KeyFactory.getInstance("DSA");
            PublicKey publicKey = kf2.generatePublic( pk509 );
            
            // The verifier is fed, in file order, each decrypted value up to the lic.sign line, so
            // the order of lines in the file matters.
            Signature signature = Signature.getInstance("SHA1withDSA");
            signature.initVerify(publicKey);

            boolean keysOk = false;    
            for(Object obj : list)
            {
                String line = (String) obj;
                line = line.trim();
                int z = line.indexOf( '=' );
                
                // Lines without '=' or with '=' first are skipped, along with blank lines.
                if( z <= 0 )
                    continue;

                String key = line.substring(0, z);
                String value = line.substring( z + 1 );
                
                // Only keys starting with lic are read, and lic.key is ignored. No other key is
                // skipped, so each remaining value must be hex that decrypts.
                if( !key.startsWith("lic") || key.equals( "lic.key" ) )
                    continue;
                    
                // The signature covers only the lines before it. Parsing stops here, so later
                // lines add no modules.
                if( key.equals( "lic.sign" ) )
                {
                    keysOk = signature.verify( ru.seltevo.common.Utils.hexStringToBytes(value) );
                    break;
                }
                
                // The one-argument BigInteger constructor reads the bytes as signed. A value whose
                // first byte has the high bit set becomes negative, decrypt rejects it, and the
                // catch below marks the keys invalid.
                BigInteger data = new BigInteger(ru.seltevo.common.Utils.hexStringToBytes(value));
                BigInteger result = decrypt( privateKey, data );                
                String str = new String( result.toByteArray(), "Cp1251" );
                // Cp1251 is one byte per character, so str.length() equals the byte count passed
                // to update.
                signature.update( str.getBytes("Cp1251"), 0, str.length() );
                
                if( key.equals( ru.seltevo.common.Utils.swapWords("il.ceknrle")) )
                {
                    // The value is split on '_'. The first two tokens are skipped, and the next
                    // three give number, version and name, which must come before any module line.
                    StringTokenizer st2 = new StringTokenizer( str, "_" );
                    st2.nextToken();st2.nextToken();
                    ld.setNumber( st2.nextToken() );
                    ld.setVersion( st2.nextToken() );
                    ld.setName( st2.nextToken() );
                }
                else if( str.startsWith( ru.seltevo.common.Utils.swapWords("gbibllnig") ) ) 
                {
                    StringTokenizer st2 = new StringTokenizer( str, "_" );
                    st2.nextToken();
                    String st_ = st2.nextToken();
                    if( st_.equals( "module" ) )
                    {
                        String moduleNumber = st2.nextToken();
                        // The module number is recorded before the license number is compared. So
                        // the first line with a given module number wins even if its number does
                        // not match, and later lines with that module number are skipped.
                        if( ld.getModulesNumbers().contains( moduleNumber ) ) 
                        	continue;
                        
                        ld.add( moduleNumber );

                        String licenseNumber = st2.nextToken();
                        // getNumber() is null until the line setting it has been read. A module
                        // line before it throws, which the catch turns into keysOK false.
                        if( !ld.getNumber().equals( licenseNumber ) )
                        	continue;

                        String moduleCode = st2.nextToken();

                        String col = st2.nextToken();

                        String sd = st2.nextToken();
                        // Each entry is grouped by module code, not by module number. Several
                        // entries per code are kept, each with its own date and count; a
                        // non-numeric count becomes 0.
                        Calendar dt = TimeUtils.parseCalendar( sd, "dd.MM.yyyy");

                        FileUtilsCFL listFL = ld.getModules().get( moduleCode );
                        if( listFL == null )
                        {
                            listFL = new FileUtilsCFL();
                            ld.put( moduleCode, listFL );
                        }
                        listFL.add( new FileUtilsFL( dt, Utils.parseInt( col, 0) ) );
                    }
                }
            }
            ld.setKeysOK( keysOk );
        } 
        catch( Exception ex ) 
        {
            // Any parse, decrypt or signature error invalidates the whole result.
            ld.setKeysOK( false );
        }
        // The final flag also needs a number and a version, and the version must match the
        // swapWords value. The signature alone is not enough.
        ld.setKeysOK( ld.getNumber() != null && ld.getVersion() != null && ld.getVersion().equals( ru.seltevo.common.Utils.swapWords(".90")) && ld.isKeysOK() );

        // The new checker gets the freshly built data and is started. It replaces the old one, and
        // getTitle, getLD and the normalize methods read from it.
        checker = new FileUtilsLV( debug );
        checker.resetResult();
        checker.setLD( ld );
        checker.start();
    }

    /**
     * Raw RSA, data^d mod n, with no padding removed.
     */
    public static final BigInteger decrypt( RSAPrivateKey privateKey, BigInteger data ) throws Exception
    {
        BigInteger n = privateKey.getModulus();
        // The input must lie in 0..n-1, otherwise an exception is thrown.
        if (data.compareTo(BigInteger.ZERO) < 0 || data.compareTo(n.subtract(BigInteger.ONE)) > 0)
            throw new IllegalArgumentException("representative out of range");
        // Keys with CRT parameters are refused; only a key with just the modulus and private
        // exponent is used.
        if (privateKey instanceof RSAPrivateCrtKey)
            throw new IllegalArgumentException("privateKey is RSAPrivateCrtKey");
        return data.modPow( privateKey.getPrivateExponent(), n);
    }

    
    public String getTitle() {
        return checker.getTitle();
    }

    public FileUtilsLD getLD() {
        return checker.getLD();
    }

    
    /**
     * Returns a message when the keys are invalid, or, one call in five on average, the checker's
     * result when it has one. Returns null otherwise.
     */
    public String normalize0()
    {
        if(debug)
        	System.out.println("FileUtils normalize0()");
        
        
        String title = null;
        // isNeed() is called for its effect on the checker; its return value is not used.
        checker.isNeed();
    	
        int rnd = random.nextInt( 5 );        
        
        if(debug)
        	System.out.println("FileUtils randomValue = " + rnd);        	        
        
        if( !checker.getLD().isKeysOK() ) 
        {
            title = ru.seltevo.common.Utils.swapWords("\u0448\u043e\u0431\u0438\u0430\u043a\u0437 \u0433\u0430\u0443\u0440\u043a\u0437 \u0438\u043b\u043a\u0447\u044e\u0439\u0435");
        } else if( checker.getResult() != null ) {
        	// random.nextInt(5) gives 0..4, so a pending result is returned only on 3, a 1 in 5
        	// chance per call.
        	if (rnd == 3) 
            title = checker.getResult();
        }

        // Any non-null message gets a fixed first line prepended.
        if( title != null ) {
            title = ru.seltevo.common.Utils.swapWords("\u044b\u0412\u043d  \u0435\u043e\u043c\u0435\u0436\u0435\u0442\u0440 \u0431\u0430\u0442\u043e\u0442\u0430 \u044c \u0441\u0442\u044d\u0439\u043e\u043b \u0446\u0438\u043d\u0435\u0438\u0437\u0439\u0435!") + "\n"+title;
        }
        return title;
    }
   
    
    /**
     * Returns null when the module is usable. Otherwise it returns one of three messages: keys
     * invalid; no entries for the argument; or none of its entries dated after now.
     */
    public String normalize1( String moduleNumber )
    {
        String title = null;

        // The argument is looked up among the module codes used as map keys in reload.
        FileUtilsCFL listFL = checker.getLD().getModules().get( moduleNumber );

        if( !checker.getLD().isKeysOK() )
            title = ru.seltevo.common.Utils.swapWords( "rEor rilecsn eolda");
        else if( listFL == null )
            title = ru.seltevo.common.Utils.swapWords( "oY uahnvt'l cineesf rom dolu e")+moduleNumber;
        else if( !listFL.hasValid() )
            title = ru.seltevo.common.Utils.swapWords( "iLecsn exeiper dof romudel ")+moduleNumber;
        
        return title;
    }
}
