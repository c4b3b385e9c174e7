/*
 * Turns XML or XSL-FO into rendered output through Apache FOP, using one FopFactory built once
 * from a configuration on the classpath. Each render call builds a JAXP transformer whose SAX
 * output feeds the default handler of a Fop instance, so the pipeline streams without an
 * intermediate document. The transformer applies an XSLT stylesheet, or the identity transform
 * when the input is already FO. Output goes either to a stream in a chosen MIME format or through
 * a Java2D renderer. The factory methods for preview and printing create such renderers with a
 * fresh user agent and apply the factory's renderer configuration.
 */
package ru.seltevo.common;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.FopFactoryBuilder;
import org.apache.fop.area.PageViewport;
import org.apache.fop.configuration.Configuration;
import org.apache.fop.configuration.DefaultConfigurationBuilder;
import org.apache.fop.render.Renderer;
import org.apache.fop.render.awt.AWTRenderer;
import org.apache.fop.render.java2d.Java2DGraphicsState;
import org.apache.fop.render.java2d.Java2DRenderer;
import org.apache.fop.render.java2d.Java2DRendererConfig;
import org.apache.fop.render.java2d.Java2DRendererConfigurator;
import org.apache.fop.render.print.PrintRenderer;
import org.w3c.dom.Node;

public class FOUtils
{
	public final static String RENDER_PDF = "application/pdf";

	public final static String RENDER_RTF = "application/rtf";

	/**
	 * The preview and print formats are FOP-specific MIME identifiers that select its Java2D-based
	 * screen and printer output rather than a file format.
	 */
	public final static String RENDER_AWT = "application/X-fop-awt-preview";

	public final static String RENDER_PRINT = "application/X-fop-print";

	/**
	 * Set only by the static initializer; every user agent is created from it.
	 */
	private static FopFactory fopFactory = null;

	static {
		// Any failure, including a missing configuration resource, is rethrown as
		// IllegalStateException. The class then fails to initialize, so no method can run with a
		// null factory.
		try {
			fopFactory = null;
			try (final InputStream in = FopFactory.class.getResourceAsStream("/ru/seltevo/common/fop-conf/fop.xconf")) {
				if (in != null) {
					final DefaultConfigurationBuilder dcb = new DefaultConfigurationBuilder();
					final Configuration cfg = dcb.build(in);
					// The builder requires a base URI, and a File-based URI resolved against the
					// working directory is supplied.
					final FopFactoryBuilder builder = new FopFactoryBuilder(new File("base_uri_is_not_needed").toURI());
					builder.setConfiguration(cfg);
					fopFactory = builder.build();
				} else throw new IllegalStateException("fop config not available");
			}
		} catch (Throwable e) {
			throw new IllegalStateException("fop library initialization error (" + e.toString() + ")", e);
		}
	}

	public static FOUserAgent newFOUserAgent()
	{
		// Every call yields a new agent stamped with a fixed producer string and the current time
		// as creation date.
		FOUserAgent userAgent = fopFactory.newFOUserAgent();
		userAgent.setProducer("BGBilling 9.2410");
		userAgent.setCreationDate(new Date());
		return userAgent;
	}

	public static SAXResult renderSAXResult(final OutputStream outputStream, final String outputFormat)
		throws FOPException
	{
		// The returned result is the SAX sink for one document; the Fop behind it writes to
		// outputStream in outputFormat as it receives events.
		final Fop fop = newFOUserAgent().newFop(outputFormat, outputStream);
		return new SAXResult(fop.getDefaultHandler());
	}

	private static SAXResult renderSAXResult(final FOUserAgent userAgent, final String outputFormat)
		throws FOPException
	{
		// No output stream is passed, so where the output ends up is decided by the given user
		// agent and format.
		final Fop fop = userAgent.newFop(outputFormat, null);
		return new SAXResult(fop.getDefaultHandler());
	}

	private static Transformer newTransformer(final Source xslt)
		throws TransformerConfigurationException
	{
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		return transformerFactory.newTransformer(xslt);
	}

	private static Transformer newTransformer()
		throws TransformerConfigurationException
	{
		final TransformerFactory transformerFactory = TransformerFactory.newInstance();
		// With no stylesheet the JAXP factory returns an identity transformer, which copies an FO
		// source unchanged into FOP's handler.
		return transformerFactory.newTransformer();
	}

	public static void render(final Source xml, final Source xslt, final OutputStream outputStream, final String outputFormat)
		throws FOPException, TransformerException
	{
		// The stylesheet must turn xml into XSL-FO, because its output is parsed directly by FOP.
		newTransformer(xslt).transform(xml, renderSAXResult(outputStream, outputFormat));
	}

	public static void render(final Source fo, final OutputStream outputStream, final String outputFormat)
		throws FOPException, TransformerException
	{
		newTransformer().transform(fo, renderSAXResult(outputStream, outputFormat));
	}

	public static void render(final Source xml, final Source xslt, final Renderer renderer, final String outputFormat)
		throws FOPException, TransformerException
	{
		// A renderer that already has a user agent keeps it, so options set there, such as the
		// printer job, reach FOP. Only a renderer without one gets a fresh agent.
		final FOUserAgent fua = renderer.getUserAgent() != null ? renderer.getUserAgent() : newFOUserAgent();
		newTransformer(xslt).transform(xml, renderSAXResult(fua, outputFormat));
	}

	public static void render(final Source fo, final Renderer renderer, final String outputFormat)
		throws FOPException, TransformerException
	{
		final FOUserAgent fua = renderer.getUserAgent() != null ? renderer.getUserAgent() : newFOUserAgent();
		newTransformer().transform(fo, renderSAXResult(fua, outputFormat));
	}

	public static void render(final Node fo, final Renderer renderer, final String outputFormat)
		throws FOPException, TransformerException
	{
		// Wraps a DOM node, such as an FO tree built in memory, as a Source for the identity
		// transform.
		render(new DOMSource(fo), renderer, outputFormat);
	}

	/**
	 * AWT renderer whose print callback draws one page into the supplied Graphics and clears its
	 * drawing state afterwards, so each call from a printer job starts from a clean state.
	 */
	public static class _PatchedAWTRenderer extends AWTRenderer
	{
		public _PatchedAWTRenderer(final FOUserAgent userAgent)
		{
			super(userAgent);
		}

		@Override
		public int print(final Graphics g, final PageFormat pageFormat, final int pageIndex)
			throws PrinterException
		{
			// Pages are zero-based. With three pages, index 3 and above report NO_SUCH_PAGE, which
			// tells the printing system to stop.
			if (pageIndex >= getNumberOfPages())
				return Printable.NO_SUCH_PAGE;
			// A non-null state means another page render on this renderer has not finished, and
			// this method refuses to overwrite it.
			if (state != null)
				throw new IllegalStateException("state must be null");
			final Graphics2D graphics = (Graphics2D) g;
			try {
				final PageViewport viewport = getPageViewport(pageIndex);
				currentPageViewport = viewport;
				final AffineTransform at = graphics.getTransform();
				// The state starts from the printer Graphics' current transform, and both
				// positions are reset, so each page is drawn from its own origin.
				state = new Java2DGraphicsState(graphics, fontInfo, at);
				currentBPPosition = 0;
				currentIPPosition = 0;
				renderPageAreas(viewport.getPage());
				return Printable.PAGE_EXISTS;
			} catch (final FOPException e) {
				// Render errors are logged and the page is reported as missing, which ends
				// printing instead of propagating the exception.
				log.error(e);
				return Printable.NO_SUCH_PAGE;
			} finally {
				// Clearing these lets the next call pass the state check above, even after an
				// error.
				state = null;
				currentPageViewport = null;
			}
		}
	}

	public static AWTRenderer createAWTRenderer()
	{
		final FOUserAgent userAgent = FOUtils.newFOUserAgent();
		final _PatchedAWTRenderer renderer = new _PatchedAWTRenderer(userAgent);
		configure2DRenderer(renderer);
		return renderer;
	}

	public static PrintRenderer createPrintRenderer(final PrinterJob printerJob, final int copies)
	{
		final FOUserAgent userAgent = FOUtils.newFOUserAgent();
		// The printer job and copy count travel through the user agent's renderer options, under
		// the keys the print renderer looks up.
		userAgent.getRendererOptions().put("printerjob", printerJob);
		userAgent.getRendererOptions().put("copies", copies);
		final PrintRenderer renderer = new PrintRenderer(userAgent);
		configure2DRenderer(renderer);
		return renderer;
	}

	public static void configure2DRenderer(final Java2DRenderer renderer)
	{
		try {
			// The configurator takes the settings for this renderer's MIME type from the factory
			// configuration loaded at class initialization and applies them. Any failure becomes
			// an unchecked exception.
			final Java2DRendererConfigurator rc = new Java2DRendererConfigurator(renderer.getUserAgent(), new Java2DRendererConfig.Java2DRendererConfigParser(renderer.getMimeType()));
			rc.configure(renderer);
		} catch (final Exception e) {
			throw new RuntimeException("fop library error configure2DRenderer", e);
		}
	}
}//class FOUtils
