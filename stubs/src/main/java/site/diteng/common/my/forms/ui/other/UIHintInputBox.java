/** Stand-in for the platform's labelled input box: a form with one labelled input (or text area) per line. */
package site.diteng.common.my.forms.ui.other;

import cn.cerc.ui.core.HtmlWriter;
import cn.cerc.ui.core.UIComponent;
import cn.cerc.ui.vcl.UIForm;
import cn.cerc.ui.vcl.UIInput;

public class UIHintInputBox extends UIComponent {
    private final UIForm form;

    /** A label in front of the inputs that follow it on the same line. */
    private static class Label extends UIComponent {
        private final String text;

        Label(UIComponent owner, String text) {
            super(owner);
            this.text = text;
        }

        @Override
        public void output(HtmlWriter html) {
            html.print("<div class=\"line\"><label>%s</label>", HtmlWriter.escape(text));
            super.output(html);
            html.println("</div>");
        }
    }

    /** A multi-line text input. */
    public static class TextArea extends UIComponent {
        private final String name;
        private String text = "";
        private int cols;
        private int rows;

        public TextArea(UIComponent owner, String name) {
            super(owner);
            this.name = name;
        }

        public TextArea setText(String text) {
            this.text = text;
            return this;
        }

        public TextArea setCols(int cols) {
            this.cols = cols;
            return this;
        }

        public TextArea setRows(int rows) {
            this.rows = rows;
            return this;
        }

        @Override
        public void output(HtmlWriter html) {
            html.print("<textarea name=\"%s\"", HtmlWriter.escape(name));
            if (cols > 0)
                html.print(" cols=\"%d\"", cols);
            if (rows > 0)
                html.print(" rows=\"%d\"", rows);
            html.print(">%s</textarea>", HtmlWriter.escape(text));
        }
    }

    public UIHintInputBox(UIComponent owner) {
        super(owner);
        form = new UIForm(this);
    }

    public UIForm getForm() {
        return form;
    }

    public UIInput addLine(String label, String type, String name, String placeholder) {
        UIInput input = new UIInput(new Label(form, label));
        input.setType(type);
        input.setName(name);
        input.setId(name);
        input.setPlaceholder(placeholder);
        return input;
    }

    /** A hidden input (no label). */
    public UIInput addHideLine(String name, String value) {
        UIInput input = new UIInput(form);
        input.setName(name);
        input.setValue(value);
        input.setType("hidden");
        return input;
    }

    /** An input with a button that asks for a verification code (the button runs a script). */
    public UIInput addSendCodeLine(String label, String name, String value, String placeholder, String buttonText,
            String onclick) {
        Label line = new Label(form, label);
        UIInput input = new UIInput(line);
        input.setName(name);
        input.setId(name);
        input.setValue(value);
        input.setPlaceholder(placeholder);
        new UIComponent(line) {
            @Override
            public void output(HtmlWriter html) {
                html.print("<button type=\"button\" onclick=\"%s\">%s</button>", HtmlWriter.escape(onclick),
                        HtmlWriter.escape(buttonText));
            }
        };
        return input;
    }

    public TextArea addTextArea(String label, String name) {
        return new TextArea(new Label(form, label), name);
    }

    @Override
    public void output(HtmlWriter html) {
        html.println("<div class=\"hintInputBox\">");
        super.output(html);
        html.println("</div>");
    }
}
