package gateway.question;

/** Spreadsheet: an embedded object that writes its answer, as AppletQuestion. */
@SuppressWarnings("serial")
class SpreadsheetQuestion extends AppletQuestion {
}
