/*
 * One row of an upload file, held as strings and written out as a 21-column line separated by
 * semicolons. Most setters pass values through Utils.maskNull. verified() reports whether every
 * string field is non-null. getCSVLine maps fields to fixed column positions and blanks
 * placeholder values, and toString joins those columns and marks unverified rows. SplitNameToPart
 * can rewrite name, lastName and secondName from one full-name string, and getters marked
 * @XmlAttribute expose the fields to JAXB as attributes.
 */
package ru.seltevo.bgbilling.kernel.module.common.extension.fias;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlTransient;

import ru.seltevo.common.Utils;

public class UploadFileRow {
	
	public static final String TYPE_URIC = "1";
	public static final String TYPE_PHISIC = "2";
	
	private String number=null;
	private String houseGuid=null;
	private String fullStreet=null;
	private String housenum=null;
	private String buildnum=null;
	private String strucnum=null;
	private String eststatus=null;
	private String strstatus=null;
	private String pod=null;
	private String floor=null;
	private String room=null;
	private String abonUse=null;
	private String abonType=null;
	private String name=null;
	private String lastName=null;
	private String secondName=null;
	private String addressString=null;
	private String dob=null;
	private String comment=null;
	private String unstructuredAddress = null;
	
	/**
	 * Если не 0, имя не разбивается на части
	 */
	private int fc = 0;
	
	@XmlTransient 
	private int cityId;
	
	@XmlTransient 
	private int streetId;

	/**
	 * Checks only for null, so empty strings pass, and cityId, streetId and fc are not checked; a
	 * row whose setComment was never called fails because comment starts as null.
	 */
	public boolean verified(){
		if (number == null) return false;
		if (houseGuid==null) return false;
		if (fullStreet==null) return false;
		if (housenum==null) return false;
		if (buildnum==null) return false;
		if (strucnum==null) return false;
		if (eststatus==null) return false;
		if (strstatus==null) return false;
		if (pod==null) return false;
		if (floor==null) return false;
		if (room==null) return false;
		if (abonUse==null) return false;
		if (abonType==null) return false;
		if (name==null) return false;
		if (lastName==null) return false;
		if (secondName==null) return false;
		if (addressString==null) return false;
		if (dob==null) return false;
		if (unstructuredAddress==null) return false;
		if (comment==null) return false;
		
		return true;
	}
	
	@Override
	public String toString(){
		String pref = "";
		if (!verified()){
			// The prefix goes before the first column, so an unverified row still lists all its
			// columns.
			pref="NOT VERIFIED=>";
		}
		String delim=";";
		StringBuilder sb = new StringBuilder(pref);
		for (String str:getCSVLine()){
			sb.append(str);
			// The delimiter follows every column, the last included; column 20 is always empty, so
			// each line ends with ";;".
			sb.append(delim);
		}
		return sb.toString();
	}
	
	public String[] getCSVLine(){
		// The output is always 21 columns; addressString fills 11, unstructuredAddress fills 18,
		// and 20 is always empty.
		String[] line = new String[21];
		line[0] = mask(number);
		line[1] = mask(houseGuid);
		line[2] = mask(fullStreet);
		line[3] = mask(housenum);
		// eststatus and strstatus use maskAsZero, so an empty value becomes "0" while "-1" and
		// "~~" pass through unchanged; column order differs from field order here, with strucnum
		// before buildnum.
		line[4] = maskAsZero(eststatus);
		line[5] = mask(strucnum);
		line[6] = mask(buildnum);
		line[7] = maskAsZero(strstatus);
		line[8] = mask(pod);
		line[9] = mask(floor);
		line[10] = mask(room);
		line[11] = mask(addressString);
		line[12] = mask(abonUse);
		line[13] = mask(abonType);
		line[14] = mask(name);
		line[15] = mask(lastName);
		line[16] = mask(secondName);
		line[17] = mask(dob);
		line[18] = mask(unstructuredAddress);
		line[19] = mask(comment);
		line[20] = "";
		return line;
	}
	
	private String maskAsZero(String str){
		return Utils.isEmptyString(str)? "0" : str;
	}
	
	/**
	 * Turns an empty value, "-1" or "~~" into an empty column; anything else, such as "12", is
	 * written as is.
	 */
	private String mask(String str){
		
		if (Utils.isEmptyString(str)) return "";
		if (str.equals("-1")) return "";
		if (str.equals("~~")) return "";
		
		return str;
	}
	
	@XmlAttribute
	public String getBuildnum() {
		return buildnum;
	}
	public void setBuildnum(String buildnum) {
		this.buildnum = Utils.maskNull(buildnum);
	}
	@XmlAttribute
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = Utils.maskNull(number);
	}
	@XmlAttribute
	public String getHouseGuid() {
		return houseGuid;
	}
	public void setHouseGuid(String houseGuid) {
		this.houseGuid = Utils.maskNull(houseGuid);
	}
	@XmlAttribute
	public String getFullStreet() {
		return fullStreet;
	}
	public void setFullStreet(String fullStreet) {
		this.fullStreet = Utils.maskNull(fullStreet);
	}
	@XmlAttribute
	public String getHousenum() {
		return housenum;
	}
	public void setHousenum(String housenum) {
		this.housenum = Utils.maskNull(housenum);
	}
	@XmlAttribute
	public String getStrucnum() {
		return strucnum;
	}
	public void setStrucnum(String strucnum) {
		this.strucnum = Utils.maskNull(strucnum);
	}
	@XmlAttribute
	public String getEststatus() {
		return eststatus;
	}
	public void setEststatus(String eststatus) {
		this.eststatus = Utils.maskNull(eststatus);
	}
	@XmlAttribute
	public String getStrstatus() {
		return strstatus;
	}
	public void setStrstatus(String strstatus) {
		this.strstatus = Utils.maskNull(strstatus);
	}
	@XmlAttribute
	public String getPod() {
		return pod;
	}
	public void setPod(String pod) {
		this.pod = Utils.maskNull(pod);
	}
	@XmlAttribute
	public String getFloor() {
		return floor;
	}
	public void setFloor(String floor) {
		this.floor = Utils.maskNull(floor);
	}
	@XmlAttribute
	public String getRoom() {
		return room;
	}
	public void setRoom(String room) {
		this.room = Utils.maskNull(room);
	}
	@XmlAttribute
	public String getAbonUse() {
		return abonUse;
	}
	public void setAbonUse(String abonUse) {
		this.abonUse = Utils.maskNull(abonUse);
	}
	@XmlAttribute
	public String getAbonType() {
		return abonType;
	}
	public void setAbonType(String abonType) {
		this.abonType = Utils.maskNull(abonType);
	}
	@XmlAttribute
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = Utils.maskNull(name);
	}
	@XmlAttribute
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = Utils.maskNull(lastName);
	}
	@XmlAttribute
	public String getSecondName() {
		return secondName;
	}
	public void setSecondName(String patronymic) {
		this.secondName = Utils.maskNull(patronymic);
	}
	@XmlAttribute
	public String getAddressString() {
		return addressString;
	}
	public void setAddressString(String addressString) {
		this.addressString = Utils.maskNull(addressString);
	}
	@XmlAttribute
	public String getDob() {
		return dob;
	}
	public void setDob(String dob) {
		this.dob = Utils.maskNull(dob);
	}
	@XmlAttribute
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = Utils.maskNull(comment);
	}

	/**
	 * cityId and streetId appear in neither getCSVLine nor verified().
	 */
	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}
	
	public int getStreetId() {
		return streetId;
	}

	public void setStreetId(int streetId) {
		this.streetId = streetId;
	}
	
	@XmlAttribute
	public String getUnstructuredAddress() {
		return unstructuredAddress;
	}

	/**
	 * Stores the value as given; it is the one string setter here that does not call
	 * Utils.maskNull.
	 */
	public void setUnstructuredAddress(String unstructuredAddress) {
		this.unstructuredAddress = unstructuredAddress;
	}

	/**
	 * Runs only when fc is 0 and lastName or secondName is empty. An empty name sets all three
	 * fields to "Не определено". Otherwise the trimmed name is split on single spaces: the first
	 * token goes to lastName, the second to name and the third to secondName. Later tokens are
	 * dropped, and missing or empty tokens become "Не определено".
	 */
	public void SplitNameToPart(){
		if (fc!=0) return;
		// An existing lastName is still overwritten when only secondName is empty.
		if (!Utils.isEmptyString(lastName) && !Utils.isEmptyString(secondName)) return;
		if (Utils.isEmptyString(name)){
			secondName="Не определено";
			lastName = "Не определено";
			name = "Не определено";
			return;
		}
		// Fields are assigned directly here, bypassing the setters and their Utils.maskNull.
		name = name.trim();
		// Splitting on one space means a double space yields an empty token: "A  B" gives ["A",
		// "", "B"], so lastName is "A", name "Не определено" and secondName "B".
		String[] str = name.split(" ");
		// фамилия
		lastName = str[0];
		// имя
		if ( str.length > 1 && !Utils.isEmptyString( str[ 1 ] ) ) {
			name = str[ 1 ];
		} else {
			name = "Не определено";
		}
		// отчество
		if ( str.length > 2 && !Utils.isEmptyString( str[ 2 ] ) )	{
			secondName = str[ 2 ];
		} else {
			secondName = "Не определено";
		}
	}

	public int getFc() {
		return fc;
	}

	public void setFc(int fc) {
		this.fc = fc;
	}
	
	
}
