package cn.cerc.ui.page;

import com.google.gson.Gson;

/** Stand-in for the framework's ResultMessage: the result of an ajax call, written as JSON. */
public class ResultMessage {
    private boolean result;
    private String message;
    private String url;

    public ResultMessage setResult(boolean result) {
        this.result = result;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public ResultMessage setMessage(String message) {
        this.message = message;
        return this;
    }

    public ResultMessage setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
