/*
 * Decodes fixed 68-byte SNMP interface counter records and turns successive readings for one
 * interface into per-interval byte counts. The base fillData reads the counters at absolute
 * offsets without moving the buffer. The input and output subclasses then look up the previous
 * record for the same ifIndex in the shared lastSnmp map and set octets to the difference,
 * covering device restarts and 32-bit counter wraparound. getData writes the counters back in the
 * same layout.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.nio.ByteBuffer;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.common.ByteBufferUtils;

public class SnmpFlowRecord
	extends Data
{
	static final Logger logger = LogManager.getLogger();

	// The snmp_flow record (68 bytes), 4-byte fields at offsets:
	// 0  sysUpTime
	// 4  ifIndex
	// 20 ifAdminStatus
	// 24 ifOperStatus
	// 28 ifLastChange
	// 32 inputOctets
	// 52 outputOctets
	// all other fields are padding

	public static final int RECORD_SIZE = 68;

	/**
	 * Previous record per interface index, supplied by the caller; subclasses only read it to
	 * compute deltas, nothing here writes to it.
	 */
	protected final Map<Integer, SnmpFlowRecord> lastSnmp;

	protected ByteBuffer data = ByteBuffer.allocate(RECORD_SIZE);

	/** <pre>Набор заплаток для засад со счетчиками интерфейсов оборудования</pre> */
	public static volatile boolean FIX_OVERFLOW = false;

	protected int snmpInterface;
	protected long snmpInputOctets;
	protected long snmpOutputOctets;
	protected long snmpSysUptime;
	protected int snmpAdminStatus;
	protected int snmpOperStatus;
	protected long snmpStatusLastChange;



	public SnmpFlowRecord( Map<Integer, SnmpFlowRecord> lastSnmp )
	{
		this.lastSnmp = lastSnmp;
	}

	@Override
	public long getMilliseconds() {
		return milliseconds;
	}

	public int snmpGetInteface()
	{
		return snmpInterface;
	}

	public void fillData( final ByteBuffer byteBuffer )
	{
		// All reads are absolute gets relative to this start, so the caller must advance the
		// buffer by RECORD_SIZE itself; the final position(offset) leaves the position where it
		// was.
		int offset = byteBuffer.position();
		snmpInterface = byteBuffer.getInt( offset + 4 );
		// Masking widens the unsigned 32-bit counter, so 0xFFFFFFFF becomes 4294967295 instead of
		// -1.
		snmpInputOctets = byteBuffer.getInt( offset + 32 ) & 0xFFFFFFFFL;
		snmpOutputOctets = byteBuffer.getInt( offset + 52 ) & 0xFFFFFFFFL;
		snmpSysUptime = byteBuffer.getInt( offset ) & 0xFFFFFFFFL;
		snmpAdminStatus = byteBuffer.getInt( offset + 20 );
		snmpOperStatus = byteBuffer.getInt( offset + 24 );
		snmpStatusLastChange = byteBuffer.getInt( offset + 28 ) & 0xFFFFFFFFL;

		// Rebinds both addresses to the IPv4 arrays and zeroes them, since a counter record has no
		// endpoints; octets is not reset here and is set by the subclasses.
		srcAddress.address = ipv4SrcAddress;	srcAddress.clear();
		dstAddress.address = ipv4DstAddress;	dstAddress.clear();

		nextHop = 0;
		packets = 0;
		first = 0;
		last = 0;
		srcPort = 0;
		dstPort = 0;
		diffServ = 0;

		byteBuffer.position( offset );
	}

	public ByteBuffer getData()
	{
		// Only uptime, ifIndex and the two octet counters are written, so status and last-change
		// come back as zero. After the first two ints, six zeros reach offset 32, four more reach
		// 52 and three pad to 68.
		ByteBuffer bb = ByteBuffer.allocate( RECORD_SIZE );
		ByteBufferUtils.putUnsignedInt( bb, snmpSysUptime );
		bb.putInt( snmpInterface );
		bb.putInt( 0 );
		bb.putInt( 0 );
		bb.putInt( 0 );
		bb.putInt( 0 );
		bb.putInt( 0 );
		bb.putInt( 0 );
		ByteBufferUtils.putUnsignedInt( bb, snmpInputOctets );
		bb.putInt( 0 );
		bb.putInt( 0 );
		bb.putInt( 0 );
		bb.putInt( 0 );
		ByteBufferUtils.putUnsignedInt( bb, snmpOutputOctets );
		bb.putInt( 0 );
		bb.putInt( 0 );
		bb.putInt( 0 );
		// Rewinds so the caller reads the record from offset 0.
		bb.rewind();
		return bb;
	}

	@Override
	public String toString()
	{
		StringBuilder result = new StringBuilder( 50 )
				.append( "Flow " );

		result.append( getInputInterface() );
		result.append( ':' )
				.append( getSrcIpAddress() );
		result.append( ':' );
		result.append( getSrcPort() );
		result.append( " / " );
		result.append( getOutputInterface() );
		result.append( ':' )
				.append( getDstIpAddress() );
		result.append( ':' );
		result.append( getDstPort() );
		result.append( ' ' );
		result.append( getOctets() );

		result.append( " nextHop: " );
		result.append( IPUtils.convertLongIpToString( getNextHop() ) );

		return result.toString();
	}

	public static class SnmpFlowInput
			extends SnmpFlowRecord
	{
		public SnmpFlowInput( Map<Integer, SnmpFlowRecord> lastSnmp )
		{
			super( lastSnmp );
		}

		@Override
		public void fillData( final ByteBuffer byteBuffer )
		{
			super.fillData( byteBuffer );

			// With no earlier record for this interface, octets keeps whatever value it already
			// held.
			SnmpFlowRecord snmp = lastSnmp.get( snmpInterface );
			if( snmp != null )
			{
				boolean newer = true;
				// Treated as a restart when uptime went down while the wall clock advanced, or
				// when more milliseconds passed than the raw uptime value; the whole current
				// counter is then counted. If uptime went down but the clock did not advance,
				// newer becomes false and octets ends as 0.
				if( ( snmpSysUptime < snmp.snmpSysUptime && ( newer = milliseconds > snmp.milliseconds ) )
					|| milliseconds - snmp.milliseconds > snmpSysUptime )
				{
					logger.debug( "Hardware reset detected" );
					octets = snmpInputOctets;
				}
				else if( newer )
				{
					if( snmpInputOctets >= snmp.snmpInputOctets )
					{
						octets = snmpInputOctets - snmp.snmpInputOctets;
					}
					else
					{
						if( milliseconds > snmp.milliseconds )
						{
							if( logger.isDebugEnabled() )
							{
								logger.debug( MessageFormat.format(
										"Counter overflow detected,  currentSysUpTime: {0,number,######0}, prevSysUpTime: {1,number,######0}, current: {2,time,yyyy-MM-dd HH:mm:ss}, prev: {3,time,yyyy-MM-dd HH:mm:ss}",
										snmpSysUptime / 10, snmp.snmpSysUptime / 10, new Date( milliseconds ), new Date( snmp.milliseconds ) ) );
							}

							// The delta is zeroed and the previous counter is kept, so the next
							// reading is measured from it; an alarm is raised with a one-hour
							// millisecond value.
							if( snmpInputOctets == 0 && FIX_OVERFLOW )
							{
								logger.warn( "Counter new value is 0." );
								octets = 0L;
								snmpInputOctets = snmp.snmpInputOctets;

								String key = "ipn.snmp.overflowWithZero";
								AlarmSender.sendAlarm( key, 60 * 60 * 1000L, "Ошибка счетчика snmp",
										"Обнаружено переполнение счетчика snmp, однако новое значение счетчика интерфейса " + snmpInterface + " = 0." );
							}
							else
							{
								// Wrap example: previous 4294967040 and current 16 give 4294967295
								// + 16 - 4294967040 = 271.
								octets = 0xFFFFFFFFL + snmpInputOctets - snmp.snmpInputOctets;
							}
						}
						else
						{
							// A lower counter with no clock advance is taken as a stale reading
							// and counts nothing.
							octets = 0;
						}
					}
				}
				else
				{
					octets = 0;
				}
			}

			inputInterface = snmpInterface;
			// -1 marks the direction this record does not carry.
			outputInterface = -1;
		}
	}

	public static class SnmpFlowOutput
			extends SnmpFlowRecord
	{
		public SnmpFlowOutput( Map<Integer, SnmpFlowRecord> lastSnmp )
		{
			super( lastSnmp );
		}

		@Override
		public void fillData( final ByteBuffer byteBuffer )
		{
			super.fillData( byteBuffer );

			// Same decision tree as the input side, applied to the output counter.
			SnmpFlowRecord snmp = lastSnmp.get( snmpInterface );
			if( snmp != null )
			{
				boolean newer = true;
				if( ( snmpSysUptime < snmp.snmpSysUptime && ( newer = milliseconds > snmp.milliseconds ) )
					|| milliseconds - snmp.milliseconds > snmpSysUptime )
				{
					logger.debug( "Hardware reset detected" );
					octets = snmpOutputOctets;
				}
				else if( newer )
				{
					if( snmpOutputOctets >= snmp.snmpOutputOctets )
					{
						octets = snmpOutputOctets - snmp.snmpOutputOctets;
					}
					else
					{
						if( milliseconds > snmp.milliseconds )
						{
							if( logger.isDebugEnabled() )
							{
								logger.debug( MessageFormat.format(
										"Counter overflow detected,  currentSysUpTime: {0,number,######0}, prevSysUpTime: {1,number,######0}, current: {2,time,yyyy-MM-dd HH:mm:ss}, prev: {3,time,yyyy-MM-dd HH:mm:ss}",
										snmpSysUptime / 10, snmp.snmpSysUptime / 10, new Date( milliseconds ), new Date( snmp.milliseconds ) ) );
							}

							if( snmpOutputOctets == 0 && FIX_OVERFLOW )
							{
								logger.warn( "Counter new value is 0." );
								octets = 0L;
								snmpOutputOctets = snmp.snmpOutputOctets;

								String key = "ipn.snmp.overflowWithZero";
								AlarmSender.sendAlarm( key, 60 * 60 * 1000L, "Ошибка счетчика snmp",
										"Обнаружено переполнение счетчика snmp, однако новое значение счетчика интерфейса " + snmpInterface + " = 0." );
							}
							else
							{
								// Same wrap arithmetic as the input side, on the output counter.
								octets = 0xFFFFFFFFL + snmpOutputOctets - snmp.snmpOutputOctets;
							}
						}
						else
						{
							octets = 0L;
						}
					}
				}
				else
				{
					octets = 0L;
				}
			}

			// Output traffic is reported on the output interface only; -1 marks the unused input
			// side.
			inputInterface = -1;
			outputInterface = snmpInterface;
		}
	}
}
