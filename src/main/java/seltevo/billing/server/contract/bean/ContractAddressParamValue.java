/*
 * Mutable, serializable holder of one address value attached to a contract parameter: the house
 * id, flat, room, entrance, floor, formatted address text, comment and format key, plus the
 * contract and parameter ids it belongs to. Every setter returns the same instance, so a value can
 * be built in a single chained expression.
 */
package seltevo.billing.server.contract.bean;

import java.io.Serializable;

public class ContractAddressParamValue
        implements Serializable
{
    /** id дома */
    private int houseId;
    /** квартира */
    private String flat;
    /** комната */
    private String room;
    /** подъезд */
    private int pod;
    /** этаж */
    private int floor;
    /** адрес */
    private String address;
    /** комментарий */
    private String comment;
    /** ключ формата */
    private String formatKey;
    /** идентификатор договора */
    private int contractId;
    /** идентификатор параметра */
    private int parameterId;

    public String getAddress() {
        return address;
    }
    /**
     * Returning this allows chains such as new
     * ContractAddressParamValue().setHouseId(10).setFlat("5").setFloor(2).
     */
    public ContractAddressParamValue setAddress(String address) {
        this.address = address;
        return this;
    }
    public String getFlat() {
        return flat;
    }
    public ContractAddressParamValue setFlat(String flat) {
        this.flat = flat;
        return this;
    }
    /**
     * Numeric fields that are never set read as 0, and string fields read as null.
     */
    public int getFloor() {
        return floor;
    }
    public ContractAddressParamValue setFloor(int floor) {
        this.floor = floor;
        return this;
    }
    public int getHouseId() {
        return houseId;
    }
    public ContractAddressParamValue setHouseId(int houseId) {
        this.houseId = houseId;
        return this;
    }
    public int getPod() {
        return pod;
    }
    public ContractAddressParamValue setPod(int pod) {
        this.pod = pod;
        return this;
    }
    public String getRoom() {
        return room;
    }
    public ContractAddressParamValue setRoom(String room) {
        this.room = room;
        return this;
    }
    public String getComment() {
        return comment;
    }
    public ContractAddressParamValue setComment(String comment) {
        this.comment = comment;
        return this;
    }
    public String getFormatKey() {
        return formatKey;
    }
    public ContractAddressParamValue setFormatKey(String formatKey) {
        this.formatKey = formatKey;
        return this;
    }
    public int getContractId() {
        return contractId;
    }

    /**
     * No setter checks its argument; ids and strings are stored exactly as given.
     */
    public ContractAddressParamValue setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public int getParameterId() {
        return parameterId;
    }

    public ContractAddressParamValue setParameterId(int parameterId) {
        this.parameterId = parameterId;
        return this;
    }
}
