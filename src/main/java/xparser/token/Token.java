package xparser.token;

/**
 * A token of a parsed expression; two tokens are equal when they are of the same class and
 * have the same text.
 */
public abstract class Token {

    private final String text;

    protected Token(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && text.equals(((Token) o).text);
    }

    public int hashCode() {
        return getClass().hashCode() * 31 + text.hashCode();
    }
}
