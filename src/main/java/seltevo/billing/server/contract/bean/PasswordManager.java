/*
 * Stores one-time passwords in contract_password_once, each mapped to a contract title with an
 * expiry time, and generates random password strings. getOncePassword produces a value,
 * addPassword stores it, findContractTitle resolves it, and the delete methods remove one password
 * or all passwords of a contract. A null argument makes each database method skip its query.
 */
package seltevo.billing.server.contract.bean;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Random;

public class PasswordManager {

	protected Connection con;
	/**
	 * Created on first use by getOncePassword and reused afterwards.
	 */
	private Random random;

	public PasswordManager(Connection con) {
		this.con = con;
	}


	/** Ищем по паролю договор*/
	public String findContractTitle(String passwordOnce){
		String contractTitle = null;
		if(passwordOnce!=null) {
			try{
				int index = 1;
				String query = null;
				ResultSet resultSet = null;
				PreparedStatement ps = null;

				query =
						"SELECT contract_title "
								+"FROM contract_password_once "
								+"WHERE password=?";
				ps = con.prepareStatement(query.toString());

				ps.setString(index++, passwordOnce);

				resultSet = ps.executeQuery();
				// If several rows hold the same password, the title of the last row read is
				// returned; no row or an error gives null.
				while (resultSet.next()) {

					contractTitle = resultSet.getString(1);
				}
				resultSet.close();
				ps.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}

		}
		return  contractTitle;
	}

	public void addPassword(String contractTitle, long passwordExpireHour, String password){
		if(contractTitle!=null && password!=null) {
			try{
				int index = 1;
				String query = null;
				PreparedStatement ps = null;
				Date now =new Date();

				query =
						"INSERT INTO contract_password_once SET "
								+"dt=?, "
								+"contract_title=?, "
								+"password=?";
				ps = con.prepareStatement(query);

				// dt holds the expiry moment: creation time plus hours times 3,600,000 ms, so 24
				// hours adds 86,400,000 ms.
				ps.setTimestamp(index++, new Timestamp(now.getTime()+(passwordExpireHour*3600000)));//добавляем expireHour час к дате создания пароля для указания даты после которой пароль перестанет работать
				ps.setString(index++, contractTitle);
				ps.setString(index++, password);

				ps.executeUpdate();

				ps.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}
	public void deleteContractTitle(String passwordOnce){
		if(passwordOnce!=null) {
			try{
				int index = 1;
				String query = null;
				PreparedStatement ps = null;

				query = "DELETE FROM contract_password_once "
						+"WHERE password=?";
				ps = con.prepareStatement(query.toString());
				ps.setString(index++, passwordOnce);

				ps.executeUpdate();
				ps.close();
			}catch(Exception ex) {
				ex.printStackTrace();
				// After printing, the failure is rethrown unchecked, unlike in the find and add
				// methods, which only print.
				throw new RuntimeException(ex);
			}
		}
	}
	/**Удаляем все пароли привязанные к договору */
	public void deleteByContract(String contractTitle){
		if(contractTitle!=null) {
			try{
				int index = 1;
				String query = null;
				PreparedStatement ps = null;

				query = "DELETE FROM contract_password_once "
						+"WHERE contract_title=?";
				ps = con.prepareStatement(query.toString());
				ps.setString(index++, contractTitle);

				ps.executeUpdate();
				ps.close();

			}catch(Exception ex) {
				ex.printStackTrace();
				throw new RuntimeException(ex);
			}
		}
	}
	/**
	 * Builds 32 characters, each drawn uniformly from charArray; an empty charArray makes
	 * nextInt(0) throw IllegalArgumentException.
	 */
	public String getOncePassword(String charArray) {
			if (random == null) {
				random = new SecureRandom();
			}
			StringBuilder builder = new StringBuilder();
			int l = charArray.length();
			for (int i = 0; i < 32; i++) {
				builder.append(charArray.charAt(random.nextInt(l)));
			}
			return builder.toString();

	}
}
