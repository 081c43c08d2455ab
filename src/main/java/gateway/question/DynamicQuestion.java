package gateway.question;

/** Adaptive: a multipart question whose next part is shown once the previous one is answered. */
@SuppressWarnings("serial")
class DynamicQuestion extends MultipartQuestion {

	boolean adaptive() {
		return true;
	}
}
