package cn.cerc.mis.core;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Stand-in for the framework's JSON answer: either the values added by put/setResultMessage, or the
 * object given to setData, written as JSON.
 */
public class JsonPage implements IPage {
    private final AbstractForm form;
    private final Map<String, Object> items = new LinkedHashMap<>();
    private Object data;

    public JsonPage(AbstractForm form) {
        this.form = form;
    }

    @Override
    public AbstractForm getForm() {
        return form;
    }

    public JsonPage put(String key, Object value) {
        items.put(key, value);
        return this;
    }

    public JsonPage setData(Object data) {
        this.data = data;
        return this;
    }

    public JsonPage setResultMessage(boolean result, String message) {
        items.put("result", result);
        items.put("message", message);
        return this;
    }

    public String toJson() {
        return new Gson().toJson(data != null ? data : items);
    }

    @Override
    public String execute() throws Exception {
        var response = form.getResponse();
        response.setContentType("application/json;charset=UTF-8");
        response.getWriter().print(toJson());
        return null;
    }
}
