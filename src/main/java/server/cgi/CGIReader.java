package server.cgi;

import java.io.IOException;
import java.io.Reader;

/**
 * Reads the key=value@ pairs of a question text.
 */
public class CGIReader {

    private Reader in;

    public CGIReader(Reader in) {
        this.in = in;
    }

    /**
     * @return {key, value} of the next pair, null at the end of the input
     */
    public String[] readPair() throws IOException {
        while (true) {
            int c;
            do {
                c = in.read();
            } while (c != -1 && Character.isWhitespace(c));
            if (c == -1) {
                return null;
            }
            StringBuilder chunk = new StringBuilder();
            for (; c != -1 && c != '@'; c = in.read()) {
                chunk.append((char) c);
            }
            int eq = chunk.indexOf("=");
            if (eq >= 0) {
                return new String[]{chunk.substring(0, eq).trim(), chunk.substring(eq + 1)};
            }
        }
    }

    public void close() throws IOException {
        in.close();
    }
}
