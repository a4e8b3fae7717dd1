// The parameter store pop-up's helpers (al.ParameterStoreHandler).

// Posts the fields of the opener's form, each name prefixed with ___PX___, to url.
function pullParameters(formName, url) {
    var src = opener.document.forms[formName];
    var frm = document.createElement('form');
    frm.method = 'post';
    frm.action = url;
    for (var i = 0; i < src.elements.length; i++) {
        var el = src.elements[i];
        if (!el.name || el.type == 'submit' || el.type == 'button' || el.type == 'reset') continue;
        if ((el.type == 'checkbox' || el.type == 'radio') && !el.checked) continue;
        if (el.type == 'select-multiple') {
            for (var j = 0; j < el.options.length; j++)
                if (el.options[j].selected) addParameter(frm, el.name, el.options[j].value);
        } else {
            addParameter(frm, el.name, el.value);
        }
    }
    document.body.appendChild(frm);
    frm.submit();
}

function addParameter(frm, name, value) {
    var inp = document.createElement('input');
    inp.type = 'hidden';
    inp.name = '___PX___' + name;
    inp.value = value;
    frm.appendChild(inp);
}

// Clears a field (or a group of radio buttons / checkboxes of one name) of the opener's form.
function clearFormItem(fld) {
    if (!fld) return;
    if (fld.length != null && fld.type == null) {
        for (var i = 0; i < fld.length; i++) fld[i].checked = false;
    } else if (fld.type == 'checkbox' || fld.type == 'radio') {
        fld.checked = false;
    } else if (fld.options) {
        for (var i = 0; i < fld.options.length; i++) fld.options[i].selected = false;
    } else {
        fld.value = '';
    }
}

// Sets one stored value into a field of the opener's form.
function setFormItem(fld, val) {
    if (!fld) return;
    if (fld.length != null && fld.type == null) {
        for (var i = 0; i < fld.length; i++) if (fld[i].value == val) fld[i].checked = true;
    } else if (fld.type == 'checkbox' || fld.type == 'radio') {
        if (fld.value == val) fld.checked = true;
    } else if (fld.options) {
        for (var i = 0; i < fld.options.length; i++) if (fld.options[i].value == val) fld.options[i].selected = true;
    } else {
        fld.value = val;
    }
}
