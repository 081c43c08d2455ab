// Equation editor of the question editors: MathML typed by the user is inserted at the cursor of
// the last field clicked.
var mathEditArea = null;

function setMathEditArea(el) {
	mathEditArea = el;
}

function runMathEditor() {
	if (!mathEditArea) {
		alert('Click the field that gets the equation first.');
		return;
	}
	var mml = prompt('MathML of the equation:', '<math><mi>x</mi></math>');
	if (!mml) return;
	var el = mathEditArea, v = el.value;
	var start = el.selectionStart != null ? el.selectionStart : v.length;
	var end = el.selectionEnd != null ? el.selectionEnd : start;
	el.value = v.substring(0, start) + mml + v.substring(end);
	el.focus();
}
