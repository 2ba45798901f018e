package brinetor.com.cui;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Process-wide holder for port values. getInstance is synchronized so concurrent first calls
 * create one instance.
 */
public class Globals {

    public String port = "8088";
    public String oldPort = "8088";
    private static Globals instance;

    private Globals() {
    }

    public static synchronized Globals getInstance() {
        if (instance == null) {
            instance = new Globals();
        }
        return instance;
    }

    /**
     * Reads to end of stream and closes the input on success. Only len bytes are copied each pass,
     * e.g. 2500 bytes arrive as 1024, 1024, 452.
     */
    public byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        inputStream.close();
        byteBuffer.close();

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

}
