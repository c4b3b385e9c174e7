/*
 * Turns an uploaded payment or expense file into a saved register with one item per balance item
 * type for each accepted row. loadRegister saves an empty register, then splits text into lines
 * and matches each against a regex, or writes DBF bytes to a temporary file and reads each record
 * as strings. Each row's fields go to processString, which fills the per-row fields (contract,
 * sums, date, comment, unique id, extra parameters); processParseResult then logs the error or
 * writes items from those fields. processString must run right before processParseResult for the
 * same row, because the per-row results travel only through these shared fields. Settings come
 * from the constructor and setters; summa positions, comment positions and contract finders must
 * be set before loading, since processString reads them without a null check.
 */
package ru.seltevo.bgbilling.kernel.integration.server.bean;

import seltevo.billing.server.contract.bean.find.SearchContracts;

import com.linuxense.javadbf.DBFReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.integration.common.bean.Register;
import ru.seltevo.bgbilling.kernel.integration.common.bean.RegisterItem;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class RegisterLoadPattern {
	/**
	 * Splits summaReplace into rules; for example ",=>.| =>" gives two rules that turn "1 234,50"
	 * into "1234.50".
	 */
	private static final Pattern pReplaceDelim = Pattern.compile("\\|");
	/**
	 * Splits one rule into a regex and its replacement; a rule with nothing after the arrow, like
	 * " =>", yields one part and so deletes the matches.
	 */
	private static final Pattern pArrow = Pattern.compile("=>"); 

	/**
	 * File type codes that pick the reading branch in loadRegister; any other value reads nothing
	 * and saves an empty register.
	 */
	public static final int TYPE_TXT = 1;
	public static final int TYPE_DBF = 2;

	private String key;
	private String handlerClassName;

	private int fileType = TYPE_TXT;
	/**
	 * Описание данного шаблона.
	 */
	private String title;
	/**
	 * Кодировка файла
	 */
	private Charset charset = StandardCharsets.UTF_8;

	/**
	 * Each accepted row yields one item per entry here, paired by index with summas, so
	 * summaPositions needs at least as many entries.
	 */
	private int[] balanceItemTypes;
	private java.util.regex.Pattern pattern;
	private int registerType;

	/**
	 * Field positions are 1-based; position 3 reads line[2], and 0 or a position past the row's
	 * end rejects the row.
	 */
	private int[] summaPositions;

	/**
	 * 1-based position of the unique id field; 0 turns the duplicate check off.
	 */
	private int idPos;
	private String summaReplace;
	private int[] commentPositions;
	private String commentDelimiter;
	/**
	 * 1-based position of the date field; 0 keeps the date passed to processString.
	 */
	private int datePos;
	private DateFormat dateFormat;

	/**
	 * Maps a 1-based field position to a parameter name; each row's values are copied into
	 * paymentInfoMap under those names.
	 */
	private Map<Integer,String> extraParametersMap;
	/**
	 * Cleared at the start of every row; the same map object is set on every item of that row.
	 */
	private Map<String,String> paymentInfoMap = new HashMap<>();

	/**
	 * Per-row results written by processString and read by processParseResult.
	 */
	private int contractId;
	private String balanceItemComment;

	private String uniqueId;

	private BigDecimal[] summas;
	private Date date;
	private String patternTitle;
	private SearchContracts contractFinders;
	private Setup setup;
	/**
	 * On by default, so DBF header byte 29 is zeroed before reading.
	 */
	private boolean zeroEncoding = true;

	/**
	 * @param balstr строка с индексом операции балансы
	 * @param rtype тип - приход, расход
	 */
	public RegisterLoadPattern(String key, String title, int type, String[] balstr, int rtype) {

		// Balance item type ids arrive as strings and are parsed one by one in the same order.
		this.setup = Setup.getSetup();
		this.key = key;
		this.title = title;
		this.fileType = type;
		int[] bals = new int[balstr.length];
		for(int i = 0; i < balstr.length; i++)
			bals[i] = Utils.parseInt(balstr[i]);
		this.balanceItemTypes = bals;
		this.registerType = rtype;
	}

	public Register loadRegister(Connection con, RegisterLoadData data) throws BGException {

		RegisterManager regman = new RegisterManager(con);
		RegisterItemManager itemman = new RegisterItemManager(con);

		Register register = new Register();

		register.setRegisterType(registerType);
		register.setTitle(data.title);
		register.setLoadTime(new GregorianCalendar());
		register.setDate(data.date);
		register.setPatternTitle(patternTitle);
		// Saved first so the items written later can take register.getId(); saved again at the end
		// with the totals.
		regman.updateRegister(register);

		long startTime = System.currentTimeMillis();

		if(fileType == TYPE_TXT) {
			// If decoding throws, file stays empty, no lines are read, and the register is still
			// saved with zero counts.
			String file = "";
			try {
				file = new String(data.file, charset);
			} catch (Exception e) {
				data.loadLog.append("Ошибка раскодировки файла: ").append(e.getMessage()).append("\n");
			}

			if (pattern != null) {
				// Splits on "\n" only: empty lines are skipped and not counted, and a "\r" from
				// CRLF endings stays at the end of each line.
				StringTokenizer st = new StringTokenizer(file, "\n");
				while (st.hasMoreTokens()) {
					data.lineCount++;
					String line = st.nextToken();

					if (line.startsWith("#")) {
						data.loadLog.append("(").append(data.lineCount).append(") ").append(line).append(" => пропуск\n");
						data.commentCount++;
						continue;
					}

					Matcher m = pattern.matcher(line);
					// find() lets the pattern match anywhere in the line; group i+1 becomes field
					// i, so field positions equal group numbers, and a group that took no part is
					// null, which fails the row through the generic error.
					if (m.find()) {
						String tmp[] = new String[m.groupCount()];
						int kk = tmp.length;
						for (int i = 0; i < kk; i++) {
							tmp[i] = m.group(i + 1);
						}
						String parseResult = processString(con, itemman, register, tmp, data.date);
						processParseResult(data, itemman, register, line, parseResult);

					} else {
						data.loadLog.append("(").append(data.lineCount).append(") ").append(line).append(" => строка не совпала с шаблоном\n");
					}
				}
			} else {
				data.loadLog.append("пропуск - не задан шаблон для разбора\n");
			}
		} else if(fileType == TYPE_DBF) {
			String name = "payment_load_tmp_"+System.currentTimeMillis();
			File tmpFile = new File(setup.getTempDirPath() + File.separator + name + ".DBF");
			try {
				if(zeroEncoding){
					// обнуляем байт кодировки в заголовке DBF
					data.file[29] = 0;
				}
				FileOutputStream fos = new FileOutputStream(tmpFile);
				fos.write(data.file);
				fos.close();
				List<String[]> lines = new ArrayList<String[]>();
				// Every record is read into memory before any row is processed, so a read failure
				// stops the load before any DBF item is written.
				DBFReader read = new DBFReader(new FileInputStream(tmpFile), charset);
				int columnCount = read.getFieldCount();
				Object [] rowObjects;
				while((rowObjects=read.nextRecord())!=null) {
					String [] tokens = new String[columnCount];
					for(int i=0;i<rowObjects.length;i++) {
						// toPlainString keeps amounts free of exponent notation; a date field with
						// no dateFormat set aborts the whole DBF load.
						if(rowObjects[i] instanceof BigDecimal){
							tokens[i]=((BigDecimal)rowObjects[i]).toPlainString();
						} else if(rowObjects[i] instanceof Date){
							if(dateFormat==null){
								throw new BGMessageException("Не указан формат даты");
							}
							tokens[i] = dateFormat.format(rowObjects[i]);
						} else {
							tokens[i] = rowObjects[i] == null ? "" : rowObjects[i].toString();
						}
					}
					lines.add(tokens);
				}

				// The joined row text is built only for failed rows, for the error log; a
				// successful row passes null, which processParseResult does not use.
				StringBuilder line = new StringBuilder(200);

				for(String [] tokens : lines){
					line.setLength(0);
					String parseResult = processString(con, itemman, register, tokens, data.date);
					if(parseResult!=null){
						for (String token : tokens) {
							if(line.length()!=0){
								line.append("\t|\t");
							}
							line.append(token);
						}
					}
					processParseResult(data, itemman, register, line.length()>0?line.toString():null, parseResult);
				}
			} catch (Exception e) {
				data.loadLog.append("Ошибка разбора DBF: ").append(e.getMessage()).append("\n");
				e.printStackTrace();
			} finally {
				// The temporary file is removed whether reading succeeded or failed.
				tmpFile.delete();
			}

		}

		data.loadLog.append("Обработано строк => ").append(data.lineCount).append("; из них комментариев => ").append(data.commentCount)
				.append(", ошибочных => ").append(data.errorCount).append(", загружено => ").append(data.okCount).append("\n");
		// Register type 1 is logged as expenses, any other as payments; the total is okCount times
		// the number of balance item types, because each row yields one item per type.
		data.loadLog.append("Итого загружено " + (registerType == 1 ? "расходов" : "платежей") + " => ")
				.append(data.okCount * balanceItemTypes.length).append("\n");
		data.loadLog.append("Время обработки: ").append(TimeUtils.formatDeltaTime((System.currentTimeMillis() - startTime) / 1000));

		register.setStringsCount(data.okCount);
		register.setErrorCount(data.errorCount);
		register.setSumm(data.summa);
		register.setLoadLog(data.loadLog.toString());

		regman.updateRegister(register);

		return register;
	}

	/**
	 * For example, with two balance item types and sums 100 and 5, two items are written,
	 * data.summa grows by 105 and okCount by 1.
	 */
	private void processParseResult(RegisterLoadData data, RegisterItemManager rim, Register register, String line, String parseResult)
			throws BGException {
		if (parseResult != null) {
			data.loadLog.append("(").append(data.lineCount).append(") ").append(line).append("  => ").append(parseResult).append("\n");
			data.errorCount++;
		}
		else {
			for(int i = 0; i < balanceItemTypes.length; i++) {
				RegisterItem item = new RegisterItem();

				item.setContractId(contractId);
				item.setBalanceItemTypeId(balanceItemTypes[i]);
				item.setSumma(summas[i]);
				item.setRegisterId(register.getId());
				item.setBalanceItemComment(balanceItemComment);
				item.setDate(date);
				item.setUniqueId(uniqueId);
				item.setExtraParametersMap(paymentInfoMap);

				rim.updateRegisterItem(register, item);
				data.summa = data.summa.add(item.getSumma());
			}
			data.okCount++;
		}
	}

	/**
	 * Разбор данных строки.
	 * 
	 * @return строка с сообщением об ошибке или null - если все норм
	 */
	public String processString(
			final Connection con, 
			final RegisterItemManager itemManager,
			final Register register, 
			final String[] line, 
			Date pdate) 
	{
		// Resets the per-row state so that a rejected row carries nothing over from the previous
		// one.
		contractId = 0;
		summas = new BigDecimal[summaPositions.length];
		balanceItemComment = "";
		date = pdate;
		uniqueId = "";
		paymentInfoMap.clear();

		int i = 0;

		try {
		
			// i advances only after a sum parses, and any failure returns at once, so summas is
			// complete only when the whole loop finishes.
			while (i < summaPositions.length) {
				if (summaPositions[i] > 0 && summaPositions[i] <= line.length) {
					String value = line[summaPositions[i] - 1].trim();
					if(summaReplace!=null) {
						for (String replace : pReplaceDelim.split(summaReplace)) {
							if(pArrow.matcher(replace).find()){
								String from = null;
								String to = null;
								String [] replacePair = pArrow.split(replace);
								from=replacePair[0];
								to=replacePair.length==1?"":replacePair[1];
								// from is a regex, so a literal dot must be written escaped in
								// summaReplace.
								value = value.replaceAll(from, to);
							}
						}
					}
					try {
						summas[i] = Utils.parseBigDecimalSumma(value);
						i++;
					} catch (Exception e) {
						return "неверный формат суммы " + value;
					}
				} else
					return "невозможно извлечь сумму с позиции " + summaPositions[i];
			}

			// A date field overrides pdate; a datePos past the row's end is ignored and pdate
			// stays.
			if (datePos > 0 && datePos <= line.length) {
				if(dateFormat!=null){
					String value = line[datePos - 1];
					try {
						date = dateFormat.parse(value);
					} catch (Exception e) {
						return "ошибка разбора даты " + value;
					}
				} else {
					return "не указан формат для даты";
				}
			}

			StringBuilder report = new StringBuilder();
			// Exactly one contract must match; the finders' report text is attached to both error
			// messages.
			List<Contract> findResult = contractFinders.findContract(con, TimeUtils.convertDateToCalendar(date), line, report);
			if(findResult.size() > 1) {
				return "найдено несколько договоров по заданным условиям \n\t"+report.toString();
			} else if(findResult.size()==0){
				return "договор не найден \n\t"+report.toString();
			} else if(findResult.size()==1) {
				contractId = findResult.get(0).getId();
			}

		
			// Values are joined with commentDelimiter; for example, positions {2,5} holding "A"
			// and "B" with delimiter "; " give "A; B".
			for (i = 0; i < commentPositions.length; i++) {
				if (commentPositions[i] > 0 && commentPositions[i] <= line.length) {
					String value = line[commentPositions[i] - 1].trim();
					if(i>0){
						value = commentDelimiter+value;
					}
					balanceItemComment += value;
				} else
					return "невозможно извлечь комментарий с позиции " + commentPositions[i];
			}
			// The unique id is checked against the register through itemManager, and any non-blank
			// answer rejects the row with that text.
			if(idPos > 0) {
				if (idPos <= line.length) {
					uniqueId = line[idPos - 1];
					
					String error = itemManager.checkItemsWithUniqueId(register, uniqueId);
					if(Utils.notBlankString(error)){
						return error;
					}
				} else {
					return "ошибка извлечения уникального идентификатора с позиции " + idPos;
				}
			}
			
			if(extraParametersMap != null && extraParametersMap.size() > 0) {
				for(Integer pos : extraParametersMap.keySet()) {
					String keyName = extraParametersMap.get(pos).trim();
					// Extra positions are not range-checked; an out-of-range one throws and
					// becomes the generic parse error below.
					String value = line[pos - 1].trim();
					
					paymentInfoMap.put(keyName, value);
				}
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
			return "ошибка разбора строки "+ex.getMessage();
		}

		return null;
	}

	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}

	/**
	 * An unknown or malformed charset name is reported as UnsupportedEncodingException carrying
	 * the name.
	 */
	public void setEncoding(String encoding) throws UnsupportedEncodingException {
		try{
			charset = Charset.forName(encoding);
		} catch(Exception e){
			throw new UnsupportedEncodingException("ошибочная кодировка \""+encoding+"\"");
		}
	}

	public void setSummaPos(int[] summaPos) {
		this.summaPositions = summaPos;
	}

	/**
	 * Each position string is parsed with Utils.parseInt, keeping the given order, which pairs
	 * sums with balanceItemTypes.
	 */
	public void setSummaPos(String[] summaPos) {
		int summas[] = new int[summaPos.length];
		for(int i = 0; i < summaPos.length; i++) {
			summas[i] = Utils.parseInt(summaPos[i]);
		}
		this.summaPositions = summas;
	}
	
	public void setExtraParametersMap(Map<Integer,String> extraParametersMap){
		this.extraParametersMap = extraParametersMap;
	}

	public void setIdPos(int idPos) {
		this.idPos = idPos;
	}

	public void setContractId(int contractId) {
		this.contractId = contractId;
	}

	public void setCommentPositions(String[] commentPositions) {
		int comments[] = new int[commentPositions.length];
		for(int i = 0; i < commentPositions.length; i++) {
			comments[i] = Utils.parseInt(commentPositions[i]);
		}
		this.commentPositions = comments;
	}

	public void setSearchContracts(SearchContracts contractFinders) {
		this.contractFinders = contractFinders;
	}

	/**
	 * Holds the comment of the last row processed, and it is empty if that row failed before its
	 * comment was built.
	 */
	public String getPaymentComment(){
		return balanceItemComment;
	}

	/**
	 * @param summaReplace the summaReplace to set
	 */
	public void setSummaReplace(String summaReplace) {
		this.summaReplace = summaReplace;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.fileType = type;
	}

	/**
	 * @param pattern the pattern to set
	 */
	public void setPattern(java.util.regex.Pattern pattern) {
		this.pattern = pattern;
	}

	public void setBalanceItemTypes(int[] paymentType) {
		this.balanceItemTypes = paymentType;
	}

	/**
	 * Получить описание данного шаблона.
	 *
	 * @return описание данного шаблона.
	 */
	public String getTitle() {
		return title;
	}

	public void setDatePos(int datePos) {
		this.datePos = datePos;
	}

	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setZeroEncoding(boolean zeroEncoding) {
		this.zeroEncoding = zeroEncoding;
	}

	public String getPatternTitle() {
		return patternTitle;
	}

	public void setPatternTitle(String patternTitle) {
		this.patternTitle = patternTitle;
	}

	/**
	 * @return the registerType
	 */
	public int getRegisterType() {
		return registerType;
	}

	/**
	 * @param registerType the registerType to set
	 */
	public void setRegisterType(int registerType) {
		this.registerType = registerType;
	}

	public void setCommentDelimiter(String commentDelimiter){
		this.commentDelimiter=commentDelimiter;
	}

	public String getHandlerClassName() {
		return handlerClassName;
	}

	public void setHandlerClassName(String handlerClassName) {
		this.handlerClassName = handlerClassName;
	}

}
