// 答卷页面：获取短信验证码
function sendCode(button) {
    var form = button.form;
    var mobile = form.elements['mobile'].value;
    var key = form.elements['key'].value;
    fetch('/forms/FrmPaperShow.sendVerifyCode?mobile=' + encodeURIComponent(mobile) + '&key='
        + encodeURIComponent(key)).then(function (resp) {
        return resp.json();
    }).then(function (data) {
        if (data.message)
            alert(data.message);
    });
}
