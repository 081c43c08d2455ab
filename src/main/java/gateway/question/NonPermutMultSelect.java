package gateway.question;

/** Multiple selection that keeps the choices in their stored order. */
@SuppressWarnings("serial")
class NonPermutMultSelect extends MultSelectQuestion {

	boolean permutes() {
		return false;
	}
}
