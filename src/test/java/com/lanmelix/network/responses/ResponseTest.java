/*
 * Tests Response's typed readers through a small subclass, feeding them bytes via the static
 * Response.buffer. All reads share that buffer, so each case installs a fresh one first. Exception
 * messages are compared verbatim, including their exact spacing.
 */
package com.lanmelix.network.responses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class ResponseTest {

    /**
     * The fields are read in the same order the first test writes them to the wire.
     */
    static class Message extends Response {
        final List<Object> values = new ArrayList<>();

        @Override
        public void parse() {
            values.add(readIntInRange(0, 10));
            values.add(readIntMin(-5));
            values.add(readShortInRange(1, 3));
            values.add(readShortMin(2));
            values.add(readByteInRange(-1, 1));
            values.add(readByteMin(7));
            // A one-byte length prefix gives the string length, which is 3 for "a\nb".
            values.add(readString(readByte()));
            values.add(readBoolean());
            values.add(readBoolean());
            values.add(readInt());
            values.add(readLong());
            values.add(readFloat());
        }
    }

    /**
     * One instance can serve every case because the reader state lives in the static buffer, not
     * in the object.
     */
    private static final Message READER = new Message();

    @Test
    public void aSubclassParsesEachKindOfField() {
        // The writes total 36 bytes. flip sets the limit to that size and rewinds to position 0 so
        // parsing starts at the first int.
        Response.buffer = ByteBuffer.allocate(64).putInt(10).putInt(-5).putShort((short) 1)
                .putShort((short) 2).put((byte) -1).put((byte) 7).put((byte) 3).put("a\nb".getBytes())
                .put((byte) 1).put((byte) 0).putInt(-42).putLong(1L << 40).putFloat(1.5f).flip();
        Message message = new Message();
        message.parse();
        assertEquals(Arrays.asList(10, -5, (short) 1, (short) 2, (byte) -1, (byte) 7, "a\nb", true, false,
                -42, 1L << 40, 1.5f), message.values);
    }

    @Test
    public void numbersOutOfRangeOrBelowMinAreRejected() {
        // ByteBuffer reads big-endian, so bytes 0,0,0,11 give 11, one above the max of 10.
        assertRejected("Invalid int value: 11 min: 0 max :10", () -> READER.readIntInRange(0, 10), 0, 0, 0, 11);
        assertRejected("Invalid int value: 4 min: 5", () -> READER.readIntMin(5), 0, 0, 0, 4);
        // The bytes 0xFF,0xFF read as short -1.
        assertRejected("Invalid short value: -1 min: 0 max :10", () -> READER.readShortInRange(0, 10), -1, -1);
        assertRejected("Invalid short value: 0 min: 1", () -> READER.readShortMin(1), 0, 0);
        assertRejected("Invalid byte value: 6 min: 1 max :5", () -> READER.readByteInRange(1, 5), 6);
        assertRejected("Invalid byte value: -1 min: 0", () -> READER.readByteMin(0), -1);
    }

    @Test
    public void stringsTakeOnlyPrintableAsciiAndNewline() {
        assertRejected("Invalid character: 9", () -> READER.readString(2), 'a', 9);
        // Byte 200 reads as signed -56 and is reported that way. Tab (9) above is also outside the
        // accepted set.
        assertRejected("Invalid character: -56", () -> READER.readString(1), 200);
        // A negative length is rejected before any byte is read.
        assertRejected("Invalid string length: -1", () -> READER.readString(-1));
        Response.buffer = ByteBuffer.wrap(new byte[] {'x'});
        assertEquals("", READER.readString(0));
        // A zero length consumes nothing and leaves the position at 0.
        assertEquals(0, Response.buffer.position());
    }

    @Test
    public void aBooleanOtherThanZeroOrOneIsRejected() {
        assertRejected("Invalid boolean value: 2", READER::readBoolean, 2);
    }

    /**
     * Each int is cast to a byte, so 200 becomes -56. The wrapped buffer holds exactly these
     * bytes, and the thrown RuntimeException's message must match the expected text exactly.
     */
    private static void assertRejected(String message, ThrowingRunnable read, int... bytes) {
        byte[] wire = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            wire[i] = (byte) bytes[i];
        Response.buffer = ByteBuffer.wrap(wire);
        assertEquals(message, assertThrows(RuntimeException.class, read).getMessage());
    }
}
