// 导入人事档案：把所选薪资方案（field）作为 opera 随 form 提交给导入动作 action
function staffManImportAll(form, field, action) {
    var f = document.getElementById(form);
    f.action = action;
    submitForm(form, document.getElementsByName(field)[0].value);
}

// 薪资基础档：未审核记录的金额与备注可在表格中直接修改，保存时提交改过的记录（注：已审核的记录无法再修改！）
function page_main() {
    var grid = document.querySelector('#form2 table');
    if (!grid)
        return;
    var cols = Array.from(grid.querySelectorAll('col')).map(function (col) {
        return col.getAttribute('data-field') || '';
    });
    grid.querySelectorAll('tr').forEach(function (tr) {
        var box = tr.querySelector('input[name="checkBoxName"]');
        var final = tr.cells[cols.indexOf('Final_')];
        if (!box || (final && final.textContent == '是'))
            return;
        // 勾选框的值为 年月_员工工号
        tr.setAttribute('data-row', JSON.stringify({ StaffCode_: box.value.substring(box.value.indexOf('_') + 1) }));
        cols.forEach(function (code, i) {
            if (code == 'Remark_' || (code && code.indexOf('_') < 0)) {
                var input = document.createElement('input');
                input.name = code;
                input.value = tr.cells[i].textContent;
                input.setAttribute('data-old', input.value);
                tr.cells[i].replaceChildren(input);
            }
        });
    });
    var button = document.createElement('button');
    button.type = 'button';
    button.textContent = '保存';
    button.onclick = function () {
        updateData('FrmSalaryBasis.save');
    };
    document.querySelector('footer').append(button);
}
