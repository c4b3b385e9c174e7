package seltevo.billing.server.radius;

import ru.seltevo.bgbilling.server.util.Setup;

/** Setup for Radius */
public class RadiusSetup extends Setup {
    private String module;

    private int moduleId = -1;

    /** Return Radius setup
     * @return Radius setup*/
    public static RadiusSetup getSetup() {
        return (RadiusSetup)instance;
    }

    /** Constructor
     * @param dirName - name of directory, contains properties file
     * @param confName - properties file name
     */
    public RadiusSetup(String dirName, String confName) {
        // The base Setup is built first, so processor.mid can be read from the loaded properties.
        super(dirName, confName);
        moduleId = getInt("processor.mid", -1);
        // processor.mid is required; a negative or missing value stops the process with exit code
        // 1.
        if(moduleId<0) {
            System.out.println("ERROR: No processor.mid defined!");
            System.exit(1);
        }

        // Module-specific settings are loaded only once a valid module id is known.
        this.reloadConfig(moduleId);
    }

    public int getModuleId() {
        return moduleId;
    }

    /** Set module name
     * @param value - module name */
    public void setModule(String value) {
        this.module = value;
    }

    /** Return module name
     * @return module name */
    public String getModule() {
        return module;
    }
}
