/*
 * Runs the Test applet against the files in the applet folder and checks what it draws. start
 * builds one dynamic proxy that serves as stub, context and audio clip, records in asked each clip
 * and image URL requested, then puts the applet in a frame and calls init. Tests draw into one
 * shared 600×300 picture and compare pixels with an image file's top-left colour or with blend.
 * The static fields are shared, so tests see state left by start and by each other.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.BeforeAll;

/* Runs the applet from its folder as the host joins it. An Applet needs a display: use xvfb-run. */
class AppletTest {
	static Test applet = new Test();
	static List<String> asked = new ArrayList<>();
	static boolean played;
	static BufferedImage picture = new BufferedImage(600, 300, BufferedImage.TYPE_INT_RGB);
	static Graphics graphics = picture.getGraphics();

	@BeforeAll
	static void start() throws Exception {
		URL base = new File("applet/").toURI().toURL();
		// The host: its stub, its context, and the music clip, which notes that it was played.
		Object host = Proxy.newProxyInstance(AppletTest.class.getClassLoader(),
			new Class<?>[] {AppletStub.class, AppletContext.class, AudioClip.class}, (proxy, method, args) -> {
				switch (method.getName()) {
				case "getDocumentBase": return base;
				// The proxy is also the context and the clip, so getAudioClip hands back an object
				// whose play sets played.
				case "getAppletContext": return proxy;
				case "getAudioClip": asked.add(args[0].toString()); return proxy;
				case "getImage": asked.add(args[0].toString()); return Toolkit.getDefaultToolkit().getImage((URL)args[0]);
				// play returns nothing, so it falls through to null.
				case "play": played = true;
				}
				return null;
			});
		Frame frame = new Frame();
		frame.add(applet);
		frame.addNotify();
		// The stub goes in before init, since the URLs loaded during init are built from the
		// document base.
		applet.setStub((AppletStub)host);
		applet.init();
	}

	static int colour(String image) throws Exception {
		return ImageIO.read(new File("applet/images/" + image)).getRGB(0, 0);
	}

	/* What doAlpha makes of two colours at an alpha. */
	static int blend(int source, int target, int alpha) {
		int blend = 0xff000000;
		for (int shift = 0; shift < 24; shift += 8)
			blend |= (((255 - alpha) * (source >> shift & 0xff) + alpha * (target >> shift & 0xff)) >> 8) << shift;
		return blend;
	}

	@org.junit.jupiter.api.Test
	void initLoadsFromTheDocumentBaseAndStartsTheMusic() throws Exception {
		String base = new File("applet/").toURI().toURL().toString();
		assertEquals(List.of(base + "plnearth.au", base + "images/credits.jpg", base + "images/frame.jpg",
			base + "images/texture.jpg", base + "images/nocturnal_presents.jpg", base + "images/helt_sten.jpg"), asked);
		assertTrue(played);
		applet.doNocturnalPresents(graphics, 0.0);
		assertEquals(colour("frame.jpg"), picture.getRGB(10, 10));
	}

	@org.junit.jupiter.api.Test
	void introFadesTheTitlesInsideTheRectangleOnly() throws Exception {
		int frame = colour("frame.jpg"), first = colour("nocturnal_presents.jpg"), second = colour("helt_sten.jpg");

		applet.doNocturnalPresents(graphics, 0.105);
		// Columns 180 to 429 and rows 87 to 199 lie inside the rectangle; the next pixel out on
		// each side keeps the frame.
		assertEquals(blend(frame, first, 127), picture.getRGB(180, 87));
		assertEquals(blend(frame, first, 127), picture.getRGB(429, 199));
		assertEquals(frame, picture.getRGB(179, 87));
		assertEquals(frame, picture.getRGB(430, 199));

		// A quarter of the way through the cross-fade from 0.3 to 0.5.
		applet.doNocturnalPresents(graphics, 0.35);
		// 63 is a quarter of 255, rounded down.
		assertEquals(blend(first, second, 63), picture.getRGB(300, 150));
	}

	@org.junit.jupiter.api.Test
	void doRaytraceDrawsSceneTwoAt322And22() throws Exception {
		int texture = colour("texture.jpg");
		// Clears what earlier tests drew, so the black checks see only this drawing.
		graphics.clearRect(0, 0, 600, 300);
		applet.doRaytrace(graphics);
		// The 256-pixel image sits at 322, 22, so its far corner is 322 + 255 = 577, 22 + 255 =
		// 277.
		assertEquals(texture, picture.getRGB(322, 22));
		assertEquals(texture, picture.getRGB(577, 277));
		assertEquals(0xff000000, picture.getRGB(321, 22));
		assertEquals(0xff000000, picture.getRGB(578, 277));
	}

	@org.junit.jupiter.api.Test
	void lookAtTakesTheEyeToTheOrigin() {
		// Resets the matrix so lookAt starts from identity, not from earlier turns.
		applet.eMatrix.loadIdentety();
		applet.lookAt(0.0, 0.0, -1.0, 0.0, 0.0, 0.0, 0.0);
		assertArrayEquals(new double[] {0, 0, 0}, PartsTest.apply(applet.eMatrix, 0, 0, -1), 1e-9);
		assertArrayEquals(new double[] {-1, 0, 0}, PartsTest.apply(applet.eMatrix, 0, 0, 0), 1e-9);
	}
}
