/**
 * Holds three public coordinates; normalize divides each by the point's length, changing it in
 * place.
 */
public class Point3d {
	public double x, y, z;

	public Point3d(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/* Scales the point to length 1. */
	public void normalize() {
		double length = Math.sqrt(x * x + y * y + z * z);
		x /= length;
		y /= length;
		z /= length;
	}
}
