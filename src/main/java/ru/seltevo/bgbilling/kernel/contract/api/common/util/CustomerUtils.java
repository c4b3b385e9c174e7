/*
 * Static helpers for reading customer data. One looks up a parameter of the customer currently
 * linked to a contract, using a pooled database connection. The other two read fields from a
 * customer JSON object and tolerate a null customer. getValue returns a fallback string rather
 * than throwing.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.util;

import java.sql.Connection;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerLink;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.customer.CustomerDao;
import ru.seltevo.bgbilling.kernel.customer.common.bean.Customer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;

public class CustomerUtils {

	/**
	 * Takes the customer link valid at this moment. With no link it returns defaultValue;
	 * otherwise it returns the stored parameter for fieldKey. Any exception, including a failed
	 * connection, becomes a string prefixed with ERROR:, so callers receive text in every case.
	 */
	public static String getValue(int contractId, String fieldKey, String defaultValue) {
		try (Connection con = Setup.getSetup().getDBConnectionFromPool()) {
			CustomerDao customerDao = new CustomerDao(con);
			Optional<CustomerLink> optional = customerDao.getCustomerLink(contractId, LocalDateTime.now());
			if (!optional.isPresent()) {
				return defaultValue;
			}
			return customerDao.getCustomerParameter(optional.get().getCustomerId(), fieldKey);
		} catch (Exception e) {
			return "ERROR: " + e.getLocalizedMessage();
		}
	}

	public static Customer.CustomerType getCustomerType(JSONObject customer) {
		return customer != null ? Customer.CustomerType.defineType(customer.optString("personType")) : null;
	}

	public static List<EntityAttrEmail.EmailContact> getContactEmails(JSONObject customer) {
		List<EntityAttrEmail.EmailContact> emails = new ArrayList<>();
		if (customer != null) {
			// optQuery follows the JSON pointer and gives null when a step is missing; a result
			// that is not an array, and entries that are not objects, are skipped.
			Object object = customer.optQuery("/customer/contact/email");
			if (object instanceof JSONArray) {
				JSONArray customerContactEmail = (JSONArray) object;
				for (int index = 0; index < customerContactEmail.length(); index++) {
					if(customerContactEmail.get(index) instanceof JSONObject) {
						JSONObject contact = (JSONObject) customerContactEmail.get(index);
						emails.add(new EntityAttrEmail.EmailContact(contact.optString("name"), contact.optString("value")));
					}
				}
			}
		}
		return emails;
	}

}
