package ru.seltevo.bgbilling.kernel.module.common.extension.fias;

import ru.seltevo.bgbilling.server.util.Setup;

public class FiasConfigUtil {


    /**
     * Возвращает pid адреса в зависимости от признака
     */
    public static int getAddressPid(boolean fisic){
        // Each lookup returns -1 when its key is absent, so callers must treat -1 as "parameter
        // not configured".
        if (fisic){
            return Setup.getSetup().getInt("find.location.address.fisic.pid",-1);
        }
        else {
            return Setup.getSetup().getInt("find.location.address.uric.pid",-1);
        }
    }

    /**
     * Возвращает код параметра имени абонента в зависимости от признака
     * учетная запись юрлица
     */
    public static int getNamePid(boolean fisic){
        if (fisic){
            return Setup.getSetup().getInt("find.location.name.fisic.pid",-1);
        }
        else {
            return Setup.getSetup().getInt("find.location.name.uric.pid",-1);
        }
    }

    /**
     * Возвращает код параметра фамилии абонента в зависимости от признака
     * учетная запись юрлица
     */
    public static int getLastNamePid(boolean fisic){
        if (fisic){
            return Setup.getSetup().getInt("find.location.lastname.fisic.pid",-1);
        }
        else {
            return Setup.getSetup().getInt("find.location.lastname.uric.pid",-1);
        }
    }

    /**
     * Возвращает код параметра отчества абонента в зависимости от признака
     * учетная запись юрлица
     */
    public static int getSecondNamePid(boolean fisic){
        if (fisic){
            // The secondname key wins; the patronymic key is read only as its default, and -1
            // applies only when both are missing.
            return Setup.getSetup().getInt("find.location.secondname.fisic.pid",Setup.getSetup().getInt("find.location.patronymic.fisic.pid",-1));
        }
        else {
            return Setup.getSetup().getInt("find.location.secondname.uric.pid",Setup.getSetup().getInt("find.location.patronymic.uric.pid",-1));
        }
    }



    /**
     * Возвращает pid id параметра даты рождения
     */
    public static int getDobAsTextPid() {
        // This method reads the key with "date" and getDobAsDatePid reads the key with "txt";
        // callers get exactly these keys.
        return Setup.getSetup().getInt("find.location.dob.date.pid",-1);
    }
    public static int getDobAsDatePid() {
        return Setup.getSetup().getInt("find.location.dob.txt.pid",-1);
    }

    /**
     * Возвращает pid адреса объекта
     */
    public static int getObjectAddressPid(){
        return Setup.getSetup().getInt("find.location.address.object.pid",-1);
    }

}
