/**
 * Stand-in for the platform's base of all web forms. The framework form (request, response,
 * session, dispatch, super-user check) already gives everything the project's forms call.
 */
package site.diteng.common.my.forms.ui;

import cn.cerc.mis.core.AbstractForm;

public abstract class CustomForm extends AbstractForm {
}
