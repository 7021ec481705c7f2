import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class PartsTest {
	static final int RED = 0xffff0000, BLUE = 0xff0000ff, BLACK = 0xff000000;

	/* Where the matrix takes the point x, y, z. */
	static double[] apply(Matrix matrix, double x, double y, double z) {
		double point[] = new double[3];
		for (int i = 0; i < 3; i++)
			point[i] = matrix.m[i][0] * x + matrix.m[i][1] * y + matrix.m[i][2] * z + matrix.m[i][3];
		return point;
	}

	static int[] pixels(MemoryImageSource source) throws InterruptedException {
		int pixels[] = new int[256 * 256];
		new PixelGrabber(source, 0, 0, 256, 256, pixels, 0, 256).grabPixels();
		return pixels;
	}

	/* A 256×256 checker of red and blue squares, 32 texels a side. */
	static BufferedImage checker() {
		BufferedImage texture = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 256; y++)
			for (int x = 0; x < 256; x++)
				texture.setRGB(x, y, ((x ^ y) & 32) == 0 ? RED : BLUE);
		return texture;
	}

	@Test
	void matrixTurnsAndMovesInCallOrder() {
		Matrix matrix = new Matrix();
		// About x first takes (0, 1, 0) to (0, 0, 1), then about y to (1, 0, 0); then the move.
		matrix.rotate(Math.PI / 2, Math.PI / 2, 0.0);
		matrix.translate(1.0, 2.0, 3.0);
		assertArrayEquals(new double[] {2, 2, 3}, apply(matrix, 0, 1, 0), 1e-9);
		// A later turn turns the earlier move too.
		matrix.rotate(0.0, 0.0, Math.PI / 2);
		assertArrayEquals(new double[] {-2, 2, 3}, apply(matrix, 0, 1, 0), 1e-9);
		matrix.loadIdentety();
		assertArrayEquals(new double[] {0, 1, 0}, apply(matrix, 0, 1, 0), 1e-9);

		Point3d point = new Point3d(3.0, 0.0, 4.0);
		point.normalize();
		assertArrayEquals(new double[] {0.6, 0.0, 0.8}, new double[] {point.x, point.y, point.z}, 1e-9);
	}

	@Test
	void raytraceFillsEachSceneFromTheTextureAndTurns() throws Exception {
		Raytrace raytrace = new Raytrace(checker(), 0, 256, 256);
		raytrace.setCamera(0.2, 0.2, 0.02);
		Matrix matrix = new Matrix();

		for (int scene = 0; scene < 4; scene++) {
			matrix.loadIdentety();
			int still[] = pixels(raytrace.getImageSource(matrix, scene));
			// Scene 0's middle row runs between the planes, and the tunnel's middle ray along it:
			// they meet nothing.
			Set<Integer> colours = scene < 2 ? Set.of(RED, BLUE, BLACK) : Set.of(RED, BLUE);
			assertEquals(colours, Arrays.stream(still).boxed().collect(Collectors.toSet()), "scene " + scene);
			matrix.rotate(0.3, 0.5, 0.7);
			assertFalse(Arrays.equals(still, pixels(raytrace.getImageSource(matrix, scene))), "scene " + scene);
		}
		matrix.loadIdentety();
		assertEquals(BLACK, pixels(raytrace.getImageSource(matrix, 0))[128 * 256 + 128]);
		// From the centre, the ray through pixel 160,128 meets the sphere ahead at z = 0.97, in a
		// blue square; the point behind it is red.
		raytrace.setCamera(0.0, 0.0, 0.0);
		assertEquals(BLUE, pixels(raytrace.getImageSource(matrix, 2))[128 * 256 + 160]);
	}

	@Test
	void plasmaMovesEachFrame() throws Exception {
		Plasma plasma = new Plasma();
		int first[] = pixels(plasma.getImageSource());
		assertTrue(Arrays.stream(first).distinct().count() > 1);
		assertFalse(Arrays.equals(first, pixels(plasma.getImageSource())));
	}

	@Test
	void robotDrawsThreeDifferentPosesOnBlack() {
		BufferedImage picture = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
		Robot robot = new Robot(picture.getGraphics());
		List<List<Integer>> pictures = new ArrayList<>();

		for (int pose : new int[] {0, 1, 2, 0}) {
			robot.drawMan(pose);
			List<Integer> drawn = Arrays.stream(picture.getRGB(0, 0, 600, 300, null, 0, 600)).boxed().toList();
			assertTrue(drawn.contains(BLACK) && new HashSet<>(drawn).size() > 1, "pose " + pose);
			pictures.add(drawn);
		}
		// Each pose starts from black, so pose 0 comes out the same after pose 2.
		assertEquals(pictures.get(0), pictures.get(3));
		assertEquals(3, new HashSet<>(pictures).size());
	}

	@Test
	void waterShowsTheTextureInABlackBorderThenRipples() throws Exception {
		BufferedImage texture = checker();
		Water water = new Water(texture, 256, 256);
		int expected[] = texture.getRGB(0, 0, 256, 256, null, 0, 256);
		for (int i = 0; i < 256; i++)
			expected[i] = expected[255 * 256 + i] = expected[i * 256] = expected[i * 256 + 255] = BLACK;

		int still[] = pixels(water.getImageSource());
		assertArrayEquals(expected, still);
		// Each frame adds a drop with even odds.
		boolean rippled = false;
		for (int frame = 0; frame < 50 && !rippled; frame++)
			rippled = !Arrays.equals(still, pixels(water.getImageSource()));
		assertTrue(rippled);
	}
}
