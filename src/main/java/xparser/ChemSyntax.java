/*
 * Supplies the token patterns and operator meanings a parser uses to read chemical equations, then
 * compares and renders the parse trees it builds. preprocess spaces out element symbols and
 * brackets charge signs before the patterns tokenize the text. operator and unary give each token
 * a rank and an eval that rebuilds text rather than doing arithmetic, except unary minus on
 * numbers. equal walks two trees of Parser nodes together, and toMathML walks one tree recursively
 * to emit markup. Functions and constants are unsupported, so their getters return null.
 */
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
 * Defines the syntax deemed acceptable for a range of inputs expected to be equivalent to
 * valid chemical equations.
 */
public class ChemSyntax implements Syntax {
        
    /**
     * Matches an unsigned integer or decimal such as "2", "1.5" or "3."; signs are left to the
     * unary operators.
     */
    private Pattern NUM_PATTERN = Pattern.compile("\\d+(\\.\\d*)?");
    /**
     * "->" is listed before "-", so at the same position the arrow is tried first and is not split
     * into "-" and ">". The "|" alternative is the invisible-times operator returned by
     * getInvisibleTimesOperator.
     */
    private Pattern OPERATOR = Pattern.compile("\\+|_|\\^|\\*|\\->|<\\-|<=>|\\-|\\|");
    private static final Pattern VARIABLE = Pattern.compile("[a-zA-Z]+");
    private static final Pattern OPEN_PARENTHESIS = Pattern.compile("\\(|\\[");
    private static final Pattern CLOSE_PARENTHESIS = Pattern.compile("\\)|\\]");
    private static final Pattern UNARY = Pattern.compile("\\+|\\-");
    
    // Surrounds each element symbol (an uppercase letter optionally followed by one lowercase
    // letter) with spaces, e.g. "NaCl" becomes " Na  Cl ", and wraps a sign following "^" in
    // parentheses when it is not followed by a digit.
    public String preprocess(String s){
        // An element symbol is one uppercase letter plus at most one lowercase letter, so "NaCl"
        // becomes " Na  Cl ". All-lowercase text such as the state label "aq" is left untouched.
        Pattern p = Pattern.compile("([A-Z][a-z]?)");
        Matcher m = p.matcher(s);
        s = m.replaceAll(" $1 ");
        // A sign after "^" that is followed by a non-digit is put in parentheses, and the spaces
        // around it are dropped, e.g. "^- (aq)" becomes "^(-)(aq)". The sign then becomes the
        // superscript's operand rather than a binary minus. A sign at the very end of the string
        // is not wrapped, because the pattern needs one more character.
        p = Pattern.compile("\\^\\s*(\\+|\\-)\\s*([^0-9])");
        m = p.matcher(s);
        return m.replaceAll("^($1)$2");
    }
    
    

    public Pattern getNumberPattern() {
        return NUM_PATTERN;
    }

    public Pattern getFunctionPattern() {
        return null;
    }

    public Pattern getConstantPattern() {
        return null;
    }

    public Pattern getOperatorPattern() {
        return OPERATOR;
    }

    public Pattern getVariablePattern() {
        return VARIABLE;
    }

    public Pattern getOpenParenthesisPattern() {
        return OPEN_PARENTHESIS;
    }

    public Pattern getCloseParenthesisPattern() {
        return CLOSE_PARENTHESIS;
    }

    public Pattern getUnaryOperatorPattern() {
        return UNARY;
    }
    
    public String getInvisibleTimesOperator(){
        return "|";
    }

    public Object constant(String s) {
        return null;
    }

    public Object numeric(String s) {
        // Text matched by NUM_PATTERN always parses here, including a trailing dot such as "3.".
        return new Double(s);
    }

    public BinaryOperator operator(final String s) {
        // Ranks run from 1 for "^" up to 9 for "<=>". "|" and "*" share rank 4, while "+" and "-"
        // get different ranks, 5 and 6. The entity-escaped spellings map to the same rank as their
        // plain forms.
        final int r;
                           
        // r is the precedence level
        if (s.equals("+")) {
            r = 5;
        } else if(s.equals("-")){
            r = 6;
        } else if (s.equals("|") || s.equals("*")) {
            r = 4;
        } else if (s.equals("^")) {
            r = 1;
        } else if (s.equals("_")) {
            r = 2;
        } else if(s.equals("->") || s.equals("-&gt;")){
            r = 7;
        } else if(s.equals("<-") || s.equals("-&lt;")){
            r = 8;
        } else if(s.equals("<=>") || s.equals("&lt;=&gt;")){
            r = 9;
        } else {
            // Any other text fails with a localized IllegalArgumentException, not a null result.
            throw new IllegalArgumentException(MessageUtils.getMessage("ChemSyntax.UnknownOperator", new Object[]{s}));
        }

        // All chemical syntax operands are basically a left and a right argument with text
        // indicating which.
        return new Syntax.BinaryOperator() {
            public int rank() {
                return r;
            }

            // Joins the operand values with the operator text, e.g. "H2", "+" and "O2" give
            // "H2+O2". A null operand appears as "null" through string concatenation.
            public Object eval(Object left, Object right) {
                return left + s + right;
            }
        };

    }

    public UnaryOperator unary(String s) {
        if (s.equals("+")) {
            return new Syntax.UnaryOperator() {

                public Object eval(Object x) {
                    return x;
                }
            };
        }
        if (s.equals("-")) {
            return new Syntax.UnaryOperator() {

                public Object eval(Object x) {
                    // Numbers are negated as a Double, e.g. 2 gives -2.0. Any other value gets a
                    // "-" prefix, so "Cl" gives "-Cl".
                    if (x instanceof Number) {
                        return new Double(-((Number) x).doubleValue());
                    } else {
                        return new StringBuilder("-").append(x).toString();
                    }
                }
            };
        }
        throw new IllegalArgumentException(MessageUtils.getMessage("ChemSyntax.UnknownUnaryOperator", new Object[]{s}));
    }

    public Function function(String s) {
        return null;
    }

    public boolean equal(Parser p, Parser q) {
        // A node with no token counts the same as a missing node, so an empty subtree and null
        // compare equal.
        if (p != null && p.getOp() == null) {
            p = null;
        }
        if (q != null && q.getOp() == null) {
            q = null;
        }
        if (p == null || q == null) {
            // They are equal only if both are null
            return p == q;
        } else {
            Token pop = p.getOp();
            Token qop = q.getOp();

            Parser pleft = p.getLeft();
            Parser pright = p.getRight();
            Parser qleft = q.getLeft();
            Parser qright = q.getRight();

            if (pop == null || qop == null) {
                return pop == qop;
            } else if ((pop instanceof Operator || pop instanceof Unary) && (qop instanceof Operator || qop instanceof Unary)) {
                // Addition and the chemical reversible equilibrium arrows are commutative, so check LR and RL
                String ptxt = pop.getText();
                String qtxt = qop.getText();
                // "+" and "<=>" compare their children in either order, so "A + B" equals "B + A".
                if ((ptxt.equals("+") && qtxt.equals("+")) || (ptxt.equals("<=>") && qtxt.equals("<=>"))) {

                    if ((equal(pleft, qleft) && equal(pright, qright)) || (equal(pleft, qright) && equal(pright, qleft))) {
                        return true;
                    } else {
                        return false;
                    }

                // Otherwise check whether the operators are backwards
                } else if((ptxt.equals("<-") && qtxt.equals("->")) || (ptxt.equals("->") && qtxt.equals("<-"))){
                    
                    if (equal(pleft, qright) && equal(pright, qleft) ){
                        return true;
                    } else {
                        return false;
                    }
                    // Minus signs are treated as modifiers of a single argument rather than as binary operators.
                } else if(ptxt.equals("-") && qtxt.equals("-")){
                    
                    Parser parg, qarg;
                    
                    // For a unary minus the argument is the right child. For a binary minus the
                    // argument is the right child when the left is empty, or the left child when
                    // the right is empty. When both children are non-empty the result is false.
                    // This lets "X -" with an empty right child match a unary "- X".
                    if(pop instanceof Unary){
                        parg = pright;
                    } else if(pright != null && pright.getOp() != null){
                        if(pleft != null && pleft.getOp() != null){
                            return false;
                        }
                        parg = pright;
                    } else {
                        parg = pleft;
                    }
                    
                    if(qop instanceof Unary){
                        qarg = qright;
                    } else if(qright != null && qright.getOp() != null){
                        if(qleft != null && qleft.getOp() != null){
                            return false;
                        }
                        qarg = qright;
                    } else {
                        qarg = qleft;
                    }
                    
                    return equal(parg, qarg);
                }
            }
            // All other operator pairs, including mismatched ones such as "+" against "<=>", are
            // compared by token equality and then child by child in order.
            if (!pop.equals(qop)) {
                return false;
            }
            if (equal(pleft, qleft) && equal(pright, qright)) {
                return true;
            }
            return false;
        }
    }

    public String toMathML(Parser p) {
        // A null or empty node renders as an empty string, so a missing operand leaves an empty
        // mrow.
        if (p == null) {
            return "";
        }
        Token op = p.getOp();
        Parser left = p.getLeft();
        Parser right = p.getRight();

        String lmml;
        String rmml;

        if (op == null) {
            return "";
        } else if (op instanceof Numeric) {
            return new StringBuilder("<mn>").append(op.getText()).append("</mn>").toString();
        } else if (op instanceof Variable) {
            String text = op.getText();
            // The state labels aq, g, l and s are drawn inside explicit parentheses, e.g. "(aq)".
            if(text.equals("aq") || text.equals("g") || text.equals("l") || text.equals("s")){
                return new StringBuilder().append("<mo>(</mo><mi>").append(op.getText()).append("</mi><mo>)</mo>").toString();
            }
            // All other identifiers are forced upright, so element symbols are not shown in math
            // italics.
            return new StringBuilder("<mi mathvariant=\"normal\">").append(op.getText()).append("</mi>").toString();
        } else if (op instanceof Operator) {
            // Can't assume we're adding here!
            String text = op.getText();
            // "^" and "_" become a superscript and a subscript, with both operands rendered
            // recursively.
            if (text.equals("^")) {
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<msup><mrow>").append(lmml).append("</mrow><mrow>").append(rmml).append("</mrow></msup>").toString();
            } else if (text.equals("_")) {
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<msub><mrow>").append(lmml).append("</mrow><mrow>").append(rmml).append("</mrow></msub>").toString();
            } else if(text.equals("<-")){
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<mrow>").append(lmml).append("</mrow><mi>&larr;</mi><mrow>").append(rmml).append("</mrow>").toString();
            } else if(text.equals("->")){
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<mrow>").append(lmml).append("</mrow><mi>&rarr;</mi><mrow>").append(rmml).append("</mrow>").toString();
            } else if(text.equals("<=>")){
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<mrow>").append(lmml).append("</mrow><mi>&hArr;</mi><mrow>").append(rmml).append("</mrow>").toString();
            } else if(text.equals("*")){
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<mrow>").append(lmml).append("</mrow><mi>&thinsp;&sdot;&thinsp;</mi><mrow>").append(rmml).append("</mrow>").toString();
            } else if(text.equals("|")){
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<mrow>").append(lmml).append("</mrow><mi>&thinsp;</mi><mrow>").append(rmml).append("</mrow>").toString();
            } else if(text.equals("-")){
                lmml = toMathML(left);
                rmml = toMathML(right);
                // Binary minus is drawn as an en dash with thin spaces on both sides.
                return new StringBuilder("<mrow>").append(lmml).append("</mrow><mi>&thinsp;&ndash;&thinsp;</mi><mrow>").append(rmml).append("</mrow>").toString();
            }
            
            // Operators with no case above, such as "+", have their raw text placed in an mo
            // element between the two operands.
            lmml = toMathML(left);
            rmml = toMathML(right);
            return new StringBuilder("<mrow>").append(lmml).append("</mrow><mo>").append(text).append("</mo><mrow>").append(rmml).append("</mrow>").toString();

        } else if (op instanceof Unary) {
            String text = op.getText();
            // Unary minus renders both children, so an empty left child yields an empty mrow
            // before the dash.
            if(text.equals("-")){
                lmml = toMathML(left);
                rmml = toMathML(right);
                return new StringBuilder("<mrow>").append(lmml).append("</mrow><mi>&ndash;</mi><mrow>").append(rmml).append("</mrow>").toString();
            }
            
            // Any other unary sign, such as "+", is written as an identifier followed by its right
            // operand only.
            rmml = toMathML(right);
            return new StringBuilder("<mi>").append(op.getText()).append("</mi><mrow>").append(rmml).append("</mrow>").toString();
        } else {
            // Any token type not handled above is shown as a question mark instead of failing.
            return "<mi>?</mi>";
        }
    }
}
