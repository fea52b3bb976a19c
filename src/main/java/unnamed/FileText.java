/*
 * Reads a whole file into a String by copying its bytes through StreamCopier and decoding them as
 * UTF-8 through CharsetHolder. It also writes a String's bytes in a charset the caller names.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class FileText {
    private FileText() {
    }

    public static String read(File file) throws IOException {
        // Try-with-resources closes the file even when copying throws, and the IOException still
        // reaches the caller.
        try (InputStream input = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamCopier.copy(input, out);
            return new String(out.toByteArray(), CharsetHolder.DEFAULT);
        }
    }

    public static void write(OutputStream out, String text, Charset charset) throws IOException {
        // This only encodes and writes; the stream is neither flushed nor closed here.
        out.write(text.getBytes(charset));
    }
}
