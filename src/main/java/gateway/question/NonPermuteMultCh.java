package gateway.question;

/** Multiple choice (and True False) that keeps the choices in their stored order. */
@SuppressWarnings("serial")
class NonPermuteMultCh extends MultChQuestion {

	boolean permutes() {
		return false;
	}
}
