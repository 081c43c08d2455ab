package xparser;

import com.tallezo.mapleta.application.MessageUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import xparser.token.Numeric;
import xparser.token.Operator;
import xparser.token.Token;
import xparser.token.Unary;
import xparser.token.Variable;

/**
 * One node of the operator tree that a Syntax makes of a text; the node built from the text is
 * the root. An empty node (no token) stands for a missing operand. Lower operator ranks bind
 * tighter, equal ranks group left to right, and a unary operator keeps its operand on the right.
 */
public class Parser {

    private Token op;
    private Parser left;
    private Parser right;

    private Syntax syntax;
    private String text;
    private int pos;

    public Parser(String text, Syntax syntax) {
        this.syntax = syntax;
        this.text = syntax.preprocess(text);
        Parser tree = expression(Integer.MAX_VALUE);
        if (pos < this.text.length()) {
            throw new IllegalArgumentException(MessageUtils.getMessage("Parser.UnbalancedParentheses", new Object[]{text}));
        }
        op = tree.op;
        left = tree.left;
        right = tree.right;
    }

    private Parser(Token op, Parser left, Parser right) {
        this.op = op;
        this.left = left;
        this.right = right;
    }

    public Token getOp() {
        return op;
    }

    public Parser getLeft() {
        return left;
    }

    public Parser getRight() {
        return right;
    }

    // Operators of rank <= max, from the operand at pos on.
    private Parser expression(int max) {
        Parser tree = operand();
        while (true) {
            skipBlanks();
            if (pos == text.length() || match(syntax.getCloseParenthesisPattern()) != null) {
                return tree;
            }
            String s = match(syntax.getOperatorPattern());
            int end = pos;
            if (s != null) {
                end += s.length();
            } else if (match(syntax.getNumberPattern()) != null || match(syntax.getFunctionPattern()) != null
                    || match(syntax.getConstantPattern()) != null || match(syntax.getVariablePattern()) != null
                    || match(syntax.getOpenParenthesisPattern()) != null) {
                s = syntax.getInvisibleTimesOperator();
            } else {
                throw unexpected();
            }
            int rank = syntax.operator(s).rank();
            if (rank > max) {
                return tree;
            }
            pos = end;
            tree = new Parser(new Operator(s), tree, expression(rank - 1));
        }
    }

    private Parser operand() {
        skipBlanks();
        // A missing operand (at the end, before a close parenthesis or before an operator that is
        // not a sign, as after the charge in "Fe^3+ -> Fe") is an empty node.
        String s = match(syntax.getOperatorPattern());
        String u = match(syntax.getUnaryOperatorPattern());
        if (pos == text.length() || match(syntax.getCloseParenthesisPattern()) != null
                || (s != null && (u == null || s.length() > u.length()))) {
            return new Parser(null, null, null);
        }
        if ((s = take(syntax.getNumberPattern())) != null) {
            return new Parser(new Numeric(s), null, null);
        }
        if ((s = take(syntax.getFunctionPattern())) != null) {
            return new Parser(new Unary(s), null, operand());
        }
        if ((s = take(syntax.getConstantPattern())) != null || (s = take(syntax.getVariablePattern())) != null) {
            return new Parser(new Variable(s), null, null);
        }
        if (take(syntax.getOpenParenthesisPattern()) != null) {
            Parser group = expression(Integer.MAX_VALUE);
            if (take(syntax.getCloseParenthesisPattern()) == null) {
                throw new IllegalArgumentException(MessageUtils.getMessage("Parser.UnbalancedParentheses", new Object[]{text}));
            }
            return group;
        }
        if ((s = take(syntax.getUnaryOperatorPattern())) != null) {
            syntax.unary(s);
            return new Parser(new Unary(s), null, operand());
        }
        throw unexpected();
    }

    private IllegalArgumentException unexpected() {
        return new IllegalArgumentException(MessageUtils.getMessage("Parser.UnexpectedText", new Object[]{text.substring(pos).trim()}));
    }

    private void skipBlanks() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    // The text that the pattern matches at pos, or null; a null pattern matches nothing.
    private String match(Pattern p) {
        if (p == null) {
            return null;
        }
        Matcher m = p.matcher(text).region(pos, text.length());
        return m.lookingAt() ? m.group() : null;
    }

    private String take(Pattern p) {
        String s = match(p);
        if (s != null) {
            pos += s.length();
        }
        return s;
    }
}
