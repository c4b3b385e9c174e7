package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.Utils;

public class SFlowRecord
	extends Data
{
	private final static Logger logger = LogManager.getLogger();

	// NFT_ETHHDR_SIZ = (2*ETHER_ADDR_LEN + 2)
	private final static int NFT_ETHHDR_SIZ = 14;

	private final static int NFT_IP_HEADER_SIZE = 20;

	// Ethernet header plus minimal IPv4 header
	private final static int NFT_MIN_SIZ = NFT_ETHHDR_SIZ + NFT_IP_HEADER_SIZE;

	// 802.3 (Ethernet) enforces a maximum packet size of 1500 bytes ('ETH_DATA_LEN')
	private final static int NFT_MAX_8023_LEN = 1500;


	// sFlow version
	int sFlowVersion;

	/*_________________---------------------------__________________
	  _________________      header protocol      __________________
	  -----------------___________________________------------------
	*/
	class PACKET_HEADER_PROTOCOL
	{
		/** Ethernet (ISO8023)*/             public static final int HEADER_ETHERNET_ISO8023     = 1;
		/** ISO88024 token bus*/             public static final int HEADER_ISO88024_TOKENBUS    = 2;
		/** ISO88025 token ring*/            public static final int HEADER_ISO88025_TOKENRING   = 3;
		/** FDDI */                          public static final int HEADER_FDDI                 = 4;
		/** Frame Relay */                   public static final int HEADER_FRAME_RELAY          = 5;
		/** X25 */                           public static final int HEADER_X25                  = 6;
		/** PPP (Serial etc) */              public static final int HEADER_PPP                  = 7;
		/** SMDS */                          public static final int HEADER_SMDS                 = 8;
		/** pure AAL5 */                     public static final int HEADER_AAL5                 = 9;
		/** IP over AAL5, including LLC */   public static final int HEADER_AAL5_IP              = 10;
		/** IPv4 */							 public static final int HEADER_IPv4                 = 11;
		/** IPv6 */							 public static final int HEADER_IPv6                 = 12;
		/** MPLS */							 public static final int HEADER_MPLS				 = 13;
	}

	/*_________________---------------------------__________________
	  _________________          flow tag          __________________
	  -----------------___________________________------------------
	*/
	class SFLOW_TYPE_TAG
	{
		/** header at sampled point*/           public static final int FLOW_HEADER = 1;
		/** unstripped Ethernet header*/        public static final int FLOW_ETHERNET = 2;
		/** IP version 4 data*/                 public static final int FLOW_IPV4 = 3;
		/** IP version 6 data*/                 public static final int FLOW_IPV6 = 4;

		/** extended switch data*/              public static final int FLOW_EX_SWITCH = 1001;
		/** extended router data*/              public static final int FLOW_EX_ROUTER = 1002;
		/** extended gateway data*/             public static final int FLOW_EX_GATEWAY = 1003;
		/** extended user data*/                public static final int FLOW_EX_USER = 1004;
		/** extended URL data*/                 public static final int FLOW_EX_URL = 1005;
		/** extended mpls data*/                public static final int FLOW_EX_MPLS = 1006;
		/** extended NAT data*/                 public static final int FLOW_EX_NAT = 1007;
		/** extended MPLS tunnel data*/         public static final int FLOW_EX_MPLS_TUNNEL = 1008;
		/** extended MPLS VC data*/             public static final int FLOW_EX_MPLS_VC = 1009;
		/** extended MPLS FEC data*/            public static final int FLOW_EX_MPLS_FTN = 1010;
		/** extended MPLS LDP FEC data*/        public static final int FLOW_EX_MPLS_LDP_FEC = 1011;
		/** VLAN Tunnel*/                       public static final int FLOW_EX_VLAN_TUNNEL = 1012;
		/** Not standart sflow tag*/			public static final int SFLFLOW_EX_PROCESS = 17612803;
	}

	/*_________________---------------------------__________________
	  _________________           formats          __________________
	  -----------------___________________________------------------
	*/
	class SFLOW_SAMPLE_FORMAT
	{
		/** enterprise 0, format 1 flow */              public static final int FLOW_SAMPLE = 1;
		/** enterprise 0, format 2 counter */           public static final int COUNTERS_SAMPLE = 2;
		/** enterprise 0, format 3 flow */              public static final int FLOW_SAMPLE_EXPANDED = 3;
		/** enterprise 0, format 4 counter */           public static final int COUNTERS_SAMPLE_EXPANDED = 4;
	}


	private static final long getUnsignedInt(ByteBuffer data)
	{
		return (data.getInt() & 0xffffffffL);
	}

	private static final short getUnsignedByte(ByteBuffer data)
	{
		return (short)(data.get() & 0xFF);
	}

	private static final int getUnsignedShort(ByteBuffer data)
	{
		return (data.getShort() & 0xFFFF);
	}

	public void setMilliseconds(long milliseconds) {
		this.milliseconds = milliseconds;
	}


	/**
	 * Parses one sFlow sample from the buffer's position into the flow fields, which are reset
	 * first so a skipped or short sample leaves zeros rather than the previous record's values.
	 * Only flow samples (formats 1 and 3) are decoded; counter samples leave every field at zero.
	 */
	public void fillData(ByteBuffer data) {
		octets = 0;
		packets = 0;
		first = 0;
		last = 0;
		nextHop = 0;
		inputInterface = 0;
		outputInterface = 0;
		srcAddress.address = ipv4SrcAddress;	srcAddress.clear();
		srcPort = 0;
		dstAddress.address = ipv4DstAddress;	dstAddress.clear();
		dstPort = 0;
		diffServ = 0;
		protocol = 0;

		int formatSampleData  = data.getInt();
		int sizeLength = data.getInt();

		switch (formatSampleData)
		{
			case SFLOW_SAMPLE_FORMAT.FLOW_SAMPLE:
			case SFLOW_SAMPLE_FORMAT.FLOW_SAMPLE_EXPANDED:
			{
				boolean expanded = (formatSampleData == SFLOW_SAMPLE_FORMAT.FLOW_SAMPLE_EXPANDED);
				int seq = data.getInt();
				if(expanded) {
					int type = data.getInt();
					int indx = data.getInt();
				} else {
					int type_indx = data.getInt();
				}
				packets = getUnsignedInt(data);

				int pool = data.getInt();
				int drop = data.getInt();
				if(expanded) {
					int inputFormat = data.getInt();
					inputInterface = data.getInt();
					int outputFormat = data.getInt();
					outputInterface = data.getInt();
				} else {
					// The compact format packs the interface as a 32-bit value; masking with
					// 0x3fffffff drops the two format bits, so 0x4000_0123 yields 0x0123.
					inputInterface = (int)(getUnsignedInt(data) & 0x3fffffff);
					outputInterface = (int)(getUnsignedInt(data) & 0x3fffffff);
				}
				long recordsCount = getUnsignedInt(data);
				int sampleCounter = 0;
				for(long recordNum = 0; recordNum < recordsCount; recordNum++) {
					// Each record may shrink the limit to its header bytes, so the limit is
					// restored before the remaining-byte check, or a later record would be judged
					// against the previous record's header.
					data.limit(data.capacity());
					if(data.remaining() < 8) {
						break;
					}
					int formatFlowData = data.getInt();
					int flowDataLength = data.getInt();
					int sampleStartPos = data.position();
					// A negative or oversized length stops the loop, since seeking to
					// sampleStartPos + flowDataLength would leave the buffer.
					if(flowDataLength < 0 || flowDataLength > data.remaining()) {
						break;
					}
					switch (formatFlowData) {
						case SFLOW_TYPE_TAG.FLOW_EX_ROUTER: {
							if(flowDataLength >= 4) {
								int ipv = data.getInt();
								// An IPv4 next hop needs 4+4+4+4 = 16 bytes of record, an IPv6 one
								// needs 4+16+4+4 = 28, so the body is read only when the record is
								// long enough.
								if(flowDataLength >= (ipv == 1 ? 16 : 28)) {
									if(ipv == 1) {
										nextHop = getUnsignedInt(data);
									} else {
										// IPv6 next hop is skipped
										data.get(new byte[16]);
									}
									int srcMaskLen = data.getInt();
									int dstMaskLen = data.getInt();
								}
							}
							// falls through
						}
						// Router data falls through here, so whatever it read, the position is
						// always realigned to the end of the record.
						default: {
							data.position(sampleStartPos + flowDataLength);
							break;
						}
						case SFLOW_TYPE_TAG.FLOW_IPV4: {
							// The IPv4 record carries eight 4-byte words (length, protocol, two
							// addresses, two ports, TCP flags, ToS), so fewer than 32 bytes are
							// skipped.
							if(flowDataLength < 32) {
								break;
							}
							long protoLen = getUnsignedInt(data);
							protocol = data.getInt();
							data.get(srcAddress.address);
							data.get(dstAddress.address);
							srcPort = data.getInt();
							dstPort = data.getInt();
							int tcpFlag = data.getInt();
							diffServ = data.getInt();

							octets = protoLen;
							break;
						}
						case SFLOW_TYPE_TAG.FLOW_HEADER: {
							/*
								header_protocol          0 enum sampled_header_type
								frame_length             0 unsigned int
								stripped                 0 unsigned int
								header_length            0 unsigned int header_bytes[header_length]
								struct extended_data     0 ...
							*/
							if(flowDataLength < (sFlowVersion >= 5 ? 16 : 12)) {
								break;
							}
							int offsetToIPV4 = 0;
							int headerProtocol = data.getInt();
							long sampledPacketSize = getUnsignedInt(data);
							long stripped = 0;
							if(sFlowVersion >= 5) {
								stripped = getUnsignedInt(data);
							}
							int headerLen = data.getInt();
							int startPos = data.position();
							// The declared header length is clamped to the bytes left in the
							// record and to zero, then used as the limit, so header parsing cannot
							// read past its record.
							headerLen = Math.max(0, Math.min(headerLen, sampleStartPos + flowDataLength - startPos));
							data.limit(startPos + headerLen);

							int typeLen = 0;
							if(headerProtocol == PACKET_HEADER_PROTOCOL.HEADER_ETHERNET_ISO8023)
							{
								logger.debug("Ethernet header");
								if(headerLen < NFT_ETHHDR_SIZ) {
									break;
								}
								byte[] dstMAC = new byte[6];
								byte[] srcMAC = new byte[6];
								data.get(dstMAC);
								data.get(srcMAC);

								typeLen = getUnsignedShort(data);

								// Below 14 + 20 = 34 bytes there is no room for an IPv4 header
								// after Ethernet, so decoding stops after reading the type field.
								if (headerLen < NFT_MIN_SIZ) {
									logger.debug("not enough for an IPv4 header");
									break;
								}

								if (typeLen == 0x8100)
								{
									// an 802.1Q VLAN tag - skip it and get the inner type
									int vlanTag = getUnsignedShort(data);
									typeLen = getUnsignedShort(data);
								}

								if (typeLen == 0x0200  // XEROX PUP
									|| typeLen == 0x0201 // PUP Addr Trans
									|| typeLen == 0x0600) // XEROX NS IDP
								{
									logger.debug("IPX");
									break;
								}
								else if (typeLen <= NFT_MAX_8023_LEN)
								{
									// assume 802.3 (+LLC)
									// next three bytes are LLC segment
									data.mark();
									// AA AA 03 marks a SNAP header; only the zero OUI carries an
									// EtherType after it.
									if(data.get() == (byte)0xAA 
										&& data.get() == (byte)0xAA
										&& data.get() == (byte)0x03)
									{
										// since UI == 0x03 we know it is the simple
										// 5-byte header case. Now get 16-bit type
										if (data.get() != (byte) 0x00 || data.get() != (byte) 0x00 || data.get() != (byte) 0x00) {
											logger.debug("No further decode for vendor-specific protocol (VSNAP_OUI)");
											break;
										}
										// now get the inner type
										typeLen = getUnsignedShort(data);
									}
									else if(data.reset() == null
										|| data.get() != (byte) 0x06 || data.get() != (byte) 0x06 || data.get() != (byte) 0x01)
									{
										// anything else - assume 802.3+802.2 header, no SNAP
										logger.debug("assume 802.3+802.2 header, no SNAP");
										break;
									} else {
										// 802.2 LLC header
										typeLen = 0x0800;
									}
								}

								// The mark is placed at the IP header so the reset below leaves
								// the position there for the protocol switch, after the version
								// byte was peeked.
								data.mark();
								if(typeLen == 0x0800) {
									logger.debug("IPV4");
									// now assume the remainder is IP

									if ((data.limit() - data.position()) < NFT_IP_HEADER_SIZE) {
										logger.debug("Small header size");
										break;
									}
									byte version = data.get();
									if ((version >> 4) != 4) {
										// not version 4 (maybe 6)
										logger.debug("not version 4");
										break;
									}
									if ((version & 0xF) < 5) {
										logger.debug("not IP (hdr len must be 5 quads or more)");
										break;
									}
									// Counts the bytes from the header start to the IP header,
									// excluding the version byte, so for untagged Ethernet the offset is 14; it
									// is subtracted from the sampled size when no length is found.
									offsetToIPV4 = data.position() - 1 - startPos;
									// good bet it is IP
									headerProtocol = PACKET_HEADER_PROTOCOL.HEADER_IPv4;
								}
								if(typeLen == 0x86dd) { // IPv6
									byte version = data.get();
									if ((version >> 4) != 6) {
										// not version 6
										break;
									}
									offsetToIPV4 = data.position() - 1 - startPos;
									headerProtocol = PACKET_HEADER_PROTOCOL.HEADER_IPv6;
								}
								data.reset();
							}

							switch(headerProtocol) {
								case PACKET_HEADER_PROTOCOL.HEADER_ISO88024_TOKENBUS:
								case PACKET_HEADER_PROTOCOL.HEADER_ISO88025_TOKENRING:
								case PACKET_HEADER_PROTOCOL.HEADER_FDDI:
								case PACKET_HEADER_PROTOCOL.HEADER_FRAME_RELAY:
								case PACKET_HEADER_PROTOCOL.HEADER_X25:
								case PACKET_HEADER_PROTOCOL.HEADER_PPP:
								case PACKET_HEADER_PROTOCOL.HEADER_SMDS:
								case PACKET_HEADER_PROTOCOL.HEADER_AAL5:
								case PACKET_HEADER_PROTOCOL.HEADER_AAL5_IP:
								case PACKET_HEADER_PROTOCOL.HEADER_MPLS: {
									logger.debug("No decode header protocol="+headerProtocol);
									break;
								}
								case PACKET_HEADER_PROTOCOL.HEADER_IPv4: {
									logger.debug("IP header");
									if (data.remaining() < NFT_IP_HEADER_SIZE) {
										logger.debug("Small header size");
										break;
									}
									// decode IP version 4 header
									int version = getUnsignedByte(data); // ip.version_and_headerLen
									diffServ = data.get();
									int totalLength = getUnsignedShort(data); // ip.totalLength
									int identification = getUnsignedShort(data); // ip.identification
									int fragmentOffset = getUnsignedShort(data); // ip.flags_and_fragmentOffset
									int ttl = data.get();
									short proto = getUnsignedByte(data); // ip.protocol
									protocol = proto;
									int checksum = data.getShort();
									data.get(srcAddress.address);
									data.get(dstAddress.address);
									// remaining bytes are options - ignore

									// check fragmentOffset, return only first
									if ((fragmentOffset & 0x1FFF) <= 0) {
										// decode TCP or UDP here
										if (data.remaining() >= 8) {
											switch (proto)
											{
												case 0x06://IP_PROTO_TCP :
												{
													srcPort = getUnsignedShort(data);
													dstPort = getUnsignedShort(data);
													break;
												}
												case 0x11:// IP_PROTO_UDP :
												{
													srcPort = getUnsignedShort(data);
													dstPort = getUnsignedShort(data);
													// For UDP the length field, which counts the UDP
													// header plus payload, becomes the octet count, so
													// the fallback below is not used.
													octets = getUnsignedShort(data);
													int chksum = data.getShort();
													break;
												}
												default :
												{
													break;
												}
											}
										}
									}
									break;
								}
								case PACKET_HEADER_PROTOCOL.HEADER_IPv6: {
									logger.debug("No decode header protocol="+headerProtocol);
									break;
								}
								default: {
									logger.debug("Undefined header protocol="+headerProtocol+", type="+typeLen);
								}
							}
							if(octets == 0) {
								// Example: a 1514-byte sampled frame with 4 stripped bytes and an
								// offset of 14 gives 1514 - 4 - 14 = 1496.
								octets = sampledPacketSize - stripped - offsetToIPV4;
							}
							// Moves past the header bytes and restores the limit; the outer loop
							// then repositions to the end of the record anyway.
							data.position(data.limit());
							data.limit(data.capacity());
							break;
						}
					}

					data.limit(data.capacity());
					data.position(sampleStartPos + flowDataLength);
				}

				// Scales the per-packet size by the sampling field read above, so 1495 octets with
				// a value of 512 give 765440.
				octets *= packets;
				if(logger.isDebugEnabled() == true) {
					logger.debug((++sampleCounter) + " " + toString());
				}
				break;
			}
		}
	}

	/**
	 * Parses a fixed sample datagram and prints each resulting record, for manual checking.
	 */
	public static void main(String[] argv)
	{
		byte[] data = Utils.stringToBytes("0000000500000001c0a872200000000000000ae903d216a00000000200000001000000ac00000b6902000018000003e800289e7000000000000000183fffffff0000000100000001000000800000000100000072000000040000006effffffffffff0015173dca298100000a080600010800060400010015173dca29c0a80aeb000000000000c0a80a850000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000150000000000000001000000ac00000b6a02000018000003e80028a25800000000000000183fffffff0000000100000001000000800000000100000072000000040000006effffffffffff0015173dca298100000a080600010800060400010015173dca29c0a80aeb000000000000c0a80aac00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000", null);
		SFlowArray array = new SFlowArray(30);
		System.out.println(array.parsePacket(ByteBuffer.wrap(data), System.currentTimeMillis()));
		for(int i=0; i<array.size; i++) {
			System.out.println(array.array[i]);
		}
	}
}
