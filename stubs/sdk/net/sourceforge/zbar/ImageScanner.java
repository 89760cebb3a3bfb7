// Stand-in for the ZBar Android library's ImageScanner. The native decoder is not present:
// scanImage finds no code in any frame (answers 0) and the result set stays empty.
package net.sourceforge.zbar;

public class ImageScanner {

	private final SymbolSet results = new SymbolSet();

	public int setConfig(int symbology, int config, int value) {
		return 0;
	}

	public int scanImage(Image image) {
		return 0;
	}

	public SymbolSet getResults() {
		return results;
	}
}
