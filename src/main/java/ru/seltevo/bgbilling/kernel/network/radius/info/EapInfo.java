/*
 * Parses and builds EAP packets carried in attributes of type 79. read slices the attribute body
 * and strips the tag. For Request and Response codes it reads the 16-bit EAP length, and when that
 * is longer than the first attribute, it gathers the following type-79 attributes from the same
 * buffer into one buffer of that length. The result pairs those bytes with an EAPMessage built
 * from code, identifier, type and the payload after the 5-byte header. wrapValue rebuilds that
 * header, and the constructor sets the inherited fragmented flag.
 */
package ru.seltevo.bgbilling.kernel.network.radius.info;

import java.nio.ByteBuffer;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttribute;
import ru.seltevo.bgbilling.kernel.network.radius.RadiusAttributeInfo;
import ru.seltevo.bgbilling.kernel.network.radius.eap.EAPMessage;
import ru.seltevo.bgbilling.kernel.network.tlv.Tlv;
import ru.seltevo.common.Utils;

public class EapInfo
    extends RadiusAttributeInfo<EAPMessage>
{
    public EapInfo(int vendor, int code, String name, Element attr, List<RadiusAttributeInfo<?>> children)
    {
        super(vendor, code, name, 1, attr, children);
        fragmented = true;
    }

    @Override
    public RadiusAttribute<?> read(ByteBuffer bb, RadiusAttributeHeader header)
    {
        int[] tag = new int[1];

        ByteBuffer data = sliceData(bb, header.length);

        ByteBuffer dataWithoutTag = tagUnwrap(data, header);

        byte code = dataWithoutTag.get(0);

        byte identifier = dataWithoutTag.get(1);

        int eapLength;
        byte type;
        ByteBuffer allData;
        ByteBuffer eapData;

        // Only Request and Response carry a length and a type. Any other code keeps its bytes as
        // they are, with type 0 and a null payload.
        if(code == EAPMessage.CODE_REQUEST || code == EAPMessage.CODE_RESPONSE)
        {
            eapLength = dataWithoutTag.getShort(2) & 0xFFFF;

            type = dataWithoutTag.get(4);

            // Example: an EAP length of 300 after a first attribute of 253 data bytes allocates
            // 300 bytes, copies 253, then fills the last 47 from following type-79 attributes.
            if (eapLength <= header.length)
                allData = dataWithoutTag;
            else
            {
                if (eapLength < dataWithoutTag.remaining())
                    throw new IllegalArgumentException();

                allData = ByteBuffer.allocate(eapLength);

                allData.put(dataWithoutTag);

                // collect the following EAP-Message (79) fragments
                for (int position = bb.position(); position < bb.limit(); position = bb.position())
                {
                    int raType = bb.get(position) & 0xFF;
                    if (raType != 79)
                        break;

                    bb.position(position + 1);

                    // The length byte counts the 2-byte type and length header, so 2 is
                    // subtracted. The shared header object is overwritten with each fragment's
                    // data length.
                    header.length = (bb.get() & 0xFF) - 2;

                    data = sliceData(bb, header.length);

                    // A fragment that would overrun the declared EAP length throws.
                    if (data.remaining() > allData.remaining())
                        throw new IllegalArgumentException();

                    allData.put(data);
                }

                // Fragments that end before the declared length is filled also throw.
                if (allData.position() != allData.capacity())
                    throw new IllegalArgumentException();
            }

            // Position 5 skips code, identifier, the 2-byte length and type. The slice shares
            // content with allData, and clear resets allData's position and limit so it is stored
            // whole.
            allData.position(5);
            eapData = allData.slice();
            allData.clear();
        }
        else
        {
            allData = dataWithoutTag;
            type = 0;
            eapData = null;
        }

        return new RadiusAttribute<EAPMessage>(this, tag[0], allData, new EAPMessage(code, identifier, type, eapData));
    }

    @Override
    public EAPMessage unwrapValue(ByteBuffer dataWithoutTag)
    {
        byte code = dataWithoutTag.get(0);
        byte identifier = dataWithoutTag.get(1);
        ByteBuffer eapData;
        byte type;

        // Splits the same header as read but does no reassembly. It moves the given buffer to
        // position 5 for the slice and then clears it back to position zero.
        if(code == EAPMessage.CODE_REQUEST || code == EAPMessage.CODE_RESPONSE)
        {
            type = dataWithoutTag.get(4);
            dataWithoutTag.position(5);
            eapData = dataWithoutTag.slice();
            dataWithoutTag.clear();
        }
        else
        {
            type = 0;
            eapData = null;
        }

        return new EAPMessage(code, identifier, type, eapData);
    }

    @Override
    public ByteBuffer wrapValue(EAPMessage value)
    {
        ByteBuffer data;
        int eapLength;
        // The length field is payload capacity plus 5: a 10-byte payload gives a 15-byte buffer
        // whose length field is 15. Other codes get 5 bytes with a length field of 5. The payload
        // is read from its current position.
        if(value.code == EAPMessage.CODE_REQUEST || value.code == EAPMessage.CODE_RESPONSE)
        {
            eapLength = value.getData().capacity();
            data = ByteBuffer.allocate(eapLength + 5);
            data.put(value.code);
            data.put(value.identifier);
            data.putShort((short)((eapLength + 5) & 0xFFFF));
            data.put(value.type);
            data.put(value.getData());
        }
        else
        {
            data = ByteBuffer.allocate(5);
            data.put(value.code);
            data.put(value.identifier);
            data.putShort((short)(5));
            data.put(value.type);
        }

        // clear sets the position back to zero so the whole packet is readable.
        data.clear();

        return data;
    }

    @Override
    public String valueToString(Tlv<?, EAPMessage> attribute)
    {
        return "{" + Utils.bytesToString(attribute.getDataAsByteArray()) + "}";
    }
}
