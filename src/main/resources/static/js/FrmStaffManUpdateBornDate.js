// 增加新员工、修改员工资料：依身份证号填写出生日期与年龄
document.addEventListener('DOMContentLoaded', function () {
    document.getElementById('IDNumber_').addEventListener('input', updateBornDate);
});

// 身份证号第7~14位为出生日期（yyyyMMdd），年龄为今年减出生年份
function updateBornDate() {
    var id = document.getElementById('IDNumber_').value.trim();
    var bornDate = '', age = '';
    if (/^\d{17}[\dXx]$/.test(id)) {
        var y = +id.substring(6, 10), m = +id.substring(10, 12), d = +id.substring(12, 14);
        var date = new Date(y, m - 1, d);
        if (date.getFullYear() == y && date.getMonth() == m - 1 && date.getDate() == d) {
            bornDate = id.substring(6, 10) + '-' + id.substring(10, 12) + '-' + id.substring(12, 14);
            age = new Date().getFullYear() - y;
        }
    }
    document.getElementById('BirthDate_').value = bornDate;
    document.getElementById('Age_').value = age;
}
