package ru.seltevo.bgbilling.kernel.network.flow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import ru.seltevo.test.Console;

/**
 * The mains of IPFIXArray and SFlowRecord parse the captured packets that they hold.
 */
public class FlowToolsTest
{
	@Test
	public void ipfixTemplatesThenTheirRecords()
		throws Exception
	{
		// the template set defines two templates; the data packet then gives 14 records
		assertEquals( "2\n14", Console.capture( () -> IPFIXArray.main( new String[0] ) ).trim() );
	}

	@Test
	public void sflowSamplesScaledByTheSamplingRate()
		throws Exception
	{
		// two ARP frames of 110 bytes sampled 1 in 1000 from interface 24 to none (0x3fffffff)
		String flow = "Flow 24:0.0.0.0:0 / 1073741823:0.0.0.0:0 110000 ToS/DiffServ: 0 nextHop: 0.0.0.0";
		// The output is trimmed before comparing. 110000 is the 110-byte frame times the sampling
		// rate of 1000.
		assertEquals( "true\n" + flow + "\n" + flow, Console.capture( () -> SFlowRecord.main( new String[0] ) ).trim() );
	}
}
