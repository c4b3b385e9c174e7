/*
 * Picks the IP address to give a DHCP client by reading a VLAN number from an option 82 sub-option
 * of the relay agent data and looking it up in the gate's tables. The lookup in gate.clientIpMap
 * by VLAN comes first. Only when it misses is the client MAC, rewritten as space-separated hex
 * pairs, looked up in that VLAN's map in gate.clientPortMacIpMap. A null result means no address
 * could be chosen: the option data is absent or too short, or neither map has an entry.
 */
package seltevo.billing.server.ext.dhcp;

import java.nio.channels.DatagramChannel;

import ru.seltevo.common.Utils;

/**
 * based on Vlan info from DHCP packet
 */
public class DHCPVlanRelayProcessor extends DHCPRelayProcessor {

    @Override
    protected DHCPIpAddress getIpAddress(DHCPGate gate, DHCPPacket packet, DHCPClientIdentifier clientIdentifier) {

        log.debug("Getting ip info...");

        // get VLAN number
        log.debug("Trying to read postion = {}", position_82);
        if (packet.optionAgentInformation == null
                || packet.optionAgentInformation.getSubOption(option_82) == null
                || packet.optionAgentInformation.getSubOption(option_82).value == null) {
            log.debug("Option 82 suboption {} not found", option_82);
            return null;
        }
        byte[] subOptionValue = packet.optionAgentInformation.getSubOption(option_82).value;
        // Two bytes are read starting at position_82, so the value must hold at least position_82
        // + 2 bytes; a negative position is turned away here rather than throwing.
        if (position_82 < 0 || subOptionValue.length < position_82 + 2) {
            log.debug("Option 82 suboption {} is too short for position {}", option_82, position_82);
            return null;
        }
        byte portId1 = subOptionValue[position_82];
        byte portId2 = subOptionValue[position_82 + 1];
        log.debug("Success!!");
        // Big-endian 16-bit value: bytes 0x01 and 0x2C give 256 + 44 = 300. The unsigned
        // conversion keeps bytes above 0x7F from sign-extending into the high bits.
        int vlan = Utils.unsignedByteToInt(portId1) << 8 | Utils.unsignedByteToInt(portId2);
        log.debug("Vlan = {}", vlan);

        // get pre-defined IP address by VLAN, then by MAC
        byte[] ipAddress = gate.clientIpMap.get(vlan);
        if(ipAddress != null) {
            log.debug("Address by vlan = {}", ipAddress);
        } else {
            log.debug("Address by vlan not found!!!");
            // Only the first six bytes of chaddr are used, the length of an Ethernet hardware
            // address.
            byte[] reqMac = new byte[6];
            System.arraycopy(packet.chaddr, 0, reqMac, 0, 6);
            String macStr = Utils.bytesToHexString(reqMac);
            log.debug("MAC from request = {}", macStr);
            String newMac = "";
            // Splits the twelve hex digits into six two-digit groups joined by single spaces, the
            // form used as the key in the per-VLAN MAC lookup below.
            for(int i=0; i<6; i++){
                newMac += macStr.substring(i*2, i*2+2);
                if(i!=5) {
                    newMac += " ";
                }
            }
            log.debug("MAC after convert = {}", newMac);

            java.util.Map<String, byte[]> macIpMap = gate.clientPortMacIpMap.get(vlan);
            if (macIpMap != null && macIpMap.get(newMac) != null) {
                ipAddress = macIpMap.get(newMac);
                log.debug("Address by MAC = {}", ipAddress);
            } else {
                log.debug("Address by MAC was not found");
            }
        }

        return ipAddress != null ? new DHCPIpAddress(ipAddress) : null;
    }

    public DHCPVlanRelayProcessor(DHCPSetup setup, DatagramChannel channel) {
        super(setup, channel);
    }
}
