/*
 * Parses one NetFlow v9 template definition from a buffer and records where each recognised field
 * sits inside the data records that the template describes. parse reads the template id, the field
 * count and each field's type and length. It binds recognised types to the named item fields
 * through a lookup table or a switch, and stores every field, recognised or not, in items in
 * template order. It then sets at most one of four record-kind flags and keeps a raw copy of the
 * definition bytes. skipData later uses the computed lengths to step over a data record of fixed
 * or variable size.
 */
package ru.seltevo.bgbilling.kernel.network.flow;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetFlow9Template
    implements Serializable
{
    private static final long serialVersionUID = 46633705229813869L;

    private static final Logger log = LogManager.getLogger();

    // ---------------------------------------------------------------------------------------------
    public static class NetFlow9TemplateItem
        implements Serializable
    {
        private static final long serialVersionUID = -2298034320202411405L;

        /**
         * Set by parse when this named item was bound to a template field; items created for
         * unlisted types stay false.
         */
        public boolean init = false;
        public int type;
        /**
         * Zero-based index of the field in the template's field list, equal to its index in items.
         */
        public int position;
        /**
         * Byte offset of the field inside a data record, or -1 for every field after a
         * variable-length field, since later offsets then depend on the record's contents.
         */
        public int offset;
        /**
         * Field length in bytes, or -1 when the template gives 65535 to mark a variable-length
         * field.
         */
        public int length;

        public NetFlow9TemplateItem()
        {
        }

        /**
         * Presets the type, though parse overwrites it with the type read from the template.
         */
        public NetFlow9TemplateItem( int type )
        {
            this.type = type;
        }
    }

    public int templateId;
    public int fieldCount;
    /**
     * Total fixed size of one data record in bytes, or -1 when any field is variable in length;
     * skipData returns it directly when it is not negative.
     */
    public int dataLength;
    /**
     * Sum of the fixed-length fields only, so it is a lower bound on a record's size when variable
     * fields are present.
     */
    public int minDataLength;
    /**
     * Size in bytes of the template definition itself: 4 header bytes plus 4 per field spec, or 8
     * when an enterprise number follows.
     */
    public int length;

    /**
     * These items must stay declared above typeItems, whose initializer copies their references;
     * declared below it, the table would hold nulls.
     */
    public NetFlow9TemplateItem nextHopItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem inSnmpIfaceItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem outSnmpIfaceItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem inOctetsItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem ip4SrcAddressItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem ip4DstAddressItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem ip6SrcAddressItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem ip6DstAddressItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem l4SrcPortItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem l4DstPortItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem srcTosBytesItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem firstSwitchedItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem lastSwitchedItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem ip4NextHopItem = new NetFlow9TemplateItem();
    public NetFlow9TemplateItem protocolItem = new NetFlow9TemplateItem();

    /**
     * Raw copy of the template definition bytes, taken at the end of parse.
     */
    public byte[] data;

    // field type -> item, indexed by the NetFlow v9 field type
    private final NetFlow9TemplateItem[] typeItems = new NetFlow9TemplateItem[] {
        null,
        inOctetsItem,                   /* INPUT_BYTES */
        null,
        null,
        protocolItem,
        srcTosBytesItem,
        null,
        l4SrcPortItem,                  /* L4_SRC_PORT */
        ip4SrcAddressItem,              /* IPV4_SRC_ADDR */
        null,
        inSnmpIfaceItem,                /* INPUT_SNMP */
        l4DstPortItem,                  /* L4_DST_PORT */
        ip4DstAddressItem,              /* IPV4_DST_ADDR */
        null,
        outSnmpIfaceItem,               /* OUTPUT_SNMP */
        ip4NextHopItem,                 /* IPV4_NEXT_HOP */
        null, null, null, null, null,
        lastSwitchedItem,               /* LAST_SWITCHED */
        firstSwitchedItem,              /* FIRST_SWITCHED */
        null, null, null, null,
        ip6SrcAddressItem,              /* IPV6_SRC_ADDR */
        ip6DstAddressItem,              /* IPV6_DST_ADDR */
        null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null
    };

    // ---------------------------------------------------------------------------------------------
    public final NetFlow9TemplateItem natLogFieldIdxContextId = new NetFlow9TemplateItem();
    public final NetFlow9TemplateItem natLogFieldIdxContextName = new NetFlow9TemplateItem();
    public final NetFlow9TemplateItem natLogFieldIdxAssignTsSec = new NetFlow9TemplateItem();
    public final NetFlow9TemplateItem natLogFieldIdxUnassignTsSec = new NetFlow9TemplateItem();
    public final NetFlow9TemplateItem natLogFieldIdxIpv4IntAddr = new NetFlow9TemplateItem();
    public final NetFlow9TemplateItem natLogFieldIdxIpv4ExtAddr = new NetFlow9TemplateItem();
    public final NetFlow9TemplateItem natLogFieldIdxExtPortFirst = new NetFlow9TemplateItem();
    public final NetFlow9TemplateItem natLogFieldIdxExtPortLast = new NetFlow9TemplateItem();

    // ---------------------------------------------------------------------------------------------
    public final NetFlow9TemplateItem hslNatLogFieldTranslatedDestinationIPv4Addr = new NetFlow9TemplateItem( 226 );
    /**
     * The hsl type codes lie beyond the end of typeItems, so parse binds these items through its
     * switch rather than through the table.
     */
    public final NetFlow9TemplateItem hslNatLogFieldTranslatedDestinationPort = new NetFlow9TemplateItem( 228 );
    public final NetFlow9TemplateItem hslNatLogFieldTranslatedSourceIpv4Addr = new NetFlow9TemplateItem( 225 );
    public final NetFlow9TemplateItem hslNatLogFieldTranslatedSourcePort = new NetFlow9TemplateItem( 227 );
    public final NetFlow9TemplateItem hslNatLogFieldEvent = new NetFlow9TemplateItem( 230 );
    public final NetFlow9TemplateItem hslNatLogFieldVrfId = new NetFlow9TemplateItem( 234 );
    public final NetFlow9TemplateItem hslNatLogFieldTimestamp = new NetFlow9TemplateItem( 323 );

    // ---------------------------------------------------------------------------------------------
    public NetFlow9TemplateItem[] items;

    /**
     * Record-kind flags, recomputed by every parse call from which recognised fields the template
     * contains.
     */
    public boolean flowLog;
    public boolean natLog;
    public boolean seNatLog;
    public boolean hslNatLog;

    // ---------------------------------------------------------------------------------------------
    public void parse( ByteBuffer readBuffer )
    {
        // Reads use absolute indexes from the current position, so the position stays unchanged
        // until the final copy; the caller must point it at the template id.
        int offset = readBuffer.position();
        int beginOffset = offset;
        // Masking with 0xFFFF reads the short as unsigned, so a stored -1 becomes 65535.
        templateId = readBuffer.getShort( offset ) & 0xFFFF;
        fieldCount = readBuffer.getShort( offset + 2 ) & 0xFFFF;
        if( log.isTraceEnabled() )
        {
            log.trace( "Template id: " + templateId + "; fieldCount: " + fieldCount );
        }
        offset += 4;

        final List<NetFlow9TemplateItem> items = new ArrayList<NetFlow9TemplateItem>();

        // Starts at -1 so that the pre-increment in the loop gives the first field position 0.
        int itemPosition = -1;

        int minDataLength = 0;
        // Running byte offset of the next field within a data record; once a variable-length field
        // is seen it becomes -1 and stays there.
        int fieldOffset = 0;
        for( int j = 0; j < fieldCount; j++ )
        {
            int type = readBuffer.getShort( offset ) & 0xFFFF;
            int length = readBuffer.getShort( offset + 2 ) & 0xFFFF;
            int pen;

            // A set high bit marks an enterprise-specific field: the bit is stripped from the
            // type, and a 4-byte enterprise number follows the type and length. For example, type
            // 0x8001 becomes 1.
            if( ( type & 0x8000 ) == 32768 )
            {
                // Private Enterprise Number
                type &= 0x7FFF;
                pen = readBuffer.getInt( offset + 4 );
            }
            else
            {
                pen = 0;
            }

            if( log.isTraceEnabled() )
            {
                log.trace( "Field type: " + type + "; offset: " + fieldOffset + "; length: " + length );
            }

            itemPosition++;

            NetFlow9TemplateItem item = null;
            // Types below the table length map directly. A null slot, or a higher type the switch
            // does not list, gets a fresh item, so the field still takes its position.
            if( type < typeItems.length )
            {
                item = typeItems[type];
            }
            else
            {
                // Types at or beyond the table length are matched here: 24628 to 24635 bind the
                // natLog items, and 225 to 234 and 323 bind the hsl items.
                switch( type )
                {
                    case 24628:
                        item = natLogFieldIdxContextId;
                        break;
                    case 24629:
                        item = natLogFieldIdxContextName;
                        break;
                    case 24630:
                        item = natLogFieldIdxAssignTsSec;
                        break;
                    case 24631:
                        item = natLogFieldIdxUnassignTsSec;
                        break;

                    case 24632:
                        item = natLogFieldIdxIpv4IntAddr;
                        break;
                    case 24633:
                        item = natLogFieldIdxIpv4ExtAddr;
                        break;

                    case 24634:
                        item = natLogFieldIdxExtPortFirst;
                        break;
                    case 24635:
                        item = natLogFieldIdxExtPortLast;
                        break;

                    case 225:
                        item = hslNatLogFieldTranslatedSourceIpv4Addr;
                        break;
                    case 226:
                        item = hslNatLogFieldTranslatedDestinationIPv4Addr;
                        break;
                    case 227:
                        item = hslNatLogFieldTranslatedSourcePort;
                        break;
                    case 228:
                        item = hslNatLogFieldTranslatedDestinationPort;
                        break;
                    case 230:
                        item = hslNatLogFieldEvent;
                        break;
                    case 234:
                        item = hslNatLogFieldVrfId;
                        break;
                    case 323:
                        item = hslNatLogFieldTimestamp;
                        break;
                }
            }
            if( item == null )
            {
                item = new NetFlow9TemplateItem();
            }
            else
            {
                item.init = true;
            }

            // The list holds the reference, so the assignments that follow still reach the stored
            // item.
            items.add( item );

            item.type = type;
            item.position = itemPosition;
            item.offset = fieldOffset;

            // Example: fields of lengths 4, 65535 and 2 get offsets 0, 4 and -1, with
            // minDataLength 6 and dataLength -1.
            if( length == 65535 )
            {
                // variable length field, skip calc
                item.length = -1;
                fieldOffset = -1;
            }
            else
            {
                item.length = length;
                minDataLength += length;
            }

            if( fieldOffset >= 0 )
            {
                fieldOffset += length;
            }

            // Enterprise field specs take 8 bytes and plain ones 4, which moves offset to the next
            // spec.
            if( pen > 0 )
            {
                offset += 8;
            }
            else
            {
                offset += 4;
            }
        }

        length = offset - beginOffset;

        // The chain below sets at most one flag, and a template with none of the recognised fields
        // leaves all four false.
        flowLog = false;
        seNatLog = false;
        hslNatLog = false;
        natLog = false;

        if( inOctetsItem.init )
        {
            // An IN_BYTES field of any other length, such as 2, only logs a warning and ends the
            // chain, so no flag is set even if NAT fields are present.
            if( inOctetsItem.length != 4 && inOctetsItem.length != 8 )
            {
                log.warn( "Template " + templateId + ". Collector support only 4 and 8 bytes length for IN_BYTES field!" );
            }
            else
            {
                flowLog = true;
            }
        }
        else if( natLogFieldIdxIpv4ExtAddr.init )
        {
            seNatLog = true;
        }
        else if( hslNatLogFieldEvent != null && hslNatLogFieldEvent.init )
        {
            hslNatLog = true;
        }
        else if( hslNatLogFieldTranslatedSourceIpv4Addr.init )
        {
            natLog = true;
        }
        else
        {
            log.warn( "Template " + templateId + ". Field IN_BYTES not init!" );
        }

        // Ends as -1 if any field was variable-length, otherwise as the sum of all field lengths.
        dataLength = fieldOffset;
        this.minDataLength = minDataLength;

        this.items = items.toArray( new NetFlow9TemplateItem[items.size()] );

        // copy template bunch
        int position = readBuffer.position();
        // get(byte[]) is relative and advances the position, so the position is saved and
        // restored; the copy starts at the template id and spans length bytes.
        byte[] data = new byte[length];
        readBuffer.get( data );
        readBuffer.position( position );
        this.data = data;
    }

    /**
     * Returns the byte size of the data record starting at beginPosition. It uses absolute reads
     * so the buffer position does not move, and it needs parse to have run first.
     */
    public int skipData( final ByteBuffer data, final int beginPosition )
    {
        if( dataLength >= 0 )
        {
            return dataLength;
        }

        // need calculate skip
        int position = beginPosition;
        // A variable field's length prefix is one byte, or 0xFF followed by a two-byte length.
        // Bytes 05 consume 6 bytes, and bytes FF 01 00 consume 1 + 2 + 256 = 259.
        for( int i = 0; i < items.length; i++ )
        {
            NetFlow9TemplateItem item = items[i];
            if( item.length == -1 )
            {
                int len = data.get( position ) & 0xFF;
                if( len == 0xFF )
                {
                    // The pre-increment steps past the 0xFF marker, so adding len + 2 also covers
                    // the two length bytes.
                    len = data.getShort( ++position ) & 0xFFFF;
                    position += len + 2;
                }
                else
                {
                    position += len + 1;
                }
            }
            else
            {
                position += item.length;
            }
        }

        return position - beginPosition;
    }
}
