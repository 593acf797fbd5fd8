// 测试（TEST，只试算不保存）与计算（COMPUTER）：codes 为 员工工号~栏位代码，答复显示在该栏位的计算结果中
function updateResult(action, codes, type) {
    var body = new URLSearchParams();
    body.append('codes', codes);
    body.append('type', type);
    fetch(action, { method: 'POST', body: body }).then(function (resp) {
        return resp.json();
    }).then(function (data) {
        var fCode = data.fCode || codes.split('~')[1];
        document.getElementById(fCode + '_result').value = data.message;
        if (data.value !== undefined)
            document.getElementById(fCode).value = data.value;
    });
}
