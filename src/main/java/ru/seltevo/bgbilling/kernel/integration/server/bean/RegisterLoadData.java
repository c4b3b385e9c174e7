/*
 * Public mutable holder for one register load: its date, title and raw file, a log buffer, and
 * running line, ok, comment, error and sum totals, all starting at zero.
 */
package ru.seltevo.bgbilling.kernel.integration.server.bean;

import java.math.BigDecimal;
import java.util.Date;

public class RegisterLoadData
{
    public Date date;
    public String title;
    public byte[] file;

    public StringBuilder loadLog = new StringBuilder( 1000 );

    public int lineCount = 0;
    public int okCount = 0;
    public int commentCount = 0;
    public int errorCount = 0;
    public BigDecimal summa = BigDecimal.ZERO;
}
