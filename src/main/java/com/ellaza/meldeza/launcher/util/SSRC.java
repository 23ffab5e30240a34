package com.ellaza.meldeza.launcher.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Sample-rate conversion of raw little-endian PCM, done in the constructor: reads the whole
 * input, filters with a windowed-sinc low-pass at the lower Nyquist frequency and writes the
 * resampled stream. 8-bit samples are unsigned, wider ones signed.
 */
public class SSRC {
	/** Half width of the interpolation kernel, in input samples at the lower rate. */
	private static final int HALF_TAPS = 16;

	/**
	 * @param in source PCM
	 * @param out converted PCM
	 * @param sfrq source rate (Hz)
	 * @param dfrq destination rate (Hz)
	 * @param bps source bytes per sample (1-4)
	 * @param dbps destination bytes per sample (1-4)
	 * @param nch channels (interleaved)
	 * @param length most source bytes to read
	 * @param att attenuation in dB
	 * @param dither dithering (0: none; other kinds are not done)
	 * @param twopass normalise the peak into range instead of clipping
	 */
	public SSRC(InputStream in, OutputStream out, int sfrq, int dfrq, int bps, int dbps, int nch, int length,
			double att, int dither, boolean twopass) throws IOException {
		if (bps < 1 || bps > 4 || dbps < 1 || dbps > 4 || nch < 1 || sfrq <= 0 || dfrq <= 0) {
			throw new IllegalArgumentException("unsupported format");
		}
		double[][] src = read(in, bps, nch, length);
		int srcFrames = src[0].length;
		long dstFrames = (long) srcFrames * dfrq / sfrq;
		double ratio = (double) sfrq / dfrq;
		double cutoff = Math.min(1.0, (double) dfrq / sfrq);
		double gain = Math.pow(10.0, -att / 20.0);
		int halfWidth = (int) Math.ceil(HALF_TAPS / cutoff);

		double[][] dst = new double[nch][(int) dstFrames];
		double peak = 0;
		for (int ch = 0; ch < nch; ch++) {
			double[] x = src[ch];
			for (int n = 0; n < dstFrames; n++) {
				double t = n * ratio;
				int center = (int) Math.floor(t);
				double sum = 0;
				for (int k = center - halfWidth + 1; k <= center + halfWidth; k++) {
					if (k < 0 || k >= srcFrames) {
						continue;
					}
					double d = t - k;
					sum += x[k] * cutoff * sinc(cutoff * d) * window(d / halfWidth);
				}
				sum *= gain;
				dst[ch][n] = sum;
				peak = Math.max(peak, Math.abs(sum));
			}
		}
		double scale = (twopass && peak > 1.0) ? 1.0 / peak : 1.0;
		write(out, dst, dbps, scale);
		out.flush();
	}

	private static double sinc(double x) {
		if (x == 0) {
			return 1.0;
		}
		double px = Math.PI * x;
		return Math.sin(px) / px;
	}

	/** Blackman window over [-1, 1]. */
	private static double window(double x) {
		if (x <= -1 || x >= 1) {
			return 0;
		}
		double a = Math.PI * (x + 1);
		return 0.42 - 0.5 * Math.cos(a) + 0.08 * Math.cos(2 * a);
	}

	private static double[][] read(InputStream in, int bps, int nch, int length) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int total = 0;
		int len;
		while (total < length && (len = in.read(chunk, 0, Math.min(chunk.length, length - total))) != -1) {
			buf.write(chunk, 0, len);
			total += len;
		}
		byte[] data = buf.toByteArray();
		int frames = data.length / (bps * nch);
		double[][] samples = new double[nch][frames];
		double full = Math.pow(2, 8 * bps - 1);
		int p = 0;
		for (int f = 0; f < frames; f++) {
			for (int ch = 0; ch < nch; ch++) {
				int v;
				if (bps == 1) {
					v = (data[p] & 0xFF) - 128;
				} else {
					v = 0;
					for (int b = 0; b < bps; b++) {
						v |= (data[p + b] & 0xFF) << (8 * b);
					}
					int shift = 32 - 8 * bps;
					v = (v << shift) >> shift;
				}
				samples[ch][f] = v / full;
				p += bps;
			}
		}
		return samples;
	}

	private static void write(OutputStream out, double[][] dst, int dbps, double scale) throws IOException {
		int nch = dst.length;
		int frames = dst[0].length;
		double full = Math.pow(2, 8 * dbps - 1);
		long max = (long) full - 1;
		long min = -(long) full;
		byte[] data = new byte[frames * nch * dbps];
		int p = 0;
		for (int f = 0; f < frames; f++) {
			for (int ch = 0; ch < nch; ch++) {
				long v = Math.round(dst[ch][f] * scale * full);
				if (v > max) {
					v = max;
				} else if (v < min) {
					v = min;
				}
				if (dbps == 1) {
					data[p] = (byte) (v + 128);
				} else {
					for (int b = 0; b < dbps; b++) {
						data[p + b] = (byte) (v >> (8 * b));
					}
				}
				p += dbps;
			}
		}
		out.write(data);
	}
}
