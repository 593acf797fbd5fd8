// Stand-in for the platform's formula function contract: a named function that FunctionManage calls with its evaluated arguments.
package site.diteng.common.admin.other.func;

import java.util.List;

public interface IFunction {

    /** The name used in formulas, e.g. "locate" for locate(...); compared without case. */
    String name();

    /** Runs the function; the result is a number (Double) or a text (String). */
    Object call(FunctionManage manage, List<FunctionArg> args) throws FunctionException;
}
