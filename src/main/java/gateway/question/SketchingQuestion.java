package gateway.question;

/** Sketch: an embedded object that writes its answer, as AppletQuestion. */
@SuppressWarnings("serial")
class SketchingQuestion extends AppletQuestion {
}
