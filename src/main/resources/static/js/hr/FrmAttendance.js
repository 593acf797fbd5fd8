// 考勤打卡：手机的定位与拍照在此不重建，地址、位置与照片在一个小表单中填写后提交到 FrmAttendance.clockIn
function clockIn() {
    if (document.getElementById('clockIn'))
        return;
    var form = document.createElement('form');
    form.id = 'clockIn';
    form.innerHTML = '地址：<input name="Address_"/> 位置：<input name="Position_"/> 备注：<input name="Remark_"/>'
        + ' 照片：<input type="file" name="file1" accept=".jpg,.jpeg,.png"/> <button type="submit">打卡</button>';
    form.onsubmit = function (e) {
        e.preventDefault();
        fetch('FrmAttendance.clockIn', { method: 'POST', body: new FormData(form) }).then(function (resp) {
            return resp.json();
        }).then(function (data) {
            alert(data.message);
            if (data.result)
                location.reload();
        });
    };
    document.getElementById('content').appendChild(form);
}
