/*
 * Tests the chemical-equation syntax from end to end. Each string is parsed by Parser with one
 * shared ChemSyntax, and the tree that results is then compared with the syntax's equal, checked
 * by operator text and node type, or rendered with toMathML. Bad operators and unbalanced brackets
 * must raise IllegalArgumentException.
 */
package xparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

import xparser.token.Operator;
import xparser.token.Unary;

public class ChemSyntaxTest {

    private final Syntax chem = new ChemSyntax();

    /**
     * The expected answer goes first and the response second, and both strings are parsed with the
     * same syntax that then compares them.
     */
    private boolean same(String answer, String response) {
        return chem.equal(new Parser(answer, chem), new Parser(response, chem));
    }

    // The route of a chemical answer: the answer and the response parsed and compared.
    @Test
    public void comparesEquations() {
        String answer = "2H2 + O2 -> 2H2O";
        assertTrue(same(answer, "O2 + 2H2 -> 2H2O"));
        assertTrue(same(answer, "2H2O <- 2H2 + O2"));
        // Spaces inside the formula and around it must not affect the comparison.
        assertTrue(same(answer, " 2 H2+O2->2 H2O "));
        assertFalse(same(answer, "2H2 + O2 -> H2O2"));
        assertFalse(same(answer, "2H2O -> 2H2 + O2"));
        assertFalse(same(answer, "2H2 + O2 <- 2H2O"));
        assertTrue(same("N2O4 <=> 2NO2", "2NO2 <=> N2O4"));
    }

    @Test
    public void statesAndCharges() {
        String answer = "Ca^2+(aq) + 2Cl^-(aq) -> CaCl2(s)";
        Parser p = new Parser(answer, chem);
        assertEquals("->", p.getOp().getText());
        assertTrue(chem.equal(p, new Parser(answer, chem)));
        // Only the state suffix differs here, (s) against (aq), so states take part in the
        // comparison.
        assertFalse(same(answer, "Ca^2+(aq) + 2Cl^-(aq) -> CaCl2(aq)"));
        assertTrue(same("Na^+ + Cl^- -> NaCl", "Cl^- + Na^+ -> NaCl"));
        // Swapping the two charges must fail, so the sign of a charge is compared and not only its
        // presence.
        assertFalse(same("Na^+ + Cl^- -> NaCl", "Na^- + Cl^+ -> NaCl"));
        // a charge sign just before an arrow is an operator with a missing operand
        assertEquals("->", new Parser("Fe^3+ -> Fe^2+", chem).getOp().getText());
        Parser ion = new Parser("Cl^-", chem);
        // The charge is found on the right child of the root as a Unary node, and the child under
        // it has no operator at all, so it is a leaf.
        assertTrue(ion.getRight().getOp() instanceof Unary);
        assertTrue(ion.getRight().getRight().getOp() == null);
    }

    @Test
    public void errors() {
        try {
            chem.operator("=");
            fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Unknown operator in the chemical equation: =", e.getMessage());
        }
        try {
            chem.unary("*");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().endsWith(": *"));
        }
        // These cover an unknown operator, a bracket that is never closed and a closing bracket
        // with no opening one.
        for (String bad : new String[]{"H2 = O2", "(H2 + O2 -> H2O", "H2) -> H2"}) {
            try {
                new Parser(bad, chem);
                fail(bad);
            } catch (IllegalArgumentException e) {
                assertTrue(e.getMessage().length() > 0);
            }
        }
    }

    @Test
    public void mathML() throws Exception {
        // The H_2 becomes an msub and Ca^2+ becomes an msup, while * is written as &sdot;.
        String mml = chem.toMathML(new Parser("H_2O + Ca^2+ -> CuSO4*5H2O(s)", chem));
        assertTrue(mml.contains("<msub><mrow><mi mathvariant=\"normal\">H</mi></mrow><mrow><mn>2</mn></mrow></msub>"));
        assertTrue(mml.contains("<msup><mrow><mi mathvariant=\"normal\">Ca</mi></mrow><mrow><mn>2</mn></mrow></msup>"));
        assertTrue(mml.contains("<mi>&rarr;</mi>") && mml.contains("&sdot;") && mml.contains("<mo>(</mo><mi>s</mi><mo>)</mo>"));
        assertTrue(chem.toMathML(new Parser("A <- B", chem)).contains("<mi>&larr;</mi>"));
        assertTrue(chem.toMathML(new Parser("A <=> B", chem)).contains("<mi>&hArr;</mi>"));
        // well formed once wrapped in <math> with the entities declared
        String dtd = "<!DOCTYPE math [<!ENTITY rarr '&#8594;'><!ENTITY sdot '&#8901;'><!ENTITY thinsp '&#8201;'>]>";
        // An entity without a declaration would make parse throw, so the declarations must cover
        // every entity in mml.
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(dtd + "<math>" + mml + "</math>")));
    }

    @Test
    public void rules() {
        // ranks: "^" binds tighter than juxtaposition, "+" tighter than "->", "-" looser than "+"
        Parser p = new Parser("A^2B", chem);
        // Juxtaposition appears at the root as the operator "|".
        assertEquals("|", p.getOp().getText());
        assertEquals("^", p.getLeft().getOp().getText());
        p = new Parser("A - B + C", chem);
        assertEquals("-", p.getOp().getText());
        assertTrue(p.getOp() instanceof Operator);
        assertEquals("+", p.getRight().getOp().getText());
        // "+" commutes at one node; equal ranks group left to right
        assertTrue(same("A + B + C", "B + A + C"));
        // (C+B)+A can swap only C and B, so it never matches (A+B)+C.
        assertFalse(same("A + B + C", "C + B + A"));
        assertFalse(same("A - B", "B - A"));
        assertFalse(same("A -> B", "B -> A"));
        // a minus is compared by its single operand
        p = new Parser("-A", chem);
        assertTrue(p.getOp() instanceof Unary && p.getLeft() == null);
        // A postfix minus on A matches the prefix one.
        assertTrue(same("-A", "A-"));
        assertFalse(same("-A", "B - A"));
        assertFalse(same("-A", "A"));
    }
}
