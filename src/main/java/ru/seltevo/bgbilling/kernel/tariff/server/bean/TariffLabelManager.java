/*
 * Manages tariff labels in tariff_label and their links to tariff plans in tariff_label_link, over
 * a caller-supplied JDBC connection. Each label stores a parent_id and a title. Reads return all
 * labels ordered by title with per-label link counts, the label ids of a plan, or the plan ids of
 * a label. Writes replace a plan's whole label set, insert or update a label depending on whether
 * its id is positive, and delete a label together with its links. Each public method wraps any
 * failure in BGException.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffLabelItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;

public class TariffLabelManager {
	protected static final String TABLE_TARIFF_LABEL = "tariff_label";
	protected static final String TABLE_TARIFF_LABEL_LINK = "tariff_label_link";

	private Connection con;

	public TariffLabelManager(Connection con) {
		this.con = con;
	}

	public List<TariffLabelItem> getTariffLabelItemList() throws BGException {
		List<TariffLabelItem> result = new ArrayList<>();
		try {
			// Labels are indexed by id so the second query can attach link counts to items already
			// placed in title order.
			Map<Integer, TariffLabelItem> map = new HashMap<>();

			Statement st = this.con.createStatement();

			StringBuilder query = new StringBuilder();
			query.append("SELECT * FROM ");
			query.append(TABLE_TARIFF_LABEL);
			query.append(" ORDER BY title");

			ResultSet rs = st.executeQuery(query.toString());
			while (rs.next()) {
				TariffLabelItem tariffLabelItem = getTariffLabelItemFromRS(
						rs);
				map.put(tariffLabelItem.getId(), tariffLabelItem);
				result.add(tariffLabelItem);
			}
			rs.close();

			query.setLength(0);
			query.append("SELECT label_id, count(*) FROM ");
			query.append(TABLE_TARIFF_LABEL_LINK);
			query.append(" GROUP BY label_id");

			// Link counts come from a single grouped query over all links; labels with no links
			// are left untouched.
			rs = st.executeQuery(query.toString());
			while (rs.next()) {
				TariffLabelItem tariffLabelItem = map.get(rs.getInt(1));
				// Link rows whose label_id has no matching label row are ignored.
				if (tariffLabelItem != null) {
					tariffLabelItem.setTariffLinkCount(rs.getInt(2));
				}
			}
			rs.close();

			st.close();
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}

	public Set<Integer> getTariffLabelIds(int tariffPlanId) throws BGException {
		Set<Integer> result = new HashSet<>();
		try {
			StringBuilder query = new StringBuilder();
			query.append("SELECT label_id FROM ");
			query.append(TABLE_TARIFF_LABEL_LINK);
			query.append(" WHERE tariff_id=");
			query.append(tariffPlanId);

			Statement st = this.con.createStatement();
			ResultSet rs = st.executeQuery(query.toString());
			while (rs.next()) {
				result.add(rs.getInt(1));
			}
			rs.close();

			st.close();
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}

	public Set<Integer> getTariffIdsByLabelId(int labelId) throws BGException {
		Set<Integer> result = new HashSet<>();
		try {
			try (PreparedStatement ps = con.prepareStatement("SELECT tariff_id FROM " + TABLE_TARIFF_LABEL_LINK +
					" WHERE label_id=?")) {
				ps.setInt(1, labelId);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					result.add(rs.getInt("tariff_id"));
				}
			}
		} catch (Exception ex) {
			throw new BGException(ex);
		}
		return result;
	}

	/**
	 * Replaces the plan's labels: all of its links are deleted, then one row is inserted per id in
	 * labelIds, so an empty set removes every label. The delete and the inserts run as separate
	 * statements on the caller's connection.
	 */
	public void setTariffLabelIds(int tariffPlanId, Set<Integer> labelIds)
			throws BGException {
		try {
			StringBuilder query = new StringBuilder();
			query.append("DELETE FROM ");
			query.append(TABLE_TARIFF_LABEL_LINK);
			query.append(" WHERE tariff_id=");
			query.append(tariffPlanId);

			Statement st = this.con.createStatement();
			st.executeUpdate(query.toString());
			st.close();

			query.setLength(0);
			query.append("INSERT INTO ");
			query.append(TABLE_TARIFF_LABEL_LINK);
			query.append(" SET tariff_id=");
			// The plan id is written into the SQL text, leaving label_id as the only bound
			// parameter, reused for each insert.
			query.append(tariffPlanId);
			query.append(", label_id=?");

			PreparedStatement ps = this.con.prepareStatement(query.toString());
			for (Integer id : labelIds) {
				ps.setInt(1, id.intValue());
				ps.executeUpdate();
			}
			ps.close();
		} catch (Exception ex) {
			throw new BGException(ex);
		}
	}

	public void updateTariffLabelTreeItem(TariffLabelItem tariffLabelItem)
			throws BGException {
		try {
			// A null item raises NullPointerException, which the catch below rethrows wrapped in
			// BGException.
			if (tariffLabelItem == null) {
				throw new NullPointerException("tariffLabelItem is null!");
			}

			StringBuilder query = new StringBuilder();
			// A positive id updates that label; zero or a negative id inserts a new one with the
			// given parent_id and title.
			if (tariffLabelItem.getId() > 0) {
				query.append("UPDATE ");
				query.append(TABLE_TARIFF_LABEL);
				query.append(" SET parent_id=?, title=? WHERE id=?");
			} else {
				query.append("INSERT INTO ");
				query.append(TABLE_TARIFF_LABEL);
				query.append(" SET parent_id=?, title=?");
			}

			PreparedStatement ps = this.con.prepareStatement(query.toString());

			ps.setInt(1, tariffLabelItem.getParentId());
			ps.setString(2, tariffLabelItem.getTitle());
			if (tariffLabelItem.getId() > 0) {
				ps.setInt(3, tariffLabelItem.getId());
			}

			ps.executeUpdate();

			if (tariffLabelItem.getId() <= 0) {
				// The new id is read back from the connection rather than the statement, after the
				// insert has run.
				tariffLabelItem.setId(ServerUtils.lastInsertId(this.con));
			}

			ps.close();
		} catch (Exception ex) {
			throw new BGException(ex);
		}
	}

	public void removeTariffLabelItem(int tariffLabelItemId) throws BGException {
		try {
			Statement st = this.con.createStatement();

			StringBuilder query = new StringBuilder();
			// Links are deleted before the label row, so no link is left pointing at a removed
			// label. Both deletes share one Statement.
			query.append("DELETE FROM ");
			query.append(TABLE_TARIFF_LABEL_LINK);
			query.append(" WHERE label_id=");
			query.append(tariffLabelItemId);
			st.executeUpdate(query.toString());

			query.setLength(0);
			query.append("DELETE FROM ");
			query.append(TABLE_TARIFF_LABEL);
			query.append(" WHERE id=");
			query.append(tariffLabelItemId);
			st.executeUpdate(query.toString());

			st.close();
		} catch (Exception ex) {
			throw new BGException(ex);
		}
	}

	/**
	 * Maps the id, parent_id and title columns; the link count is set separately by
	 * getTariffLabelItemList.
	 */
	private TariffLabelItem getTariffLabelItemFromRS(ResultSet rs)
			throws SQLException {
		TariffLabelItem tariffLabelItem = new TariffLabelItem();

		tariffLabelItem.setId(rs.getInt("id"));
		tariffLabelItem.setParentId(rs.getInt("parent_id"));
		tariffLabelItem.setTitle(rs.getString("title"));

		return tariffLabelItem;
	}
}
