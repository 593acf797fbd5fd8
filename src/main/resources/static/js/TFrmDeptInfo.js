// 增加新部门、修改部门资料、增加子部门：光标置于必填的部门名称
function initAppend() {
    document.getElementById('Name_').focus();
}

function initModify() {
    document.getElementById('Name_').focus();
}

function initAppendChild() {
    document.getElementById('Name_').focus();
}
