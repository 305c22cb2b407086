/*
 * Reads values in order from one shared static ByteBuffer and throws an unchecked exception when a
 * value breaks its bounds. Subclasses implement parse and call these readers in wire order; each
 * read advances the buffer's position, so the calls must follow the byte layout exactly.
 */
package com.lanmelix.network.responses;

import com.ErrorDetails;

import java.nio.ByteBuffer;

public abstract class Response {

	/**
	 * Shared by every Response; it must be set before parse runs.
	 */
	public static ByteBuffer buffer;

	/**
	 * Unchecked, so parse need not declare it.
	 */
	private class ReadResponseException extends RuntimeException {

		public ReadResponseException(String message, ErrorDetails details) {
			super(message);

		}

	}

	public abstract void parse();

	/**
	 * Both bounds are inclusive, and the four bytes are consumed even on failure: with min 0 and
	 * max 10, a value of 11 throws.
	 */
	public final int readIntInRange(int min, int max) {
		int i = buffer.getInt();
		if (i < min || i > max)
			throw new ReadResponseException("Invalid int value: " + i
					+ " min: " + min + " max :" + max, null);
		return i;
	}

	public final short readShortInRange(int min, int max) {
		// Bytes FF FF read as -1, which fails any min of 0 or more.
		short i = buffer.getShort();
		if (i < min || i > max)
			throw new ReadResponseException("Invalid short value: " + i
					+ " min: " + min + " max :" + max, null);
		return i;
	}

	public final short readShortMin(int min) {
		short i = buffer.getShort();
		if (i < min)
			throw new ReadResponseException("Invalid short value: " + i
					+ " min: " + min, null);
		return i;
	}

	public final byte readByteInRange(int min, int max) {
		byte b = buffer.get();
		if (b < min || b > max)
			throw new ReadResponseException("Invalid byte value: " + b
					+ " min: " + min + " max :" + max, null);
		return b;
	}

	public final byte readByteMin(int min) {
		byte b = buffer.get();
		if (b < min)
			throw new ReadResponseException("Invalid byte value: " + b
					+ " min: " + min, null);
		return b;
	}

	public final String readString(int length) {
		// A zero length returns an empty string without touching the buffer.
		if (length < 0)
			throw new ReadResponseException("Invalid string length: " + length,
					null);
		if (length > 0) {
			byte[] buffer = new byte[length];
			Response.buffer.get(buffer);

			// only printable ASCII and newline are accepted
			for (int i = 0; i < length; i++) {
				if (buffer[i] < 32 || buffer[i] > 126) {
					if (buffer[i] != 10) {
						throw new ReadResponseException(
								"Invalid character: " + buffer[i], null);
					}
				}
			}
			// Every byte is ASCII here, so the platform charset decodes one char per byte.
			return new String(buffer);
		}
		return "";
	}

	public final boolean readBoolean() {
		// Only 0 and 1 are accepted; any other byte throws.
		byte value = buffer.get();
		if(value == 0)
			return false;
		if(value == 1)
			return true;
		throw new ReadResponseException("Invalid boolean value: " + value, null);
	}

	/**
	 * The readers from here through readLong do no range check.
	 */
	public final byte readByte() {
		return buffer.get();
	}

	public final float readFloat() {
		return buffer.getFloat();
	}

	public final int readInt() {
		return buffer.getInt();
	}

	public final long readLong() {
		return buffer.getLong();
	}

	public final int readIntMin(int min) {
		int i = buffer.getInt();
		if (i < min)
			throw new ReadResponseException("Invalid int value: " + i
					+ " min: " + min, null);
		return i;
	}

}
