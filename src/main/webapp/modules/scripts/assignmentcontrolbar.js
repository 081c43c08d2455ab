// Controls of the frame pages: the form frameForm and its actions, the menus of the assignment window.
var warnNoResubmit = false;

function setField(name, value) {
	var form = document.forms['frameForm'];
	var field = form.elements[name];
	if (!field) {
		field = document.createElement('input');
		field.type = 'hidden';
		field.name = name;
		form.appendChild(field);
	}
	if (field.length && !field.tagName) {
		field = field[0];
	}
	field.value = value;
}

function doAction(id) {
	if (warnNoResubmit && (id == 'next' || id == 'goto')
			&& !confirm('You will not be able to change the answers on this page. Continue?')) {
		return;
	}
	setField('actionID', id);
	document.forms['frameForm'].submit();
}

function closeWindow() {
	if (window.opener) {
		window.opener.focus();
	}
	window.close();
}

function gotoPage(p) {
	setField('goto', p);
	doAction('goto');
}

function doReturn(p) {
	gotoPage(p);
}

function showQuestion(i) {
	setField('show', i);
	doAction('showQuestion');
}

function fillMenu(id, items, link) {
	var list = document.getElementById(id);
	if (!list || typeof items == 'undefined') {
		return;
	}
	for (var i = 0; i < items.length; i++) {
		var li = document.createElement('li');
		var a = document.createElement('a');
		a.href = link(i);
		a.innerHTML = items[i];
		li.appendChild(a);
		list.appendChild(li);
	}
}

if (window.addEventListener) {
	window.addEventListener('load', function() {
		if (typeof pageDescription != 'undefined') {
			fillMenu('question_items', pageDescription, function(i) { return 'javascript:gotoPage(' + i + ');'; });
		}
		if (typeof hintDescription != 'undefined') {
			fillMenu('hint_items', hintDescription, function(i) { return "javascript:doAction('hint" + (i + 1) + "');"; });
		}
	}, false);
}
