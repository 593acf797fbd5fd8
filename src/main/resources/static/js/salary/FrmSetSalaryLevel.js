// 设置员工薪资等级：列表每位员工前加勾选框，勾选后显示批量设置薪资等级的窗口
function trCheck() {
    document.querySelectorAll('#form2 a[href*="FrmSetSalaryLevel.modify?code="]').forEach(function (link) {
        var box = document.createElement('input');
        box.type = 'checkbox';
        box.name = 'items';
        box.value = new URL(link.href).searchParams.get('code');
        box.onchange = function () {
            var checked = document.querySelector('#form2 input[name="items"]:checked');
            document.getElementById('updateSalaryLevel').style.display = checked ? '' : 'none';
        };
        (link.closest('tr') || link.parentNode).firstElementChild.prepend(box);
    });
}

// 选择薪资等级（所选薪资方案中使用中的等级），填入代码与名称栏位
function showSalaryLevel(fields) {
    var ids = fields.split(',');
    var plan = document.getElementsByName('CalculatePlan_')[0];
    fetch('/services/SvrSalaryLevel.search?Used_=1&CalculatePlan_=' + encodeURIComponent(plan ? plan.value : ''))
        .then(function (resp) {
            return resp.json();
        }).then(function (data) {
            var select = document.createElement('select');
            select.add(new Option('', ''));
            (data.body || []).forEach(function (row) {
                select.add(new Option(row.Name_, row.Code_));
            });
            select.onchange = function () {
                document.getElementById(ids[0]).value = select.value;
                document.getElementById(ids[1]).value = select.value ? select.options[select.selectedIndex].text : '';
                select.remove();
            };
            document.getElementById(ids[1]).after(select);
        });
}

// 确认：把勾选的员工与所选薪资等级提交给 updateSalaryLevel
function submitSalaryLevel() {
    var level = document.getElementById('salaryLevel').value;
    if (!level) {
        document.getElementById('checkSalaryLevelMsg').textContent = '薪资等级不允许为空！';
        return;
    }
    document.getElementById('form2').action = document.getElementById('action').value;
    submitForm('form2', level);
}
