/*
 * Fits y ≈ slope·x + intercept to weighted points by weighted least squares and stores both as
 * floats. The three lists must match in length, hold Double values and have at least four entries,
 * or construction throws. If the system is near singular, or the slope or intercept comes out
 * below 1e-5, it refits a line through the origin.
 */
package net.sourceforge.ixvenex;

import java.util.List;

final class LinearFit {
	float slope;
	float intercept;

	LinearFit(List xCoords, List yCoords, List weights) {
		if (xCoords.size() != yCoords.size()) {
			throw new RuntimeException();
		}

		if (xCoords.size() != weights.size()) {
			throw new RuntimeException();
		}

		if (xCoords.size() <= 3) {
			throw new RuntimeException();
		}

		double s0 = 0.0;
		double s1 = 0.0;
		double s2 = 0.0;
		double s3 = 0.0;
		double s4 = 0.0;

		for (int index = 0; index < xCoords.size(); index++) {
			double x = (Double) xCoords.get(index);
			double y = (Double) yCoords.get(index);
			double w = (Double) weights.get(index);
			s0 += w * x;
			s1 += w * x * x;
			s2 += x * w * y;
			s3 += w * y;
			s4 += w;
		}

		// Example: points (1,2),(2,4),(3,6),(4,8) with weight 1 give d0 = -40 and d1 = -20, so
		// slope 2 and intercept 0, which fails the intercept test and falls back.
		double d0 = s3 * s0 - s2 * s4;
		double d1 = s0 * s0 - s1 * s4;

		boolean linearFitGood = false;

		if (Math.abs(d1) >= 1.0E-5D) {
			slope = (float) (d0 / d1);
			intercept = (float) ((s3 - slope * s0) / s4);

			if (!(slope < 1.0E-5D) && !(intercept < 1.0E-5D)) {
				linearFitGood = true;
			}
		}

		// fall back to a fit through the origin
		if (!linearFitGood) {
			s0 = 0.0D;
			s1 = 0.0D;

			for (int index = 0; index < xCoords.size(); index++) {
				double x = (Double) xCoords.get(index);
				double y = (Double) yCoords.get(index);
				double w = (Double) weights.get(index);
				s0 += y * (w * x);
				s1 += w * x * x;
			}

			if (s1 < 1.0E-5D) {
				slope = 1.0F;
			} else {
				slope = (float) (s0 / s1);

				if (slope < 1.0E-5D)
					slope = 1.0E-5F;
			}
			intercept = 0.0F;
		}
	}
}
