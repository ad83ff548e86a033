package com.dorlevel.arl2300.snd;

/**
 * G.721 (32 kbit/s ADPCM) decoder, after the blocks of ITU-T G.721:
 * inverse adaptive quantizer, quantizer scale factor adaptation,
 * adaptation speed control, adaptive predictor, tone and transition detector.
 * One state, carried over between calls; 4-bit code in, 16-bit linear PCM out.
 */
public class ADPCM {
	// log2 of the quantized difference, scale factor function and speed control function, by code
	private static final int[] DQLN = {-2048, 4, 135, 213, 273, 323, 373, 425, 425, 373, 323, 273, 213, 135, 4, -2048};
	private static final int[] W = {-12, 18, 41, 64, 112, 198, 355, 1122, 1122, 355, 198, 112, 64, 41, 18, -12};
	private static final int[] F = {0, 0, 0, 0x200, 0x200, 0x200, 0x600, 0xE00, 0xE00, 0x600, 0x200, 0x200, 0x200, 0, 0, 0};

	private static int yl, yu, dms, dml, ap, td;
	private static int[] a = new int[2];   // pole predictor coefficients
	private static int[] b = new int[6];   // zero predictor coefficients
	private static int[] pk = new int[2];  // signs of the last partial signal estimates
	private static int[] dq = new int[6];  // last quantized differences, floating format
	private static int[] sr = new int[2];  // last reconstructed signals, floating format

	public static void g72x_init_state() {
		yl = 34816;
		yu = 544;
		dms = dml = ap = td = 0;
		for (int i = 0; i < 2; i++) {
			a[i] = 0;
			pk[i] = 0;
			sr[i] = 32;
		}
		for (int i = 0; i < 6; i++) {
			b[i] = 0;
			dq[i] = 32;
		}
	}

	/**
	 * @param code byte holding two codes
	 * @param high false: the low nibble (the earlier sample), true: the high nibble
	 * @return the decoded 16-bit sample
	 */
	public static int g721_decoder(byte code, boolean high) {
		int i = (high ? code >> 4 : code) & 0x0f;
		int sezi = 0;
		for (int n = 0; n < 6; n++)
			sezi += fmult(b[n] >> 2, dq[n]);
		int sez = sezi >> 1;
		int se = (sezi + fmult(a[1] >> 2, sr[1]) + fmult(a[0] >> 2, sr[0])) >> 1;
		int y = stepSize();
		int d = reconstruct((i & 0x08) != 0, DQLN[i], y);
		int s = (d < 0) ? se - (d & 0x3FFF) : se + d;
		update(y, W[i] << 5, F[i], d, s, s - se + sez);
		return s << 2;
	}

	// bit length of a magnitude, at most 15
	private static int bits(int mag) {
		return Math.min(15, 32 - Integer.numberOfLeadingZeros(mag));
	}

	// 16-bit floating format (sign, 4-bit exponent, 6-bit mantissa) of a value
	private static int toFloat(int val) {
		int mag = Math.abs(val);
		if (mag == 0)
			return 32;
		int exp = bits(mag);
		return (short) ((exp << 6) + ((mag << 6) >> exp) - (val < 0 ? 0x400 : 0));
	}

	// product of a predictor coefficient and a value in floating format
	private static int fmult(int an, int srn) {
		int anmag = (an > 0) ? an : ((-an) & 0x1FFF);
		int anexp = bits(anmag) - 6;
		int anmant = (anmag == 0) ? 32 : (anexp >= 0) ? anmag >> anexp : anmag << -anexp;
		int wanexp = anexp + ((srn >> 6) & 0xF) - 13;
		int wanmant = (anmant * (srn & 0x3F) + 0x30) >> 4;
		int ret = (wanexp >= 0) ? ((wanmant << wanexp) & 0x7FFF) : (wanmant >> -wanexp);
		return ((an ^ srn) < 0) ? -ret : ret;
	}

	// quantizer scale factor, mixed from the fast and slow factors by the speed control
	private static int stepSize() {
		if (ap >= 256)
			return yu;
		int y = yl >> 6;
		int dif = yu - y;
		int al = ap >> 2;
		if (dif > 0)
			y += (dif * al) >> 6;
		else if (dif < 0)
			y += (dif * al + 0x3F) >> 6;
		return y;
	}

	// quantized difference signal from its log2 and the scale factor; negative values carry the sign bit
	private static int reconstruct(boolean sign, int dqln, int y) {
		int dql = dqln + (y >> 2);
		if (dql < 0)
			return sign ? -0x8000 : 0;
		int dex = (dql >> 7) & 15;
		int dqt = 128 + (dql & 127);
		int d = (dqt << 7) >> (14 - dex);
		return sign ? d - 0x8000 : d;
	}

	private static void update(int y, int wi, int fi, int d, int s, int dqsez) {
		int mag = d & 0x7FFF;
		int ylint = yl >> 15;
		int ylfrac = (yl >> 10) & 0x1F;
		int thr1 = (32 + ylfrac) << ylint;
		int thr2 = (ylint > 9) ? 31 << 10 : thr1;
		int dqthr = (thr2 + (thr2 >> 1)) >> 1;
		boolean tr = td != 0 && mag > dqthr;   // transition detected
		int pk0 = (dqsez < 0) ? 1 : 0;

		yu = y + ((wi - y) >> 5);
		yu = Math.max(544, Math.min(5120, yu));
		yl += yu + ((-yl) >> 6);

		int a2p = 0;
		if (tr) {
			a[0] = a[1] = 0;
			for (int n = 0; n < 6; n++)
				b[n] = 0;
		} else {
			boolean pks1 = (pk0 ^ pk[0]) != 0;
			a2p = a[1] - (a[1] >> 7);
			if (dqsez != 0) {
				int fa1 = pks1 ? a[0] : -a[0];
				if (fa1 < -8191)
					a2p -= 0x100;
				else if (fa1 > 8191)
					a2p += 0xFF;
				else
					a2p += fa1 >> 5;
				if ((pk0 ^ pk[1]) != 0)
					a2p = (a2p <= -12160) ? -12288 : (a2p >= 12416) ? 12288 : a2p - 0x80;
				else
					a2p = (a2p <= -12416) ? -12288 : (a2p >= 12160) ? 12288 : a2p + 0x80;
			}
			a[1] = a2p;
			a[0] -= a[0] >> 8;
			if (dqsez != 0)
				a[0] += pks1 ? -192 : 192;
			int a1ul = 15360 - a2p;
			a[0] = Math.max(-a1ul, Math.min(a1ul, a[0]));
			for (int n = 0; n < 6; n++) {
				b[n] -= b[n] >> 8;
				if (mag != 0)
					b[n] += ((d ^ dq[n]) >= 0) ? 128 : -128;
			}
		}

		for (int n = 5; n > 0; n--)
			dq[n] = dq[n - 1];
		dq[0] = (mag == 0) ? (short) (d >= 0 ? 0x20 : 0xFC20) : toFloat(d >= 0 ? mag : -mag);
		sr[1] = sr[0];
		sr[0] = (s <= -32768) ? (short) 0xFC20 : toFloat(s);
		pk[1] = pk[0];
		pk[0] = pk0;

		td = (!tr && a2p < -11776) ? 1 : 0;

		dms += (fi - dms) >> 5;
		dml += ((fi << 2) - dml) >> 7;
		if (tr)
			ap = 256;
		else if (y < 1536 || td == 1 || Math.abs((dms << 2) - dml) >= (dml >> 3))
			ap += (0x200 - ap) >> 4;
		else
			ap += (-ap) >> 4;
	}
}
