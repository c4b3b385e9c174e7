/*
 * Accumulates a text report: each addReportLine call appends the string form of every argument
 * with no separator, then a newline.
 */
package ru.seltevo.bgbilling.server.util;

public class TraceImpl implements Trace {

    private StringBuilder report = new StringBuilder();

    public void addReportLine(Object... value) {
        for (int i = 0, length = value.length; i < length; i++) {
            report.append(value[i].toString());
        }

        report.append("\n");
    }

    public String getReport() {
        return report.toString();
    }
}
