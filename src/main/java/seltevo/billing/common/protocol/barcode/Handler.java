/*
 * Opens barcode URLs by returning a BarcodeUrlConnectionZxing, which renders the image on connect.
 */
package seltevo.billing.common.protocol.barcode;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class Handler extends URLStreamHandler {
    @Override
    public URLConnection openConnection(URL u) throws IOException {
        return new BarcodeUrlConnectionZxing(u);
    }
}
