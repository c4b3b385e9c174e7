/*
 * Rewrites the local settings file in UTF-8 once. It reads the key=value lines with the platform
 * default charset and, unless the marker key is.unicode.config is already present, writes them
 * back in UTF-8 with that marker set to "1". This produces the encoding that
 * ClientSetup.loadUserConfig expects when it reads the same file.
 */
package ru.seltevo.bgbilling.client.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Map;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.common.Preferences;

public class ConvertConfigTemp {

    public static void convert()
    {

	Preferences properties = new Preferences();

	File file = BGClientRunnerUtil.getLocalSettingsFile();

	if(file != null)
	{
	    try
	    {
		// No charset is given here, so the platform default is used. That is the encoding being
		// converted from.
		BufferedReader reader = new BufferedReader(
			new InputStreamReader(new FileInputStream(file)));
		String line = null;
		while((line = reader.readLine()) != null)
		{
		    int pos = line.indexOf('=');
		    if(pos < 0 || pos >= line.length())
		    {
			continue;
		    }
		    String key = line.substring(0, pos);
		    String value = line.substring(pos + 1);
		    properties.set(key, value);
		}

		reader.close();
	    }
	    catch(Exception ex)
	    {
		ex.printStackTrace();
	    }
	}

	// The marker makes later calls return here without touching the file. A missing or unreadable
	// file leaves the map empty, so the code goes on to the write step. That step still needs an
	// existing, writable file.
	if(properties.get("is.unicode.config") != null)
	{
	    return;
	}

	try
	{
	    if(file != null && file.canWrite())
	    {
		OutputStreamWriter fileWriter = new OutputStreamWriter(
				new FileOutputStream(file), "UTF-8");
		if(properties != null)
		{
		    // The marker is added before writing so it ends up in the converted file. The entries
		    // are written in map order, without sorting.
		    properties.set("is.unicode.config", "1");

		    for(Map.Entry<String, String> e : properties.entrySet())
		    {
			fileWriter.write(e.getKey());
			fileWriter.write("=");
			fileWriter.write(e.getValue());
			fileWriter.write("\n");
		    }
		}

		fileWriter.flush();
		fileWriter.close();
	    }
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }
}
