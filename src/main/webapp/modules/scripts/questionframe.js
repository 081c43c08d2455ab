// Helpers of the question pages: hints, help, popup windows, the clock and the task-switch report.
var numOfFckeditors = 0;

function getBaseURL() {
	var base = document.getElementsByTagName('base');
	if (base.length > 0 && base[0].href) {
		return base[0].href;
	}
	var path = window.location.pathname;
	var i = path.indexOf('/modules/');
	return window.location.protocol + '//' + window.location.host + (i >= 0 ? path.substring(0, i + 1) : '/');
}

function openWindow(url, name, features) {
	var w = window.open(url, name || '_blank', features || 'width=600,height=500,resizable=yes,scrollbars=yes');
	if (w) {
		w.focus();
	}
	return w;
}

function showHint(escapedText, ref) {
	var w = openWindow('', 'hint', 'width=500,height=400,resizable=yes,scrollbars=yes');
	if (w) {
		w.document.open();
		w.document.write('<html><head><title>Hint</title><base href="' + getBaseURL() + '"></head><body>'
			+ decodeURIComponent(escapedText) + '</body></html>');
		w.document.close();
	}
}

function getHelp(topic, serverURL) {
	openWindow(serverURL + 'modules/help/' + topic + '.html', 'help');
}

function startClock(seconds) {
	var clock = document.getElementById('clock');
	var end = new Date().getTime() + seconds * 1000;
	function tick() {
		var left = Math.max(0, Math.round((end - new Date().getTime()) / 1000));
		if (clock) {
			var m = Math.floor(left / 60), s = left % 60;
			clock.innerHTML = m + ':' + (s < 10 ? '0' : '') + s;
		}
		if (left == 0) {
			doAction('refresh');
		} else {
			setTimeout(tick, 1000);
		}
	}
	tick();
}

function reportTaskSwitch() {
	doAction('reporttaskswitch');
}
