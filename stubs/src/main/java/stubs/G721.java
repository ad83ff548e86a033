/*
 * G.721 32 kbit/s ADPCM encoder, as the ARL2300 unit's audio uses it at s2000:
 * 16-bit linear sample in, 4-bit code out. Written from the ITU-T G.721 blocks
 * (adaptive quantizer, scale factor, speed control, pole-zero predictor,
 * tone/transition detector); the state is held per stream.
 */
package stubs;

class G721 {
	private static final int[] QUANT = {-124, 80, 178, 246, 300, 349, 400};
	private static final int[] LOG_DQ = {-2048, 4, 135, 213, 273, 323, 373, 425, 425, 373, 323, 273, 213, 135, 4, -2048};
	private static final int[] SCALE = {-12, 18, 41, 64, 112, 198, 355, 1122, 1122, 355, 198, 112, 64, 41, 18, -12};
	private static final int[] SPEED = {0, 0, 0, 0x200, 0x200, 0x200, 0x600, 0xE00, 0xE00, 0x600, 0x200, 0x200, 0x200, 0, 0, 0};

	private int slowScale = 34816, fastScale = 544, shortMean, longMean, speed, tone;
	private final int[] pole = new int[2], zero = new int[6], signs = new int[2];
	private final int[] pastDq = {32, 32, 32, 32, 32, 32}, pastSr = {32, 32};

	private static int magnitudeBits(int v) {
		return Math.min(15, 32 - Integer.numberOfLeadingZeros(v));
	}

	/** value in the 11-bit floating form: sign, 4-bit exponent, 6-bit mantissa */
	private static int floatForm(int v) {
		int m = Math.abs(v);
		if (m == 0)
			return v < 0 ? (short) 0xFC20 : 32;
		int e = magnitudeBits(m);
		int f = (e << 6) + ((m << 6) >> e);
		return v < 0 ? (short) (f - 0x400) : f;
	}

	private static int times(int coef, int flt) {
		int cm = coef > 0 ? coef : (-coef) & 0x1FFF;
		int ce = magnitudeBits(cm) - 6;
		int cmant = cm == 0 ? 32 : ce >= 0 ? cm >> ce : cm << -ce;
		int e = ce + ((flt >> 6) & 0xF) - 13;
		int m = (cmant * (flt & 0x3F) + 0x30) >> 4;
		int p = e >= 0 ? (m << e) & 0x7FFF : m >> -e;
		return (coef ^ flt) < 0 ? -p : p;
	}

	int encode(int sample) {
		int zeroPart = 0;
		for (int k = 0; k < 6; k++)
			zeroPart += times(zero[k] >> 2, pastDq[k]);
		int estimate = (zeroPart + times(pole[1] >> 2, pastSr[1]) + times(pole[0] >> 2, pastSr[0])) >> 1;
		int y = speed >= 256 ? fastScale : mix();
		int diff = (sample >> 2) - estimate;

		// adaptive quantizer
		int dm = Math.abs(diff);
		int ex = magnitudeBits(dm >> 1);
		int dl = (ex << 7) + (((dm << 7) >> ex) & 0x7F) - (y >> 2);
		int i = 0;
		while (i < QUANT.length && dl >= QUANT[i])
			i++;
		int code = diff < 0 ? 15 - i : i == 0 ? 15 : i;

		// inverse quantizer, as the decoder does it
		int dql = LOG_DQ[code] + (y >> 2);
		int dq = 0;
		if (dql >= 0)
			dq = ((128 + (dql & 127)) << 7) >> (14 - ((dql >> 7) & 15));
		boolean neg = (code & 8) != 0;
		int sr = neg ? estimate - dq : estimate + dq;
		adapt(y, code, neg ? -dq : dq, neg && dq == 0, sr, sr - estimate + (zeroPart >> 1));
		return code;
	}

	private int mix() {
		int y = slowScale >> 6;
		int d = fastScale - y;
		int a = speed >> 2;
		return d > 0 ? y + ((d * a) >> 6) : d < 0 ? y + ((d * a + 0x3F) >> 6) : y;
	}

	private void adapt(int y, int code, int dq, boolean negZero, int sr, int partial) {
		int mag = Math.abs(dq);
		int li = slowScale >> 15;
		int thr = li > 9 ? 31 << 10 : (32 + ((slowScale >> 10) & 0x1F)) << li;
		boolean transition = tone != 0 && mag > (thr + (thr >> 1)) >> 1;
		int sign = partial < 0 ? 1 : 0;

		fastScale = Math.max(544, Math.min(5120, y + (((SCALE[code] << 5) - y) >> 5)));
		slowScale += fastScale + ((-slowScale) >> 6);

		int p2 = 0;
		if (transition) {
			java.util.Arrays.fill(pole, 0);
			java.util.Arrays.fill(zero, 0);
		} else {
			boolean flip = (sign ^ signs[0]) != 0;
			p2 = pole[1] - (pole[1] >> 7);
			if (partial != 0) {
				int f = flip ? pole[0] : -pole[0];
				p2 += f < -8191 ? -0x100 : f > 8191 ? 0xFF : f >> 5;
				boolean flip2 = (sign ^ signs[1]) != 0;
				if (p2 <= (flip2 ? -12160 : -12416))
					p2 = -12288;
				else if (p2 >= (flip2 ? 12416 : 12160))
					p2 = 12288;
				else
					p2 += flip2 ? -0x80 : 0x80;
			}
			pole[1] = p2;
			pole[0] -= pole[0] >> 8;
			if (partial != 0)
				pole[0] += flip ? -192 : 192;
			int lim = 15360 - p2;
			pole[0] = Math.max(-lim, Math.min(lim, pole[0]));
			for (int k = 0; k < 6; k++) {
				zero[k] -= zero[k] >> 8;
				if (mag != 0)
					zero[k] += ((dq ^ pastDq[k]) >= 0) ? 128 : -128;
			}
		}
		System.arraycopy(pastDq, 0, pastDq, 1, 5);
		pastDq[0] = negZero ? (short) 0xFC20 : floatForm(dq);
		pastSr[1] = pastSr[0];
		pastSr[0] = sr <= -32768 ? (short) 0xFC20 : floatForm(sr);
		signs[1] = signs[0];
		signs[0] = sign;
		tone = !transition && p2 < -11776 ? 1 : 0;

		shortMean += (SPEED[code] - shortMean) >> 5;
		longMean += ((SPEED[code] << 2) - longMean) >> 7;
		if (transition)
			speed = 256;
		else if (y < 1536 || tone == 1 || Math.abs((shortMean << 2) - longMean) >= (longMean >> 3))
			speed += (0x200 - speed) >> 4;
		else
			speed += (-speed) >> 4;
	}
}
