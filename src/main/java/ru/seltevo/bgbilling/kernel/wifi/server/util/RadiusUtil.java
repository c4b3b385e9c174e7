/*
 * Acts as a RADIUS client for the portal: it builds Access-Request and Accounting-Request packets
 * for a user session, sends each over UDP to the configured auth or accounting server and parses
 * the reply. Host, port, shared secret and NAS id are copied from GlobalConfig when an instance is
 * built. makePacket fills the common attributes; the auth path adds a PAP password, while the
 * accounting paths add status, counters and session time. The send methods catch every exception,
 * print it and report failure as null or false.
 */
package ru.seltevo.bgbilling.kernel.wifi.server.util;

import seltevo.billing.server.radius.RadiusAttribute;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusPacket;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusUtils;
import ru.seltevo.bgbilling.kernel.wifi.GlobalConfig;
import ru.seltevo.bgbilling.kernel.wifi.common.WiFiUtil;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public class RadiusUtil
{
	private static Logger log = LogManager.getLogger();
    
    private String accountHost = null;
    
    private String authHost = null;

    private int accountPort = 0;
    
    private int authPort = 0;
    
    private byte[] secret = null;
    
    private String nasId = null;
    
    /**
     * The Setup passed on is not read by initRadiusInfo; every value comes from GlobalConfig.
     */
    public RadiusUtil(){
    	GlobalConfig cfg = GlobalConfig.getGlobalConfig();
    	Setup setup = cfg.getSetup();
    	
    	initRadiusInfo(setup);
    }
    
    private void initRadiusInfo(Setup setup){    	
    	
		GlobalConfig cfg = GlobalConfig.getGlobalConfig(); 
		authHost = cfg.getAuthHost();
		accountHost = cfg.getAccountHost();
		authPort = cfg.getAuthPort();
		accountPort = cfg.getAccountPort();
		secret = cfg.getSecret();
		nasId = cfg.getNasId();
    	
    	log.debug("portal init..");
    	log.debug("authHost = " + authHost);
    	log.debug("accountHost = " + accountHost);
    	log.debug("authPort = " + authPort);
    	log.debug("accountPort = " + accountPort);
    	log.debug("secret = " + secret);
    	log.debug("nasId = " + nasId);
    }
    
    public RadiusPacket authUser(String login,String passwd, String ip, String realm, String acctSessionId) {
        RadiusPacket result = null;
        try {            
            // Any failure, including a 9-second receive timeout in sendPacket, leaves the result
            // null, so callers must check it before reading attributes.
            RadiusPacket packet = makeAuthPacket(login, passwd, ip, realm, secret, nasId, acctSessionId);
            result = sendPacket(packet, authHost, authPort);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return result;
    }
    /**
     * Any exception is swallowed and null returned, including the NullPointerException raised for
     * a null packet such as a failed authUser gives; the byte and string variants below behave the
     * same way.
     */
    public Integer getIntAtrrubuteValue(RadiusPacket authPacket,int vendorcode, int attrCode)
    {
        Integer result = null;
        try {
            result = authPacket.getIntAttribute(vendorcode, attrCode,null);
        } catch (Exception e) {
           
        }
        return result;
    }
    
    public byte[] getByteAtrrubuteValue(RadiusPacket authPacket,int vendorcode, int attrCode)
    {
        byte[] result = null;
        try {
            result = authPacket.getByteAttribute(vendorcode,attrCode,null );
        } catch (Exception e) {
           
        }
        return result;
    }
    
    public String getStringAtrrubuteValue(RadiusPacket authPacket,int vendorcode, int attrCode)
    {
        String result = null;
        try {
            result = authPacket.getStringAttribute(vendorcode,attrCode,null );
        } catch (Exception e) {
           
        }
        return result;
    }
    
    public boolean sendStartPacket(String login, String ip, String acctSessionId)
    {
    	boolean result = false;
    	try{
    		RadiusPacket packet = makePacket(login, RadiusPacket.ACCOUNTING_REQUEST, ip, secret, nasId, acctSessionId );
    		// 40 = Acct-Status-Type
    		packet.setIntAttribute(-1, 40, RadiusPacket.ACCOUNTING_STATUS_START);
    		// Success only when the reply code is Accounting-Response; a timeout or other error is
    		// caught and gives false.
    		RadiusPacket response = sendPacket(packet, accountHost, accountPort);
    		result = response.getCode() == RadiusPacket.ACCOUNTING_RESPONSE;    		
    	} catch (Exception e) {
        	e.printStackTrace();
        }
    	return result;
    }
    
    public boolean sendStopPacket(String login, String ip, long startTime, String acctSessionId)
    {
    	boolean result = false;
    	try{
    		RadiusPacket packet = makePacket(login, RadiusPacket.ACCOUNTING_REQUEST, ip, secret, nasId, acctSessionId);
    		// startTime is in epoch milliseconds; e.g. a session started 90,500 ms ago reports 90
    		// seconds, since the division truncates.
    		long delta = System.currentTimeMillis() - startTime;
    		// 40 = Acct-Status-Type
    		packet.setIntAttribute(-1, 40, RadiusPacket.ACCOUNTING_STATUS_STOP);
    		// 46 = Acct-Session-Time
    		packet.setIntAttribute(-1, 46, (int)(delta/1000));
    		RadiusPacket response = sendPacket(packet, accountHost, accountPort);
    		result = response.getCode() == RadiusPacket.ACCOUNTING_RESPONSE;    		
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return result;
    }
        
    /**
     * Sends an interim update carrying both byte totals as 64-bit counts split across RADIUS
     * attributes, plus elapsed seconds since startTime.
     */
    public boolean sendUpdatePacket(String login, String ip, long inputOctets, long outputOctetets, String acctSessionId, long startTime)
    {
    	boolean result = false;
    	try{
    		RadiusPacket packet = makePacket(login, RadiusPacket.ACCOUNTING_REQUEST, ip, secret, nasId, acctSessionId);
    		// 40 = Acct-Status-Type
    		packet.setIntAttribute(-1, 40, RadiusPacket.ACCOUNTING_STATUS_UPDATE);

    		// The high 32 bits of each total go to the Gigawords attributes and the low 32 bits
    		// below; e.g. 5,000,000,000 octets gives 1 gigaword and 705,032,704 octets.
    		int inputGigaWords = (int)(inputOctets >> 32);
    		int outputGigaWords = (int)(outputOctetets >> 32);

    		// 52 = Acct-Input-Gigawords, 53 = Acct-Output-Gigawords
    		packet.setIntAttribute(-1, 52, inputGigaWords);
    		packet.setIntAttribute(-1, 53, outputGigaWords);
            
    		// The mask keeps the low 32 bits, and the int cast keeps that bit pattern, so values
    		// at or above 2^31 appear as negative ints.
    		int input = (int)(inputOctets & 0xFFFFFFFFL);
    		int output = (int)(outputOctetets & 0xFFFFFFFFL);
    		
            
    		// 42 = Acct-Input-Octets, 43 = Acct-Output-Octets
    		packet.setIntAttribute(-1, 42, input);
    		packet.setIntAttribute(-1, 43, output);
    		long delta = System.currentTimeMillis() - startTime;
    		// 46 = Acct-Session-Time, computed in whole seconds as in sendStopPacket.
    		packet.setIntAttribute(-1, 46, (int)(delta/1000));
    		RadiusPacket response = sendPacket(packet, accountHost, accountPort);
    		result = response.getCode() == RadiusPacket.ACCOUNTING_RESPONSE;    		
    	} catch (Exception e) {
        	e.printStackTrace();
        }
    	return result;
    }
    
    private RadiusPacket sendPacket(RadiusPacket packet,String hostName,int port) throws SocketException, UnknownHostException, IOException, NoSuchAlgorithmException, InvalidKeyException, BGException
    {
        // The packet is encoded with the shared secret into a 4096-byte buffer, and the reply
        // buffer below has the same size.
        ByteBuffer bb = ByteBuffer.allocate(4096);        
        packet.write(bb, secret);
        byte[] outBytes = bb.array();

        DatagramSocket socket = new DatagramSocket();
        DatagramPacket packetIn = new DatagramPacket(new byte[4096 ], 4096);
        try {
            // receive blocks for at most 9 seconds and then throws SocketTimeoutException, an
            // IOException passed on to the caller.
            socket.setSoTimeout(9000);
            InetAddress address = InetAddress.getByName(hostName);
            DatagramPacket outPacket = new DatagramPacket(outBytes,bb.limit(), address,port);

            socket.send(outPacket);
            socket.receive(packetIn);
        } finally {
            // The socket is closed whether sending and receiving succeed or not.
            socket.close();
        }
        
        // Parsed from the whole receive buffer, which holds the datagram at its start.
        RadiusPacket response = RadiusPacket.parse(ByteBuffer.wrap(packetIn.getData()));
        return response;
    }
        
    

    private RadiusPacket makeAuthPacket(String login,String passwd, String ip, String realm, byte[] secret, String nasId, String acctSessionId) throws NoSuchAlgorithmException, UnsupportedEncodingException{
        // The realm is appended to the login, e.g. login 'u1' with realm 'r' becomes 'u1@r'; an
        // empty realm leaves it unchanged.
        if(!Utils.isEmptyString(realm)){
            login += "@" + realm;
        }
        
        RadiusPacket packet = makePacket(login, RadiusPacket.ACCESS_REQUEST, ip, secret, nasId, acctSessionId);
        
        // The PAP password is encoded with the same shared secret used later to write the packet.
        RadiusUtils.setPapPassword(packet, secret, passwd);
        return packet;
    }
    
    
    /**
     * Static counter shared by all instances and incremented for each packet built.
     */
    private static int identifier = 0;
    
    /**
     * Fills the attributes shared by auth and accounting requests; the int from WiFiUtil.getIp(ip)
     * is written both as NAS-Port and as Framed-IP-Address.
     */
    private static RadiusPacket makePacket(String login, byte code, String ip, byte[] secret, String nasId, String acctSessionId) {
        // The packet identifier is the counter modulo 256, e.g. when the counter reaches 256 the
        // id wraps to 0.
        RadiusPacket packet = new RadiusPacket(code, (byte) (++identifier % 256 & 0xFF));
        RadiusAttribute atr = new RadiusAttribute(32);
        atr.setStringValue(nasId);
        // 32 = NAS-Identifier
        packet.setStringAttribute(-1, 32, nasId);
        // 5 = NAS-Port
        packet.setIntAttribute(-1, 5, WiFiUtil.getIp(ip));
        // 44 = Acct-Session-Id
        packet.setStringAttribute(-1, 44, acctSessionId);
        // 1 = User-Name
        packet.setStringAttribute(-1, 1, login);
        // 8 = Framed-IP-Address
        packet.setIntAttribute(-1, 8, WiFiUtil.getIp(ip));
        // Runs and parses the full arp listing for every packet built; Calling-Station-Id is added
        // only when the IP has a complete ARP entry.
        String mac = ARPUtil.getMACForIp(ip);
        if (mac != null) {
             // 31 = Calling-Station-Id
             packet.setStringAttribute(-1, 31, mac);
        }
        return packet;
    }
}
