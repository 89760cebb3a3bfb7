// Stand-in for the ZBar Android library's ImageScanner. The native decoder is not present: the
// decoding is handed to ZXing (com.google.zxing:core), which reads the frame's luminance plane
// ("Y800", or the Y plane that leads an NV21 preview frame) and finds a QR code or a barcode.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ImageScanner {

	private final SymbolSet results = new SymbolSet();

	public int setConfig(int symbology, int config, int value) {
		return 0;
	}

	public int scanImage(Image image) {
		results.symbols.clear();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				0, 0, image.width, image.height, false);
		try {
			String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			results.symbols.add(new Symbol(text));
		} catch (NotFoundException e) {
		}
		return results.symbols.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
