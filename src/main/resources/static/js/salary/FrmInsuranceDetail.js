// 五险一金明细：修改缴纳基数或比例后，按 基数 × 比例 重算企业、个人承担金额及小计，保存时一并提交
function onGridEdit() {
    var cols = Array.from(document.querySelectorAll('#form2 col')).map(function (col) {
        return col.getAttribute('data-field');
    });
    document.querySelectorAll('#form2 tr[data-row]').forEach(function (tr) {
        var row = JSON.parse(tr.getAttribute('data-row'));
        var value = function (name) {
            var input = tr.querySelector('input[name="' + name + '"]');
            return Number(input ? input.value : row[name]) || 0;
        };
        var base = value('payment_base_'), enterprise = value('enterprise_ratio_'), personal = value('personal_ratio_');
        row.enterprise_amount_ = Math.round(base * enterprise * 100) / 100;
        row.personal_amount_ = Math.round(base * personal * 100) / 100;
        row.subtotal_ratio_ = Math.round((enterprise + personal) * 10000) / 10000;
        row.subtotal_amount_ = Math.round((row.enterprise_amount_ + row.personal_amount_) * 100) / 100;
        tr.setAttribute('data-row', JSON.stringify(row));
        ['enterprise_amount_', 'personal_amount_', 'subtotal_ratio_', 'subtotal_amount_'].forEach(function (name) {
            var i = cols.indexOf(name);
            if (i >= 0)
                tr.cells[i].textContent = row[name];
        });
    });
}
