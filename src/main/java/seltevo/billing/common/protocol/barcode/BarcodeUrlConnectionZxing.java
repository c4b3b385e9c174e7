/*
 * Renders a barcode image for a URL whose path is type/WIDTHxHEIGHT/text, e.g. /QR/200x200/hello,
 * taking the text from the query or fragment when nothing follows the size. connect parses the
 * path, encodes the text with the matching ZXing writer and buffers the result as PNG bytes, which
 * getInputStream returns. Any parse or encoding failure yields a crossed-box image instead of an
 * exception. EAN types get their check digit computed here from the 12 or 7 given digits.
 */
package seltevo.billing.common.protocol.barcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;
import com.google.zxing.oned.EAN8Writer;
import com.google.zxing.oned.ITFWriter;
import com.google.zxing.pdf417.PDF417Writer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BarcodeUrlConnectionZxing extends URLConnection {
	/**
	 * PNG bytes from the last connect; stays null if writing the image failed.
	 */
	private InputStream inputStream;
	
	public BarcodeUrlConnectionZxing(URL url) {
		super(url);
	}

	@Override
	public void connect() throws IOException {
		String path = url.getPath();

		// The leading slash is dropped so the first segment is the type.
		if (path.startsWith("/"))
			path = path.substring(1);

		String code = path;

		int width = -1;
		int height = -1;

		BitMatrix matrix =null;
		
		try
		{
			int pos = code.indexOf('/');
			if (pos == -1)
				throw new IOException("barcode: no barcode type in path \"" + path + "\"");

			String codeType = code.substring(0, pos);
			code = code.substring(pos + 1);

			String _sizes = null;

			// Without a second slash the whole rest is the size and the text must come from the
			// query or fragment, e.g. /QR/200x200?hello.
			pos = code.indexOf('/');
			if (pos != -1) {
				_sizes = code.substring(0, pos);
				code = code.substring(pos + 1);
			} else {
				_sizes = code;
				code = "";
			}

			try {
				// Both numbers are required; 200 alone or 200xabc throws here and is turned into
				// the size error.
				String[] _wh = _sizes.split("x");

				width = Integer.valueOf(_wh[0]);
				height = Integer.valueOf(_wh[1]);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException ignore) {
				throw new IOException("barcode: no barcode size in path \"" + path + "\"");
			}

			if (code.isEmpty())
				if (url.getQuery() != null)
					code = url.getQuery();
				else if (url.getRef() != null)
					code = url.getRef();

			// Decoding happens after the query fallback so both sources are unescaped; '+' becomes
			// a space and a malformed % escape throws, ending in the error image.
			code = urldecode(code);

			code = code.replace("<SOH>", "\001"); // хак для передачи в штрих-код управляющего значения SOH (ASCII 0x01)


			// Both 128 and 128a encode with the same CODE_128 writer.
			if (codeType.equalsIgnoreCase("128a") || codeType.equalsIgnoreCase("128")) {

				// Sizes always come from the path, because a missing size throws above; these
				// defaults, here and in the branches below, apply only when the path literally
				// gives -1, as in 128/-1x-1/ABC.
				if(width==-1)
					width=150;
				
				if(height==-1)
					height=50;
				
				Map<EncodeHintType, Object> hints = new HashMap<>();
				hints.put(EncodeHintType.MARGIN, 5); //задает отступ от границ 									
				
				Code128Writer writer = new Code128Writer();
				matrix = writer.encode(code, BarcodeFormat.CODE_128, width, height, hints);

			} else if (codeType.equalsIgnoreCase("EAN-13") || codeType.equalsIgnoreCase("EAN13")) {
				// The text must be exactly the 12 data digits: 400638133393 becomes 4006381333931,
				// while 13 digits throw and give the error image.
				code = code + String.valueOf(calcChecksumEAN13(code));	//автоматически добавляем CRC			
				
				if(width==-1)
					width=150;
				
				if(height==-1)
					height=50;
				
				Map<EncodeHintType, Object> hints = new HashMap<>();
				hints.put(EncodeHintType.MARGIN, 2); 
				
				EAN13Writer writer = new EAN13Writer();
				matrix = writer.encode(code, BarcodeFormat.EAN_13, width, height, hints);
				
			} else if (codeType.equalsIgnoreCase("EAN-8") || codeType.equalsIgnoreCase("EAN8")) {
				// Likewise exactly 7 digits, to which the eighth is appended.
				code = code + String.valueOf(calcChecksumEAN8(code));
		
				if(width==-1)
					width=100;
				
				if(height==-1)
					height=50;
				
				Map<EncodeHintType, Object> hints = new HashMap<>();
				hints.put(EncodeHintType.MARGIN, 2); 
				
				EAN8Writer writer = new EAN8Writer();
				matrix = writer.encode(code, BarcodeFormat.EAN_8, width, height, hints);

			} else if (codeType.equalsIgnoreCase("PDF417")) {

				if(width==-1)
					width=150;
				
				if(height==-1)
					height=50;

				Map<EncodeHintType, Object> hints = new HashMap<>();
				hints.put(EncodeHintType.MARGIN, 2); 
				hints.put(EncodeHintType.PDF417_COMPACT, false);
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");

				PDF417Writer writer = new PDF417Writer();
				matrix = writer.encode(code, BarcodeFormat.PDF_417, width, height, hints);
				
			} else if (codeType.equalsIgnoreCase("QR")
					|| codeType.equalsIgnoreCase("QRcode")
					|| codeType.equalsIgnoreCase("QR-code")) {
				
				if(width==-1)
					width=150;
				
				// QR defaults to a square, unlike the linear types.
				if(height==-1)
					height=150;
				
				Map<EncodeHintType, Object> hints = new HashMap<>();
				hints.put(EncodeHintType.MARGIN, 2); 
				hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L); //ErrorCorrectionLevel
				hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");				
				
				QRCodeWriter writer = new QRCodeWriter();
				matrix = writer.encode(code, BarcodeFormat.QR_CODE, width, height, hints);
				
			} else if (codeType.equalsIgnoreCase("2of5i") 
					|| codeType.equalsIgnoreCase("2of5")
					|| codeType.equalsIgnoreCase("ITF")) {

				if(width==-1)
					width=150;
				
				if(height==-1)
					height=50;
				
				Map<EncodeHintType, Object> hints = new HashMap<>();
				hints.put(EncodeHintType.MARGIN, 2); 
				
				ITFWriter writer = new ITFWriter();
				matrix = writer.encode(code, BarcodeFormat.ITF, width, height, hints);
				
			}else {
				// This IOException, like the path errors above, is caught just below, so connect
				// does not throw for bad input.
				throw new IOException("barcode: unknown type \"" + codeType  + "\" in path \"" + path + "\"");
			}


		} catch (Exception e) {

			e.printStackTrace();

			// The error image replaces any partial result so a bad request still yields a PNG.
			matrix = generateErrorMatrix();

		}
				
		try {			
			// 20000 is only the initial buffer capacity; the stream grows as needed.
			ByteArrayOutputStream  bos = new ByteArrayOutputStream(20000);		
			MatrixToImageWriter.writeToStream(matrix, "png", bos);
			inputStream = new ByteArrayInputStream(bos.toByteArray());
			
		} catch (Exception e) {
			// A write failure is only printed, leaving inputStream null.
			e.printStackTrace();
		}
			
	}

	// framed square crossed by both diagonals, shown when encoding fails
	private BitMatrix generateErrorMatrix() {
		int WIDTH=50;
		BitMatrix output =new BitMatrix(WIDTH, WIDTH);		 					
			
		
		// setRegion takes left, top, width, height: these draw the top and bottom rows, then the
		// left and right columns, one module thick.
		output.setRegion(0, 0, WIDTH, 1);
		output.setRegion(0, WIDTH-1, WIDTH, 1);
		
		output.setRegion(0, 0, 1, WIDTH);
		output.setRegion(WIDTH-1, 0, 1, WIDTH);
				
		// (i, i) draws the main diagonal and (i, 49-i) the opposite one.
		for(int i=0;i<WIDTH;i++) {
			output.set(i, i);
			output.set(i, WIDTH-1-i);
		}
		
		return output;
	}
		
	@Override
	public InputStream getInputStream() throws IOException {
		// Connects lazily; since inputStream stays null after a failed write, each call retries
		// connect and may still return null.
		if (inputStream == null)
			connect();
		return inputStream;
	}

	@Override
	public String getContentType() {
		// Fixed, since both real barcodes and the error image are written as PNG.
		return "image/png";
	}	

	private static int calcChecksumEAN13(String first12digits) {
		char[] data = first12digits.toCharArray();
		if (data.length != 12) {
			throw new IllegalArgumentException("FIXME");
		}
		return calcChecksumUPC(data);
	}

	private static int calcChecksumEAN8(String first7digits) {
		char[] data = first7digits.toCharArray();
		if (data.length != 7) {
			throw new IllegalArgumentException("FIXME");
		}
		return calcChecksumUPC(data);
	}

	private static int calcChecksumUPC(char[] data) {
		for (int i = 0; i < data.length; i++) {
			// Any non-digit throws before summing.
			if (data[i] < '0' || data[i] > '9') {
				throw new IllegalArgumentException("FIXME");
			}
		}
		
		int sum = 0;
		// Weights run from the right: the rightmost digit times 3, the next times 1, alternating.
		// For 400638133393 the sum is 89, so the check digit is 10 - 9 = 1.
		for (int i = data.length - 1; i >= 0; i--) {
			int digit = data[i] - '0';
			sum += (data.length - i) % 2 == 1 ? digit * 3 : digit;
		}
		int mod = sum % 10;
		// A sum already divisible by 10 gives 0 rather than 10.
		return mod == 0 ? 0 : 10 - mod;
	}

	public static  String urldecode(String value)
	{
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

}
