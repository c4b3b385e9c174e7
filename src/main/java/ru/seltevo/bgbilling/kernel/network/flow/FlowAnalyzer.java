/*
 * Tallies traffic volume per IP address, split by direction, by transport protocol and by a fixed
 * set of well-known ports, and exposes the totals as a sorted list or as a JasperReports data
 * source. Callers feed flows through input or output, which find or create the address's entry in
 * a shared map and pass the matching counter set to add. get copies the current entries and sorts
 * them by incoming volume, and getDataSource wraps that sorted list and derives the "other"
 * columns by subtraction. clear drops all accumulated state, and size reports how many distinct
 * addresses have been seen.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.common.reports.AbstractJRDataSource.AbstractCollectionJRDataSource;
import ru.seltevo.common.reports.AbstractJRDataSource.JRDataSourceField;

public class FlowAnalyzer {

    /**
     * Per-address record with two independent counter sets, one filled by input and one by output;
     * the address is fixed when the entry is created.
     */
    public class FlowAnalizerEntry {
        public final IpAddress ip;
        public final FlowAnalizerOctets input  = new FlowAnalizerOctets();
        public final FlowAnalizerOctets output  = new FlowAnalizerOctets();

        protected FlowAnalizerEntry(IpAddress ip) {
            this.ip = ip;
        }
    }

    /**
     * Running byte totals for one direction of one address. Within this class only add changes
     * them, and only by adding, so the outer class reads the private fields directly while other
     * code uses the getters. octets covers every protocol, each Tcp or Udp subtotal is also
     * included in its protocol total, and each TCP or UDP flow lands in at most one subtotal.
     */
    public class FlowAnalizerOctets {
        private long octets;
        private long octetsTcp;
        private long octetsTcpHttp;
        private long octetsTcpSmtp;
        private long octetsTcpPop3;
        private long octetsTcpImap;
        private long octetsTcpFtp;
        private long octetsUdp;
        private long octetsUdpNamed;
        private long octetsIcmp;

        public long getOctets() {
            return octets;
        }

        public long getOctetsTcp() {
            return octetsTcp;
        }

        public long getOctetsTcpHttp() {
            return octetsTcpHttp;
        }

        public long getOctetsTcpSmtp() {
            return octetsTcpSmtp;
        }

        public long getOctetsTcpPop3() {
            return octetsTcpPop3;
        }

        public long getOctetsTcpImap() {
            return octetsTcpImap;
        }

        public long getOctetsTcpFtp() {
            return octetsTcpFtp;
        }

        public long getOctetsUdp() {
            return octetsUdp;
        }

        public long getOctetsUdpNamed() {
            return octetsUdpNamed;
        }

        public long getOctetsIcmp() {
            return octetsIcmp;
        }
    }

    /**
     * Keyed by address with an initial capacity of 256; entries are removed only by clear.
     */
    private final Map<IpAddress, FlowAnalizerEntry> entries = new HashMap<>(256);

    /**
     * Counts a flow toward ip's input counters and creates the entry the first time the address is
     * seen. The source port is tried first and the destination port second, so a download from
     * source port 80 to destination 51000 counts as HTTP. Always returns null.
     */
    public Void input(IpAddress ip, Data flow) {

        FlowAnalizerEntry e = entries.get(ip);
        if (e == null) {
            // Only a newly seen address is cloned, and the clone, not the caller's object, becomes
            // both the map key and the entry's ip; lookups for known addresses use the argument as
            // given.
            ip = ip.clone();
            entries.put(ip, e = new FlowAnalizerEntry(ip));
        }
        add(e.input, flow.getProtocol(), flow.getSrcPort(), flow.getDstPort(), flow.getOctets());
        return null;
    }

    /**
     * Mirror of input for the output counters, with the ports swapped: the destination port is
     * tried first, so an upload from port 51000 to 443 still counts as HTTP.
     */
    public Void output(IpAddress ip, Data flow) {
        FlowAnalizerEntry e = entries.get(ip);
        if (e == null) {
            ip = ip.clone();
            entries.put(ip, e = new FlowAnalizerEntry(ip));
        }
        add(e.output, flow.getProtocol(), flow.getDstPort(), flow.getSrcPort(), flow.getOctets());
        return null;
    }

    /**
     * Adds octets to the total and to one protocol bucket: protocol 1 goes to ICMP, 0 and 6 go to
     * TCP, 17 goes to UDP, and any other number goes only to the total. For TCP, port1 is matched
     * against the service ports first and port2 only when port1 matches none, so a flow with port1
     * = 25 and port2 = 80 counts as SMTP, not HTTP.
     */
    private void add(final FlowAnalizerOctets e, final int protocol, final int port1, final int port2,
                     final long octets) {
        e.octets += octets;
        l1:
        switch (protocol) {
            case 1: // ICMP
                e.octetsIcmp += octets;
                break;
            case 0:
            case 6: // TCP
                e.octetsTcp += octets;
                // Whether control leaves through the plain break and then the break at the end of
                // the TCP case, or through break l1, it exits the protocol switch. At most one TCP
                // service counter grows per call, and unmatched ports leave the flow in octetsTcp
                // only.
                switch (port1) {
                    case 20: // FTP ! "data"
                    case 21: // FTP
                    case 990: // FTPS
                        e.octetsTcpFtp += octets;
                        break;
                    case 25: // SMTP
                    case 465: // SMTPS
                        e.octetsTcpSmtp += octets;
                        break;
                    case 143: // IMAP
                    case 585: // IMAP
                    case 993: // IMAPS
                        e.octetsTcpImap += octets;
                        break;
                    case 80: // HTTP
                    case 443: //HTTPS
                    case 8080: // HTTP
                    case 8443: //HTTPS
                        e.octetsTcpHttp += octets;
                        break;
                    case 110: // POP3
                    case 995: // POP3
                        e.octetsTcpPop3 += octets;
                        break;
                    default:
                        switch (port2) {
                            case 20: // FTP ! "data"
                            case 21: // FTP
                            case 990: // FTPS
                                e.octetsTcpFtp += octets;
                                break l1;
                            case 25: // SMTP
                            case 465: // SMTPS
                                e.octetsTcpSmtp += octets;
                                break;
                            case 143: // IMAP
                            case 585: // IMAP
                            case 993: // IMAPS
                                e.octetsTcpImap += octets;
                                break;
                            case 80: // HTTP
                            case 443: //HTTPS
                            case 8080: // HTTP
                            case 8443: //HTTPS
                                e.octetsTcpHttp += octets;
                                break l1;
                            case 110: // POP3
                            case 995: // POP3
                                e.octetsTcpPop3 += octets;
                                break;
                            default:
                                break l1;
                        }
                }
                break;
            case 17: // UDP
                e.octetsUdp += octets;
                // UDP with port 42, 43 or 53 at either end, checked in the same port1-then-port2
                // order, is added to octetsUdpNamed; other UDP ports count only toward octetsUdp.
                switch (port1) {
                    case 42: // Named
                    case 43: // Named
                    case 53: // Named
                        e.octetsUdpNamed += octets;
                        break;
                    default:
                        switch (port2) {
                            case 42: // Named
                            case 43: // Named
                            case 53: // Named
                                e.octetsUdpNamed += octets;
                                break;
                        }
                }
                break;
        }
    }

    /**
     * Orders entries by input.octets in descending order, so the heaviest receivers come first;
     * output volume plays no part. Equal totals compare as 0, and because Collections.sort is
     * stable, tied entries keep the order the map produced.
     */
    private final static Comparator<FlowAnalizerEntry> COMPARATOR = new Comparator<FlowAnalizerEntry>() {

        @Override
        public int compare(final FlowAnalizerEntry o1, final FlowAnalizerEntry o2) {
            if (o2.input.octets > o1.input.octets) {
                return 1;
            } else if (o2.input.octets == o1.input.octets) {
                return 0;
            } else {
                return -1;
            }
        }
    };

    /**
     * Returns a fresh list on each call, so sorting never disturbs the map. The list holds the
     * live entry objects, so later input or output calls still change the counters seen through
     * it.
     */
    public Collection<FlowAnalizerEntry> get() {
        List<FlowAnalizerEntry> result = new ArrayList<>(entries.values());
        Collections.sort(result, COMPARATOR);
        return result;
    }

    /**
     * Builds the report source from a list sorted when this method is called: addresses added
     * afterwards do not appear, although the counters of listed entries keep changing.
     */
    public JRRewindableDataSource getDataSource() {
        return new AbstractCollectionJRDataSource<FlowAnalizerEntry>(get()) {
            @Override
            protected JRDataSourceField<FlowAnalizerEntry, Object> newField(JRField jrField) {
                // Maps each report field name to an accessor. Names must match exactly, including
                // case, and any unknown name gets an accessor that yields null instead of an
                // error.
                final String name = jrField.getName();
                if ("ip".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public IpAddress getValue(FlowAnalizerEntry val) throws JRException {
                            return val.ip;
                        }
                    };
                else if ("inputOctets".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octets;
                        }
                    };
                else if ("inputOctetsIcmp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsIcmp;
                        }
                    };
                else if ("inputOctetsTcp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsTcp;
                        }
                    };
                else if ("inputOctetsTcpHttp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsTcpHttp;
                        }
                    };
                else if ("inputOctetsTcpSmtp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsTcpSmtp;
                        }
                    };
                else if ("inputOctetsTcpPop3".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsTcpPop3;
                        }
                    };
                else if ("inputOctetsTcpImap".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsTcpImap;
                        }
                    };
                else if ("inputOctetsTcpFtp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsTcpFtp;
                        }
                    };
                else if ("inputOctetsTcpOther".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        // TCP bytes that matched no service port. For example, 1000 TCP bytes with
                        // 600 HTTP and 100 FTP gives 1000 - 600 - 100 = 300. The result cannot go
                        // negative, because add puts each TCP flow into at most one service
                        // counter.
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsTcp - val.input.octetsTcpHttp - val.input.octetsTcpSmtp - val.input.octetsTcpPop3 - val.input.octetsTcpImap - val.input.octetsTcpFtp;
                        }
                    };
                else if ("inputOctetsUdp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsUdp;
                        }
                    };
                else if ("inputOctetsUdpNamed".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octetsUdpNamed;
                        }
                    };
                else if ("inputOctetsOther".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        // Bytes of protocols that add counted only in the total; protocol 0 is in
                        // the TCP figure, so it is not part of this result. With 1000 total, 50
                        // ICMP, 700 TCP and 200 UDP, the result is 50.
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.input.octets - val.input.octetsIcmp - val.input.octetsTcp - val.input.octetsUdp;
                        }
                    };
                else if ("outputOctets".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octets;
                        }
                    };
                else if ("outputOctetsIcmp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsIcmp;
                        }
                    };
                else if ("outputOctetsTcp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsTcp;
                        }
                    };
                else if ("outputOctetsTcpHttp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsTcpHttp;
                        }
                    };
                else if ("outputOctetsTcpSmtp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsTcpSmtp;
                        }
                    };
                else if ("outputOctetsTcpPop3".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsTcpPop3;
                        }
                    };
                else if ("outputOctetsTcpImap".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsTcpImap;
                        }
                    };
                else if ("outputOctetsTcpFtp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsTcpFtp;
                        }
                    };
                else if ("outputOctetsTcpOther".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        // Same remainder as inputOctetsTcpOther, computed from the output
                        // counters.
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsTcp - val.output.octetsTcpHttp - val.output.octetsTcpSmtp - val.output.octetsTcpPop3 - val.output.octetsTcpImap - val.output.octetsTcpFtp;
                        }
                    };
                else if ("outputOctetsUdp".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsUdp;
                        }
                    };
                else if ("outputOctetsUdpNamed".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            return val.output.octetsUdpNamed;
                        }
                    };
                else if ("outputOctetsOther".equals(name))
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Long getValue(FlowAnalizerEntry val) throws JRException {
                            // Same derivation as inputOctetsOther, applied to the output counters.
                            return val.output.octets - val.output.octetsIcmp - val.output.octetsTcp - val.output.octetsUdp;
                        }
                    };
                else
                    return new JRDataSourceField<FlowAnalizerEntry, Object>() {
                        @Override
                        public Object getValue(FlowAnalizerEntry val) throws JRException {
                            return null;
                        }
                    };
            }
        };
    }

    /**
     * Drops every entry along with its counters; the next input or output call for an address
     * starts again from zero and clones a new key.
     */
    public void clear() {
        entries.clear();
    }

    /**
     * Number of distinct addresses that have had input or output since creation or the last clear.
     */
    public int size() {
        return entries.size();
    }
}
