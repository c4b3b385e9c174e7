/*
 * Base extension for looking up where an object is located. init stores a JDBC Connection that
 * getHouseGuid later uses, so init must run first. findAddressByNumber returns an AddressData
 * holding only default values; a subclass can override it and use the protected helpers for
 * address pids and house GUIDs. AddressData is an inner class, so each instance is tied to a
 * LocationFinder.
 */
package ru.seltevo.bgbilling.kernel.module.common.extension.fias;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import ru.seltevo.bgbilling.kernel.module.common.extension.DefaultClassExtension;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Расширение класса для поиска идентификаторов местоположения объекта.
 */
public class LocationFinder extends DefaultClassExtension
{

    /**
     * Stays null until init is called; getHouseGuid would then throw NullPointerException, which
     * its catch of SQLException does not handle.
     */
    protected Connection con = null;


    public LocationFinder(int moduleId) {
        super(moduleId);
     }

    public void init(Connection con) {
        this.con = con;
    }


    /**
     * Производит поиск информации об адресе по номеру. Базовая реализация возвращает пустые данные
     * @return Информация об адресе
     */
    public AddressData findAddressByNumber(String number) {
        // The defaults are cid -1, find false and every string field empty, so isFind() returns
        // false on this result.
        return new AddressData();
    }



    /**
     * Возвращает pid адреса в зависимости от признака
     */
    protected int getAddressPid(boolean fisic){
        // Reads setup keys with a default of -1, so a missing key gives -1 rather than an error;
        // true picks the .fisic key and false the .uric key.
        if (fisic){
            return Setup.getSetup().getInt("find.location.address.fisic.pid",-1);
        }
        else {
            return Setup.getSetup().getInt("find.location.address.uric.pid",-1);
        }
    }

    /**
     * Возвращает pid адреса объекта
     */
    protected int getObjectAddressPid(){
        return Setup.getSetup().getInt("find.location.address.object.pid",-1);
    }

    /**
     * Возвращает guid дома из таблицы fias_house_map
     * @param houseId - идентификатор дома в БД
     * @return Guid дома или пустая строка, если таблицы нет
     */
    protected String getHouseGuid(int houseId) {
        String result = "";
        Statement st;
        try {
            st = con.createStatement();

            // A MySQL-style SHOW TABLES check that runs on every call, so a missing fias_house_map
            // table gives an empty result instead of a query error.
            ResultSet rsExist = st.executeQuery("show tables  like 'fias_house_map'");

            if (!rsExist.next()) {
                rsExist.close();
                st.close();

                return result;
            }
            rsExist.close();

            // houseId is an int, so it adds only digits to the SQL; the same Statement is reused
            // after the first ResultSet was closed.
            ResultSet rs = st.executeQuery("SELECT houseguid FROM fias_house_map WHERE id =" + houseId);
            if (rs.next()) {
                // getString returns null for a SQL NULL houseguid, so the result can be null as
                // well as empty.
                result = rs.getString(1);
            }
            rs.close();
            st.close();

        } catch (SQLException e) {
            // Any SQLException is printed and swallowed; the method then returns whatever result
            // holds, which is empty unless the row was already read.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Информация об адресе
     */
    public class AddressData {

        /**
         * Идентификатор договора
         */
        private int cid = -1;
        /**
         * Найден ли адрес
         */
        private boolean find = false;
        /**
         * Идентификатор адреса привязки оборудования
         */
        private String deviceId= "";
        /**
         *  Идентификатор дома
         */
        private String houseId= "";
        /**
         * GUID дома по базе ФИАС
         */
        private String houseGuid = "";
        /**
         * Номер подъезда
         */
        private String entrance = "";
        /**
         * Номер этажа
         */
        private String level = "";
        private String room = "";

        public String getDeviceId() {
            return deviceId;
        }
        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }
        public String getHouseId() {
            return houseId;
        }
        public void setHouseId(String houseId) {
            this.houseId = houseId;
        }
        public boolean isFind() {
            return find;
        }
        public void setFind(boolean find) {
            this.find = find;
        }
        public String getHouseGuid() {
            return houseGuid;
        }

        public String getEntrance() {
            return entrance;
        }
        public void setEntrance(String entrance) {
            this.entrance = entrance;
        }
        public String getLevel() {
            return level;
        }
        public void setLevel(String level) {
            this.level = level;
        }
        public String getRoom() {
            return room;
        }
        public void setRoom(String room) {
            this.room = room;
        }
        public void setHouseGuid(String houseGuid) {
            this.houseGuid = houseGuid;
        }
        public int getCid() {
            return cid;
        }
        public void setCid(int cid) {
            this.cid = cid;
        }

        @Override
        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append("cid=");
            sb.append(cid);
            sb.append(",find=");
            sb.append(find);
            sb.append(",deviceId=");
            sb.append(deviceId);
            sb.append(",houseId=");
            sb.append(houseId);
            sb.append(",houseGuid=");
            sb.append(houseGuid);
            sb.append(",entrance=");
            sb.append(entrance);
            sb.append(",level=");
            sb.append(level);
            sb.append(",room=");
            sb.append(room);
            return sb.toString();
        }
    }
}
