/*
 * Runs a questionnaire from intro page to result page. execute shows the paper name and time
 * limit, with a start button that links to startAnswer carrying a new guid, the start time and
 * it=1. startAnswer shows one question per request and keeps each answer in a Redis hash: the
 * field is the question number, and a "paper" field holds the corp, paper code, start time and
 * total. Saving sends the user to answer, which gathers identity, checks an SMS code when needed,
 * posts every stored answer to the remote append service, then deletes the hash. success shows a
 * summary only if the request's code matches the code that answer stored under the same msgId.
 */
package com.sytenix.exam.forms;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.Datetime;
import cn.cerc.db.core.Lang;
import cn.cerc.db.core.Utils;
import cn.cerc.db.redis.JedisFactory;
import cn.cerc.mis.client.ServiceExecuteException;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.core.AbstractForm;
import cn.cerc.mis.core.IPage;
import cn.cerc.mis.core.JsonPage;
import cn.cerc.mis.core.RedirectPage;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import cn.cerc.ui.core.UrlRecord;
import cn.cerc.ui.vcl.UIButton;
import cn.cerc.ui.vcl.UIDiv;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIInput;
import cn.cerc.ui.vcl.UIP;
import cn.cerc.ui.vcl.UISpan;
import cn.cerc.ui.vcl.ext.UIGroupBox;

import com.sytenix.exam.forms.ui.UIExamComma;
import com.sytenix.exam.utils.ExamPhoneVerify;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Description;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import redis.clients.jedis.Jedis;

import site.diteng.common.admin.entity.UserInfoEntity;
import site.diteng.common.admin.other.RemoteToken;
import site.diteng.common.admin.other.exception.UserNotFindException;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.common.admin.services.cache.UserList;
import site.diteng.common.my.forms.ui.UILoginPage;
import site.diteng.common.my.forms.ui.other.UIHintInputBox;
import site.diteng.common.my.forms.ui.parts.UIHeader;
import site.diteng.common.sign.HRServiceConfig;

/**
 * Prototype scope gives each lookup a new instance, so per-request state lives in locals, Redis
 * and MemoryBuffer rather than in fields.
 */
@Description("问卷答题页面")
@Permission("guest")
@Component
@Scope("prototype")
public class FrmPaperShow extends AbstractForm {
    private static final Logger log = LoggerFactory.getLogger(FrmPaperShow.class);
    /**
     * Used only by answer, to fill in the name and mobile of a logged-in user who left both empty.
     */
    @Autowired
    private UserList userList;

    /**
     * Both corpNo and paperCode are required; if either is empty, the page comes back with only a
     * message and no start button.
     */
    @Description("准备界面")
    public IPage execute() throws Exception {
        //创建界面
        UILoginPage jspPage = new UILoginPage(this);
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, getUserCode(), "FrmExamSummary")) {
            jspPage.addCssFile("css/FrmPaperShow.css");
            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo)) {
                return jspPage.setMessage("corpNo" + Lang.as(" 不允许为空"));
            }
            String paperCode = getRequest().getParameter("paperCode");
            if (Utils.isEmpty(paperCode)) {
                return jspPage.setMessage("paperCode" + Lang.as(" 不允许为空"));
            }
            //查询问卷信息
            ServiceSign svrPaperHead = HRServiceConfig.SvrExamPaperHead.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode));
            // A failed head lookup stops rendering and shows the service's own message.
            if (svrPaperHead.isFail()) {
                return jspPage.setMessage(svrPaperHead.dataOut().message());
            }
            DataSet dataPaperHead = svrPaperHead.dataOut();
            this.setName(dataPaperHead.getString("name_"));
            //渲染内容
            UIDiv div = new UIDiv(jspPage.getContent()).setCssClass("prepareDiv");
            UIDiv nameDiv = new UIDiv(div);
            new UISpan(nameDiv).setText(Lang.as("问卷名称："));
            new UISpan(nameDiv).setText(dataPaperHead.getString("name_"));
            UIDiv timeDiv = new UIDiv(div);
            new UISpan(timeDiv).setText(Lang.as("参考时间："));
            // limit_time_ is shown as a number of minutes; it is only displayed and is not
            // enforced anywhere on these pages.
            new UISpan(timeDiv).setText(String.format(Lang.as(" %s 分钟"), dataPaperHead.getString("limit_time_")));
            new UIDiv(div).setText(Lang.as("准备好答题了吗？"));
            UIButton button = new UIButton(div);
            UIButton yes = button.setText(Lang.as("准备好了"));
            yes.setCssClass("prepareYesBtn");
            //生成yes点击路径
            //问卷开始时间
            String datetime =  new Datetime().toString();

            // A new guid on every render means each click on the start button begins a separate
            // answer hash in Redis, so earlier partial answers are not resumed.
            String uuid = Utils.getGuid();
            // it=1 makes the first startAnswer request render question 1; the time parameter is
            // passed on to later steps as the start time of answering.
            String url = UrlRecord.builder("FrmPaperShow.startAnswer")
                    .put("uuid", uuid).put("time", datetime)
                    .put("corpNo", corpNo).put("paperCode", paperCode)
                    .put("it", "1")
                    .build().getUrl();
            yes.setClickUrl(url);

            log.info(url);

        }
        return jspPage;
    }

    /**
     * Serves every step of answering: the first visit from execute, and each previous/next/save
     * post from its own form. The answer to the question just shown arrives as answer_ and is
     * stored under the old it before it is moved.
     */
    @Description("调查问卷答题页面")
    public IPage startAnswer() {
        UILoginPage jspPage = new UILoginPage(this);

        jspPage.addCssFile("css/FrmPaperShow.css");
        //网站标题
        UIHeader header = jspPage.getHeader();
        header.setPageTitle(Lang.as("调查问卷"));
        String msgId = getRequest().getParameter("msgId");
        // If no msgId is given, a random 5-character id is made here and then carried in a hidden
        // input, so later posts reuse the same message buffers.
        msgId = Utils.isEmpty(msgId) ? Utils.getStrRandom(5) : msgId;
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmExamPaper" + ".startAnswer")) {
            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo)) {
                return jspPage.setMessage("corpNo" + Lang.as(" 不允许为空"));
            }
            String time = getRequest().getParameter("time");
            if (Utils.isEmpty(time)) {
                return jspPage.setMessage(Lang.as("开始答题时间不允许为空"));
            }
            String paperCode = getRequest().getParameter("paperCode");
            if (Utils.isEmpty(paperCode)) {
                return jspPage.setMessage("paperCode" + Lang.as(" 不允许为空"));
            }
            String it = getRequest().getParameter("it");
            if (Utils.isEmpty(it)) {
                return jspPage.setMessage("it" + Lang.as(" 不允许为空"));
            }
            String uuid = getRequest().getParameter("uuid");
            if (Utils.isEmpty(uuid)) {
                return jspPage.setMessage("uuid" + Lang.as(" 不允许为空"));
            }
            // May be null when the question has no answer; each save branch below turns an empty
            // value into "" before storing.
            String last_answer = getRequest().getParameter("answer_");


            //远程下载问卷信息
            ServiceSign svrPaperHead = HRServiceConfig.SvrExamPaperHead.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode));
            if (svrPaperHead.isFail()) {
                return jspPage.setMessage(svrPaperHead.dataOut().message());
            }

            this.setName(svrPaperHead.dataOut().getString("name_"));


            //生成redis中key
            String key = MemoryBuffer.buildObjectKey(getClass(), String.join(".", paperCode, uuid));

            //渲染内容
            UIDiv contentDiv = new UIDiv(jspPage.getContent());
            UIForm form = new UIForm(contentDiv);
            //判断提交动作
            String submit = getRequest().getParameter("submit");
            // it is parsed without a guard, so a value that is not a number throws
            // NumberFormatException here.
            int current = Integer.valueOf(it);
            // Example: it=3 and submit=previous stores answer_ under field "3", sets current to 2,
            // and renders question 2. Each save resets the hash expiry to MemoryBuffer.TIMEOUT, so
            // answering keeps the hash alive.
            if (submit != null && "previous".equals(submit)) {
                //保存当前答案
                if (Utils.isEmpty(last_answer)) last_answer = "";
                try (Jedis redis = JedisFactory.getJedis()) {
                    redis.hset(key, it, last_answer);
                    redis.expire(key, MemoryBuffer.TIMEOUT);
                }
                //上一题
                current--;
            } else if (submit != null && "next".equals(submit)) {
                //保存当前答案
                if (Utils.isEmpty(last_answer)) last_answer = "";
                try (Jedis redis = JedisFactory.getJedis()) {
                    redis.hset(key, it, last_answer);
                    redis.expire(key, MemoryBuffer.TIMEOUT);
                }
                //下一题
                current++;
            } else if (submit != null && "append".equals(submit)) {
                //保存当前答案
                if (Utils.isEmpty(last_answer)) last_answer = "";
                try (Jedis redis = JedisFactory.getJedis()) {
                    redis.hset(key, it, last_answer);
                    redis.expire(key, MemoryBuffer.TIMEOUT);
                }
                return new RedirectPage(this).setUrl("FrmPaperShow.answer").put("key", key)
                        .put("msgId", msgId);
            }
            //定义form
            form.setId("form");
            // paperCode and uuid travel in the action URL rather than as hidden inputs, so the
            // next post gets the same Redis key.
            form.setAction(String.format("FrmPaperShow.startAnswer?paperCode=%s&uuid=%s", paperCode, uuid));
            new UIInput(form).setName("msgId").setValue(msgId).setHidden(true);
            //key用于存答案
            new UIInput(form).setName("key").setValue(key).setHidden(true);
            //corpNo，paperCode用于下载问卷信息
            new UIInput(form).setName("corpNo").setValue(corpNo).setHidden(true);
            new UIInput(form).setName("paperCode").setValue(paperCode).setHidden(true);
            //用于存储上次的答案
            new UIInput(form).setName("last_answer").setValue(last_answer).setHidden(true);

            //it，用于定位PaperBody数据
            new UIInput(form).setName("it").setValue(String.valueOf(current)).setHidden(true);
            //定义时间用于计算用户答题时间
            new UIInput(form).setName("time").setValue(String.valueOf(time)).setHidden(true);
            //远程获取总题目数量
            ServiceSign svr = HRServiceConfig.SvrExamPaperBody.searchBody.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode));
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            // The total is the number of rows that searchBody returns; it is used for the button
            // limits below and for the completeness check in answer.
            int total = svr.dataOut().size();
            try (Jedis redis = JedisFactory.getJedis()) {
                // Written on every render and overwritten with the same values; answer reads
                // corpNo, paperCode, time and total from this JSON.
                redis.hset(key, "paper", DataRow.of("corpNo", corpNo, "paperCode", paperCode, "time", time, "total", total).json());
            }

            //远程获取答题内容数据(参数it，从UI界面获取)
            ServiceSign paperBodyOne = HRServiceConfig.SvrExamPaperBody.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode, "it_", String.valueOf(current)));
            if (paperBodyOne.isFail()) {
                return jspPage.setMessage(paperBodyOne.dataOut().message());
            }
            //渲染答题内容

            UIDiv titleDiv = new UIDiv(form).setCssClass("titleDiv");
            paperBodyOne.dataOut().setValue("total", total);

            paperBodyOne.dataOut().setValue("total", total);

            //如果redis有值输出信息
            try (Jedis redis = JedisFactory.getJedis()) {
                // Any stored value other than "" is copied into answer_. That includes null for a
                // question not yet visited, so a saved answer is shown again when the user returns
                // to it.
                if (!"".equals(redis.hget(key, String.valueOf(current)))) {
                    paperBodyOne.dataOut().setValue("answer_", redis.hget(key, String.valueOf(current)));
                }
            }

            //渲染题目
            new UIExamComma(titleDiv, paperBodyOne.dataOut().current());
            //按钮
            UIDiv buttonDiv = new UIDiv(titleDiv).setCssClass("btnDiv");
            //上一题
            if (current > 1 && current <= total) {
                new UIButton(buttonDiv).setText(Lang.as("上一题")).setName("submit").setValue("previous");
            }
            //提交考试
            new UIButton(buttonDiv).setText(Lang.as("保存")).setValue("append").setName("submit");
            //下一题
            if (current < total) {
                new UIButton(buttonDiv).setText(Lang.as("下一题")).setName("submit").setValue("next");
            }

            //加载其他消息
            try (MemoryBuffer innerBuff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.startAnswer")) {
                String msg = jspPage.getValue(innerBuff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    innerBuff.setValue("msg", "");
                }
            }

            // Same show-once handling for messages kept in the outer buffer opened at the top of
            // this method.
            String msg = jspPage.getValue(buff, "msg");
            if (!"".equals(msg)) {
                jspPage.setMessage(msg);
                buff.setValue("msg", "");
            }


        }
        return jspPage;
    }

    /**
     * Shown first as a form, then posted to itself with submit=append. On success it submits the
     * answers and redirects; on failure the message is kept in buff and shown on the same page.
     */
    public IPage answer() throws ServiceExecuteException, UserNotFindException {

        UILoginPage jspPage = new UILoginPage(this);
        jspPage.addScriptFile("js/FrmPaperShow.js");
        this.setName(Lang.as("输入信息"));
        jspPage.addCssFile("css/FrmPaperShow.css");
        String key = getRequest().getParameter("key");
        // key names the Redis hash built by startAnswer, and msgId scopes the MemoryBuffer used
        // for form values and messages; both are required.
        if (Utils.isEmpty(key)) {
            return jspPage.setMessage(Lang.as("key 不允许为空"));
        }

        String msgId = getRequest().getParameter("msgId");
        if (Utils.isEmpty(msgId)) {
            return jspPage.setMessage(Lang.as("msgId 不允许为空"));
        }

        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.answer")) {
            try (Jedis redis = JedisFactory.getJedis()) {
                //从redis中取出paper(用于提交数据库对应存入corp,paperCode)
                String paperText = redis.hget(key, "paper");
                DataRow dataJson = new DataRow().setJson(paperText);

                //答题未完成弹框提示（hash中除答案外还含有paper字段）
                boolean result = redis.hlen(key) - 1 < dataJson.getInt("total") || redis.hvals(key).stream().anyMatch(Utils::isEmpty);
                if (result) {
                    // This hidden input exists only when answers are missing. The script below
                    // reads it, and only then asks the user to confirm.
                    UIInput input = new UIInput(jspPage.getContent()).setName("result").setValue("true");
                    input.setId("result");
                    input.setHidden(true);
                }
                // The second if sits outside the first. When no confirm ran, r stays undefined,
                // and undefined==false is false in JavaScript, so the page stays where it is.
                jspPage.addScriptCode(html -> html.println("let result = $('#result').val();\n" +
                        "if(result)\n" +
                        "    var r=confirm(\"%s\");\n" +
                        "        if (r==false)\n" +
                        "            window.history.go(-1);\n" +
                        "", Lang.as("还有题目未答完，你确认提交吗?")));
                //从其他内存获取信息
                String remark = jspPage.getValue(buff, "remark");
                String name = jspPage.getValue(buff, "name");
                String mobile = jspPage.getValue(buff, "mobile");

                UIGroupBox box = new UIGroupBox(jspPage.getContent());
                box.setCssClass("input_block");
                UIHintInputBox hintInputBox = new UIHintInputBox(box);
                // 从UIHintInputBox获取表单用于添加提交数据
                UIForm form = hintInputBox.getForm();
                form.setId("form").setCssClass("titleForm");
                form.setAction(String.format("FrmPaperShow.answer?key=%s&msgId=%s", key, msgId));

                // Name, mobile and SMS code fields appear only when there is no user code, i.e. no
                // logged-in user. The hidden key line sends the hash key along, and the send-code
                // line uses it.
                if (Utils.isEmpty(getUserCode())) {
                    hintInputBox
                            .addLine(Lang.as("姓名："), "text", "name", Lang.as("请输入姓名"))
                            .setValue(name);
                    hintInputBox.addHideLine("key", key).setType("hidden");
                    hintInputBox
                            .addLine(Lang.as("手机号码："), "tel", "mobile", Lang.as("输入手机号码"))
                            .setPattern("[0-9]*").setValue(mobile);
                    hintInputBox
                            .addSendCodeLine(Lang.as("验证码："), "verify_code", getRequest().getParameter("verify_code"),
                                    Lang.as("输入短信验证码"), Lang.as("获取验证码"), "sendCode(this)")
                            .setType("text");
                }
                hintInputBox
                        .addTextArea(Lang.as("备注："), "remark")
                        .setText(remark)
                        .setCols(22)
                        .setRows(6);

                // Back is a plain button with a script that goes back in history, so it never
                // posts submit=append.
                UIDiv buttonDiv = new UIDiv(form).setCssClass("submitDiv");

                new UIButton(buttonDiv).setText(Lang.as("提交")).setName("submit").setValue("append");
                new UIButton(buttonDiv).setType("button").setText(Lang.as("返回")).setName("submit").setOnclick("window.history.go(-1);");

                String submit = getRequest().getParameter("submit");
                if (submit != null && "append".equals(submit)) {
                    //验证手机号码
                    String verifyCode = getRequest().getParameter("verify_code");
                    // A logged-in user who gave neither mobile nor name gets both from UserList;
                    // if the user is not found, UserNotFindException is thrown. In every other
                    // case mobile, name and code are all required and the code is checked against
                    // this mobile and key.
                    if (Utils.isEmpty(mobile) && Utils.isEmpty(name) && !Utils.isEmpty(getUserCode())) {
                        UserInfoEntity userRecord = userList.get(getUserCode()).orElseThrow(() -> new UserNotFindException(getUserCode()));
                        mobile = userRecord.getMobile_();
                        name = userRecord.getName_();
                    } else {
                        if (Utils.isEmpty(mobile)) {
                            return jspPage.setMessage(Lang.as("手机号码不允许为空"));
                        } else if (Utils.isEmpty(name)) {
                            return jspPage.setMessage(Lang.as("姓名不允许为空"));
                        } else if (Utils.isEmpty(verifyCode)) {
                            return jspPage.setMessage(Lang.as("验证码不允许为空"));
                        }

                        ExamPhoneVerify examPhoneVerify = new ExamPhoneVerify(this);
                        try {
                            // Any verify failure is logged and its message shown; nothing is
                            // submitted.
                            examPhoneVerify.verifyMachine(mobile, key, verifyCode);
                        } catch (Exception e) {
                            log.error(e.getMessage(), e);
                            return jspPage.setMessage(e.getMessage());
                        }
                    }


                    //从redis循环取出数据
                    Map<String, String> hgetAll = redis.hgetAll(key);
                    DataSet data = new DataSet();
                    for (Map.Entry<String, String> entry : hgetAll.entrySet()) {
                        if ("paper".equals(entry.getKey())) {
                            continue;
                        }
                        data.append();
                        String k = entry.getKey();
                        data.setValue("it_", k);
                        String v = entry.getValue();
                        data.setValue("answer_", v);
                    }

                    // The mobile is stored as code_; success later uses it, together with corp and
                    // paper, to look up this submission.
                    data.head().setValue("code_", mobile);
                    data.head().setValue("name_", name);
                    data.head().setValue("remark_", remark);

                    //保存corp
                    String corpNo = dataJson.getString("corpNo");
                    data.head().setValue("corp_no_", corpNo);
                    //保存paper_code
                    String paperCode = dataJson.getString("paperCode");
                    data.head().setValue("paper_code_", paperCode);
                    //保存开始答题时间time_
                    String time = dataJson.getString("time");
                    data.head().setValue("time_", time);

                    //保存 提交时间submit_time_
                    String submitTime = dataJson.getString("submitTime");
                    data.head().setValue("submit_time_", submitTime);
                    //到服务中提交
                    ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.append.callRemote(new RemoteToken(this, corpNo), data);

                    // Only after the remote append succeeds are the Redis hash and the form buffer
                    // cleared. On failure both stay, so the user can post again.
                    if (!svr.isFail()) {
                        //redis删除key
                        redis.del(key);
                        //清空其他内存
                        buff.clear();
                        //记录本次提交人，供交卷成功页面核对
                        try (MemoryBuffer successBuff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.success")) {
                            // success compares its code parameter with this value, so the result
                            // page opens only for a msgId whose buffer holds the same code.
                            successBuff.setValue("code", data.head().getString("code_"));
                        }
                        return new RedirectPage(this, "FrmPaperShow.success").put("msgId", msgId)
                                .put("corpNo", corpNo).put("code", data.head().getString("code_")).put("paperCode", paperCode);
                    } else {
                        buff.setValue("msg", svr.dataOut().message());
                    }
                }

                // Shows a pending message once, including a failure message just stored above,
                // then clears it.
                String msg = jspPage.getValue(buff, "msg");
                if (!"".equals(msg)) {
                    jspPage.setMessage(msg);
                    buff.setValue("msg", "");
                }

            }
        }
        return jspPage;
    }

    /**
     * Builds the result page from four remote calls: the user's answers, the user record, the
     * paper's questions and the paper head. Any failed call stops rendering and shows that call's
     * message.
     */
    @Description("交卷成功页面")
    public IPage success() {
        UILoginPage jspPage = new UILoginPage(this);
        jspPage.addCssFile("css/FrmPaperShow.css");
        jspPage.addScriptFile("js/FrmPaperShow.js");
        this.setName(Lang.as("交卷成功"));
        String msgId = getRequest().getParameter("msgId");
        try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, msgId, "FrmPaperShow.success")) {
            String corpNo = getRequest().getParameter("corpNo");
            if (Utils.isEmpty(corpNo)) {
                return jspPage.setMessage(Lang.as("corpNo 不允许为空"));
            }
            String userCode = getRequest().getParameter("code");
            if (Utils.isEmpty(userCode)) {
                return jspPage.setMessage(Lang.as("userCode 不允许为空"));
            }
            // An empty or missing code in the buffer never equals the non-empty parameter, so the
            // page is refused.
            if (!userCode.equals(buff.getString("code"))) {
                return jspPage.setMessage(Lang.as("无权查看此答卷"));
            }
            String paperCode = getRequest().getParameter("paperCode");
            if (Utils.isEmpty(paperCode)) {
                return jspPage.setMessage(Lang.as("paperCode 不允许为空"));
            }

            //远程获取用户回答的问卷
            ServiceSign svr = HRServiceConfig.SvrExamUserAnswer.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode, "code_", userCode));
            if (svr.isFail()) {
                return jspPage.setMessage(svr.dataOut().message());
            }
            DataSet dataAnswer = svr.dataOut();
            //远程获取用户信息
            ServiceSign svrUser = HRServiceConfig.SvrExamUserAnswer.searchUser.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode, "code_", userCode));
            if (svrUser.isFail()) {
                return jspPage.setMessage(svrUser.dataOut().message());
            }
            DataSet dataUser = svrUser.dataOut();
            //远程获取问卷应有题目（一共多少题）
            ServiceSign svrBody = HRServiceConfig.SvrExamPaperBody.searchBody.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode));
            if (svrBody.isFail()) {
                return jspPage.setMessage(svrBody.dataOut().message());
            }
            DataSet dataPaper = svrBody.dataOut();
            //远程获取问卷头部信息
            ServiceSign svrPaperHead = HRServiceConfig.SvrExamPaperHead.download.callRemote(new RemoteToken(this, corpNo),
                    DataRow.of("corp_no_", corpNo, "paper_code_", paperCode));
            if (svrPaperHead.isFail()) {
                return jspPage.setMessage(svrPaperHead.dataOut().message());
            }
            DataSet dataPaperHead = svrPaperHead.dataOut();

            // Only the hour and minute are shown, so the date of starting and submitting does not
            // appear.
            String submit = dataUser.getDatetime("submit_time_").format("HH:mm");
            String beginTime = dataUser.getDatetime("begin_time_").format("HH:mm");

            //渲染结果
            UIDiv uiDiv = new UIDiv(jspPage.getContent()).setCssClass("resultsDiv");
            new UIP(uiDiv).setText(String.format("%s", dataUser.getString("name_")));
            new UIP(uiDiv).setText(String.format(Lang.as("恭喜您，%s 提交成功！"), dataPaperHead.getString("name_")));
            new UIP(uiDiv).setText(String.format(Lang.as("您的答卷编号为 %s "), dataUser.getString("UID_")));
            // The answered count is the number of answer rows returned, which includes answers
            // submitted as empty text; the total is the question count from searchBody.
            new UIP(uiDiv).setText(String.format(Lang.as("一共 %d 题，已答 %d 题"), dataPaper.size(), dataAnswer.size()));
            new UIP(uiDiv).setText(String.format(Lang.as("开始答卷：%s"), beginTime));
            new UIP(uiDiv).setText(String.format(Lang.as("完成交卷：%s"), submit));
            // used_time_ is read straight from the user record and is not computed here.
            new UIP(uiDiv).setText(String.format(Lang.as("答题耗时：%d 分钟"), dataUser.getInt("used_time_")));
            new UIP(uiDiv).setText(Lang.as("我们稍后会联系你"));
            new UIP(uiDiv).setText(Lang.as("感谢你回答此问卷， 祝你生活愉快！"));

        }

        return jspPage;
    }

    /**
     * Returns JSON with message and result. The two early returns for an empty mobile or key set
     * only message and leave result out.
     */
    public IPage sendVerifyCode() {
        //创建json页面
        JsonPage page = new JsonPage(this);
        String mobile = getRequest().getParameter("mobile");
        String lastkey = getRequest().getParameter("key");
        if (Utils.isEmpty(mobile)) {
            page.put("message", Lang.as("手机号码不允许为空，请重新输入！"));
            return page;
        }

        if (Utils.isEmpty(lastkey)) {
            page.put("message", "key" + Lang.as("不允许为空"));
            return page;
        }

        ExamPhoneVerify examPhoneVerify = new ExamPhoneVerify(this);

        try {
            // The hash key is passed with the mobile, the same pair that answer later gives to
            // verifyMachine, so a code sent here can be checked there.
            examPhoneVerify.sendVerifyCode(mobile, lastkey);
        } catch (Exception e) {
            page.put("message", e.getMessage());
            page.put("result", false);
            return page;
        }

        // On success the message comes from the verifier itself, not from fixed text.
        page.put("message", examPhoneVerify.getMessage());
        page.put("result", true);


        return page;
    }

    public String _call(String funcId) throws Exception {
        return super.callDefault(funcId);
    }

}
