package gateway.question;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

import parser.Parser;

/** MathQuestion's MathML conversions through the computer-algebra process (stubs/cas). */
public class MathQuestionCasTest {

	@Test
	public void formulasAndMathMLAreConvertedByTheProcess() throws Exception {
		String mml = new FormulaQuestion().toMathML("x^2+1/2", MathQuestion.CONTENT_MML);
		assertTrue(mml, mml.startsWith("<math><mrow><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mfrac>"));
		assertEquals("", new FormulaQuestion().toMathML("x^", MathQuestion.CONTENT_MML));

		// the 2-D editor's MathML, read through WmiMathTools, the process's content MathML and the stylesheet
		Transformer xsl = TransformerFactory.newInstance().newTransformer(
				new StreamSource(MathQuestion.class.getResourceAsStream("/mml/mml2formula.xsl")));
		String f = MathQuestion.mmlToFormula("<math xmlns='http://www.w3.org/1998/Math/MathML'><mrow><mn>2</mn><mi>x</mi>"
				+ "<mo>&InvisibleTimes;</mo><msup><mi>y</mi><mn>2</mn></msup><mo>-</mo><mfrac><mn>1</mn><msqrt><mi>x</mi>"
				+ "</msqrt></mfrac></mrow></math>", xsl, MathQuestion.CONTENT_MML);
		assertTrue(f, new Parser("2x y^2 - 1/sqrt(x)").equals(new Parser(f)));
		// MathML that the process cannot read gives no formula, not its own markup cut as the process's reply
		assertEquals("", MathQuestion.mmlToFormula("<math xmlns='http://www.w3.org/1998/Math/MathML'>\n<mi>x</mi><mo>+</mo>\n"
				+ "</math>\n", xsl, MathQuestion.CONTENT_MML));
		// presentation MathML without the process
		assertTrue(new Parser("(x+1)^2").equals(new Parser(MathQuestion.mmlToFormula(
				"<math><msup><mfenced><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow></mfenced><mn>2</mn></msup></math>"))));
	}
}
