import java.awt.Image;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

public class Raytrace {
	int width;
	int height;
	int background;
	int intPix[];
	private int[] texture;
	private double cameraX, cameraY, cameraZ;

	public Raytrace(Image srcImg, int background, int width, int height) {
		this.width = width;
		this.height = height;
		this.background = 0xff000000 | background;
		intPix = new int[width * height];

		texture = new int[width * height];
		PixelGrabber grabber = new PixelGrabber(srcImg, 0, 0, width, height, texture, 0, width);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}
	}

	/* The point that rays start from. It must lie inside every scene that is drawn. */
	public void setCamera(double x, double y, double z) {
		cameraX = x;
		cameraY = y;
		cameraZ = z;
	}

	/**
	 * Scenes: 0 the floor and ceiling y = -1 and y = 1, 1 the tunnel x² + y² = 1 along z, 2 the
	 * inside of the sphere of radius 1, 3 the inside of the cube from -1 to 1.
	 */
	public MemoryImageSource getImageSource(Matrix matrix, int scene) {
		double m[][] = matrix.m;
		double ox = cameraX + m[0][3], oy = cameraY + m[1][3], oz = cameraZ + m[2][3];
		int offset = 0;

		for (int y = 0; y < height; y++) {
			double ry = 2.0 * y / height - 1.0;
			for (int x = 0; x < width; x++) {
				double rx = 2.0 * x / width - 1.0;
				// The view ray (rx, ry, 1) turned by the matrix.
				double dx = m[0][0] * rx + m[0][1] * ry + m[0][2];
				double dy = m[1][0] * rx + m[1][1] * ry + m[1][2];
				double dz = m[2][0] * rx + m[2][1] * ry + m[2][2];
				intPix[offset++] = trace(scene, ox, oy, oz, dx, dy, dz);
			}
		}

		return new MemoryImageSource(width, height, intPix, 0, width);
	}

	private int trace(int scene, double ox, double oy, double oz, double dx, double dy, double dz) {
		double t, u, v;

		if (scene == 0) {
			// A ray parallel to the planes meets nothing.
			if (dy == 0.0)
				return background;
			t = wall(oy, dy);
			u = ox + t * dx;
			v = oz + t * dz;
		} else if (scene == 3) {
			// The nearest wall ahead; the other two coordinates of the hit point map the texture.
			double tx = wall(ox, dx), ty = wall(oy, dy), tz = wall(oz, dz);
			t = Math.min(tx, Math.min(ty, tz));
			u = (t == tx) ? oy + t * dy : ox + t * dx;
			v = (t == tz) ? oy + t * dy : oz + t * dz;
		} else {
			// The tunnel, or for scene 2 the sphere: the far root of |o + t d|² = 1 (without z
			// for the tunnel), which is ahead since the camera is inside.
			double a = dx * dx + dy * dy, b = ox * dx + oy * dy, c = ox * ox + oy * oy - 1.0;
			if (scene == 2) {
				a += dz * dz;
				b += oz * dz;
				c += oz * oz;
			}
			if (a == 0.0)
				return background;
			t = (Math.sqrt(b * b - a * c) - b) / a;
			// The angle about z goes once round the texture, and z along it.
			u = Math.atan2(oy + t * dy, ox + t * dx) / Math.PI;
			v = oz + t * dz;
		}

		// 128 texels a unit, wrapping every 256: like Water, this assumes a 256×256 texture.
		int tu = (int)Math.floor(u * 128.0), tv = (int)Math.floor(v * 128.0);
		return texture[((tv & 0xff) << 8) | (tu & 0xff)];
	}

	/* How far along the ray lies the plane at -1 or 1 on one axis that the ray goes towards. */
	private double wall(double o, double d) {
		if (d == 0.0)
			return Double.POSITIVE_INFINITY;
		return ((d > 0.0 ? 1.0 : -1.0) - o) / d;
	}
}
