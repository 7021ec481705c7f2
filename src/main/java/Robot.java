import java.awt.Color;
import java.awt.Graphics;

public class Robot {
	private Graphics g;
	/* Per pose, how far the arms and the legs swing out from straight down, in degrees. */
	private int armAngle[] = {15, 90, 160};
	private int legAngle[] = {5, 20, 35};

	public Robot(Graphics g) {
		this.g = g;
	}

	/* Draws the man in pose 0, 1 or 2 on black, filling the 600×300 picture. */
	public void drawMan(int pose) {
		g.setColor(Color.black);
		g.fillRect(0, 0, 600, 300);

		g.setColor(Color.lightGray);
		limb(280, 100, armAngle[pose], 70);
		limb(320, 100, -armAngle[pose], 70);
		limb(288, 180, legAngle[pose], 90);
		limb(312, 180, -legAngle[pose], 90);
		g.fillRect(280, 95, 40, 90);
		g.fillRect(285, 50, 30, 35);

		g.setColor(Color.red);
		g.fillRect(291, 60, 6, 6);
		g.fillRect(303, 60, 6, 6);
	}

	/* A limb 12 pixels wide from x, y, turned angle degrees from straight down. */
	private void limb(int x, int y, int angle, int length) {
		double a = Math.toRadians(angle);
		int dx = (int)(-Math.sin(a) * length), dy = (int)(Math.cos(a) * length);
		int wx = (int)(Math.cos(a) * 6), wy = (int)(Math.sin(a) * 6);

		g.fillPolygon(new int[] {x - wx, x + wx, x + dx + wx, x + dx - wx},
			new int[] {y - wy, y + wy, y + dy + wy, y + dy - wy}, 4);
	}
}
