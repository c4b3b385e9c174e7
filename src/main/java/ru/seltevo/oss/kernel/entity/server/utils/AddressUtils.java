package ru.seltevo.oss.kernel.entity.server.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.kernel.directories.address.common.bean.Area;
import ru.seltevo.oss.kernel.directories.address.common.bean.City;
import ru.seltevo.oss.kernel.directories.address.common.bean.House;
import ru.seltevo.oss.kernel.directories.address.common.bean.Quarter;
import ru.seltevo.oss.kernel.directories.address.common.bean.Street;
import ru.seltevo.oss.kernel.entity.common.bean.AddressStruct;
import ru.seltevo.oss.kernel.entity.server.bean.AddressItemModifiedEventListener;

/**
 * Address text formatting, import of directory items from text and the rebuild of stored
 * address texts after a directory item changes.
 */
public class AddressUtils
{
    /** The format used when the settings give none. */
    public static final String DEFAULT_FORMAT = "(${index}, )(${city})(, ${area})(, ${quarter})(, ${street})(, д. ${house})(${frac})(, кв. ${flat})( ${room})(, ${pod} под.)(, ${floor} эт.)";

    /**
     * The name runs to the first '}', so "${address_city.key}" gives "address_city.key".
     */
    private static final Pattern MACROS = Pattern.compile("\\$\\{([^}]+)\\}");

    /**
     * The address in the format with the given key: setting addrs.format.pattern.&lt;key&gt;, else
     * addrs.format.&lt;key&gt;, else addrs.format, else {@link #DEFAULT_FORMAT}.
     */
    public static String getAddress(Setup setup, AddressStruct address, String formatKey)
    {
        // Each nested default is read before the outer lookup, so all three settings are always
        // queried.
        String pattern = setup.get("addrs.format.pattern." + formatKey, setup.get("addrs.format." + formatKey, setup.get("addrs.format", DEFAULT_FORMAT)));
        return getAddress(pattern, address);
    }

    /**
     * Fills the macros ${index}, ${country}, ${city}, ${area}, ${quarter}, ${street}, ${house},
     * ${frac}, ${flat}, ${room}, ${pod}, ${floor}, ${comment} and the address parameters (e.g.
     * ${address_city.key}). A part in parentheses is written only when all its macros have a value,
     * so "(, кв. ${flat})" disappears for an address without a flat.
     */
    public static String getAddress(String pattern, AddressStruct address)
    {
        StringBuilder result = new StringBuilder();
        int pos = 0;
        while (pos < pattern.length())
        {
            // Parentheses do not nest: a part ends at the first ')' after its '('. With an
            // unmatched '(', the rest, '(' included, is plain text.
            int open = pattern.indexOf('(', pos);
            int close = open >= 0 ? pattern.indexOf(')', open) : -1;
            if (close < 0)
            {
                result.append(fill(pattern.substring(pos), address, false));
                break;
            }
            result.append(fill(pattern.substring(pos, open), address, false));
            // "(, кв. ${flat})" gives ", кв. 5" for flat "5". For a null or empty flat it gives
            // null, and the part is dropped.
            String part = fill(pattern.substring(open + 1, close), address, true);
            if (part != null)
            {
                result.append(part);
            }
            pos = close + 1;
        }
        return result.toString();
    }

    /**
     * The text with its macros filled; a macro without a value gives null when required, else "".
     */
    private static String fill(String text, AddressStruct address, boolean required)
    {
        StringBuilder result = new StringBuilder();
        Matcher m = MACROS.matcher(text);
        int end = 0;
        while (m.find())
        {
            String value = value(m.group(1), address);
            // An empty value counts as missing, the same as null.
            if (value == null || value.isEmpty())
            {
                if (required)
                {
                    return null;
                }
                value = "";
            }
            result.append(text, end, m.start()).append(value);
            end = m.end();
        }
        // Text without macros comes back unchanged, so a part in parentheses with no macros is
        // always written.
        return result.append(text.substring(end)).toString();
    }

    private static String value(String name, AddressStruct address)
    {
        switch (name)
        {
            case "index": return address.getIndex();
            case "country": return address.getCountry();
            case "city": return address.getCity();
            case "area": return address.getArea();
            case "quarter": return address.getQuarter();
            case "street": return address.getStreet();
            case "house": return address.getHouse();
            case "frac": return address.getFrac();
            case "flat": return address.getFlat();
            case "room": return address.getRoom();
            case "pod": return address.getPod();
            case "floor": return address.getFloor();
            case "comment": return address.getComment();
            // Any other name is read from the parameter map. An unknown name with no parameter is
            // missing, which drops its part.
            default: return address.getParamMap() != null ? address.getParamMap().get(name) : null;
        }
    }

    /**
     * The number of a house given with its fraction, e.g. "12" for "12/3a"; "" when it does not
     * start with a digit.
     */
    public static String getHouse(String houseAndFrac)
    {
        return houseAndFrac != null ? houseAndFrac.substring(0, fracStart(houseAndFrac)).trim() : "";
    }

    /**
     * The fraction of a house given with its number, e.g. "/3a" for "12/3a"; "" for none.
     */
    public static String getHouseFrac(String houseAndFrac)
    {
        return houseAndFrac != null ? houseAndFrac.substring(fracStart(houseAndFrac)).trim() : "";
    }

    /**
     * The count of leading digits. "12/3a" gives 2, so the house is "12" and the fraction "/3a". A
     * leading space gives 0, so callers trim first.
     */
    private static int fracStart(String houseAndFrac)
    {
        int i = 0;
        while (i < houseAndFrac.length() && Character.isDigit(houseAndFrac.charAt(i)))
        {
            i++;
        }
        return i;
    }

    /**
     * Adds the items named in data, one a line, to a directory table (cities of a country;
     * streets, areas or quarters of a city). Items that the parent already has are skipped.
     *
     * @param parentColumn the column that holds parentId
     */
    public static void importData(Connection con, String table, String parentColumn, int parentId, String data)
        throws BGException
    {
        String select = "SELECT id FROM " + table + " WHERE " + parentColumn + "=? AND title=?";
        String insert = "INSERT INTO " + table + " SET " + parentColumn + "=?, title=?";
        try (PreparedStatement ps = con.prepareStatement(select); PreparedStatement psInsert = con.prepareStatement(insert))
        {
            // Trimming also strips the '\r' that splitting CRLF text on '\n' leaves behind. A line
            // repeated in data is inserted once, because the select runs again after each insert
            // on the same connection.
            for (String line : data != null ? data.split("\n") : new String[0])
            {
                String title = line.trim();
                if (title.isEmpty())
                {
                    continue;
                }
                ps.setInt(1, parentId);
                ps.setString(2, title);
                try (ResultSet rs = ps.executeQuery())
                {
                    if (rs.next())
                    {
                        continue;
                    }
                }
                psInsert.setInt(1, parentId);
                psInsert.setString(2, title);
                psInsert.executeUpdate();
            }
        }
        catch (SQLException e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Adds the houses named in data to a street, one a line as number and fraction ("12", "12/3",
     * "12a"), optionally followed by ";" and the post index. Houses that the street already has
     * are skipped, as are lines that do not start with a number.
     */
    public static void importHouseData(Connection con, String table, int streetId, String data)
        throws BGException
    {
        String select = "SELECT id FROM " + table + " WHERE streetid=? AND house=? AND frac=?";
        String insert = "INSERT INTO " + table + " SET streetid=?, house=?, frac=?, box_index=?";
        try (PreparedStatement ps = con.prepareStatement(select); PreparedStatement psInsert = con.prepareStatement(insert))
        {
            for (String line : data != null ? data.split("\n") : new String[0])
            {
                // Everything after the first ';' is the index: "12/3a;123456" gives house 12,
                // fraction "/3a" and index "123456".
                String[] parts = line.split(";", 2);
                String houseAndFrac = parts[0].trim();
                String house = getHouse(houseAndFrac);
                if (house.isEmpty())
                {
                    continue;
                }
                String frac = getHouseFrac(houseAndFrac);
                ps.setInt(1, streetId);
                // A run of digits too long for an int throws NumberFormatException. This ends the
                // import as a BGException, and the lines before it are already inserted.
                ps.setInt(2, Integer.parseInt(house));
                ps.setString(3, frac);
                try (ResultSet rs = ps.executeQuery())
                {
                    if (rs.next())
                    {
                        continue;
                    }
                }
                psInsert.setInt(1, streetId);
                psInsert.setInt(2, Integer.parseInt(house));
                psInsert.setString(3, frac);
                // A line without ';' stores "" as the index.
                psInsert.setString(4, parts.length > 1 ? parts[1].trim() : "");
                psInsert.executeUpdate();
            }
        }
        catch (SQLException | NumberFormatException e)
        {
            throw new BGException(e);
        }
    }

    public static void onUpdateAddressCity(Setup setup, int id)
    {
        onUpdate(setup, City.class, id);
    }

    public static void onUpdateAddressStreet(Setup setup, int id)
    {
        onUpdate(setup, Street.class, id);
    }

    public static void onUpdateAddressArea(Setup setup, int id)
    {
        onUpdate(setup, Area.class, id);
    }

    public static void onUpdateAddressQuarter(Setup setup, int id)
    {
        onUpdate(setup, Quarter.class, id);
    }

    public static void onUpdateHouse(Setup setup, int id)
    {
        onUpdate(setup, House.class, id);
    }

    /**
     * Rebuilds the stored address texts in the current thread's context (the change is not
     * committed yet there), or in a context of its own. Errors are logged: the change of the
     * directory item itself stands.
     */
    private static void onUpdate(Setup setup, Class<?> clazz, int id)
    {
        ThreadContext current = ThreadContext.get();
        try
        {
            // The thread's own context sees the directory change before it is committed, so the
            // texts are rebuilt from the new values in the same transaction.
            if (current instanceof ServerContext)
            {
                AddressItemModifiedEventListener.onUpdate((ServerContext)current, clazz, id);
            }
            else
            {
                ServerContext context = new ServerContext(setup, 0, 0);
                try
                {
                    AddressItemModifiedEventListener.onUpdate(context, clazz, id);
                    // The commit runs only when every listener succeeded. The finally block
                    // releases the context either way.
                    context.commit();
                }
                finally
                {
                    context.recycle();
                    context.destroy();
                }
            }
        }
        catch (Exception e)
        {
            // The error is only logged, so the caller's change of the item still goes through with
            // stale address texts.
            LogManager.getLogger().error(e.getMessage(), e);
        }
    }
}
