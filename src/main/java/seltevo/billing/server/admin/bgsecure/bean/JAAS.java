package seltevo.billing.server.admin.bgsecure.bean;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Login configurations of the staff: "executer" checks the password against table user; "executer_ldap" checks it
 * with the JDK LDAP login module (its options are the settings bgsecure.jaas.ldap.*, e.g. userProvider,
 * authIdentity) and then only that the user exists in table user and is not blocked.
 */
public class JAAS
{
    public static synchronized void init(Setup setup)
    {
        // The settings are copied into a new map, and its keys become the LDAP module options.
        Map<String, String> ldapOptions = new HashMap<>(setup.sub("bgsecure.jaas.ldap.").getMap());

        // Each entry gets its own empty options map.
        AppConfigurationEntry user = new AppConfigurationEntry(UserLoginModule.class.getName(), LoginModuleControlFlag.REQUIRED,
            new HashMap<String, Object>());
        AppConfigurationEntry ldap = new AppConfigurationEntry("com.sun.security.auth.module.LdapLoginModule",
            LoginModuleControlFlag.REQUIRED, ldapOptions);
        AppConfigurationEntry withoutPassword = new AppConfigurationEntry(UserLoginModule.WithoutPassword.class.getName(),
            LoginModuleControlFlag.REQUIRED, new HashMap<String, Object>());

        // This replaces the JVM-wide configuration, so every call to init overrides the previous
        // one. synchronized serialises the calls.
        Configuration.setConfiguration(new Configuration()
        {
            @Override
            public AppConfigurationEntry[] getAppConfigurationEntry(String name)
            {
                if("executer".equals(name))
                {
                    return new AppConfigurationEntry[] { user };
                }
                if("executer_ldap".equals(name))
                {
                    // Both modules are REQUIRED, so the LDAP password check and the user table
                    // check must both pass.
                    return new AppConfigurationEntry[] { ldap, withoutPassword };
                }
                // For any other name there is no configuration, and creating a LoginContext for it
                // fails.
                return null;
            }
        });
    }
}
