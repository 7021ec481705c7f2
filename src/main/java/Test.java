/*
 * Runs a timed applet demo. init loads one audio clip and five images, splits three of the images
 * into per-channel arrays, builds the effect objects, and starts the music and the clock. Each
 * paint reads the elapsed time in hundredths of a second, picks a scene by comparing it with
 * endTime, and draws that scene's frame. It then sleeps 10 ms and calls repaint, so paint drives
 * its own loop until destroy sets destroyed. The scenes are a crossfading title, four raytrace
 * passes, a robot animation, plasma, water ripples and a black screen.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Date;

public class Test extends Applet {
	/* Counters */
	private AudioClip sound;
	private long startTime;
	private long timeCount;
	private boolean destroyed;
	/**
	 * Scene end times in hundredths of a second since the music started, in ascending order. paint
	 * runs the first scene whose entry the elapsed count is below, so 3650 ends the title scene at
	 * 36.5 s.
	 */
	private int endTime[] = {3650, 6800, 8200, 10000, 11500, 14400, 16150, 19200};

	/* Text effects */
	private int nctX = 150, nctY = 48, nctW = 308, nctH = 59;
	private int preX = 243, preY = 130, preW = 110, preH = 30;
	private int ovcX = 175, ovcY = 165, ovcW = 258, ovcH = 58;

	/* Image arrays */
	private int temp1[] = new int[180000];
	/**
	 * Each temp array holds 600x300 = 180000 packed pixels grabbed in init, and both are set to
	 * null once they have been split into channels.
	 */
	private int temp2[] = new int[180000];

	/* Nocturnal Presents */
	private Image nctPres;
	/**
	 * Red, green and blue of the nctPres image, each 0..255, with one entry per pixel of the
	 * 600x300 frame. paint nulls these arrays once the title scene is over.
	 */
	private short nctPresR[] = new short[180000];
	private short nctPresG[] = new short[180000];
	private short nctPresB[] = new short[180000];

	/* Helt Sten */
	private Image heltSten;
	private short heltStenR[] = new short[180000];
	private short heltStenG[] = new short[180000];
	private short heltStenB[] = new short[180000];

	/* Frame Image */
	private Image frameImg;
	private short frameR[] = new short[180000];
	private short frameG[] = new short[180000];
	private short frameB[] = new short[180000];
	private Graphics gFrame;

	/* Current buffer */
	private int[] frameBuffer = new int[180000];
	/**
	 * Blend weight for doAlpha: 0 shows the source channels and 255 shows almost all of the
	 * target.
	 */
	private int frameAlpha;

	/* Demo childs */
	private Image waterImg;
	private Image plasmaImg;
	private Image img;
	private Image raytraceImg;
	private Image robotBuf;
	private Graphics gRobot;
	private Robot robot;
	private Water water;
	private Plasma plasma;
	private Raytrace raytrace;

	/* Temp */
	Point3d angle = new Point3d(-0.01, 0.02, 0.01);
	Point3d origon = new Point3d(0.0, 0.0, 0.0);

	double posAngle;
	Matrix eMatrix = new Matrix();
	double cameraAngle;
	double cameraAngle2;
	double cameraAngles[] = new double[7];
	Bezier bezier = new Bezier();
	double ct;
	double typeT;

	boolean drawFrame = true;

	Thread animator;

	public Test() {
	}

	public void init() {
		sound = getAudioClip(getDocumentBase(), "plnearth.au");

		// All five images must be fully loaded before PixelGrabber reads them. An interruption of
		// waitForAll is ignored and loading continues.
		MediaTracker tracker = new MediaTracker(this);

		showStatus("Loading...");

		waterImg = getImage(getDocumentBase(), "images/credits.jpg");
		tracker.addImage(waterImg, 0);

		frameImg = getImage(getDocumentBase(), "images/frame.jpg");
		tracker.addImage(frameImg, 1);

		raytraceImg = getImage(getDocumentBase(), "images/texture.jpg");
		tracker.addImage(raytraceImg, 2);

		nctPres = getImage(getDocumentBase(), "images/nocturnal_presents.jpg");
		tracker.addImage(nctPres, 3);

		heltSten = getImage(getDocumentBase(), "images/helt_sten.jpg");
		tracker.addImage(heltSten, 4);

		try { 
			tracker.waitForAll(); 
		} catch (Exception e) {
		}

		// frameBuffer receives the frame image, so pixels outside the blended rectangle in
		// doNocturnalPresents keep showing the frame.
		PixelGrabber grabber = new PixelGrabber(frameImg, 0, 0, 600, 300, frameBuffer, 0, 600);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}

		grabber = new PixelGrabber(nctPres, 0, 0, 600, 300, temp1, 0, 600);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}

		grabber = new PixelGrabber(heltSten, 0, 0, 600, 300, temp2, 0, 600);
		try {
			grabber.grabPixels();
		} catch (InterruptedException e) {
			System.err.println("interrupted waiting for pixels!");
		}

		// Splits each packed ARGB pixel into 0..255 channels and drops alpha; for example,
		// 0xff336699 gives R 51, G 102, B 153.
		for (int i = 0; i < 180000; i++) {
			frameB[i] = (short)(frameBuffer[i]&0xff);
			frameG[i] = (short)((frameBuffer[i]&0xff00)>>8);
			frameR[i] = (short)((frameBuffer[i]&0xff0000)>>16);

			nctPresB[i] = (short)(temp1[i]&0xff);
			nctPresG[i] = (short)((temp1[i]&0xff00)>>8);
			nctPresR[i] = (short)((temp1[i]&0xff0000)>>16);

			heltStenB[i] = (short)(temp2[i]&0xff);
			heltStenG[i] = (short)((temp2[i]&0xff00)>>8);
			heltStenR[i] = (short)((temp2[i]&0xff0000)>>16);
		}

		temp1 = null;
		temp2 = null;

		water = new Water(waterImg, 256, 256);
		plasma = new Plasma();
		robotBuf = createImage(600, 300);
		gRobot = robotBuf.getGraphics();
		robot = new Robot(gRobot);
		raytrace = new Raytrace(raytraceImg, 0, 256, 256);
		raytrace.setCamera(0.2, 0.2, 0.02);

		// startTime is taken right after play starts, so the scene times in paint run from the
		// start of the music.
		sound.play();
		startTime = new Date().getTime();
	}

	/**
	 * Writes a blend of two channel sets into frameBuffer over the w by h rectangle at (x, y) of
	 * the 600-wide frame. Each channel is ((255 - alpha) * src + alpha * tar) >> 8, so alpha 128
	 * mixes src 200 with tar 100 into 149. Pixels outside the rectangle keep their values, and the
	 * rectangle must lie inside 600x300.
	 */
	public void doAlpha(short srcR[], short srcG[], short srcB[], short tarR[], short tarG[], short tarB[], int x, int y, int w, int h, int alpha) {
		int offset = y * 600 + x;
		int mAlpha = 255 - alpha;

		for (int yy = y; yy < y + h; yy++) {
			for (int xx = x; xx < x + w; xx++) {
				int red = (mAlpha * srcR[offset] + alpha * tarR[offset]) >> 8;
				int green = (mAlpha * srcG[offset] + alpha * tarG[offset]) >> 8;
				int blue = (mAlpha * srcB[offset] + alpha * tarB[offset]) >> 8;

				frameBuffer[offset] = 0xff000000 | (red<<16) | (green<<8) | (blue&0xff);
				offset++;
			}

			// Skips the 600 - w pixels outside the rectangle to reach column x of the next row.
			offset += 600 - w;
		}
	}

	/**
	 * Maps globalT linearly from [bound1, bound2] onto [0, 1]. For 0.1 in [0.01, 0.2], length is
	 * -0.19, and 0.1/length minus 0.2/length gives 0.526, so the result is 1 - 0.526 = 0.474.
	 */
	private double getLocalT(double globalT, double bound1, double bound2) {
		double length = bound1 - bound2;
		globalT /= length;
		bound1 = bound2 / length;
		globalT -= bound1;

		return 1.0 - globalT;
	}

	/**
	 * t is the elapsed fraction 0..1 of the title scene. Inside the 250x113 rectangle at (180,
	 * 87), the frame fades to nctPres from 0.01 to 0.2 and holds until 0.3. It then fades to
	 * heltSten until 0.5, holds until 0.8 and fades back to the frame. A hold blends a set with
	 * itself, and at t = 0.1 frameAlpha is 120.
	 */
	public void doNocturnalPresents(Graphics g, double t) {
		if (t < 0.01) {
			frameAlpha = 0;
			doAlpha(frameR,frameG,frameB,nctPresR,nctPresG,nctPresB,180,87,250,113,frameAlpha);
		} else if (t  < 0.2) {
			frameAlpha = (int)(getLocalT(t, 0.01, 0.2) * 255);
			doAlpha(frameR,frameG,frameB,nctPresR,nctPresG,nctPresB,180,87,250,113,frameAlpha);
		} else if (t < 0.3) {
			frameAlpha = 0;
			doAlpha(nctPresR,nctPresG,nctPresB,nctPresR,nctPresG,nctPresB,180,87,250,113,frameAlpha);
		} else if (t  < 0.5) {
			frameAlpha = (int)(getLocalT(t, 0.3, 0.5) * 255);
			doAlpha(nctPresR,nctPresG,nctPresB,heltStenR,heltStenG,heltStenB,180,87,250,113,frameAlpha);
		} else if (t < 0.8) {
			frameAlpha = 0;
			doAlpha(heltStenR,heltStenG,heltStenB,heltStenR,heltStenG,heltStenB,180,87,250,113,frameAlpha);
		} else if (t  < 1.0) {
			frameAlpha = (int)(getLocalT(t, 0.8, 1.0) * 255);
			doAlpha(heltStenR,heltStenG,heltStenB,frameR,frameG,frameB,180,87,250,113,frameAlpha);
		}

		g.drawImage(createImage(new MemoryImageSource(600, 300, frameBuffer, 0, 600)), 0, 0, this);
		System.gc();
	}

	/**
	 * Composes a camera onto the current eMatrix without resetting it. It rolls about z, moves the
	 * aim point to the origin, pushes it back by the eye-to-aim distance, rotates by the asin of
	 * the unit direction's y and x, then applies a fixed quarter-turn rotation.
	 */
	public void lookAt(double eyex, double eyey, double eyez, double aimx, double aimy, double aimz, double roll) {
		Point3d delta = new Point3d(aimx - eyex, aimy - eyey, aimz - eyez);
		double distance = Math.sqrt(delta.x * delta.x + delta.y * delta.y + delta.z * delta.z); 
		delta.normalize();

		Point3d angle = new Point3d(0, 0, 0);
		angle.x = Math.asin(delta.y);
		angle.y = Math.asin(delta.x);
		angle.z = 0.0;

		eMatrix.rotate(0.0, 0.0, roll);
		eMatrix.translate(-aimx, -aimy, -aimz);
		eMatrix.translate(0.0, 0.0, distance);
		eMatrix.rotate(angle.x, angle.y, angle.z);
		eMatrix.rotate(-Math.PI / 2.0, 0.0, Math.PI / 2.0);
	}

	/**
	 * Draws one raytraced frame with mode 2 at (322, 22), and the turn grows by 0.07 per call.
	 * typeT advances 0.003 per call and wraps to 0 once it is above 1, which takes 334 calls.
	 */
	public void doRaytrace(Graphics g) {
		eMatrix.loadIdentety();
		cameraAngle += 0.07;
		eMatrix.rotate(cameraAngle * 1.9, cameraAngle, cameraAngle * 0.7);

		typeT += 0.003;
		if (typeT > 1.0)
			typeT = 0.0;

		raytraceImg = createImage(raytrace.getImageSource(eMatrix, 2));
		g.drawImage(raytraceImg, 322, 22, this);
		raytraceImg = null;
		System.gc();
	}

	public void paint(Graphics g) {
		// Get system time 
		timeCount = (new Date().getTime() - startTime) / 10;

		if (timeCount < endTime[0]) {
			// Passes the elapsed fraction of the title scene; for example, 1825 / 3650 gives 0.5.
			doNocturnalPresents(g, ((double)timeCount) / endTime[0]);
		} else if (timeCount < endTime[1]) {
			// The channel arrays are released here because doNocturnalPresents is reached only
			// while timeCount is below endTime[0].
			frameB = null;
			frameG = null;
			frameR = null;

			nctPresB = null;
			nctPresG = null;
			nctPresR = null;

			heltStenB = null;
			heltStenG = null;
			heltStenR = null;

			// Each raytrace scene rebuilds eMatrix from identity every frame. Only cameraAngle
			// carries over, so the motion continues across scenes.
			eMatrix.loadIdentety();
			cameraAngle += 0.11;
			eMatrix.rotate(cameraAngle * 1.3, -cameraAngle * 1.9, Math.sin(cameraAngle * 0.7) * 2.0);

			raytraceImg = createImage(raytrace.getImageSource(eMatrix, 2));
			// 172 = (600 - 256) / 2 centers the 256-wide raytrace image horizontally.
			g.drawImage(raytraceImg, 172, 22, this);
			raytraceImg = null;
			System.gc();
		} else if (timeCount < endTime[2]) {
			eMatrix.loadIdentety();
			raytrace.setCamera(0.02, 0.02, 0.02);

			cameraAngle += 0.03;
			// Switches at the scene midpoint, (6800 + 8200) / 2 = 7500. Before it the scene turns
			// about y alone; after it cameraAngle2 adds a turn on the other two axes.
			if (timeCount < (endTime[1] + endTime[2])/2) { 
				eMatrix.rotate(0.0, cameraAngle, 0.0);
			} else {
				eMatrix.rotate(-cameraAngle2 * 1.3, cameraAngle, cameraAngle2 * 1.6);
				cameraAngle2 += 0.03;
			}

			raytraceImg = createImage(raytrace.getImageSource(eMatrix, 1));
			g.drawImage(raytraceImg, 172, 22, this);
			raytraceImg = null;
			System.gc();
		} else if (timeCount < endTime[3]) {
			eMatrix.loadIdentety();

			cameraAngle += 0.03;
			eMatrix.rotate(cameraAngle * 1.9, cameraAngle, cameraAngle * 1.3);

			raytraceImg = createImage(raytrace.getImageSource(eMatrix, 0));
			g.drawImage(raytraceImg, 172, 22, this);
			raytraceImg = null;
			System.gc();
		} else if (timeCount < endTime[4]) {
			eMatrix.loadIdentety();
			raytrace.setCamera(0.04, 0.04, 0.02);

			cameraAngle += 0.03;
			eMatrix.rotate(cameraAngle * 0.3, cameraAngle, cameraAngle * 2.0);

			raytraceImg = createImage(raytrace.getImageSource(eMatrix, 3));
			g.drawImage(raytraceImg, 172, 22, this);
			raytraceImg = null;
			System.gc();
		} else if (timeCount < endTime[5]) {
			// animTime is 2900 hundredths, split into thirds: pose 0 below 12466, pose 1 below
			// about 13433, and pose 2 after that.
			long animTime = endTime[5] - endTime[4];

			if (timeCount < endTime[4] + animTime/3) {
				robot.drawMan(0);
			} else if (timeCount < endTime[4] + animTime * 0.66666666) {
				robot.drawMan(1);
			} else {
				robot.drawMan(2);
			}

			// Robot draws into robotBuf through gRobot, and the whole 600x300 buffer is copied to
			// the screen.
			g.drawImage(robotBuf, 0, 0, this);
		} else if (timeCount < endTime[6]) {

			// For the first 200 hundredths (2 s) the frame image is drawn over the whole applet;
			// after that only the plasma at (172, 22) is redrawn.
			if (timeCount < endTime[5] + 200) {
				g.drawImage(frameImg, 0, 0, this);
			} else {
				plasmaImg = createImage(plasma.getImageSource());
				g.drawImage(plasmaImg, 172, 22, this);
				plasmaImg = null;
				System.gc();
			}
		} else if (timeCount < endTime[7]) {
			plasmaImg = createImage(water.getImageSource());
			g.drawImage(plasmaImg, 172, 22, this);
			plasmaImg = null;
			System.gc();
		} else {
			g.setColor(new Color(0, 0, 0));
			g.fillRect(0, 0, 600, 3000);
		}

		// Sleeping 10 ms and asking for another repaint from inside paint keeps the frames coming.
		// After destroy, no further repaint is requested.
		try { Thread.sleep(10); } catch (InterruptedException e) {}
		if (!destroyed)
			repaint();
	}

	/**
	 * The page is left: the music stops and paint schedules no more frames.
	 */
	public void destroy() {
		destroyed = true;
		sound.stop();
	}

	/**
	 * Skips the background clear of the default update, so each frame draws over the last one.
	 */
	public void update(Graphics g) {
		paint(g);
	}
}
