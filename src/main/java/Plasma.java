import java.awt.image.MemoryImageSource;

public class Plasma {
	int width = 256;
	int height = 256;
	int intPix[] = new int[width * height];
	int palette[] = new int[256];
	double phase;

	public Plasma() {
		// Red, green and blue follow sine waves a third of a turn apart, so the palette cycles.
		for (int i = 0; i < 256; i++) {
			double a = i * Math.PI / 128.0;
			int r = (int)(127.5 + 127.5 * Math.sin(a));
			int g = (int)(127.5 + 127.5 * Math.sin(a + Math.PI * 2.0 / 3.0));
			int b = (int)(127.5 + 127.5 * Math.sin(a + Math.PI * 4.0 / 3.0));
			palette[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
	}

	public MemoryImageSource getImageSource() {
		int offset = 0;

		phase += 0.1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double value = Math.sin(x / 16.0 + phase) + Math.sin(y / 8.0 - phase * 1.3)
					+ Math.sin((x + y) / 24.0 + phase * 0.7) + Math.sin(Math.sqrt(x * x + y * y) / 12.0 - phase * 0.5);
				// The sum of four sines lies in -4..4, spread over the palette.
				intPix[offset++] = palette[(int)((value + 4.0) * 31.875) & 0xff];
			}
		}

		return new MemoryImageSource(width, height, intPix, 0, width);
	}
}
