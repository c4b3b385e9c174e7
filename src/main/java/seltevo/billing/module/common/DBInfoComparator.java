/*
 * Orders database entries by server title, and sorts entries without a title after those that have
 * one.
 */
package seltevo.billing.module.common;

import seltevo.billing.module.admin.DBInfo;

import java.util.Comparator;

public class DBInfoComparator implements Comparator<DBInfo> {
  @Override
  public int compare(DBInfo dbInfo1, DBInfo dbInfo2) {
    // Stays -1 when only the second title is null, which puts the first entry before it; two null
    // titles compare equal.
    int result = -1;
    if (dbInfo1.getDbServerTitle() != null && dbInfo2.getDbServerTitle() != null) {
        result = dbInfo1.getDbServerTitle().compareTo(dbInfo2.getDbServerTitle());
    } else if (dbInfo2.getDbServerTitle() != null) {
        result = 1;
    } else if (dbInfo1.getDbServerTitle() == null) {
        result = 0;
    }

    return result;
  }
}
