/*
 * Simulates a rippling water surface over an image and returns each step as a pixel source. Two
 * height buffers of width*height shorts alternate roles. getImageSource renders the current buffer
 * as shifted, brightened image pixels into intPix, sometimes drops a bump into it, swaps the
 * buffers, and computes the next heights into the older one. The buffers exist only if the
 * constructor's grab succeeded.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class Water {
	private Image buffer;
	
	short water1[];
	short water2[];
	short waterPtr1[];
	short waterPtr2[];
	int width = 128;
	int height = 128;
	int intPix[];
	private int[] grabbed_img;
	
	public Water(Image srcImg, int image_width, int image_height) {
		width = image_width;
		height = image_height;

		intPix = new int[width * height];
		for (int i = 0; i < width * height; i++) {
			// displayWater never writes the border pixels, so they stay opaque black.
			intPix[i] = 0xff000000;
		}

		grabbed_img = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(srcImg, 0, 0, width, height, grabbed_img, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
			return;
		} 

		if ((grabber.status() & ImageObserver.ABORT) != 0) {
			System.err.println("image fetch aborted or errored");
			return;       
		}
  
    	water1 = new short[width * height];
    	water2 = new short[width * height];
    	waterPtr1 = water1;
    	waterPtr2 = water2;
	}

	private void displayWater(short buffer[]) {
		int x, y;
		int offset = width + 1, next = width + 1;
		int value, offsetx, offsety;
		int rgb, r, g, b;

		for (y = 1; y < height - 1; y++) {
			for (x = 1; x < width - 1; x++) {
				offsetx = buffer[offset] - buffer[offset + 1];
				offsety = buffer[offset] - buffer[offset + width];
				
				value=(buffer[offset]);
				// next equals offset. The height slopes divided by 64 shift the sampled pixel, and
				// << 8 steps one row when width is 256. Because + binds tighter than &, & 0xffff
				// keeps the whole index within 65536 = 256 * 256 entries.
				rgb = grabbed_img[((offsety>>6)<<8) + (offsetx>>6) + next & 0xffff];
				r = (rgb >> 16) & 0xff;
				// The height also brightens or darkens every channel, and each result is clamped
				// to 0..255.
				r += value;
				if (r < 0) r = 0;
				if (r > 255) r = 255;

				g = (rgb >> 8) & 0xff;
				g += value;
				if (g < 0) g = 0;
				if (g > 255) g = 255;

				b = (rgb & 0xff);
				b += value;
				if (b < 0) b = 0;
				if (b > 255) b = 255;

				intPix[offset] = 0xff000000 | (r << 16) | (g << 8) | b;

				offset++;
				next++;
			}

			offset += 2;
			next = (y + 1) * width + 1;
		}
	}
	
	private void addWater(short buffer[]) {
    	int x, y;
    	int velocity;
    	// About half of the calls add a bump of 0..767 to a 2x2 square at least one pixel in from
    	// the edges.
    	if (Math.random() > 0.5) {
      		x = (int)(Math.random() * (width - 3)) + 1;
      		y = (int)(Math.random() * (height - 4)) + 1;
      		velocity = (int)(Math.random() * 768);
      		
      		buffer[y * width + x] += velocity;
      		buffer[y * width + x + 1] += velocity;
      		buffer[(y + 1) * width + x] += velocity;
      		buffer[(y + 1) * width + x + 1] += velocity;
    	}
	}
	
	private void doWater(short dstBuffer[], short srcBuffer[]) {
		int x, y;
		int offset = width + 1;
		int value;
		
		for (y = 1; y < height - 2; y++) {
			for (x = 1; x < width - 1; x++) {
				// The result is twice the neighbour average minus the buffer's older height.
				// Subtracting value >> 6 then removes 1/64, so 640 becomes 630 and the ripples
				// fade.
				value= (short)(((srcBuffer[offset - width] + srcBuffer[offset - 1] + srcBuffer[offset - width - 1] + 
					srcBuffer[offset + width - 1] + srcBuffer[offset - width + 1] + srcBuffer[offset + width + 1] +
					srcBuffer[offset + 1] + srcBuffer[offset + width]) >> 2) - dstBuffer[offset]);
				value = (short)(value - (value >> 6));

				dstBuffer[offset] = (short)(value);
				offset++;
			}

			offset += 2 ;
		}
	}

	public MemoryImageSource getImageSource() {
		displayWater(waterPtr1);
		addWater(waterPtr1);

    	short[] tmp = waterPtr1;
    	waterPtr1 = waterPtr2;
    	waterPtr2 = tmp;

		// After the swap, waterPtr2 holds the heights just shown, and the new heights overwrite
		// the older buffer.
		doWater(waterPtr1, waterPtr2);

		return new MemoryImageSource(width, height, intPix, 0, width);
	}
}
