/**
 * A 3D transform: row i maps a point p to m[i][0] p.x + m[i][1] p.y + m[i][2] p.z + m[i][3], the
 * first three columns turning it and the last moving it. Each rotate and translate comes after the
 * transform already held.
 */
public class Matrix {
	double m[][] = new double[3][4];

	public Matrix() {
		loadIdentety();
	}

	public void loadIdentety() {
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				m[i][j] = (i == j) ? 1.0 : 0.0;
			}
		}
	}

	/* Turns by ax radians about x, then ay about y, then az about z. */
	public void rotate(double ax, double ay, double az) {
		double c = Math.cos(ax), s = Math.sin(ax);
		multiply(new double[][] {{1, 0, 0}, {0, c, -s}, {0, s, c}});
		c = Math.cos(ay);
		s = Math.sin(ay);
		multiply(new double[][] {{c, 0, s}, {0, 1, 0}, {-s, 0, c}});
		c = Math.cos(az);
		s = Math.sin(az);
		multiply(new double[][] {{c, -s, 0}, {s, c, 0}, {0, 0, 1}});
	}

	public void translate(double tx, double ty, double tz) {
		m[0][3] += tx;
		m[1][3] += ty;
		m[2][3] += tz;
	}

	/* m = r m, for a 3×3 rotation r: it turns the translation too. */
	private void multiply(double r[][]) {
		double result[][] = new double[3][4];

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 4; j++) {
				result[i][j] = r[i][0] * m[0][j] + r[i][1] * m[1][j] + r[i][2] * m[2][j];
			}
		}
		m = result;
	}
}
