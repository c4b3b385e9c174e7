/*
 * Imports one contract parameter's values from tab-separated lines of contract title and value,
 * and returns a text report. config supplies parameterId and parameterType. Type 1 is stored as
 * text, 3 as boolean and 5 as a dd.MM.yyyy date; any other type produces only a not-supported
 * message. Each import method walks the lines, appends a message for every malformed line or
 * unknown contract, writes valid values through ContractDao and finally prepends the number
 * imported, so the report opens with the count and lists the errors after it.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

public class LoaderImportContractParameterUtil extends LoaderBase {

	@Override
    public String execute(String data, String config) throws BGException {
    	
    	JSONObject configJsonObject = new JSONObject(config);
    	int parameterId = configJsonObject.optInt("parameterId", 0);
    	int parameterType = configJsonObject.optInt("parameterType", 0);

		// One buffer gathers the whole report; the import method that runs writes into it, and its
		// text is the value returned to doUtil.
		StringBuffer result = new StringBuffer();

		try (ContractDao contractDao = new ContractDao(con, 0)) {
			switch (parameterType) {
			case 1:
				importTextParameter(parameterId, data, contractDao, result);
				break;

			case 3:
				importBooleanParameter(parameterId, data, contractDao, result);
				break;
				
			case 5:
				importDateParameter(parameterId, data, contractDao, result);
				break;
			
			default:
				// An unsupported type touches no data and reports only this one line, with no
				// count header.
				result.append("Параметры с типом = "+parameterType+" не поддерживаются");
				break;
			}
		}
		return result.toString();
	}

    private void importTextParameter(int parameterId, String data, ContractDao contractDao, StringBuffer result) throws BGException {
    	int count = 0;
    	// "\r?\n" handles both LF and CRLF input, so a stored text value never keeps a trailing
    	// \r. Because split drops trailing empty strings, a final newline adds no blank line, but
    	// a blank line in the middle is reported as a parse error.
    	for (String line : data.split("\r?\n")) {
			String[] lineData = line.split("\t");
			// Exactly one tab is required. "a\tb\tc" fails, and so does "A-1\t", because split
			// drops the trailing empty value.
			if (lineData.length != 2) {
				result.append("Ошибка при разборе строки => "+ line + "\n");
				continue;
			} else {
				Contract contract = contractDao.getByTitle(lineData[0]);
				if (contract == null) {
					result.append("Ошибка в строке => "+ line + " => Договор \""+lineData[0]+"\" не найден\n");
				} else {
					// The raw value is stored as is, without trimming, so surrounding spaces are
					// kept.
					contractDao.updateContractParameter(contract.getId(), new EntityAttrText(contract.getId(), parameterId, lineData[1]));
					count++;
				}
			}
    	}

    	// For example, three lines with one unknown contract give a header counting 2, a blank
    	// line, and then the single error line.
    	result.insert(0, "Импортировано записей -> " + count + "\n\n");
    }

    private void importBooleanParameter(int parameterId, String data, ContractDao contractDao, StringBuffer result) throws BGException {
    	int count = 0;
    	// Only \n is used here; a trailing \r is removed from the value by the trim below.
    	for (String line : data.split("\n")) {
			String[] lineData = line.split("\t");
			if (lineData.length != 2) {
				result.append("Ошибка при разборе строки => "+ line + "\n");
				continue;
			} else {
				Contract contract = contractDao.getByTitle(lineData[0]);
				if (contract == null) {
					result.append("Ошибка в строке => "+ line + " => Договор \""+lineData[0]+"\" не найден\n");
				} else {
					String value = lineData[1].trim();
					// (?i) applies to the whole alternation, so "1", "0", "TRUE" and "False" pass,
					// while "yes" or "2" are reported and skipped.
					if (!value.matches("(?i)[01]|true|false")) {
						result.append("Ошибка в строке => "+ line + " => Разбор значения \""+lineData[1]+"\"\n");
					} else {
						contractDao.updateContractParameter(contract.getId(), new EntityAttrBoolean(contract.getId(), parameterId, Utils.parseBoolean(value)));
						count++;
					}
				}
			}
		}

		result.insert(0, "Импортировано записей -> " + count + "\n\n");

	}
	
	private void importDateParameter(int parameterId, String data, ContractDao contractDao, StringBuffer result) throws BGException {
    	int count = 0;
    	for (String line : data.split("\n")) {
			String[] lineData = line.split("\t");
			if (lineData.length != 2) {
				result.append("Ошибка при разборе строки => "+ line + "\n");
				continue;
			} else {
				Contract contract = contractDao.getByTitle(lineData[0]);
				if (contract == null) {
					result.append("Ошибка в строке => "+ line + " => Договор \""+lineData[0]+"\" не найден\n");
				} else {
					// dd.MM.yyyy means a value such as 05.11.2023 is read as day 5, month 11.
					DateFormat dateFormat = TimeUtils.getDateFormat("dd.MM.yyyy");
					try {
						// DateFormat.parse(String) reads from the start of the text and need not
						// consume all of it, so a trailing \r from CRLF input does not cause a
						// failure here.
						Date date = dateFormat.parse(lineData[1]);
						contractDao.updateContractParameter(contract.getId(), new EntityAttrDate(contract.getId(), parameterId, date));
						count++;
					} catch (ParseException e) {
						result.append("Ошибка в строке => "+ line + " => Разбор даты \""+lineData[1]+"\"\n");
					}					
				}
			}
		}

		result.insert(0, "Импортировано записей -> " + count + "\n\n");

	}
	
}
