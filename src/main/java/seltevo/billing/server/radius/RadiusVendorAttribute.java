package seltevo.billing.server.radius;

/**
 * Vendor-specific attribute: every dictionary lookup uses the vendor code together with the
 * attribute code.
 */
public final class RadiusVendorAttribute extends RadiusAttribute {

    private final int vendorCode;

    /** Constructor
     * @param vendorCode - vendor code
     * @param attrCode - attribute code */
    public RadiusVendorAttribute(int vendorCode, int attrCode) {
        super(attrCode);
        this.vendorCode = vendorCode;
    }

    /** Return vendor code
     * @return - vendor code */
    public int getVendorCode() {
        return vendorCode;
    }

    public String toString() {
        String result = "undef";
        AttributeParams attribute = RadiusAttributes.getVendorAttributeParams(vendorCode, getAttrCode());
        if (attribute != null) {
            result = valueToString(attribute);
        }
        return result;
    }

    public void loadFromString(String value) {
        AttributeParams attribute = RadiusAttributes.getVendorAttributeParams(vendorCode, getAttrCode());
        if(attribute!=null) {
            valueFromString(attribute, value);
        }
    }

    /** Возвращаем строковое значение атрибута
     * у атрибутов с флагом убираем из строкового представления начальную часть до "=",
     * т.е. из строки имя=значение возвращается только значение
     * @return строковое значение атрибута*/
    @Override
    public String getStringValue() {
        AttributeParams attribute = RadiusAttributes.getVendorAttributeParams(vendorCode, getAttrCode());
        String value = super.getStringValue();
        // For flagged attributes the stored text is "name=value"; only the part after the first
        // "=" is returned, so "x=a=b" yields "a=b". A leading "=" is kept.
        if(value != null && attribute!=null && attribute.isFlag()) {
            int pos = value.indexOf("=");
            if(pos > 0) value = value.substring(pos + 1);
        }
        return value;
    }

    /* для атрибутов с флагом к значению добавляем его имя в нижнем регистре, чтобы получилось имя=значение */
    @Override
    public void setStringValue(String value) {
        StringBuilder fullValue = new StringBuilder(40);
        AttributeParams at = RadiusAttributes.getVendorAttributeParams(vendorCode, getAttrCode());
        // Prefixes the lowercase dictionary name, so Foo with value 5 is stored as "foo=5";
        // getStringValue strips it again.
        if(at!=null && at.isFlag()) {
            fullValue.append( at.getName().toLowerCase() ) ;
            fullValue.append( "=" );
            fullValue.append(value);
        } else {
            fullValue.append(value);
        }
        super.setStringValue( fullValue.toString() );
    }

    public RadiusVendorAttribute clone() {
        // The dictionary params are looked up again on use, so only codes and bytes need copying.
        RadiusVendorAttribute result = new RadiusVendorAttribute(vendorCode, code);
        result.byteValue = new byte[byteValue.length];
        result.length = length;
        System.arraycopy(byteValue, 0, result.byteValue, 0, byteValue.length);
        return result;
    }
}
