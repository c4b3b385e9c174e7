/*
 * Reads and writes one billing module's number-range table, where each row maps a dialled code
 * prefix to a destination id and a start and end level, and joins it to the module's destination
 * table for titles. Reads return a flat list, a JSON array, or a prefix tree built from rows
 * sorted by code. Writes go through update (update, or insert if absent), delete, and a text
 * import. The import parses prefix notation with parsePrefixes, resolves titles through
 * DestManager and writes rows under a table lock. Every database method uses the connection and
 * table names fixed in the constructor and rethrows SQLException as BGException.
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.bean;

import seltevo.billing.server.tariff.voice.bean.DestManager;
import seltevo.billing.server.tariff.voice.bean.TableManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.AbstractGeographicCode;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.GeographicCode;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;

/**
 * Менеджер, позволяющий работать с номерной ёмкостью.
 * 
 */
public class GeographicCodeManager {
	/**
	 * Shared by every query; this class never closes it, so the caller owns its lifetime and
	 * transaction state.
	 */
	private final Connection con;
	private final int mid;
	private final String tableName;
	private final String destTableName;
	
	/**
	 * Binds the manager to one module: both table names are the TableManager prefix plus a fixed
	 * stem plus mid, e.g. prefix P and mid 5 give P + "geographic_code_5" and P + "dest_5".
	 */
	public GeographicCodeManager(Connection con, int mid) {
		this.con = con;
		this.mid = mid;
		String prefix = TableManager.getPrefix(con, mid);
		tableName = prefix + "geographic_code_" + mid; 
		destTableName = prefix + "dest_" + mid; 
	}
	
	/**
	 * Возвращает список номерной ёмкости.
	 * @return список обьектов класа GeographicCode
	 * @trows BGException 
	 */
	public List<GeographicCode> list() throws BGException {
		try {
			List<GeographicCode> result = new ArrayList<GeographicCode>();
			
			PreparedStatement ps;
			// LEFT JOIN keeps codes whose dest_id has no destination row; their title comes back
			// null, and a null dest_id reads as 0 through getInt.
			ps = con.prepareStatement("SELECT code, dest_id, start_level, end_level, dest.title FROM " + tableName + " as gc LEFT JOIN " + destTableName + " as dest ON dest.id=gc.dest_id ORDER BY code");
			
			ResultSet rs = ps.executeQuery();
			
			while (rs.next()) {
				GeographicCode code = new GeographicCode();
				
				code.setCode(rs.getString(1));
				code.setDestinationId(rs.getInt(2));
				code.setStartLevel(rs.getInt(3));
				code.setEndLevel(rs.getInt(4));
				code.setDestination(rs.getString(5));
				
				result.add(code);
			}
			
			ps.close();
			
			return result;
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}
	
	/**
	 * Возвращает дерево номерной ёмкости.
	 * 
	 * @param destinationTitle если <code>true</code>, то для каждого узла дерева установлен заголовок, полученый по коду.
	 *                         Если <code>false</code>, то каждый узел дерева хранит только свой код.
	 *                         {@link #getTree()}  
	 * @return корень дерева
	 * @trows BGException 
	 */
	public GeographicCode getTree(boolean destinationTitle) throws BGException {
		// With titles requested the work is the same as getTree(); only the title-less variant is
		// built here.
		if (destinationTitle) {
			return getTree();
		} else {
			try {
				GeographicCode root = new GeographicCode();
				
				root.setCode("");
				root.setLevel(0);
				
	            PreparedStatement ps;
				// ORDER BY code is what makes the tree building below work: a string sort places
				// every prefix before all codes that extend it, so a parent is already on the path
				// when its children arrive.
				ps = con.prepareStatement("SELECT gc.code, gc.dest_id, gc.start_level, gc.end_level FROM " + tableName + " as gc ORDER BY code");
				
				// path[i] is the node at depth i on the branch being built, with the root at 0;
				// the array has room for depths 0 to 19.
				GeographicCode[] path = new GeographicCode[20];
				String lastCode = root.getCode();
				int level = 0;
				path[level] = root;
				
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					String currCode = rs.getString(1);
					
					GeographicCode code = new GeographicCode();
					code.setCode(currCode);
					code.setDestinationId(rs.getInt(2));
					code.setStartLevel(rs.getInt(3));
					code.setEndLevel(rs.getInt(4));
					
					// When the new code does not extend the previous one, the path is unwound
					// until an ancestor's code is its prefix. For rows 7, 74, 749, 75: at 75 level
					// is 3, the check starts at path[2] (74, no) and stops at path[1] (7, yes).
					// The root's empty code matches every string, so level never falls below 0.
					if (!currCode.startsWith(lastCode)) {
						while (--level >= 0) {
							if (currCode.startsWith(path[level].getCode()))
								break;
						};
					}
					
					// The code becomes a child of path[level] and is pushed one level deeper, so
					// the next row that extends it nests under it.
					GeographicCode parent = path[level];
					parent.addChild(code);
					level++;
					path[level] = code;
					code.setLevel(level);
					 
					lastCode = currCode;
				}
				rs.close();
				
				ps.close();
				
				return root;
			} catch (SQLException e) {
				throw new BGException(e);
			}
		}
	}
	/**
	 * Возвращает номерную ёмкость в JSON-формате.
	 * 
	 * @return массив обьектов
	 * @trows BGException 
	 */
	public JSONArray getTreeJson() throws BGException {
		// Flat export in code order with short keys: code, destId, sl (start level), el (end
		// level) and dest (destination title).
		try {
			JSONArray array = new JSONArray();
            PreparedStatement ps;
			ps = con.prepareStatement("SELECT gc.code, gc.dest_id, gc.start_level, gc.end_level, dest.title FROM " + tableName + " as gc LEFT JOIN " + destTableName + " as dest ON dest.id=gc.dest_id ORDER BY code");
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("code", rs.getString(1));
				json.put("destId", rs.getInt(2));
				json.put("sl", rs.getInt(3));
				json.put("el", rs.getInt(4));
				// With org.json, putting a null value removes the key, so rows without a matching
				// destination have no dest key.
				json.put("dest", rs.getString(5));
				array.put(json);
			}
			rs.close();
			
			ps.close();
			
			return array;
		} catch (SQLException e) {
			throw new BGException(e);
		}
		
	}
	
	/**
	 * Возвращает дерево номерной ёмкости.
	 * @return корень дерева
	 * @trows BGException 
	 */
	
	public GeographicCode getTree() throws BGException {
		// Builds the same prefix tree as getTree(false), using the same path-unwinding steps, but
		// each node also carries its destination title from the join.
		try {
			GeographicCode root = new GeographicCode();
			
			root.setCode("");
			root.setLevel(0);
			
            PreparedStatement ps;
			ps = con.prepareStatement("SELECT gc.code, gc.dest_id, gc.start_level, gc.end_level, dest.title FROM " + tableName + " as gc LEFT JOIN " + destTableName + " as dest ON dest.id=gc.dest_id ORDER BY code");
			
			GeographicCode[] path = new GeographicCode[20];
			String lastCode = root.getCode();
			int level = 0;
			path[level] = root;
			
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				String currCode = rs.getString(1);
				
				GeographicCode code = new GeographicCode();
				code.setCode(currCode);
				code.setDestinationId(rs.getInt(2));
				code.setStartLevel(rs.getInt(3));
				code.setEndLevel(rs.getInt(4));
				code.setDestination(rs.getString(5));
				
				if (!currCode.startsWith(lastCode)) {
					while (--level >= 0) {
						if (currCode.startsWith(path[level].getCode()))
							break;
					};
				}
				
				GeographicCode parent = path[level];
				parent.addChild(code);
				level++;
				path[level] = code;
				code.setLevel(level);
				 
				lastCode = currCode;
			}
			rs.close();
			
			ps.close();
			
			return root;
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}
	
	/**
	 * Обновляет запись номерной ёмкости по коду.
	 * @param code код номерной ёмкости
	 */

   public void update(GeographicCode code) throws BGException {
      try {
         // Update-or-insert keyed by code: the UPDATE runs first and the INSERT only when it
         // reports zero affected rows.
         String query = "UPDATE " + tableName + " SET dest_id=?, start_level=?, end_level=? WHERE code=?";
         PreparedStatement ps = con.prepareStatement(query);
         ps.setInt(1, code.getDestinationId());
         ps.setInt(2, code.getStartLevel());
         ps.setInt(3, code.getEndLevel());
         ps.setString(4, code.getCode());
         if (ps.executeUpdate() == 0) {
            ps.close();
            query = "INSERT INTO " + tableName + " (code, dest_id, start_level, end_level) VALUES (?, ?, ?, ?)";
            ps = con.prepareStatement(query);
            ps.setString(1, code.getCode());
            ps.setInt(2, code.getDestinationId());
            ps.setInt(3, code.getStartLevel());
            ps.setInt(4, code.getEndLevel());
            ps.executeUpdate();
            ps.close();
         }
         // Marks the module's zone map as changed after every successful write.
         ServerUtils.changeLastModificationTime(con, "zone_map_" + mid);
      } catch (SQLException e) {
         throw new BGException(e);
      }
   }
	
	/**
	 * Удаляет узел номерной ёмкости по коду.
	 * @param code код номерной ёмкости
	 * @return количество удалённых записей
	 */
	public int delete(String code) throws BGException {
		try {
			PreparedStatement ps = con.prepareStatement("DELETE FROM " + tableName + " WHERE code=?");
			ps.setString(1, code);

			// Returns 0 when no row has this code. Only the exact code is removed; codes that
			// extend it stay, and a rebuilt tree attaches them to the next shorter stored prefix
			// or to the root.
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new BGException(e);
		}
	}

   /**
    * Same as the full import with compact switched off.
    */
   public void importFromFile(String data, String prfx, boolean addNew, boolean updateExist) throws BGException {
      importFromFile(data, prfx, addNew, updateExist, false);
   }
	
	/**
	 * Импортирует номерную ёмкость из данных.
	 * @param data импортируемые данные
    * @param prfx префикс окотрый добавится в поле code
	 * @param addNew true - добавлять новые записи
	 * @param updateExist true - заменять существующие записи
	 * @param compact true - пропускать коды, вложенные в код предыдущего направления с тем же названием и суффиксом [n] или {n}
	 */
    public void importFromFile(String data, String prfx, boolean addNew, boolean updateExist, final boolean compact)
            throws BGException {
        try {
            // A blank prefix becomes "" so that concatenating it before codes cannot produce the
            // text "null".
            if (Utils.isBlankString(prfx)) {
                prfx = "";
            }

            // Destinations are loaded once up front; titles from the data are turned into ids
            // through this manager.
            DestManager du = new DestManager(con, mid);
            du.load();

            PreparedStatement psInsert = con.prepareStatement("INSERT INTO " + tableName + " (code, dest_id, start_level, end_level) VALUES (?, ?, ?, ?)");
            PreparedStatement psUpdate = con.prepareStatement("UPDATE " + tableName
                    + " SET dest_id=?, start_level=?, end_level=? WHERE code=?");
            Statement stmt = con.createStatement();
            // Both tables stay write-locked for the whole parse-and-write phase; the finally block
            // unlocks them even when parsing throws.
            stmt.execute("LOCK TABLES " + tableName + "  WRITE," + destTableName + " WRITE");
            try {
                List<GeographicCode> result = new ArrayList<GeographicCode>();

                // Matches a title of at least one character ending in a bracketed number, e.g.
                // "X[2]" or "X{3}"; such titles count as continuations of an earlier destination.
                final Pattern p = Pattern.compile("^.+((\\[\\d+\\])|(\\{\\d+\\}))$");
                String last = null;
                AbstractGeographicCode<?> parent = null;
                StringTokenizer st = new StringTokenizer(data, "\n");
                while (st.hasMoreTokens()) {
                    String line = st.nextToken();
                    // Each line is tab-separated: code notation, destination title, start level,
                    // end level. Missing trailing fields leave the title null and the levels 0.
                    String[] code_dest = line.split("\\s*\t\\s*");

                    String code = code_dest[0];
                    int destCode = 0;
                    String destTitle = null;
                    int startLevel = 0;
                    int endLevel = 0;

                    if (code_dest.length > 1) {
                        destTitle = code_dest[1].trim();
                    }

                    if (code_dest.length > 2) {
                        startLevel = Utils.parseInt(code_dest[2].trim());
                    }

                    if (code_dest.length > 3) {
                        endLevel = Utils.parseInt(code_dest[3].trim());
                    }

                    // Compact mode needs a title; lines without one take the plain branch and are
                    // stored with destination id 0.
                    if (compact && Utils.notBlankString(destTitle)) {
                        List<String> rangedPrefixes = parsePrefixes(code, true);
                        for (String rangedPrefix : rangedPrefixes) {
                            rangedPrefix = prfx + rangedPrefix;
                            AbstractGeographicCode<?> current = new AbstractGeographicCode<>();
                            current.setCode(rangedPrefix);
                            // A prefix is skipped when the title extends the last base title, ends
                            // in [n] or {n}, and the prefix starts with the prefix of the
                            // previously kept code. For example, after "A" with prefix 7495, a
                            // line "A[1]" with code 74951 adds nothing.
                            if (last != null && destTitle.startsWith(last) && p.matcher(destTitle).matches()) {
                                if (parent != null) {
                                    String parPrfx = parent.getPrefix();
                                    if (current.getPrefix().startsWith(parPrfx)) {
                                        continue;
                                    }
                                }
                            }
                            destCode = du.getCode(destTitle);
                            // The kept ranged form becomes the parent for later continuation
                            // checks, then is expanded again without ranges so the stored rows are
                            // single codes. For example, 7495(00-99) yields 749500 to 749599.
                            parent = current;
                            List<String> prefixes = parsePrefixes(rangedPrefix, false);
                            for (String prefix : prefixes) {
                                append(result, prefix, destCode, startLevel, endLevel);
                            }
                        }

                        // Continuation titles never replace last, so a run like "A", "A[1]",
                        // "A{2}" is compared against "A" throughout.
                        if (last != null && destTitle.startsWith(last) && p.matcher(destTitle).matches()) {
                            continue;
                        }
                        last = destTitle;
                    } else {
                        if (Utils.notBlankString(destTitle)) {
                            destCode = du.getCode(destTitle);
                        }
                        List<String> prefixes = parsePrefixes(code, false);
                        for (String prefix : prefixes) {
                            append(result, prfx + prefix, destCode, startLevel, endLevel);
                        }
                    }
                }

                // Write phase: with updateExist an existing row is updated, and an insert happens
                // only when addNew is set and no row was updated; with both flags off nothing is
                // written.
                for (GeographicCode code : result) {
                    boolean needInsert = true;
                    if (updateExist) {
                        psUpdate.setInt(1, code.getDestinationId());
                        psUpdate.setInt(2, code.getStartLevel());
                        psUpdate.setInt(3, code.getEndLevel());
                        psUpdate.setString(4, code.getCode());
                        needInsert = psUpdate.executeUpdate() == 0;
                    }
                    if (addNew && needInsert) {
                        psInsert.setString(1, code.getCode());
                        psInsert.setInt(2, code.getDestinationId());
                        psInsert.setInt(3, code.getStartLevel());
                        psInsert.setInt(4, code.getEndLevel());
                        // A failing insert for one code is ignored and the remaining codes are
                        // still written.
                        try {
                            psInsert.executeUpdate();
                        } catch (Exception ex) {
                            // \u043d\u0435 \u0434\u043e\u0431\u0430\u0432\u043b\u044f\u0435\u0442\u0441\u044f, \u0445\u0443\u0434\u043e-\u0431\u043e\u043b\u044c\u0448\u0435
                        }
                    }
                }
            } finally {
                stmt.execute("UNLOCK TABLES");
            }
            // Runs after the tables are unlocked, and only when the whole import succeeded.
            ServerUtils.changeLastModificationTime(con, "zone_map_" + mid);
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

   /**
    * Drops any prefix whose value from Utils.parseLong is not positive, such as "0" or "000";
    * otherwise queues a row with the given destination and levels.
    */
   private static final void append(final List<GeographicCode> result, final String prefix, final int destCode, final int startLevel, final int endLevel) {
      if (Utils.parseLong(prefix) <= 0) {
         return;
      }

      GeographicCode geoCode = new GeographicCode();
      geoCode.setCode(prefix);
      geoCode.setDestinationId(destCode);
      geoCode.setStartLevel(startLevel);
      geoCode.setEndLevel(endLevel);
      result.add(geoCode);
   }

   /**
    * Accepted forms: base digits plus a list in parentheses or after whitespace, e.g.
    * "7495(1,3-5)"; a bare list or single item such as "100-199" or "7495"; and
    * whitespace-separated tokens, where the first is the base and the second the list.
    */
   private static final Pattern patternPrefixes = Pattern.compile("^(\\d+)(?:(?:\\s*\\(([\\d,\\s-]+)\\))|(?:\\s+([\\d,\\s-]+)))$");
   private static final Pattern patternPrefixes2 = Pattern.compile("^(?:([\\d-]+)\\s*,\\s*\\d+.*)|(?:([\\d-]+))$");
   private static final Pattern patternPrefixes3 = Pattern.compile("^(\\d+)|(\\d+\\s+\\d+.*)$");

   /**
    * Splits the notation on ";" and expands each part into code strings. With withRanges, wide
    * ranges stay collapsed as base(from-to); otherwise every code is listed. A part matching no
    * form throws BGMessageException.
    */
   public static List<String> parsePrefixes(String string, final boolean withRanges) throws BGMessageException {
        String[] prefixes = string.trim().split("\\s*;\\s*");
        List<String> result = new ArrayList<String>(4);
        for (String prefix : prefixes) {
            Matcher m = patternPrefixes.matcher(prefix);
            String[] subParams;

            if (m.matches()) {
                // Group 2 holds a parenthesized list and group 3 a whitespace-separated one; only
                // one of them is set.
                subParams = new String[] { m.group(1), (m.group(2) != null ? m.group(2) : m.group(3)) };
            } else {
                if (patternPrefixes2.matcher(prefix).matches()) {
                    // With no base, the whole part is the list, so each item becomes a complete
                    // code.
                    subParams = new String[] { "", prefix };
                } else {
                    if (patternPrefixes3.matcher(prefix).matches()) {
                        subParams = prefix.split("\\s+");
                    } else {
                        throw new BGMessageException("Не верный формат строки: " + string);
                    }
                }
            }

            if (subParams.length > 1) {
                String[] suffix = subParams[1].split("\\s*,\\s*");
                for (String suf : suffix) {
                    String[] suf1 = suf.split("\\s*-\\s*");
                    if (suf1.length > 1) {
                        int i1 = Utils.parseInt(suf1[0], -1);
                        int i2 = Utils.parseInt(suf1[1], -1);
                        // Both ends must be numbers of equal width with from <= to. Equal width is
                        // what lets zero-padded output keep leading digits, e.g. "05-08".
                        if (!(suf1[0].length() == suf1[1].length() && i1 >= 0 && i2 >= 0 && i1 <= i2)) {
                            throw new BGMessageException("Не верный формат строки: " + string);
                        }
                        int dim = i2 - i1;
                        // Only ranges spanning more than 4 steps collapse. For dim > 4, log10(dim)
                        // is positive, so the ceiling gives the number of trailing digits the
                        // range needs.
                        if (withRanges && dim > 4) {
                            int n = suf1[0].length()
                                    - ((int)Math.ceil(Math.log10(dim)));
                            // Shrinks the kept head until both ends share it. For "120-185" (dim
                            // 65, n 1) the shared "1" yields base + "1(20-85)"; for "150-210" the
                            // heads differ, n reaches 0, and the whole range stays in brackets.
                            while (n > 0 && !suf1[0].regionMatches(0, suf1[1], 0, n)) {
                                n--;
                            }
                            // With no base, the range is expanded in full, zero-padded to the
                            // ends' width, e.g. "00-99" gives "00" to "99".
                            if (n <= 0 && subParams[0].isEmpty()) {
                                // Without a base the collapsed form cannot be read back, so the
                                // range is expanded instead.
                                final DecimalFormat fmt0 = new DecimalFormat(Utils.multiLetter("0", suf1[0].length()));
                                for (int i = i1; i <= i2; i++) {
                                    result.add(fmt0.format(i));
                                }
                            } else if (n <= 0) {
                                result.add(subParams[0] + "(" + suf1[0] + "-" + suf1[1] + ")");
                            } else {
                                result.add(subParams[0] + suf1[0].substring(0, n)
                                        + "(" + suf1[0].substring(n) + "-" + suf1[1].substring(n) + ")");
                            }
                        } else {
                            // Narrow ranges, or any range when withRanges is false, are listed one
                            // by one, padded to the width of the ends: base 7495 with "05-08"
                            // gives 749505 to 749508.
                            final DecimalFormat fmt = new DecimalFormat(Utils.multiLetter("0", suf1[0].length()));
                            for (int i = i1; i <= i2; i++) {
                                result.add(subParams[0] + fmt.format(i));
                            }
                        }
                    } else {
                        // A single list item is appended to the base as is; with an empty base it
                        // is used alone.
                        result.add(subParams[0] + suf);
                    }
                }
            } else {
                result.add(subParams[0]);
            }
        }

        return result;
    }
}
