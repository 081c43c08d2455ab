package xparser.token;

/** A unary operator (or function); its operand is the right child. */
public class Unary extends Token {

    public Unary(String text) {
        super(text);
    }
}
