package server.cgi;

import com.tallezo.mapleta.application.MessageUtils;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/**
 * Splits the instructions of a template block (one per line) into words; an instruction reads the rest of
 * its line with getArg or conditionValue.
 */
public class CGIStreamTokenizer extends StreamTokenizer {

    /** Remembers the last character read, so that the rest of a line is known to be empty. */
    private static class LineReader extends FilterReader {
        int last = ' ';

        LineReader(Reader in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            return last = in.read();
        }
    }

    private final LineReader in;
    private final CGI owner;

    public CGIStreamTokenizer(Reader r, CGI owner) {
        this(new LineReader(r), owner);
    }

    private CGIStreamTokenizer(LineReader r, CGI owner) {
        super(r);
        in = r;
        this.owner = owner;
        resetSyntax();
        wordChars(33, 255);
        whitespaceChars(0, 32);
        ordinaryChar('%');
    }

    /**
     * @return the rest of the current line, trimmed
     */
    public String getArg() throws IOException {
        StringBuilder sb = new StringBuilder();
        if (in.last != '\n' && in.last != '\r') {
            for (int c = in.read(); c != -1 && c != '\n' && c != '\r'; c = in.read()) {
                sb.append((char) c);
            }
        }
        return sb.toString().trim();
    }

    /**
     * Evaluates the rest of the line: KEY, !KEY, KEY == VALUE or KEY != VALUE (VALUE may be quoted).
     */
    public boolean conditionValue() throws IOException {
        String expr = getArg();
        int eq = expr.indexOf("=="), ne = expr.indexOf("!=");
        int op = ne >= 0 && (eq < 0 || ne < eq) ? ne : eq;
        if (op < 0) {
            boolean not = expr.startsWith("!");
            String v = owner.cgi.getProperty(not ? expr.substring(1).trim() : expr);
            boolean set = v != null && v.length() > 0 && !v.equalsIgnoreCase("false");
            return set != not;
        }
        String v = owner.cgi.getProperty(expr.substring(0, op).trim());
        String value = expr.substring(op + 2).trim();
        if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }
        return value.equals(v == null ? "" : v) == (op == eq);
    }

    public void error() throws IOException {
        throw new IOException(MessageUtils.getMessage("Server.CGI.Error.UnknownInstruction", new Object[]{sval}));
    }
}
