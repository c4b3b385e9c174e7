/*
 * Runs XSLT transformations with stylesheet files found under a root directory that is chosen
 * once, when the single instance is built. getTransformer compiles the named stylesheet, either
 * through a shared cache of compiled Templates or afresh on every call, depending on the
 * "xslt.cache" setting. It then sets the indentation, the "xsltFile" parameter, the caller's
 * parameters and a shared error listener. The public methods feed that transformer's output to a
 * DOM node, a Result, an HTTP response, a caller's stream, an in-memory DataSource or an e-mail
 * attachment. The last four can go through _transform, which can wrap the output in a one-entry
 * zip archive.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import jakarta.activation.DataHandler;
import jakarta.activation.DataSource;
import jakarta.mail.MessagingException;
import jakarta.mail.Multipart;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.util.ByteArrayDataSource;
import jakarta.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketException;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

/**
 * Стандартный XML trancformator (XSLT-преобразования по шаблонам из webroot/xsl/)
 */
public class XSLManager {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * Relative, so it is resolved against the process working directory; it is the first candidate
	 * root, and its trailing slash lets file names be appended directly.
	 */
	private static final String DEFAULT_XSL_ROOT_PATH = "webroot/xsl/";

	/**
	 * Either the relative default or an absolute path ending in a separator; it stays null when
	 * neither candidate directory exists.
	 */
	private String xslRootPath = null;

	private static XSLManager instance;

	/**
	 * Builds the instance on first call; the constructor reads Setup through reloadConfig and
	 * checks the file system, so Setup must be available by then.
	 */
	public static final XSLManager getInstance() {
		if (XSLManager.instance == null)
			XSLManager.instance = new XSLManager();
		return XSLManager.instance;
	}

	/**
	 * Replaced by reloadConfig from the "xslt.cache" setting, which defaults to true.
	 */
	private boolean cacheTemplates = false;
	/**
	 * Keyed by the file name exactly as callers pass it, and filled only for files that exist;
	 * nothing in this class removes entries, so a cached stylesheet is not reread while caching
	 * stays on.
	 */
	private final Map<String, Templates> templates = new ConcurrentHashMap<String, Templates>(32);

	private XSLManager() {
		reloadConfig();

		File rootPath = new File(XSLManager.DEFAULT_XSL_ROOT_PATH);
		if (rootPath.exists() && rootPath.isDirectory()) {
			this.xslRootPath = XSLManager.DEFAULT_XSL_ROOT_PATH;
		} else {
			// Fallback root: the server directory from the environment plus the default relative
			// path.
			String envServerDir = System.getenv("BGBILLING_SERVER_DIR");
			if (Utils.notBlankString(envServerDir)) {
				rootPath = Paths.get(envServerDir, XSLManager.DEFAULT_XSL_ROOT_PATH).toFile();
				if (rootPath.exists() && rootPath.isDirectory()) {
					xslRootPath = rootPath.getAbsolutePath();
					// getAbsolutePath drops the trailing slash, so one is added back for
					// getTemplateFile's plain concatenation; for example, "/opt/bg" gives
					// "/opt/bg/webroot/xsl/".
					if (!xslRootPath.endsWith(File.separator))
						xslRootPath += File.separator;
				}
			}
		}

		// Construction still completes; every later template lookup then resolves under the marker
		// directory used by getTemplateFile.
		if (xslRootPath == null) {
			logger.fatal("error or not found xsl root path (webroot/xsl/ or env var \"BGBILLING_SERVER_DIR\")");
		}
	}

	public void reloadConfig() {
		// Affects only later getTransformer calls; templates already cached stay in the map when
		// caching is turned off.
		this.cacheTemplates = Setup.getSetup().getBoolean("xslt.cache", true);
	}

	public String getXslRootPath() {
		return xslRootPath;
	}

	/**
	 * Plain string concatenation, so xsltFile is taken relative to the root, for example
	 * "report/a.xsl" becomes "webroot/xsl/report/a.xsl".
	 */
	public File getTemplateFile(String xsltFile) {
		if (this.xslRootPath != null)
			return new File(this.xslRootPath + xsltFile);

		// With no resolved root, a path under a fixed marker directory is returned, and it appears
		// in getTransformer's missing-file message.
		return new File("/error-xsl-root-path/" + xsltFile);
	}

	/**
	 * Shared by every factory and transformer this class creates; it filters out reports caused by
	 * I/O failures.
	 */
	private static ErrorListener errorListener = new ErrorListener() {
		// Walks the cause chain starting from e's first cause, also looking inside a
		// SAXException's wrapped exception; it returns false as soon as an I/O-type exception is
		// found.
		private boolean check(TransformerException e) {
			Throwable t = e;
			while (t.getCause() != null) {
				t = t.getCause();
				if (t instanceof SAXException) {
					Exception x = ((SAXException) t).getException();
					if (x instanceof IOException || x instanceof EOFException || x instanceof SocketException) {
						return false;
					}
				} else if (t instanceof IOException || t instanceof EOFException || t instanceof SocketException) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void error(TransformerException e) throws TransformerException {
			if (check(e)) {
				XSLManager.logger.error("error transform", e);
			}
		}

		@Override
		public void fatalError(TransformerException e) throws TransformerException {
			// Only fatal errors are rethrown, which stops the transformation; fatal errors caused
			// by I/O are dropped here, and the error and warning reports are only logged.
			if (check(e)) {
				throw new TransformerException("fatal error transform", e);
			}
		}

		@Override
		public void warning(TransformerException e) throws TransformerException {
			if (check(e)) {
				XSLManager.logger.warn("warning transform", e);
			}
		}
	};

	/**
	 * Rejects an empty name, obtains a Transformer from the cache or a new factory, and applies
	 * the output settings and parameters; a missing file or a stylesheet that fails to compile
	 * ends in BGException.
	 */
	private final Transformer getTransformer(final String xsltFile, final Map<String, Object> transformerParams)
			throws BGException {

		if (Utils.isEmptyString(xsltFile)) {
			throw new BGException("XSLT file name is empty!");
		}

		try {
			Transformer transformer = null;
			if (cacheTemplates) {
				Templates template = templates.get(xsltFile);
				// On a cache miss the file is compiled and stored only if it exists; otherwise
				// transformer stays null and the exception below reports the path.
				if (template == null) {
					TransformerFactory tFactory = TransformerFactory.newInstance();
					tFactory.setErrorListener(this.errorListener);
					File file = getTemplateFile(xsltFile);
					if (file.exists()) {
						template = tFactory.newTemplates(new StreamSource(file));
						templates.put(xsltFile, template);
					}
				}
				if (template != null) {
					transformer = template.newTransformer();
				}
			} else {
				// Without caching, a new factory compiles the file on every call, and compile
				// failures reach the catch at the end as TransformerConfigurationException.
				TransformerFactory tFactory = TransformerFactory.newInstance();
				tFactory.setErrorListener(this.errorListener);
				transformer = tFactory.newTransformer(new StreamSource(getTemplateFile(xsltFile)));
			}
			if (transformer != null) {
				// The indent amount is set under two vendor namespaces so it applies with either
				// processor; it only matters when the stylesheet turns indentation on.
				transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				// то же для Xalan
				transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "2");

				// задание параметров преоброзователя
				transformer.setParameter("xsltFile", xsltFile);


			} else {
				throw new BGException(
						"error new transformer for template xslt file (does not exist?) " + getTemplateFile(xsltFile).getAbsolutePath());
			}

			// Transformer-level listener, covering errors raised while transforming rather than
			// while compiling.
			transformer.setErrorListener(errorListener);

			// Set after "xsltFile", so a caller parameter with that key overrides it.
			if (transformerParams != null) {
				for (Map.Entry<String, Object> e : transformerParams.entrySet()) {
					transformer.setParameter(e.getKey(), e.getValue());
				}
			}

			return transformer;
		} catch (final TransformerConfigurationException ex) {

			throw new BGException("Error XSLT file " + xsltFile, ex);
		}
	}

	public final void transform(Source source, String xsltFile, Node out) throws BGException {
		transform(source, xsltFile, new DOMResult(out), null);
	}

	public final void transform(Source source, String xsltFile, OutputStream out) throws BGException {
		transform(source, xsltFile, new StreamResult(out), null);
	}

	public final void transform(Source source, String xsltFile, Result out) throws BGException {
		transform(source, xsltFile, out, null);
	}

	/**
	 * Any exception, including a BGException from getTransformer, is wrapped again with the file
	 * name.
	 */
	public final void transform(Source source, String xsltFile, Result out, Map<String, Object> transformerParams)
			throws BGException {

		try {
			Transformer transformer = getTransformer(xsltFile, transformerParams);

			transformer.transform(source, out);
		} catch (final Exception ex) {
			throw new BGException("Ошибка при обработке файла " + xsltFile, ex);
		}
	}

	/**
	 * The transformer is built first so the charset can be read from its output settings;
	 * contentType must be non-null when zip is false, because startsWith is called on it.
	 */
	public void transformToResponse(HttpServletResponse response, String xsltFile, Source source, Map<String, Object> transformerParams,
			String contentType, String fileName, boolean zip) throws BGException {

		Transformer transformer = getTransformer(xsltFile, transformerParams);

		OutputStream out = null;
		try {
			out = response.getOutputStream();
		} catch (final IOException ex) {
			throw new BGException("Ошибка (IO) при обработке файла " + xsltFile, ex);
		}

		// заголовки задаются до записи тела, иначе после закрытия потока они не попадут в ответ
		if (zip) {
			response.setContentType("application/zip");
			// The download is named fileName plus ".zip", while the entry inside is named fileName
			// by _transform; for example, "r.xml" gives "r.xml.zip" containing "r.xml".
			response.setHeader("Content-disposition", "filename=" + fileName + ".zip");
		} else {
			if (fileName != null)
				response.setHeader("Content-disposition", "filename=" + fileName);

			String encoding = transformer.getOutputProperty("encoding");
			// For example, "text/html" with UTF-8 output encoding becomes "text/html;
			// charset=UTF-8"; other types are left as they are.
			if (contentType.startsWith("text"))
				contentType += "; charset=" + encoding;

			response.setContentType(contentType);
			response.setCharacterEncoding(encoding);
		}

		// _transform closes the response output stream when it finishes.
		_transform(transformer, out, xsltFile, source, fileName, zip);
	}

	/**
	 * Same as transformToResponse without headers; the caller's stream is closed afterwards.
	 */
	public void transform(OutputStream out, String xsltFile, Source source, Map<String, Object> transformerParams, String fileName, boolean zip) throws BGException {

		Transformer transformer = getTransformer(xsltFile, transformerParams);

		_transform(transformer, out, xsltFile, source, fileName, zip);

	}

	/**
	 * Writes the transformation to out, wrapped in a one-entry zip archive when zip is true; the
	 * finally block closes the archive and the stream even if the transformation throws.
	 */
	private void _transform(Transformer transformer, OutputStream out, String xsltFile, Source source, String fileName, boolean zip) throws BGException {

		try {
			ZipOutputStream z = null;
			try {
				if (zip) {
					z = new ZipOutputStream(out);
					z.putNextEntry(new ZipEntry(fileName));
					// Reassigned so the result goes into the zip entry; the later flush and close
					// act on the zip stream as well.
					out = z;
				}

				transformer.transform(source, new StreamResult(out));
			} finally {
				if (z != null) {
					z.closeEntry();
					z.flush();
					z.close();
				}

				if (out != null) {
					out.flush();
					out.close();
				}
			}
		} catch (final IOException ex) {
			throw new BGException("Ошибка (IO) при обработке файла " + xsltFile, ex);
		} catch (final TransformerException ex) {
			throw new BGException("Ошибка (transformer) при обработке файла " + xsltFile, ex);
		}
	}

	/**
	 * Buffers the result in memory, starting at 10 KB and growing as needed, then labels it with a
	 * content type and name chosen by the same rules as transformToResponse.
	 */
	public DataSource transform(String xsltFile, Source source, Map<String, Object> params, String contentType, String fileName, boolean zip) throws BGException {
		Transformer transformer = getTransformer(xsltFile, params);

		ByteArrayOutputStream baos = new ByteArrayOutputStream(10240);
		this._transform(transformer, baos, xsltFile, source, fileName, zip);

		if (zip) {
			contentType = "application/zip";
		} else {
			String encoding = transformer.getOutputProperty("encoding");
			if (contentType.startsWith("text"))
				contentType += "; charset=" + encoding;
		}

		// Reading after _transform has closed the buffer works because closing a
		// ByteArrayOutputStream has no effect on its contents.
		ByteArrayDataSource dataSource = new ByteArrayDataSource(baos.toByteArray(), contentType);

		if (fileName != null) {
			if (zip) {
				dataSource.setName(fileName + ".zip");
			} else {
				dataSource.setName(fileName);
			}
		}

		return dataSource;
	}

	/**
	 * Sends the transformed result as the only part of a multipart message, with no text body; the
	 * subject falls back to "REPORT" through Utils.maskBlank.
	 */
	public void transformAndSend(String xsltFile, Source source, Map<String, Object> params, String contentType, String fileName, boolean zip, String email, String emailSubject) throws BGException {

		try {
			emailSubject = Utils.maskBlank(emailSubject, "REPORT");

			DataSource dataSource = transform(xsltFile, source, params, contentType, fileName, zip);

			Multipart m = new MimeMultipart();
			MimeBodyPart attach = new MimeBodyPart();
			m.addBodyPart(attach);
			attach.setDataHandler(new DataHandler(dataSource));
			// The attachment name comes from the data source, so it includes ".zip" when zipped.
			if (fileName != null)
				attach.setFileName(dataSource.getName());

			new MailMsg(Setup.getSetup()).sendMessage(email, emailSubject, m);
		} catch (final MessagingException ex) {
			throw new BGException("Ошибка (mail) при обработке файла " + xsltFile, ex);
		}
	}

}
