package gateway.question;

/** Flash: an embedded object that writes its answer, as AppletQuestion. */
@SuppressWarnings("serial")
class FlashQuestion extends AppletQuestion {
}
