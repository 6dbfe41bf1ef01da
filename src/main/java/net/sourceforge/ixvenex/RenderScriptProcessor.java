/*
 * Processes a list of one or three bitmaps of the same size with RenderScript and leaves the
 * result at index 0. One path equalizes the first bitmap in place, using contrast-limited
 * histograms per tile. The other path aligns the outer images to the middle one through edge maps,
 * searched from coarse to fine. It then fits each outer image's brightness against the middle one,
 * merges all three into the middle image and equalizes the merge. The RenderScript context is
 * created on first use and kept until release(). The offsets persist between calls.
 */
package net.sourceforge.ixvenex;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.Script;
import android.renderscript.Type;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.scripts.AlignmentScript;
import net.sourceforge.scripts.ColorBalanceScript;
import net.sourceforge.scripts.EqualizationScript;
import net.sourceforge.scripts.HistogramScript;
import net.sourceforge.scripts.ThresholdScript;

// This class encapsulates the processing performed using RenderScript.
// The renderscript object is created on demand and destroyed by release().

public final class RenderScriptProcessor
{
	/**
	 * Used only to create the RenderScript context.
	 */
	private final Context	context;
	/**
	 * Null before the first ensureRenderScript call and after release; equalizeHistograms relies
	 * on it being set.
	 */
	private RenderScript	rs	= null;

	// Per-image alignment offsets relative to the middle image; they are
	// refined by each multi-image run of process().
	public final int[]	offsetX, offsetY;

	public RenderScriptProcessor(Context context)
	{
		super();

		this.context = context;

		// initialize offsets
		offsetX = new int[3];
		offsetY = new int[3];
		// Index 1, the reference image, keeps Java's default 0 and is never changed, because
		// alignment skips it.
		offsetX[0] = 0;
		offsetY[0] = 0;
		offsetX[2] = 0;
		offsetY[2] = 0;
	}

	/**
	 * Averages the red, green and blue bytes of a packed ARGB pixel and ignores alpha; for
	 * example, 0xFF306090 gives (48+96+144)/3 = 96.
	 */
	private static double averageBrightness(int i)
	{
		return (((i & 0x00FF0000) >> 16) + ((i & 0x0000FF00) >> 8) + (i & 0x000000FF)) / 3.0;
	}

	// Samples the brightness of [base] (shifted by the offset) and [reference]
	// on a grid and weights each sample by its distance to the nearer end of
	// the sampled range.
	private static LinearFit computeChannelStats(
		Bitmap base, Bitmap reference,
		int offsetX, int offsetY)
	{
		List<Double> x = new ArrayList<Double>();
		List<Double> y = new ArrayList<Double>();
		List<Double> weight = new ArrayList<Double>();

		final int numberOfSamples = 100;

		// The 100 samples become a grid of 10 by 10, since xParts = sqrt(100) = 10 and yParts =
		// 100/10 = 10.
		int xParts = (int) Math.sqrt(numberOfSamples);
		int yParts = numberOfSamples / xParts;

		double sumX = 0, sumY = 0;
		for (int ysample = 0; ysample < yParts; ++ysample)
		{
			// Rows sit at 1/11 to 10/11 of the height, so no row falls on the border; a height of
			// 1100 gives rows 100 to 1000.
			int y0 = (int) (base.getHeight() * ((ysample + 1.0) / (yParts + 1.0)));
			for (int xsample = 0; xsample < xParts; ++xsample)
			{
				int x0 = (int) (base.getWidth() * ((xsample + 1.0) / (xParts + 1.0)));

				// A sample whose shifted point falls outside base is dropped, so large offsets
				// leave fewer samples.
				if (x0 + offsetX >= 0 && x0 + offsetX < base.getWidth()
					&& y0 + offsetY >= 0 && y0 + offsetY < base.getHeight())
				{
					int pixelA = base.getPixel(x0 + offsetX, y0 + offsetY);
					int pixelB = reference.getPixel(x0, y0);
					double aBrightness = averageBrightness(pixelA);
					double bBrightness = averageBrightness(pixelB);
					sumX += aBrightness;
					sumY += bBrightness;
					x.add(aBrightness);
					y.add(bBrightness);
				}
			}
		}
		// A single 255/255 pair keeps the averages from dividing by zero and keeps x.get(0) valid.
		if (x.size() == 0)
		{
			// pretend there are data samples anyway
			sumX += 255;
			sumY += 255;
			x.add(255.0);
			y.add(255.0);
		}
		double avgX = sumX / x.size();
		double avgY = sumY / x.size();

		// When base is darker on average, each weight also takes the reference value's distance
		// from its own range ends into account.
		final boolean adjustA = avgX < avgY;

		double minX = x.get(0);
		double maxX = x.get(0);
		for (int i = 1; i < x.size(); ++i)
		{
			double val = x.get(i);
			if (val < minX)
				minX = val;
			if (val > maxX)
				maxX = val;
		}
		double splitX = 0.5 * (minX + maxX);

		double minY = y.get(0);
		double maxY = y.get(0);
		for (int i = 1; i < y.size(); ++i)
		{
			double val = y.get(i);
			if (val < minY)
				minY = val;
			if (val > maxY)
				maxY = val;
		}
		double splitY = 0.5 * (minY + maxY);

		for (int i = 0; i < x.size(); ++i)
		{
			double xx = x.get(i);
			double yy = y.get(i);
			if (adjustA)
			{
				// The weight is the distance to the nearer end of the range; with minX 20 and maxX
				// 220, a value of 50 weighs 30, 200 weighs 20, and either end weighs 0.
				double dx = xx <= splitX ? xx - minX : maxX - xx;
				double dy = yy <= splitY ? yy - minY : maxY - yy;
				weight.add(Math.min(dx, dy));
			}
			else
				weight.add(xx <= splitX ? xx - minX : maxX - xx);
		}

		return new LinearFit(x, y, weight);
	}

	/**
	 * Builds a clipped histogram and cumulative table for each cell of a 4x4 grid over allocIn.
	 * All 16 tables go to EqualizationScript, which writes allocOut. Callers pass one allocation
	 * for both and must have created rs beforehand.
	 */
	private void equalizeHistograms(
		Allocation allocIn, Allocation allocOut,
		int bitmapWidth, int bitmapHeight)
	{
		// histogram has [256] bins
		final int binCount = 256;
		Allocation allocHistogram = Allocation.createSized(
			rs, Element.I32(rs), binCount);
		HistogramScript histogramScript = new HistogramScript(rs);
		histogramScript.setHistogram(allocHistogram);

		// cumulative density function, with [binCount] entries per cell of a
		// 4x4 grid
		final int cellsX = 4, cellsY = 4;
		// The table for cell (i_x, i_y) starts at (i_x*4 + i_y)*256.
		int[] cdf = new int[cellsX * cellsY * binCount];

		for (int i_x = 0; i_x < cellsX; ++i_x)
		{
			int fromX = (int) (bitmapWidth * (i_x / (double) cellsX));
			int toX = (int) (bitmapWidth * ((i_x + 1.0) / cellsX));
			// A cell only becomes empty when the image is narrower than 4 pixels; it is skipped
			// and its table stays all zero.
			if (toX == fromX)
				continue;

			for (int i_y = 0; i_y < cellsY; ++i_y)
			{
				int fromY = (int) (bitmapHeight * (i_y / (double) cellsY));
				int toY = (int) (bitmapHeight * ((i_y + 1.0) / cellsY));
				if (toY == fromY)
					continue;

				Script.LaunchOptions lo = new Script.LaunchOptions();
				// launch ranges are non-inclusive
				lo.setX(fromX, toX);
				lo.setY(fromY, toY);
				histogramScript.clearHistogram();
				histogramScript.computeHistogram(allocIn, lo);

				int[] legacyHistogram = new int[binCount];
				allocHistogram.copyTo(legacyHistogram);

				// contrast limitation: binary search for the clip level
				int sizeX = toX - fromX;
				int sizeY = toY - fromY;
				// The clip limit is five times the mean bin count; a 1000x750 cell gives
				// 750000*5/256 = 14648.
				int clipLimit = sizeX * sizeY * 5 / binCount;
				int lower = 0, upper = clipLimit;
				// This finds the highest level whose total excess still fits into (clipLimit -
				// level)*256. Levels whose excess fits move lower up, and the others move upper
				// down.
				while (upper - lower > 1)
				{
					int step = (upper + lower) / 2;
					int leap = 0;
					for (int i = 0; i < binCount; ++i)
					{
						if (legacyHistogram[i] > step)
							leap += (legacyHistogram[i] - step);
					}
					int space = (clipLimit - step) * binCount;
					if (leap > space)
						upper = step;
					else
						lower = step;
				}
				// clip the bins at that level
				int singularBin = (lower + upper) / 2;
				int sum = 0;
				for (int i = 0; i < binCount; ++i)
				{
					if (legacyHistogram[i] > singularBin)
					{
						sum += (legacyHistogram[i] - singularBin);
						legacyHistogram[i] = singularBin;
					}
				}
				// spread the clipped amount evenly over all bins
				sum /= binCount;
				for (int i = 0; i < binCount; ++i)
					legacyHistogram[i] += sum;

				// cumulate
				int start = (i_x * cellsY + i_y) * binCount;
				cdf[start] = legacyHistogram[0];
				for (int i = 1; i < binCount; ++i)
					cdf[start + i] = cdf[start + i - 1] + legacyHistogram[i];
			}
		}

		Allocation allocCdf = Allocation.createSized(
			rs, Element.I32(rs), cdf.length);
		allocCdf.copyFrom(cdf);
		EqualizationScript script = new EqualizationScript(rs);
		script.setCdf(allocCdf);
		script.initCdf();
		script.initScale();
		script.setWidth(bitmapWidth);
		script.setHeight(bitmapHeight);
		script.equalize(allocIn, allocOut);
	}

	/**
	 * Creates the context on the first call and after a release; later calls reuse it.
	 */
	private void ensureRenderScript()
	{
		if (rs == null)
			rs = RenderScript.create(context);
	}

	/**
	 * Nulls rs even when destroy throws, so the next process call creates a fresh context.
	 */
	public final void release()
	{
		if (rs != null)
		{
			try
			{
				rs.destroy();
			}
			catch (RSInvalidStateException e)
			{
				e.printStackTrace();
			}

			rs = null;
		}
	}

	// This routine both figures out how to process these bitmaps and performs the
	// processing.
	public final void process(final List<Bitmap> bitmaps, final int mode) throws CodeException
	{
		int size = bitmaps.size();

		// CodeException 0 means a wrong image count and 1 means mismatched sizes.
		if (size != 1 && size != 3)
			throw new CodeException(0);

		for (int i = 1; i < size; ++i)
			if (bitmaps.get(i).getWidth() != bitmaps.get(0).getWidth() ||
					bitmaps.get(i).getHeight() != bitmaps.get(0).getHeight())
				throw new CodeException(1);

		int algorithm = size == 1 ? ProcessingMode.SINGLE_IMAGE : ProcessingMode.MULTI_IMAGE;

		// The ProcessingMode constant is decremented before it indexes
		// ProcessorSwitchMap.algorithms; an entry other than 1 or 2 throws.
		switch (ProcessorSwitchMap.algorithms[--algorithm])
		{
			case 1:
			{
				int width = bitmaps.get(0).getWidth();
				int height = bitmaps.get(0).getHeight();

				ensureRenderScript();

				// Only index 0 is processed, through one allocation that serves as both input and
				// output and is copied back into the same bitmap.
				for (int i = 0; i < 1; ++i)
				{
					Allocation io;
					io = Allocation.createFromBitmap(rs, bitmaps.get(i));

					equalizeHistograms(io, io, width, height);

					io.copyTo(bitmaps.get(i));
				}
			}
			break;

			case 2:
			{
				final long startTime = System.currentTimeMillis();

				size = bitmaps.size();
				int width = bitmaps.get(0).getWidth();
				int height = bitmaps.get(0).getHeight();

				// computed coefficients for the correction line
				LinearFit[] poly = new LinearFit[size];

				ensureRenderScript();

				Allocation[] input = new Allocation[size];
				for (int i = 0; i < size; ++i)
				{
					input[i] = Allocation.createFromBitmap(
						rs, bitmaps.get(i));
				}

				// offsets are refined starting from the previous run's values
				final int[] finalOffsetX = this.offsetX;
				// These are the field arrays themselves, so the refinement below updates offsetX
				// and offsetY, which the brightness fit and the merge then read.
				final int[] finalOffsetY = this.offsetY;

				// edge maps of the central part of each image
				Allocation[] edges = new Allocation[size];
				{
					// Uses a centred window of half the size; 4000x3000 gives w 2000, h 1500 and a
					// start at (1000, 750).
					int w = width / 2, h = height / 2;
					int fromX = w / 2, fromY = h / 2;

					ThresholdScript script = new ThresholdScript(rs);
					ValueFlagPair[] thresh = new ValueFlagPair[size];
					for (int i = 0; i < size; ++i)
					{
						Bitmap in = bitmaps.get(i);
						int squareSize = 100;
						int stepsX = (int) (Math.sqrt(squareSize));
						int stepsY = squareSize / stepsX;

						// histogram of the brightest channel at the sample points
						int[] hist = new int[256];
						for (int j = 0; j < hist.length; ++j)
							hist[j] = 0;
						int total = 0;
						for (int y = 0; y < stepsY; ++y)
						{
							int yy = fromY + (int) (h * ((y + 1.0) / (stepsY + 1.0)));
							for (int x = 0; x < stepsX; ++x)
							{
								int xx = fromX + (int) (w * ((x + 1.0) / (stepsX + 1.0)));
								int c = in.getPixel(xx, yy);
								// Each sample keeps its brightest channel.
								c = Math.max(Math.max((c & 0xFF0000) >> 16, (c & 0xFF00) >> 8), c & 0xFF);
								++hist[c];
								++total;
							}
						}
						int sum = 0;
						int minBrightness;
						boolean highContrast;
						findMinBrightness:
						{
							// find the median brightness
							for (int j = 0; j < 256; ++j)
							{
								sum += hist[j];
								// Once the median bin j is reached, ratio becomes the share of
								// samples at least 4 levels below it. For example, 15 of 100
								// samples give 0.15, so the flag is true.
								if (sum >= total / 2)
								{
									sum = 0;
									for (int k = 0; k <= j - 4; sum += hist[k++])
									{ }
									double ratio = (double) sum / total;
									minBrightness = j;
									highContrast = ratio < 0.20;
									break findMinBrightness;
								}
							}
							minBrightness = 127;
							highContrast = true;
						}
						thresh[i] = new ValueFlagPair(minBrightness, highContrast);
					}

					for (int i = 0; i < size; ++i)
					{
						final int minBrightness = thresh[i].value;
						// A flagged image gets no edge map, so its offsets stay as they were.
						if (thresh[i].highContrast)
							edges[i] = null;
						else
						{
							edges[i] = Allocation.createTyped(rs,
								Type.createXY(rs, Element.U8(rs), w, h));
							script.setThreshold(minBrightness);
							script.setOffsetX(fromX);
							script.setOffsetY(fromY);
							script.setOutput(edges[i]);

							Script.LaunchOptions lo = new Script.LaunchOptions();
							// launch ranges are non-inclusive
							lo.setX(fromX, fromX + w);
							lo.setY(fromY, fromY + h);
							script.detectEdges(input[i], lo);
						}
					}
				}

				// determine resolution pyramid
				int steps;
				{
					// steps is the smallest power of two that reaches max(width, height)/150; 4000
					// gives 26, so steps ends at 32.
					int n = Math.max(width, height);

					int maxshift = 150;
					int maxscale = n / maxshift;
					for (steps = 1; steps < maxscale; steps *= 2)
					{ }
				}

				// Alignment runs only when the middle image has an edge map, and an outer image
				// without one is skipped.
				if (edges[1] != null)
				{
					// let A in (XShiftA,YShiftA) correspond to B in (0,0)
					AlignmentScript shifter = new AlignmentScript(rs);
					shifter.setReference(edges[1]);
					for (int i = 0; i < size; ++i)
					{
						if (i == 1)
							continue;
						if (edges[i] == null)
						{
							continue;
						}
						shifter.setTarget(edges[i]);
						// steps gets divided by 2 at the start of each iteration.
						for (int shift = steps; shift > 1;)
						{
							// With steps 32, the passes use shift 16, 8, 4, 2 and 1; with steps 1,
							// no pass runs.
							shift /= 2;
							shifter.setOffsetX(finalOffsetX[i]);
							shifter.setOffsetY(finalOffsetY[i]);
							shifter.setStep(shift);
							// One error sum for each of the 9 candidate moves in a 3x3
							// neighbourhood around the current offset.
							Allocation box = Allocation.createSized(rs, Element.I32(rs), 9);
							shifter.setErrors(box);
							shifter.clearErrors();

							Script.LaunchOptions lo = new Script.LaunchOptions();
							// launch ranges are exclusive
							lo.setX(0, (width / 2) / shift);
							lo.setY(0, (height / 2) / shift);
							shifter.computeErrors(edges[1], lo);

							int best = -1;
							int bestsum = -1;
							int[] sums = new int[9];
							box.copyTo(sums);
							// The lowest sum wins, and on a tie the earlier index is kept.
							for (int j = 0; j < 9; ++j)
							{
								int trial = sums[j];
								if (best == -1
									|| trial < bestsum)
								{
									best = j;
									bestsum = trial;
								}
							}
							if (best != -1)
							{
								// Index j stands for dx = j%3 and dy = j/3, each shifted by -1;
								// with best 5 at shift 8, the offset gains +8 in x and 0 in y.
								int dx = (best % 3);
								int dy = (best / 3);
								finalOffsetX[i] += (dx - 1) * shift;
								finalOffsetY[i] += (dy - 1) * shift;
							}
						}
					}
				}

				// fit each outer image's brightness against the middle one
				for (int i = 0; i < size; ++i)
				{
					// poly[1] stays null; the merge reads only poly[0] and poly[2].
					LinearFit result = i == 1
						?
						// the middle image is the reference
						null
						: computeChannelStats(
							bitmaps.get(i), bitmaps.get(1),
							offsetX[i], offsetY[i]);
					poly[i] = result;
				}

				ColorBalanceScript script = new ColorBalanceScript(rs);
				script.setInputA(input[0]);
				script.setInputB(input[2]);
				script.setOffsetAX(offsetX[0]);
				script.setOffsetAY(offsetY[0]);
				script.setOffsetBX(offsetX[2]);
				script.setOffsetBY(offsetY[2]);
				script.setSlopeA(poly[0].slope);
				script.setInterceptA(poly[0].intercept);
				script.setSlopeB(poly[2].slope);
				script.setInterceptB(poly[2].intercept);
				// mode - 1 indexes ProcessorSwitchMap.modes; an entry outside 1 to 5 sets no
				// function.
				switch (ProcessorSwitchMap.modes[mode - 1])
				{
					case 1:
					{
						script.setFunction(script.getIdentity());
					}
					break;

					case 2:
					{
						script.setFunction(script.getOffsetIdentity());
					}
					break;

					case 3:
					{
						script.setFunction(script.getLinear());
					}
					break;

					case 4:
					{
						script.setFunction(script.getLinearHigh());
					}
					break;

					case 5:
					{
						script.setFunction(script.getLinearAverage());
					}
					break;

					default:
						break;
				}
				script.prepare();
				// The merge result overwrites the middle image's allocation.
				script.merge(input[1], input[1]);

				Allocation io = input[1];

				// Once the outer bitmaps are recycled, only index 1 holds usable pixels.
				for (int i = 0; i < bitmaps.size(); ++i)
				{
					if (i != 1)
						bitmaps.get(i).recycle();
				}

				// equalize the brightness distribution of the merged image
				equalizeHistograms(io, io, width, height);

				input[1].copyTo(bitmaps.get(1));

				// The list keeps its size, with the merged bitmap at 0 and nulls at 1 and 2.
				bitmaps.set(0, bitmaps.get(1));
				for (int i = 1; i < bitmaps.size(); ++i)
					bitmaps.set(i, null);
			}
			break;

			default:
				throw new RuntimeException();
		}
	}
}
