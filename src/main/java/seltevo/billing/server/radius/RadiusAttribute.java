package seltevo.billing.server.radius;

import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.common.Utils;

/**
 * Holds one RADIUS attribute as raw bytes plus a cached length; the typed getters and setters
 * convert through those bytes, and the dictionary type decides which conversion toString and
 * loadFromString use.
 */
public class RadiusAttribute {

    /* attribute length */
    protected int length;
    /* attribute value */
    protected byte[] byteValue;
    /* attribute code */
    protected final int code;
    /* attribute params */
    private AttributeParams attributeParams;

    /** Constructor
     * @param _code - attribute code */
    public RadiusAttribute(int _code) {
        code = _code;
    }

    /** Return attribute int value
     * @return - reutrn attribute int value */
    public final int getIntValue() {
        return Utils.convertBytesToInt(byteValue);
    }

    /** Set int value to attribute
     * @param value - int value of attribute to set */
    public final void setIntValue(int value) {
        byteValue = Utils.convertIntToBytes(value);
        // An int value always occupies exactly 4 bytes on the wire.
        length = 4;
    }

    /** Return String value of attribute
     * @return - String value of attribute*/
    public String getStringValue() {
        String result = null;
        if(byteValue != null) {
            try {
                // ISO-8859-1 maps every byte to one char, so any byte array survives the round
                // trip to String and back unchanged.
                result = new String(byteValue, "ISO-8859-1");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /** Set String value to attribute
     * @param value - String value of attribute to set*/
    public void setStringValue(String value) {
        // Length is taken from the character count before encoding; with ISO-8859-1 each char
        // becomes one byte, so the two agree.
        length = value.length();
        try {
            byteValue = value.getBytes("ISO-8859-1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /** Return attribute value
     * @return - reutrn attribute value */
    public final byte[] getByteValue() {
        return byteValue;
    }

    /** Set byte value to attribute
     * @param value - array of bytes value of attribute to set */
    public final void setByteValue(byte[] value) {
        length = value.length;
        byteValue = value;
    }

    /** Return attribute length
     * @return - return attribute length*/
    public final int getAttrLength() {
        return length;
    }

    /** Return attribute code
     * @return - return attribute code */
    public final int getAttrCode() {
        return code;
    }

    /** Method convert attribute value to string
     * @return - attribute value to string*/
    public String toString() {
        String result = "undef";
        // Looks up the standard dictionary by code only; vendor attributes override this with a
        // vendor lookup.
        AttributeParams attribute = RadiusAttributes.getAttributeParams(code);
        if(attribute!=null) {
            result = valueToString(attribute);
        }
        return result;
    }

    /** Method convert value to string
     * @param attribute - attribute params
     * @return - result string*/
    protected String valueToString(AttributeParams attribute) {
        String result = "undef";
        // 0 - string, 1 - integer, 2 - ipaddr
        switch (attribute.getType()) {
            case 0:
                result = getStringValue();
                break;
            case 1:
                // The value is widened to an unsigned long so codes above 2147483647 print as
                // positive; bytes FF FF FF FF give "4294967295", not "-1".
                result = String.valueOf(Utils.unsignedIntToLong(getIntValue()));
                break;
            case 2:
                result = IPUtils.convertIpToString(getIntValue());
                break;
        }
        return result;
    }

    /** Load attribute value from string
     * @param value - attribute value in string */
    public void loadFromString(String value) {
        AttributeParams attribute = RadiusAttributes.getAttributeParams(code);
        if(attribute!=null) {
            valueFromString(attribute, value);
        }
    }

    /** Method set attribute value from string
     * @param attribute - attribute params
     * @param value - value to set*/
    protected void valueFromString(AttributeParams attribute, String value) {
        switch (attribute.getType()) {
            case 0:
                setStringValue(value);
                break;
            case 1:
                // Text that does not parse stores -1, which reads back as 4294967295 through
                // valueToString.
                setIntValue(Utils.parseInt(value,-1));
                break;
            case 2:
                setIntValue(IPUtils.convertStringIPtoInt(value));
                break;
        }
    }

    @Override
    public RadiusAttribute clone() {
        RadiusAttribute result = new RadiusAttribute(code);
        // The clone gets its own copy of the bytes so changing one attribute's array does not
        // affect the other; attributeParams is not copied.
        result.byteValue = new byte[byteValue.length];
        result.length = length;
        System.arraycopy(byteValue, 0, result.byteValue, 0, byteValue.length);
        return result;
    }

    /** Return attribute params
     * @return attribute params */
    public final AttributeParams getAttributeParams() {
        return attributeParams;
    }

    /** Set attribute params
     * @param attributeParams attribute params*/
    public final void setAttributeParams(final AttributeParams attributeParams) {
        this.attributeParams = attributeParams;
    }

}
