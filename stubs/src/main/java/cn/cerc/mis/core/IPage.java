package cn.cerc.mis.core;

/**
 * Stand-in: what a form's method returns. The host calls execute() after the method ran; the page
 * writes its answer (HTML, JSON, a redirect, a download) to the form's response.
 */
public interface IPage {

    AbstractForm getForm();

    String execute() throws Exception;
}
