// Stand-in for the accounting module's page script: appendAll(url, type) asks the accounting object
// form (url, e.g. FrmAccountingObj.appendAll) to create the missing objects of the type and shows its answer.
function appendAll(url, type) {
    fetch('/forms/' + url + '?type=' + encodeURIComponent(type), { method: 'POST' }).then(function (resp) {
        return resp.json();
    }).then(function (data) {
        alert(data.message);
    });
}
