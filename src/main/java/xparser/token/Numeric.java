/*
 * A number token holding the text that the number pattern matched.
 */
package xparser.token;

/** A number. */
public class Numeric extends Token {

    public Numeric(String text) {
        super(text);
    }
}
