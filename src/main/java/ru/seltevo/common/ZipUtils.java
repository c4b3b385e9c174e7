package ru.seltevo.common;

import jakarta.activation.DataSource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.io.IOUtils;

public class ZipUtils
{
	/**
	 * Возвращает содержимое элемента архива с именем entryName
	 * (первого элемента, если entryName равен null).
	 *
	 * @param is - поток с архивом
	 * @param entryName - имя требуемого элемента архива
	 * @return содержимое элемента или null, если элемент не найден
	 */
	public static byte[] getEntry(InputStream is, String entryName) throws BGException
	{
		ZipEntry ze = null;
		ZipInputStream _zis = new ZipInputStream(is);
		try
		{
			while ((ze = _zis.getNextEntry()) != null)
			{
				// A null entryName matches the first entry of any name, so the result depends on
				// archive order.
				if(entryName == null || ze.getName().equals(entryName))
				{
					// Reads the rest of the current entry only; the outer stream is left open and
					// positioned after this entry's data.
					return Utils.readByBlock(_zis);
				}
			}
			return null;
		}
		catch(Exception ex)
		{
			// The original cause is not attached, so only the entry name (or "-" for null) reaches
			// the caller.
			throw new BGException("error get entry \""+ Utils.maskNull(entryName, "-") +"\"");
		}
	}

	/**
	 * Упаковывает содержимое map в архив folderPath/patternTitle.
	 *
	 * @param map - имена файлов и их содержимое
	 * @param folderPath - каталог для сохранения архива
	 * @param patternTitle - имя файла архива
	 * @return путь к созданному архиву
	 */
	public static String doZip(Map<String, byte[]> map, String folderPath, String patternTitle)
			throws IOException
	{
		String filePath = folderPath + File.separator + patternTitle;

		File file = new File(filePath);
		// The return value is ignored; an existing file is overwritten by the stream opened below.
		file.createNewFile();

		FileOutputStream dest = new FileOutputStream(file);
		ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(dest));
		// Closing an entry before any entry is opened does nothing; entries start in the loop.
		zipOut.closeEntry();

		for(String key : map.keySet())
		{
			ZipEntry zipEntry = new ZipEntry(key);
			zipOut.putNextEntry(zipEntry);
			byte[] b = map.get(key);
			// A null value in the map throws here, leaving the stream and file open.
			zipOut.write(b, 0, b.length);
			zipOut.closeEntry();
		}
		zipOut.flush();
		zipOut.close();
		return filePath;
	}

	/**
	 * Распаковывает архив в память.
	 *
	 * @param filePath - путь к архиву
	 * @return имена элементов архива и их содержимое
	 */
	public static Map<String, byte[]> unZip(final String filePath) throws IOException
	{
		return unZip(new File(filePath));
	}

	/**
	 * Распаковывает архив в память.
	 *
	 * @param file - файл архива
	 * @return имена элементов архива и их содержимое
	 */
	public static Map<String, byte[]> unZip(final File file) throws IOException
	{
		Map<String, byte[]> result = new HashMap<String, byte[]>();
		// try-with-resources closes the archive even when reading one entry fails; entries read so
		// far are lost with the exception.
		try (ZipFile zipFile = new ZipFile(file))
		{
			for(Enumeration<? extends ZipEntry> enumeration = zipFile.entries(); enumeration
					.hasMoreElements(); )
			{
				ZipEntry zipEntry = enumeration.nextElement();
				// Duplicate names keep only the last entry's content, since the map is keyed by
				// name.
				result.put(zipEntry.getName(), Utils.readByBlock(zipFile.getInputStream(zipEntry)));
			}
		}
		return result;
	}


	public static DataSource zippedDataSources(List<DataSource> dataSources)
	{
		return new DataSource()
		{
			@Override
			public InputStream getInputStream() throws IOException
			{
				// Every call builds a new temporary archive, so each reader gets a fresh stream
				// over all sources.
				File temp = File.createTempFile("bgzip", ".zip");
				temp.deleteOnExit();

				try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(temp)))
				{
					// Favors speed over size because the archive is rebuilt on every read.
					zos.setLevel(Deflater.BEST_SPEED);
					for(DataSource ds : dataSources)
					{
						zos.putNextEntry(new ZipEntry(ds.getName()));
						IOUtils.transfer(ds.getInputStream(), zos, 10240);
						zos.closeEntry();
					}
				}
				// The file is read after the zip stream is closed, so the central directory is
				// already written.
				return new FileInputStream(temp);
			}

			@Override
			public OutputStream getOutputStream() throws IOException
			{
				return null;
			}

			@Override
			public String getContentType()
			{
				return "application/zip";
			}

			@Override
			public String getName()
			{
				// Name varies per call because of the timestamp, e.g. "3files1700000000000.zip"
				// for three sources.
				return dataSources.size() + "files" + System.currentTimeMillis() + ".zip";
			}
		};
	}
}
