package xparser.token;

/** A binary operator, including the inserted invisible times. */
public class Operator extends Token {

    public Operator(String text) {
        super(text);
    }
}
