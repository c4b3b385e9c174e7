/*
 * Loads build metadata for one module from a files.dat text file into Properties and derives
 * display strings from it. getVersionInfo is the factory: it reads version and set lines plus the
 * tab-separated line for the requested module. The getters read those properties, returning an
 * empty string when a key is missing or no properties were set. The build number is taken from the
 * ten digits at the end of zipName, and the build time reformats those digits from yyMMddHHmm to a
 * day.month.year hours:minutes string.
 */
package seltevo.billing.common;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.common.Utils;

/**
 * Информация о версии
 */
public class VersionInfo
{
    private Properties properties;

    public void setProperties(Properties properties)
    {
        this.properties = properties;
    }

    private String getProperty(final String name)
    {
        // If properties were never set, for example after getVersionInfo failed, every getter
        // returns an empty string.
        return properties != null ? properties.getProperty(name, "") : "";
    }

    public String getModuleName()
    {
        return getProperty("name");
    }

    public String getVersion()
    {
        return getProperty("version");
    }

    public String getBuildNumber()
    {
        String buildNumber = "";

        final String zip = getProperty("zipName");
        // Only a zipName ending in a hyphen, exactly ten digits and ".zip" matches; for
        // "x-1234567890.zip" the result is "1234567890".
        final Pattern pattern = Pattern.compile(".*-([0-9]{10})\\.zip$");
        final Matcher matcher = pattern.matcher(zip);
        if(matcher.matches())
        {
            buildNumber = matcher.group(1);
        }

        return buildNumber;
    }

    public String getBuildTime()
    {
        String buildTime = getBuildNumber();
        if(!buildTime.isEmpty())
            {
            // The ten digits are read as yyMMddHHmm, so digits that do not form a valid date and
            // time throw DateTimeParseException.
            LocalDateTime localDateTime = LocalDateTime.parse(buildTime, DateTimeFormatter.ofPattern("yyMMddHHmm"));
            buildTime = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm").format(localDateTime);
        }

        return buildTime;
    }

    public String getVersionString()
    {
        final String ver = getVersion();
        final String build = getBuildNumber();
        final String time = getBuildTime();

        // All three parts must be non-blank to give "version-build / time"; otherwise the result
        // is "?".
        return Utils.notBlankString(ver) && Utils.notBlankString(build) && Utils.notBlankString(time) ? String.format("%s-%s / %s", ver, build, time) : "?";
    }

    public static final VersionInfo getVersionInfo(String module)
    {
        VersionInfo result = new VersionInfo();
        try
        {
            Properties properties = new Properties();
            Path filesDatPath = Paths.get("conf", "files.dat");
            if(!Files.exists(filesDatPath))
            {
                // Falls back to data/files.dat only when conf/files.dat is absent; if neither
                // exists, the properties stay empty.
                filesDatPath = Paths.get("data", "files.dat");
            }
            if(Files.exists(filesDatPath))
            {
                if(module.startsWith("ru.seltevo.bgbilling.plugins."))
                {
                    // Module lines in the file are matched without this package prefix, so it is
                    // stripped first.
                    module = module.substring("ru.seltevo.bgbilling.plugins.".length());
                }

                for(String line : Files.readString(filesDatPath).split("\n"))
                {
                    if(line.startsWith("version:"))
                    {
                        // строка с версией
                        properties.put("version", line.substring(8));
                    }
                    else if(line.startsWith("set:"))
                    {
                        // строка set
                        properties.put("set", line.substring(4));
                    }
                    else if(line.startsWith("name:" + module + '\t'))
                    {
                        // строка с параметрами требуемого модуля
                        for(String param : line.split("\t"))
                        {
                            final int pos = param.indexOf(':');
                            if(pos > -1)
                            {
                                // Each tab-separated field is split at its first colon, so the
                                // leading "name:module" field also stores the module name under
                                // "name".
                                properties.put(param.substring(0, pos), param.substring(pos + 1));
                            }
                        }
                        // Reading stops at the module's line, so version or set lines that come
                        // after it are not read.
                        break;
                    }
                }
            }
            result.setProperties(properties);
        }
        catch(Exception e)
        {
            // On failure setProperties is skipped, and the returned object reports empty values.
            e.printStackTrace();
        }
        return result;
    }
}
