// Stand-in for the platform's formula engine: parses a formula (numbers, 'text', #col and field references, + - * / with parentheses, name(args) calls) and runs the registered functions.
package site.diteng.common.admin.other.func;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.mysql.MysqlQuery;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionManage {
    private final IHandle handle;
    private final Map<String, IFunction> functions = new HashMap<>();
    private final Map<Integer, String[]> columns = new HashMap<>();
    private Function_Me me;

    public FunctionManage(IHandle handle) {
        this.handle = handle;
        addFunction(new Function_Math());
    }

    public IHandle getHandle() {
        return handle;
    }

    public FunctionManage addFunction(IFunction function) {
        functions.put(function.name().toLowerCase(), function);
        if (function instanceof Function_Me item)
            this.me = item;
        return this;
    }

    /** The row the formula is evaluated on: the current row of the registered me function. */
    public DataRow current() {
        return me == null ? null : me.getCurrent();
    }

    /** Evaluates the formula and returns its result as text (numbers without trailing zeros). */
    public String process(String formula) throws FunctionException {
        if (formula == null || formula.isBlank())
            return "";
        Parser parser = new Parser(formula);
        FunctionArg result = parser.expression();
        parser.skipSpace();
        if (!parser.atEnd())
            throw new FunctionException(String.format("公式 %s 在第 %d 个字符处有多余内容", formula, parser.pos + 1));
        return result.text();
    }

    /** Column number (t_custom_field.Col_) to its table and field code. */
    public String[] column(int col) throws FunctionException {
        String[] result = columns.get(col);
        if (result != null)
            return result;
        MysqlQuery query = new MysqlQuery(handle);
        query.add("select TCode_,FCode_ from %s", "t_custom_field");
        query.addWhere().eq("CorpNo_", handle.getCorpNo()).eq("Col_", col).build();
        query.openReadonly();
        if (query.eof())
            throw new FunctionException(String.format("栏位 #%d 不存在", col));
        result = new String[] { query.getString("TCode_"), query.getString("FCode_") };
        columns.put(col, result);
        return result;
    }

    public static double toNumber(Object value) throws FunctionException {
        if (value == null)
            return 0;
        if (value instanceof Number n)
            return n.doubleValue();
        if (value instanceof Boolean b)
            return b ? 1 : 0;
        String text = value.toString().trim();
        if (text.isEmpty())
            return 0;
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            throw new FunctionException(String.format("%s 不是数值", text));
        }
    }

    public static String format(double value) {
        if (value == Math.rint(value) && Math.abs(value) < 1e15)
            return String.valueOf((long) value);
        return BigDecimal.valueOf(value).setScale(4, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    /** math(expression): the value of its single argument, as a number. */
    private static class Function_Math implements IFunction {
        @Override
        public String name() {
            return "math";
        }

        @Override
        public Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException {
            if (args.size() != 1)
                throw new FunctionException("math 函数需要 1 个参数");
            return args.get(0).number();
        }
    }

    private class Parser {
        private final String text;
        private int pos;

        Parser(String text) {
            this.text = text;
        }

        boolean atEnd() {
            return pos >= text.length();
        }

        void skipSpace() {
            while (!atEnd() && Character.isWhitespace(text.charAt(pos)))
                pos++;
        }

        boolean take(char ch) {
            skipSpace();
            if (!atEnd() && text.charAt(pos) == ch) {
                pos++;
                return true;
            }
            return false;
        }

        FunctionArg expression() throws FunctionException {
            FunctionArg left = term();
            while (true) {
                if (take('+'))
                    left = FunctionArg.of(left.number() + term().number());
                else if (take('-'))
                    left = FunctionArg.of(left.number() - term().number());
                else
                    return left;
            }
        }

        FunctionArg term() throws FunctionException {
            FunctionArg left = factor();
            while (true) {
                if (take('*')) {
                    left = FunctionArg.of(left.number() * factor().number());
                } else if (take('/')) {
                    double divisor = factor().number();
                    if (divisor == 0)
                        throw new FunctionException(String.format("公式 %s 除数为零", text));
                    left = FunctionArg.of(left.number() / divisor);
                } else
                    return left;
            }
        }

        FunctionArg factor() throws FunctionException {
            skipSpace();
            if (atEnd())
                throw new FunctionException(String.format("公式 %s 不完整", text));
            char ch = text.charAt(pos);
            if (ch == '-') {
                pos++;
                return FunctionArg.of(-factor().number());
            }
            if (ch == '+') {
                pos++;
                return FunctionArg.of(factor().number());
            }
            if (ch == '(') {
                pos++;
                FunctionArg value = expression();
                if (!take(')'))
                    throw new FunctionException(String.format("公式 %s 缺少右括号", text));
                return value;
            }
            if (ch == '\'' || ch == '"') {
                int end = text.indexOf(ch, pos + 1);
                if (end < 0)
                    throw new FunctionException(String.format("公式 %s 的字符串缺少结束引号", text));
                String value = text.substring(pos + 1, end);
                pos = end + 1;
                return FunctionArg.of(value);
            }
            if (ch == '#') {
                pos++;
                int start = pos;
                while (!atEnd() && Character.isDigit(text.charAt(pos)))
                    pos++;
                if (start == pos)
                    throw new FunctionException(String.format("公式 %s 的 # 后缺少栏位编号", text));
                String[] column = column(Integer.parseInt(text.substring(start, pos)));
                return FunctionArg.ofField(FunctionManage.this, column[0], column[1]);
            }
            if (Character.isDigit(ch) || ch == '.') {
                int start = pos;
                while (!atEnd() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.'))
                    pos++;
                return FunctionArg.of(Double.parseDouble(text.substring(start, pos)));
            }
            if (Character.isLetter(ch) || ch == '_') {
                int start = pos;
                while (!atEnd() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
                    pos++;
                String name = text.substring(start, pos);
                if (take('('))
                    return call(name);
                return FunctionArg.ofField(FunctionManage.this, null, name);
            }
            throw new FunctionException(String.format("公式 %s 在第 %d 个字符处无法识别：%s", text, pos + 1, ch));
        }

        FunctionArg call(String name) throws FunctionException {
            IFunction function = functions.get(name.toLowerCase());
            if (function == null)
                throw new FunctionException(String.format("函数 %s 不存在", name));
            List<FunctionArg> args = new ArrayList<>();
            if (!take(')')) {
                do {
                    args.add(expression());
                } while (take(','));
                if (!take(')'))
                    throw new FunctionException(String.format("公式 %s 中函数 %s 缺少右括号", text, name));
            }
            Object result = function.call(FunctionManage.this, args);
            return FunctionArg.of(result);
        }
    }
}
