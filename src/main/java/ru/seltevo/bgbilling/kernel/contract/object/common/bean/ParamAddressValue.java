package ru.seltevo.bgbilling.kernel.contract.object.common.bean;

/**
 * An address value of an object parameter (object_param_value_address): the house, flat, room,
 * entrance, floor, the address text, a comment and the key of the address format.
 */
public class ParamAddressValue
    extends ParamValue
{
    private int houseId;

    private String flat;

    private String room;

    private int pod;

    private int floor;

    /**
     * Of all the fields, only this text can be read back here, through getAddress; the others have
     * setters only.
     */
    private String address;

    private String comment;

    /**
     * This is the key of the format the address text was written in.
     */
    private String formatKey;

    public void setHouseId( int houseId )
    {
        this.houseId = houseId;
    }

    public void setFlat( String flat )
    {
        this.flat = flat;
    }

    public void setRoom( String room )
    {
        this.room = room;
    }

    public void setPod( int pod )
    {
        this.pod = pod;
    }

    public void setFloor( int floor )
    {
        this.floor = floor;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress( String address )
    {
        this.address = address;
    }

    public void setComment( String comment )
    {
        this.comment = comment;
    }

    public void setFormatKey( String formatKey )
    {
        this.formatKey = formatKey;
    }
}
