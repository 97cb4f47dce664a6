/*
 * Checks the AttributeValueDecoder command-line tool end to end. Values are encoded with
 * TypedAttribute.writeTypedData and passed to the tool either inline with value= or as lines of a
 * file given with file=. Each test compares what the tool's main prints on stdout.
 */
package com.om.mxs.client.tools;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.om.mxs.client.TypedAttribute;

public class AttributeValueDecoderTest {

    /**
     * Gives the written bytes as Arrays.toString text, such as "[1, 2]". The copy stops at the
     * buffer position, so the unused rest of the 64-byte buffer is left out. A value whose
     * encoding needs more than 64 bytes would overflow the buffer.
     */
    private static String encoded(Object value) {
        ByteBuffer bb = ByteBuffer.allocate(64);
        TypedAttribute.writeTypedData(value, bb);
        return Arrays.toString(Arrays.copyOf(bb.array(), bb.position()));
    }

    /**
     * Captures stdout while main runs. The old stream is restored in finally so that an exception
     * from main does not leave later output going into this buffer.
     */
    private static String run(String arg) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            AttributeValueDecoder.main(new String[] {arg});
        } finally {
            System.setOut(old);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    @Test
    public void decodesTypedValues() throws Exception {
        assertEquals("Conversion [class java.lang.String] 'hello'\n", run("value=" + encoded("hello")));
        assertEquals("Conversion [class java.lang.Long] '42'\n", run("value=" + encoded(42L)));
        assertEquals("Conversion [class java.lang.Boolean] 'true'\n", run("value=" + encoded(true)));
    }

    @Test
    public void decodesEachLineOfAFile() throws Exception {
        File f = File.createTempFile("values", ".txt");
        f.deleteOnExit();
        // The blank line between the two encodings prints nothing, since the expected text holds
        // only two lines.
        Files.write(f.toPath(), (encoded(7) + "\n\n" + encoded("a b") + "\n").getBytes(StandardCharsets.UTF_8));
        assertEquals("Conversion [class java.lang.Integer] '7'\nConversion [class java.lang.String] 'a b'\n",
                run("file=" + f.getPath()));
    }

    /**
     * A non-numeric element in the byte list must come out of main as NumberFormatException rather
     * than being caught and printed.
     */
    @Test(expected = NumberFormatException.class)
    public void malformedValueFails() throws Exception {
        run("value=[7, x]");
    }
}
