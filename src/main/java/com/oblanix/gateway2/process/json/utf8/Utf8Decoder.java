/*
 * Decodes UTF-8 bytes into UTF-16 chars as a CharsetDecoder whose decodeLoop works directly on the
 * arrays behind both buffers. decodeArray copies a leading ASCII run, then classifies each lead
 * byte and builds one char, or a surrogate pair for a 4-byte sequence. When input runs short or
 * output fills, finishDecode writes the positions back and reports UNDERFLOW or OVERFLOW. On a bad
 * sequence, decodeRemainder asks checkSequence how many bytes are malformed and leaves the input
 * at the sequence start, so the CharsetDecoder base class applies its error action to that length.
 */
package com.oblanix.gateway2.process.json.utf8;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;

public class Utf8Decoder extends CharsetDecoder {
	private static final Charset charset = Charset.forName("UTF-8");

/** 
 * Create the decoder and call its superclass constructor to complete initialization.
 */
public Utf8Decoder() {
	// Average and maximum of 1.0 char per byte hold because each byte yields at most one char, and
	// a 4-byte sequence yields only two.
	super(charset, 1.0f, 1.0f);
}

private static boolean isNotContinuation(final int b) {
	// Continuation bytes have the form 10xxxxxx; for example, 0xA9 & 0xC0 = 0x80.
	return (b & 0xc0) != 0x80;
	}

private static final boolean isBadSecondByte(final int b1,final int b2) {
	// (b1 & 0x1E) == 0 only for leads 0xC0 and 0xC1, whose 2-byte forms would encode values below
	// 0x80.
	return (b1 & 0x1E) == 0 || (b2 & 0xC0) != 0x80;
}
 

private static boolean isBadThirdByte(final int b1,final int b2,final int b3) {
	// A lead 0xE0 followed by 0x80..0x9F is an overlong form below 0x800; otherwise both trailing
	// bytes must be continuations.
	return (b1 == (byte) 0xE0 && (b2 & 0xE0) == 0x80) ||
		   (b2 & 0xC0) != 0x80 ||
		   (b3 & 0xC0) != 0x80;
}
 

private static final boolean isNotContinuation3(int b1, int b2, int b3)
{
	return (b1 & 0xc0) != 0x80 || (b2 & 0xc0) != 0x80 || (b3 & 0xc0) != 0x80;
}

/**
 * Read the continuation bytes of a malformed sequence and return
 * a malformed result whose length ends at the first byte that is
 * not a continuation byte.
 *
 * @param  bb  the input buffer
 * @param  n   the length of the sequence being checked
 * @return the malformed CoderResult for the bytes consumed
 */
private static CoderResult countMalformed(final ByteBuffer bb, final int n) {
	// Reads from just after the lead; with n = 5, the bytes 0x80 then 0x41 give length 2, the lead
	// plus one continuation.
	for (int i = 1; i < n; i++)
		if (isNotContinuation(bb.get()))
			return CoderResult.malformedForLength(i);
	return CoderResult.malformedForLength(n);
}

 
/**
 * nb is the length the lead byte implied, or 1 for a lead that no branch accepted; this advances
 * bb's position, which decodeRemainder resets afterwards.
 */
public static CoderResult checkSequence(final ByteBuffer bb, final int nb) {
	byte b1, b2;
	switch (nb) {
	case 1:
		b1 = bb.get();
		// 5-byte lead byte (0xF8..0xFB)
		if (b1 >> 2 == -2) {
			// any more octets left?
			if (bb.remaining() < 4)
				return CoderResult.UNDERFLOW;
			return countMalformed(bb,5);
		}
		// 6-byte lead byte (0xFC, 0xFD)
		if (b1 >> 1 == -2) {
			// any more octets left?
			if (bb.remaining() < 5)
				return CoderResult.UNDERFLOW;
			return countMalformed(bb,6);
		}
 		// A stray continuation 0x80..0xBF or 0xFE/0xFF is malformed on its own.
 		return CoderResult.malformedForLength(1);

	case 2:
		// Only reached when isBadSecondByte failed, so the lead alone is reported and the next
		// byte is decoded afresh.
		return CoderResult.malformedForLength(1);

	case 3:
		b1 = bb.get();
		b2 = bb.get();
		// Length 1 when the second byte is bad or overlong after 0xE0; otherwise only the third
		// byte failed and the first two are reported.
		return CoderResult.malformedForLength(((b1 == (byte) 0xE0 && (b2 & 0xE0) == 0x80) || isNotContinuation(b2)) ? 1 : 2);
	case 4:
		int c1 = bb.get() & 0xff;
		int c2 = bb.get() & 0xff;
		// The lead alone is malformed for 0xF5 and up, for 0xF0 not followed by 0x90..0xBF, for
		// 0xF4 not followed by 0x80..0x8F, or for a non-continuation second byte.
		if (c1 > 0xf4 || (c1 == 0xf0 && (c2 < 0x90 || c2 > 0xbf)) || (c1 == 0xf4 && (c2 & 0xf0) != 0x80) || isNotContinuation(c2))
			return CoderResult.malformedForLength(1);
		if (isNotContinuation(bb.get()))
			return CoderResult.malformedForLength(2);
		return CoderResult.malformedForLength(3);

	default:
		// Throw an exception
		throw new IllegalStateException();
	}
}

private static CoderResult decodeRemainder(final ByteBuffer bb, final int p,
final CharBuffer dst, final int oldPos, final int nb) {
bb.position(p - bb.arrayOffset());
final CoderResult cr = checkSequence(bb, nb);
// Input returns to the start of the bad sequence and output to the chars already written, so no
// malformed byte is consumed here.
setPositions(bb, p - bb.arrayOffset(), dst, oldPos - dst.arrayOffset());
return cr;
}

static final void setPositions(Buffer bb, int newPosition, Buffer db, int newOffset) {
bb.position(newPosition);
db.position(newOffset);
}
 

private static class SurrogatePairs {
	public static boolean isSupplementary(int cp) {
		return cp >= 0x10000 && cp <= 0x10ffff;
	}

	public static char highSurrogate(int cp) {
		assert SurrogatePairs.isSupplementary(cp);
		// Example U+1F600: 0xF600 >> 10 = 0x3D gives high 0xD83D; the asserts run only with
		// assertions enabled.
		return (char) (((cp - 0x10000) >> 10) & 0x3ff | 0xd800);
	}

	public static char lowSurrogate(int cp) {
		assert SurrogatePairs.isSupplementary(cp);
		// Example U+1F600: 0x1F600 & 0x3FF = 0x200 gives low 0xDE00.
		return (char) ((cp & 0x03ff) | 0xdc00);
	}
}

private static CoderResult finishDecode(final Buffer bb, int pos, int limit, final Buffer db, int oldPos, int nb) {
int rem = limit - pos;
	setPositions(bb, pos - bb.arrayOffset(), db, oldPos - db.arrayOffset());
	// nb 0 means all input was read; rem < nb means a sequence is cut off and stays unread for the
	// next call, e.g. lead 0xE2 with 2 bytes left; otherwise the output was full.
	if (nb == 0 || rem < nb)
		return  CoderResult.UNDERFLOW;
	else
		return  CoderResult.OVERFLOW;
}

 
private CoderResult decodeArray(final ByteBuffer bb, final CharBuffer db) {
	// array() needs both buffers backed by accessible arrays; the indexes below are array indexes
	// that include arrayOffset.
	byte[] ba = bb.array();
	int bLimit = bb.arrayOffset() + bb.limit();
	int bPos = bb.arrayOffset() + bb.position();
	char[] ca = db.array();
	int dpos = db.arrayOffset() + db.position();
	int dLimit = db.arrayOffset() + db.limit();
	// Bounding by the smaller of remaining input and output lets the fast path skip per-byte limit
	// checks.
	int asciiLimit = dpos + Math.min(bLimit - bPos, dLimit - dpos);

	// fast path for a leading run of ASCII bytes
	while (dpos < asciiLimit && ba[bPos] >= 0) {
		ca[dpos++] = (char) ba[bPos++];
	}

	while (bPos < bLimit) {
		// Signed shifts classify the lead: >>5 == -2 for 0xC0..0xDF, >>4 for 0xE0..0xEF, >>3 for
		// 0xF0..0xF7; e.g. 0xC3 is -61, and -61 >> 5 = -2.
		byte b1 = ba[bPos];
		if (b1 >= 0) {
			if (dpos >= dLimit) {
				return finishDecode(bb, bPos, bLimit, db, dpos, 1);
			}
			ca[dpos++] = (char) b1;
			bPos++;
		} else if (b1>>5==-2) {
			// 2 bytes, 11 bits
			if (bLimit - bPos < 2 || dpos >= dLimit) {
				return finishDecode(bb, bPos, bLimit, db, dpos, 2);
			}
			byte b2 = ba[bPos + 1];
			if (isBadSecondByte(b1, b2)) {
				return decodeRemainder(bb, bPos, db, dpos, 2);
			}
			// XOR with the constant cancels sign-extension and marker bits: C3 A9 gives 0xF69 ^
			// 0xF80 = 0xE9.
			ca[dpos++] = (char) (((b1 << 6) ^ b2) ^ (((byte) 0xC0 << 6) ^ ((byte) 0x80)));
			bPos += 2;
		} else if (b1>>4==-2) {
      // 3 bytes, 16 bits
			if (bLimit - bPos < 3 || dpos >= dLimit) {
				return finishDecode(bb, bPos, bLimit, db, dpos, 3);
			}
			byte b2 = ba[bPos + 1];
			byte b3 = ba[bPos + 2];
			if (isBadThirdByte(b1, b2, b3)) {
				return decodeRemainder(bb, bPos, db, dpos, 3);
			}
			ca[dpos++] = (char) (((b1 << 12) ^ (b2 << 6) ^ b3) ^ (((byte) 0xE0 << 12) ^ ((byte) 0x80 << 6) ^ ((byte) 0x80)));
			bPos += 3;
		} else if (b1>>3==-2) {
			// 4 bytes, 21 bits, decoded to a surrogate pair
			if (bLimit - bPos < 4 || dLimit - dpos < 2) {
				return finishDecode(bb, bPos, bLimit, db, dpos, 4);
			}
			byte b2 = ba[bPos + 1];
			byte b3 = ba[bPos + 2];
			byte b4 = ba[bPos + 3];
            int cp = ((b1 & 0x07) << 18) | ((b2 & 0x3f) << 12) | ((b3 & 0x3f) << 6) | (b4 & 0x3f);
            // The range check rejects overlong forms and values above 0x10FFFF; the pair needs two
            // output slots, hence dLimit - dpos < 2 above.
            if (isNotContinuation3(b2, b3, b4) || !SurrogatePairs.isSupplementary(cp)) {
               return decodeRemainder(bb, bPos, db, dpos, 4);
            }
            ca[dpos++] = SurrogatePairs.highSurrogate(cp);
            ca[dpos++] = SurrogatePairs.lowSurrogate(cp);
            bPos += 4;
		} else {
			return decodeRemainder(bb, bPos, db, dpos, 1);
		}
	}
	return finishDecode(bb, bPos, bLimit, db, dpos, 0);
}

@Override
protected CoderResult decodeLoop(final ByteBuffer bb, final CharBuffer cb) {
	return decodeArray(bb, cb);
}

}
