/*
 * Reads records from the first entry of a zip archive through a buffered text reader that
 * subclasses use, and closes that reader in finishLoad.
 */
package seltevo.billing.server.load;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipInputStream;

/**
 * загрузка записей
 */
public abstract class ZipLoadIn extends LoadIn {

	protected BufferedReader reader;
	/**
	 * sourceTime and sourceSize are only held here for callers; nothing in this class derives them
	 * from the file.
	 */
	private long sourceTime;
	private long sourceSize;

	public ZipLoadIn(BaseLoader loader, File file) {
		super(loader);
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(file));
			// читаем только первый элемент архива
			zis.getNextEntry();
			// If opening fails, the exception is only printed and reader stays null.
			reader = new BufferedReader(new InputStreamReader(zis), 1000000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public long getSourceSize() {
		return sourceSize;
	}

	public void setSourceSize(long sourceSize) {
		this.sourceSize = sourceSize;
	}

	public long getSourceTime() {
		return sourceTime;
	}

	public void setSourceTime(long sourceTime) {
		this.sourceTime = sourceTime;
	}

	/**
	 * завершение загрузки данных
	 */
	@Override
	public void finishLoad() {
		try {
			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
