/*
 * Serves as the base for permission checkers: it holds the Setup, the module plugin map loaded
 * through its database connection, and static helpers for decoding rules. A rule is a numeric
 * parameter id followed by one letter from A to P. The letter's position (0–15) packs a write
 * level in its low two bits and a read level in the next two bits.
 */
package ru.seltevo.bgbilling.kernel.container.security.server;

import jakarta.servlet.http.HttpServletRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public abstract class AbstractPermissionChecker
{
    private static final char[] CODES =
            {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P'};

    protected Setup setup;
    protected ModulePluginMap modulePluginMap;

    protected AbstractPermissionChecker(Setup setup)
    {
        this.setup = setup;

        modulePluginMap = ModulePluginMap.getInstance(setup.getDBConnection());
    }

    public static boolean isAdmin(int userId) {
        return userId == 1;
    }

    protected Map<String, String> getRequestMap(HttpServletRequest httpServletRequest) {
        Map<String, String[]> parameterMap = httpServletRequest.getParameterMap();
        Map<String, String> keyValueMap = new HashMap<String, String>();

        for(String key : parameterMap.keySet()) {
            // Keeps only the first value of each request parameter.
            keyValueMap.put(key, parameterMap.get(key)[0]);
        }

        return keyValueMap;
    }

    /**
     * Returns the write level (0–3) from the first rule whose id equals pid. It returns 0 when
     * rules is null, when no rule matches, or when the letter is outside A–P. Example: "15G" with
     * pid 15 gives index 6, and 6 & 3 = 2.
     */
    public static int getWriteRule(List<String> rules, int pid) {
        int result = 0;

        if(rules == null) {
            return result;
        }

        for(String rule : rules) {
            // правило: код параметра и буква-код прав в конце
            int rulePid = Utils.parseInt(rule.substring(0, rule.length() - 1));
            if(rulePid == pid) {
                char code = rule.charAt(rule.length() - 1);
                for(int index = 0; index < CODES.length; index++) {
                    if(CODES[index] == code) {
                        result = index & 3; // первые два бита

                        break;
                    }
                }

                // Stops at the first rule with this pid even if its letter was not recognised.
                break;
            }
        }

        return result;
    }

    public static int getReadRule(List<String> rules, int pid) {
        int result = 0;

        if(rules == null) {
            return result;
        }

        for(String rule : rules) {
            // правило: код параметра и буква-код прав в конце
            int rulePid = Utils.parseInt(rule.substring(0, rule.length() - 1));
            if(rulePid == pid) {
                char code = rule.charAt(rule.length() - 1);
                for(int index = 0; index < CODES.length; index++) {
                    if(CODES[index] == code) {
                        // Example: "15G" gives index 6, and (6 & 12) >> 2 = 1; "15P" gives index
                        // 15 and read level 3.
                        result = (index & 12) >> 2; // 3-й и 4-й биты

                        break;
                    }
                }

                break;
            }
        }

        return result;
    }
}
