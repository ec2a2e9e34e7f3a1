/*
 * Streams a multipart/form-data POST over one HttpURLConnection. The constructor opens the
 * connection and its output stream at once, and the add methods write each part straight into that
 * stream in call order. finish writes the closing boundary, closes the stream and reads the reply.
 * An instance serves one request: after finish the stream is closed and the connection
 * disconnected.
 */
package net.talrolor.panic.button.image;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Builds a multipart/form-data POST part by part and sends it on finish(), which blocks until
 * the response arrives; run it off the main thread.
 */
public class MultipartUtility {

    private static final String LINE_END = "\r\n";
    /**
     * The creation time in milliseconds makes the boundary differ per instance.
     */
    private final String boundary = "----PanicBoundary" + System.currentTimeMillis();
    private final String charset;
    private final HttpURLConnection connection;
    private final OutputStream outputStream;

    public MultipartUtility(String requestURL, String charset) throws IOException {
        this.charset = charset;
        connection = (HttpURLConnection) new URL(requestURL).openConnection();
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.setUseCaches(false);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        // Getting the output stream connects at once, so the constructor itself can block and
        // throw IOException.
        outputStream = connection.getOutputStream();
    }

    public void addFormField(String name, String value) {
        try {
            write("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END
                    + "Content-Type: text/plain; charset=" + charset + LINE_END + LINE_END
                    + value + LINE_END);
        } catch (IOException e) {
            // Write failures are caught and printed here, so this method never throws.
            e.printStackTrace();
        }
    }

    public void addFilePart(String fieldName, File uploadFile) throws IOException {
        String fileName = uploadFile.getName();
        // The content type is guessed from the file extension, e.g. photo.jpg gives image/jpeg;
        // unknown extensions fall back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(fileName);
        InputStream in = new FileInputStream(uploadFile);
        try {
            write("--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\"" + fileName + "\"" + LINE_END
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + LINE_END + LINE_END);
            // The file bytes go unaltered between the part header and the CRLF that ends the part.
            copy(in, outputStream);
            write(LINE_END);
        } finally {
            // Closing in finally releases the file even when writing to the connection fails.
            in.close();
        }
    }

    /**
     * Closes the request and returns the response body, whatever its status.
     */
    public String finish() throws IOException {
        // The closing boundary ends with two extra dashes and must be the last thing written.
        write("--" + boundary + "--" + LINE_END);
        outputStream.close();
        return readResponse(connection);
    }

    /**
     * Reads a connection's response body, from the error stream for an error status.
     */
    public static String readResponse(HttpURLConnection connection) throws IOException {
        // Status 400 and above is read from getErrorStream, which can be null, hence the check
        // below; an empty body is returned then.
        InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            if (in != null) {
                copy(in, body);
            }
        } finally {
            // Disconnecting in finally releases the connection even if copying fails.
            connection.disconnect();
        }
        // The body is decoded as UTF-8 regardless of the request's charset.
        return body.toString("UTF-8");
    }

    private void write(String text) throws IOException {
        // Parts are encoded in the charset given to the constructor, the same one named in each
        // field's Content-Type.
        outputStream.write(text.getBytes(charset));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        // Copies in 4 KB chunks until read returns -1; neither stream is closed here.
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
    }
}
