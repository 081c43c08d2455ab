package xparser.token;

/** A name (or constant). */
public class Variable extends Token {

    public Variable(String text) {
        super(text);
    }
}
