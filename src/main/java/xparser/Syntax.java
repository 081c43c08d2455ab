package xparser;

import java.util.regex.Pattern;

/**
 * A syntax that the Parser reads: the token patterns (null where the syntax has no such token),
 * the operators with their ranks, and the comparison and rendering of parsed trees.
 */
public interface Syntax {

    String preprocess(String s);

    Pattern getNumberPattern();

    Pattern getFunctionPattern();

    Pattern getConstantPattern();

    Pattern getOperatorPattern();

    Pattern getVariablePattern();

    Pattern getOpenParenthesisPattern();

    Pattern getCloseParenthesisPattern();

    Pattern getUnaryOperatorPattern();

    String getInvisibleTimesOperator();

    Object constant(String s);

    Object numeric(String s);

    BinaryOperator operator(String s);

    UnaryOperator unary(String s);

    Function function(String s);

    boolean equal(Parser p, Parser q);

    String toMathML(Parser p);

    /** A binary operator; a lower rank binds tighter. */
    public interface BinaryOperator {
        int rank();

        Object eval(Object left, Object right);
    }

    public interface UnaryOperator {
        Object eval(Object x);
    }

    public interface Function {
        Object eval(Object argument);
    }
}
