/*
 * Expands "$name" macro references in a template by calling an overridable invoke hook and
 * splicing each result back in, repeating passes until a pass finds no macro. The regex in pattern
 * recognizes four forms: "{$name(args)...}" and "{$name...}", whose brace text becomes a
 * MessageFormat pattern for the result, and bare "$name(args)" and "$name", whose result goes in
 * unformatted. formatImpl drives the passes. invoke(String, String, ...) splits an argument list
 * with pattern2 and evaluates the macros inside it. format(MessageFormat, String, Object) renders
 * each result. A template can be bound once with setPattern and reused, or passed on each call.
 */
package ru.seltevo.common.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;

public class MacrosFormat
{
    /**
     * Matches "$" plus a name made of word characters, Cyrillic letters or '-', and captures the
     * name.
     */
    private static String MACROS = "\\$([\\w\u0430-\u044F\u0410-\u042F\\-]+)";

    /**
     * Characters allowed in macro arguments; the trailing intersection removes '(' and ')', so an
     * argument list that holds a nested call never matches ARGS, and the inner call is resolved
     * first.
     */
    private static String ARGS_PROTO = "[\\w^\\w\u0430-\u044F\u0410-\u042F ,\\$'\"-:;.#|><=+\\&@%\u2116!\\[\\]\\{\\}\\?&&[^\\(\\)]]*?";
    private static String ARGS = "\\((" + ARGS_PROTO + ")\\)";

    /**
     * Group numbers read by formatImpl: braces with args use 1 (whole), 2 (call text), 3 (name)
     * and 4 (args); a bare call uses 5 to 8, with name 7 and args 8; braces without args use 9
     * (whole), 10 ("$name"), 11 (name) and 12 (empty args); a bare name uses 13, 14 (name) and 15
     * (empty args).
     */
    private static Pattern pattern = Pattern.compile("(\\{(" + MACROS + ARGS + ")" + ARGS_PROTO +  "\\})|((" + MACROS + ARGS + "))|(?:(\\{(" + MACROS + ")\\b()" +  ARGS_PROTO + "\\}))|(?:("+ MACROS + ")\\b())");
    /**
     * Splits an argument string at commas and trims blanks: groups 1 to 3 are a "{$name(args)...}"
     * argument (whole, name, args), 4 to 6 a "$name(args)" argument, and 7 plain text; names here
     * allow only word characters and '-'.
     */
    private static Pattern pattern2 = Pattern.compile("(?:\\A|,)?+\\s*(?:(\\{\\$([\\w\\-]+)(?:\\((.+?)\\))?.*?\\})|(\\$([\\w\\-]+)(?:\\((.+?)\\))?)|(.+?))\\s*(?:\\z|,)");
    /**
     * Template, matcher and MessageFormat bound by setPattern for use by format(StringBuffer,
     * Object...).
     */
    private String matcherPattern;
    private java.util.regex.Matcher matcher;
    private MessageFormat messageFormat;

    public String format(String pattern, Object ... globalArgs)
    {
        try
        {
            return format(new StringBuffer(pattern.length() + 10), pattern, globalArgs).toString();
        }
        catch (Exception ex)
        {
            // On any exception the exception message is returned as the output text instead of
            // being thrown.
            return ex.getMessage();
        }
    }

    /**
     * Builds a MessageFormat whose number subformats always print '.' as the decimal separator;
     * the symbols are set again after every applyPattern because each call creates fresh
     * subformats that use the locale's separator.
     */
    private static final MessageFormat newMessageFormat()
    {
        return new MessageFormat("")
        {
            public void applyPattern(String pattern)
            {
                super.applyPattern(pattern);

                final Format[] formats = getFormats();

                for (int i = 0, length = formats.length; i < length; ++i)
                {
                    if (formats[i] instanceof DecimalFormat)
                    {
                        // Other symbols, such as grouping, still follow the format's locale.
                        DecimalFormatSymbols dfs = new DecimalFormatSymbols(getLocale());

                        dfs.setDecimalSeparator('.');

                        ((DecimalFormat)formats[i]).setDecimalFormatSymbols(dfs);
                    }
                }
            }
        };
    }

    /**
     * Must be called before format(StringBuffer, Object...), which otherwise has no matcher to
     * use.
     */
    public void setPattern(String pattern)
    {
        this.matcherPattern = pattern;
        this.matcher = this.pattern.matcher(pattern);

        messageFormat = newMessageFormat();
    }

    public StringBuffer format(StringBuffer appendable, Object ... globalArgs) throws BGException
    {
        // The stored matcher keeps its position from the previous call, so it is rewound before
        // each use.
        matcher.reset();
        return formatImpl(matcherPattern, matcher, messageFormat, appendable, globalArgs);
    }

    /**
     * Each call builds its own matcher and MessageFormat, so the template bound by setPattern and
     * its state are left untouched.
     */
    public StringBuffer format(StringBuffer appendable, String pattern, Object ... globalArgs) throws BGException
    {
        java.util.regex.Matcher m = this.pattern.matcher(pattern);
        MessageFormat messageFormat = newMessageFormat();

        return formatImpl(pattern, m, messageFormat, appendable, globalArgs);
    }

    /**
     * Output goes straight into appendable only when it is empty, because the working buffer is
     * cleared and reread between passes; otherwise a scratch buffer is used and appended at the
     * end, which keeps the existing content. variables1 holds the results stored by the previous
     * pass, and variables2 collects those of the current pass.
     */
    private StringBuffer formatImpl(String pattern, java.util.regex.Matcher m, MessageFormat messageFormat,
                                    StringBuffer appendable, Object ... globalArgs) throws BGException
    {
        StringBuffer sb;
        if (appendable.length() == 0)
            sb = appendable;
        else
            sb = new StringBuffer(pattern.length() + 10);

        List<Object> variables1 = new ArrayList<Object>(6);
        List<Object> variables2 = new ArrayList<Object>(6);

        // each pass replaces the innermost macros; at most 100 nesting passes
        for (int i = 0; i < 100; ++i)
        {
            boolean found = false;

            while (m.find())
            {
                found = true;
                boolean format = false;

                String macros;
                int pos = 2;

                // For example, take "{$asd( $qwe(zxc) ), choice, 1#asd|2#bbb}" with every macro
                // returning 2. Pass 1 replaces "$qwe(zxc)" with "$macros-0()". Pass 2 turns that
                // into "2". Pass 3 matches the braces as form 1 with name "asd" and args " 2 ",
                // and the pattern "{0, choice, 1#asd|2#bbb}" renders "bbb".
                if ((macros = m.group((pos = 3))) != null)
                {
                    format = true;
                }
                else if ((macros = m.group((pos = 7))) != null)
                {

                }
                else if ((macros = m.group((pos = 11))) != null)
                {
                    int index = m.end(pos);

                    if (index < pattern.length() - 1)
                    {
                        if (pattern.charAt(index) == '(')
                        {
                            continue;
                        }
                    }

                    // The whole brace text, not the bare name, becomes the MessageFormat pattern.
                    format = true;
                }
                else if ((macros = m.group((pos = 14))) != null)
                {
                    // A bare name directly followed by '(' starts a call whose args still hold a
                    // nested call. It is left as text so the inner call resolves first, and found
                    // stays true, so another pass follows.
                    int index = m.end(pos);

                    if (index < pattern.length() - 1)
                    {
                        if (pattern.charAt(index) == '(')
                        {
                            continue;
                        }
                    }
                }

                // "$dollar" yields a literal "$". quoteReplacement is needed here and below
                // because appendReplacement treats '$' and '\' in a replacement as group
                // references and escapes.
                if (macros.equals("dollar"))
                {
                    m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement("$"));
                }
                else if (macros.startsWith("macros-"))
                {
                    // Placeholder left by the previous pass: the index after "macros-" selects the
                    // stored result, so "$macros-2()" reads entry 2, rendered with String.valueOf.
                    Object result = variables1.get(Utils.parseInt(macros.substring(7)));

                    m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(format(messageFormat, null, result)));
                }
                else
                {
                    // For the forms without args, group pos+1 is the empty capture, so invoke
                    // receives "".
                    Object result = invoke(macros, m.group(pos + 1), messageFormat, globalArgs, variables1);

                    if (format)
                    {
                        // The format pattern is the whole brace text with the macro text replaced
                        // by "0"; for example "{$month,date,yyyy г.}" becomes "{0,date,yyyy г.}",
                        // which is applied to the result.
                        m.appendReplacement(sb,
                            java.util.regex.Matcher.quoteReplacement(
                                format(messageFormat, m.group(pos - 2).replaceAll(Pattern.quote(m.group(pos - 1)), "0"), result)));
                    }
                    else
                    {
                        // placeholder resolved on the next pass from the stored value
                        m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement("$macros-" + variables2.size() + "()"));
                        // The placeholder index is the list size before the add, so it equals this
                        // result's position.
                        variables2.add(result);
                    }
                }
            }

            // Copies the text after the last replacement, including calls skipped above.
            m.appendTail(sb);

            if (!found)
            {
                // "$$()" is an escape for a literal "$". It is unpacked only after the last pass,
                // so the new "$" cannot start a macro; for example "asd$$()1234" gives "asd$1234".
                // The regex never matches "$$()" because a name needs at least one character.
                for (int k = sb.indexOf("$$()"); k >= 0; k = sb.indexOf("$$()"))
                {
                    sb.replace(k, k + 4, "$");
                }

                if (sb != appendable)
                {
                    appendable.append(sb);
                }

                return appendable;
            }
            else
            {
                // Swap: the list just filled becomes variables1 for the placeholders of the next
                // pass, and the old list is reused, emptied, for new results.
                variables1.clear();
                List<Object> temp = variables1;
                variables1 = variables2;
                variables2 = temp;

                // This pass's output becomes the next input, and the buffer is emptied to receive
                // the next pass.
                pattern = sb.toString();
                m = MacrosFormat.this.pattern.matcher(pattern);
                sb.setLength(0);
            }
        }

        // Reached only when all 100 passes found a match.
        for (int k = sb.indexOf("$$()"); k >= 0; k = sb.indexOf("$$()"))
        {
            sb.replace(k, k + 4, "$");
        }

        if (sb != appendable)
        {
            appendable.append(sb);
        }

        return appendable;
    }

    /**
     * A null pattern means an unformatted value via String.valueOf; otherwise the value is
     * argument 0 of the pattern.
     */
    protected String format(MessageFormat messageFormat, String pattern, Object o)
    {
        if (pattern == null)
            return String.valueOf(o);

        // MessageFormat date and time subformats take a Date, not a Calendar.
        if (o instanceof Calendar)
            o = ((Calendar)o).getTime();

        messageFormat.applyPattern(pattern);
        return messageFormat.format(new Object[] {o});
    }

    /**
     * Parses args with pattern2 into an Object array. Plain pieces stay Strings, "$name(args)"
     * pieces are evaluated recursively, and "{$name...}" pieces are evaluated and formatted to a
     * String. For example "3,____________" gives ["3", "____________"], and a null or empty args
     * gives an empty array. The result of the array-taking invoke is returned.
     */
    private Object invoke(String method, String args, MessageFormat messageFormat,
                          Object[] globalArgs, List<Object> variables) throws BGException
    {
        if (args == null)
        {
            args = "";
        }

        List<Object> arguments = new ArrayList<Object>();
        java.util.regex.Matcher m = pattern2.matcher(args);

        while (m.find())
        {
            String macros;
            boolean format = false;
            boolean macrosInArg = false;
            int pos = 1;

            if ((macros = m.group((pos = 2))) != null)
            {
                format = true;
                macrosInArg = true;
            }
            else if ((macros = m.group((pos = 5))) != null)
            {
                format = false;
                macrosInArg = true;
            }
            else if ((macros = m.group((pos = 7))) != null)
            {
                format = false;
                macrosInArg = false;
            }

            if (macrosInArg)
            {
                Object result;

                if (macros.startsWith("macros-"))
                {
                    result = variables.get(Utils.parseInt(macros.substring(7)));
                }
                else
                {
                    // Nested argument calls get no variables list.
                    result = invoke(macros, m.group(pos + 1), messageFormat, globalArgs, null);
                }

                if (format)
                {
                    // The brace text with "$name" replaced by "0" becomes the pattern, as in
                    // formatImpl.
                    arguments.add(format(messageFormat,
                        m.group(pos - 1).replaceAll("\\$" + macros, "0"), result));
                }
                else
                {
                    arguments.add(result);
                }
            }
            else
            {
                arguments.add(macros);
            }
        }
        return invoke(method, arguments.toArray(new Object[arguments.size()]), globalArgs);
    }

    /**
     * The default hook resolves every macro to null, which renders as "null"; subclasses override
     * this method or the overload below.
     */
    protected Object invoke(String macros, Object[] args) throws BGException
    {
        return null;
    }

    /**
     * Receives the trailing arguments given to format; the default drops them.
     */
    protected Object invoke(String macros, Object[] args, Object[] globalArgs) throws BGException
    {
        return invoke(macros, args);
    }

    //
    // protected methods
    //

    protected String getString(Object[] args, int i, String def)
    {
        // Returns def when index i is past the end or the slot is null, and toString() otherwise.
        if (args.length <= i)
        {
            return def;
        }

        Object o = args[i];

        if (o == null)
        {
            return def;
        }

        return o.toString();
    }

    protected int getInt(Object[] args, int i, int def)
    {
        // Strings are parsed by Utils.parseInt with def as the fallback, Numbers are truncated by
        // intValue (2.9 gives 2), and any other type gives def.
        if (args.length <= i)
        {
            return def;
        }

        Object o = args[i];

        if (o == null)
        {
            return def;
        }

        if (o instanceof String)
        {
            return Utils.parseInt((String)o, def);
        }

        if (o instanceof Number)
        {
            return ((Number)o).intValue();
        }

        return def;
    }

    protected double getDouble(Object[] args, int i, double def)
    {
        // Same rules as getInt, using Utils.parseDouble and doubleValue.
        if (args.length <= i)
        {
            return def;
        }

        Object o = args[i];

        if (o == null)
        {
            return def;
        }

        if (o instanceof String)
        {
            return Utils.parseDouble((String)o, def);
        }

        if (o instanceof Number)
        {
            return ((Number)o).doubleValue();
        }

        return def;
    }

    /**
     * Manual check that prints regex matches and formatted samples to the console.
     */
    public static void main(String[] args)
    {
        // Tries a bare-name pattern that refuses a following '('.
        Pattern p = Pattern.compile(MACROS + "\\b(?:(?:$)|(?:[^\\(]))");
        java.util.regex.Matcher m = p.matcher("$asd() asd");

        boolean find = m.find();
        System.out.println(find);
        if (find)
            System.out.println(m.group());

        // Subclass that logs each macro call with its arguments and returns "asd".
        MacrosFormat f = new MacrosFormat()
        {
            protected Object invoke(String macros, Object[] args, Object[] globalArgs)
            {
                System.out.println(macros + " : " + Arrays.asList(args));
                return "asd";
            }
        };

        try
        {
            System.err.println(f.format(new StringBuffer(), "asd$$()1234"));

            System.err.println(f.format(new StringBuffer(), "set speed=$param( $option(5), speed, 100 ); echo IZMENENIE TARIFA НА НОВЫЙ;"));
            System.err.println(f.format(new StringBuffer(), "$forEach( asd; asd; $aaa $bbb(ccc); $ddd($eee) )"));
            System.err.println(f.format(new StringBuffer(), "set speed=$param( $option, speed, 100 )"));

            System.err.println(f.format(new StringBuffer(), "{$asd(1, 2, $aaa)} $asds(4, _______)"));

            f = new MacrosFormat()
            {
                protected Object invoke(String macros, Object[] args)
                {
                    System.out.println(macros);
                    System.out.println(Arrays.asList(args));
                    return "1254132.05";
                }
            };

            System.err.println(f.format(new StringBuffer(),
                "kkk $PARAM(3,____________), $PARAM(4) \"$PARAM(4,____________)\""));
            // Prints a reference string to compare by eye with the formatted line above.
            System.err.println("kkk 1254132.05, 1254132.05 \"1254132.05\"");

            f = new MacrosFormat()
            {
                protected Object invoke(String macros, Object[] args)
                {
                    System.out.println(macros);
                    System.out.println(Arrays.asList(args));
                    return 2;
                }
            };

            System.err.println(f.format(new StringBuffer(), "{$asd( $qwe(zxc) ), choice, 1#asd|2#bbb}"));

            System.out.println();
            System.out.println();
            System.out.println();

            System.err.println(f.format(new StringBuffer(), "interface Fa 0/$iface; swi access vlan $vlan; speed $param( $option , $optiona, 100 ); exit"));
            System.err.println(f.format(new StringBuffer(), "interface Fa 0/$iface(); swi access vlan $vlan; speed $param( $option , $optiona, 100 ); exit"));
            System.err.println(f.format(new StringBuffer(), "interface Fa 0/$iface($iface()); swi access vlan $vlan; speed $param( $option , $optiona, 100 ); exit"));

            System.err.println("interface Fa 0/2; swi access vlan 2; speed 2; exit");

            System.err.println(f.format(new StringBuffer(), "$PARAM(19, ) $PARAM(22, )"));
            System.err.println(f.format(new StringBuffer(), "Входящий ночной трафик за $month{$month,date,yyyy г.}"));

            System.err.println(f.format(new StringBuffer(), "$setEndSequence(])"));

            System.err.println(f.format(new StringBuffer(), "$setEndSequence(#)"));

            System.err.println(f.format(new StringBuffer(), "\\$setEndSequence"));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
