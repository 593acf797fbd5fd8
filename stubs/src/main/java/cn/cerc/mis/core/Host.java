package cn.cerc.mis.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jetty.ee10.servlet.ServletContextHandler;
import org.eclipse.jetty.ee10.servlet.ServletHolder;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.util.ClassUtils;

import cn.cerc.db.core.DataRow;
import cn.cerc.db.core.DataSet;
import cn.cerc.db.core.IHandle;
import cn.cerc.db.core.ISession;
import cn.cerc.db.core.SessionHolder;
import cn.cerc.db.core.ServerConfig;
import cn.cerc.mis.client.ServiceSign;
import cn.cerc.mis.other.MemoryBuffer;
import cn.cerc.mis.security.Permission;
import cn.cerc.mis.security.Webform;
import cn.cerc.ui.core.HtmlWriter;
import jakarta.servlet.MultipartConfigElement;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;
import site.diteng.common.admin.services.cache.BufferType;
import site.diteng.csp.api.ApiQRCode;
import site.diteng.csp.api.CspServer;

/**
 * Stand-in for the platform's web host: Jetty on 127.0.0.1 (setting http.port) and a Spring context
 * scanning the project and the stand-ins; applies schema.sql at start. Dispatch:
 * /forms/FrmX.method runs a form, /services/SvrX.method runs a service and answers its dataOut as
 * JSON, /files/... serves the stored files, /i.&lt;code&gt; opens a QR code's form (FrmPaperDecoder with
 * parameter code), / links the module pages. Sign-in is not rebuilt: one
 * session for the whole host, built from the settings; a visitor who came by a QR link gets a
 * session without a user (the corp of the code) for the guest forms.
 */
public class Host {
    private static final String[] MODULES = { "Hr", "McAttend", "McSalary" };
    private static final String VISITOR = "visitor";
    private static Server server;
    private static AnnotationConfigApplicationContext context;
    private static ISession session;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(ServerConfig.getProperty("http.port", "8080"));
        start(port);
        System.out.println("host listening on http://127.0.0.1:" + getPort() + "/");
        server.join();
    }

    /** Starts the host on the port (0 = any free port) and returns the port it listens on. */
    public static synchronized int start(int port) throws Exception {
        if (server != null) {
            return getPort();
        }
        session = buildSession();
        context = new AnnotationConfigApplicationContext(Application.PACKAGES);
        Application.setContext(context);
        applySchema();

        Server jetty = new Server();
        ServerConnector connector = new ServerConnector(jetty);
        connector.setHost("127.0.0.1");
        connector.setPort(port);
        jetty.addConnector(connector);

        Path files = filesDir();
        // The context's folder is the files folder; "uploads" exists so getRealPath("uploads") has a path.
        Files.createDirectories(files.resolve("uploads"));
        ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
        handler.setContextPath("/");
        handler.setBaseResourceAsPath(files);
        ServletHolder holder = new ServletHolder(new HostServlet());
        Path uploads = Files.createTempDirectory("host-uploads");
        holder.getRegistration().setMultipartConfig(
                new MultipartConfigElement(uploads.toString(), 50L * 1024 * 1024, 60L * 1024 * 1024, 64 * 1024));
        handler.addServlet(holder, "/*");
        jetty.setHandler(handler);
        jetty.start();
        server = jetty;
        return getPort();
    }

    public static int getPort() {
        return server == null ? -1 : ((ServerConnector) server.getConnectors()[0]).getLocalPort();
    }

    /** The one session of the host (tests may change its corp no or permissions). */
    public static synchronized ISession getSession() {
        if (session == null) {
            session = buildSession();
        }
        return session;
    }

    private static ISession buildSession() {
        String corpNo = ServerConfig.getProperty("session.corpNo", "100001");
        String userCode = ServerConfig.getProperty("session.userCode", "admin");
        String userName = ServerConfig.getProperty("session.userName", userCode);
        ISession result = new ISession(corpNo, userCode, userName);
        for (String item : ServerConfig.getProperty("session.permissions", "*").split(",")) {
            if (!item.trim().isEmpty()) {
                result.getPermissions().add(item.trim());
            }
        }
        return result;
    }

    private static Path filesDir() {
        return Path.of(ServerConfig.getProperty("files.dir", "target/files")).toAbsolutePath().normalize();
    }

    /** Runs schema.sql from the classpath: statements end with ";" at the end of a line. */
    public static void applySchema() throws IOException, SQLException {
        InputStream in = Host.class.getClassLoader().getResourceAsStream("schema.sql");
        if (in == null) {
            return;
        }
        String url = ServerConfig.getProperty("db.url", "jdbc:mariadb://127.0.0.1:3306/hr");
        String user = ServerConfig.getProperty("db.user", "hr");
        String password = ServerConfig.getProperty("db.password", "hr");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                Connection conn = DriverManager.getConnection(url, user, password);
                Statement st = conn.createStatement()) {
            StringBuilder sql = new StringBuilder();
            boolean hasCode = false;
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                if (trimmed.isEmpty() || trimmed.startsWith("--")) {
                    continue;
                }
                sql.append(line).append('\n');
                hasCode = true;
                if (trimmed.endsWith(";")) {
                    String text = sql.toString().trim();
                    st.execute(text.substring(0, text.length() - 1));
                    sql.setLength(0);
                    hasCode = false;
                }
            }
            if (hasCode) {
                st.execute(sql.toString());
            }
        }
    }

    private static boolean granted(ISession session, Class<?> clazz) {
        Permission permission = clazz.getAnnotation(Permission.class);
        if (permission == null) {
            return true;
        }
        String code = permission.value();
        return code.isEmpty() || Permission.USERS.equals(code) || Permission.GUEST.equals(code)
                || session.getPermissions().contains("*") || session.getPermissions().contains(code);
    }

    /**
     * Makes the parameter named by dialogField equal workerCode (the choice of a selection form); a
     * value posted in the body wins over the address's (the page posts back to it after a choice).
     */
    private static final class DialogRequest extends HttpServletRequestWrapper {
        private final String field;
        private final String value;
        /** How many values of each name the address holds: they come first, those of the body after them. */
        private final Map<String, Integer> inQuery = new HashMap<>();

        DialogRequest(HttpServletRequest request, String field, String value) {
            super(request);
            this.field = field;
            this.value = value;
            for (String pair : (request.getQueryString() == null ? "" : request.getQueryString()).split("&"))
                inQuery.merge(URLDecoder.decode(pair.split("=", 2)[0], StandardCharsets.UTF_8), 1, Integer::sum);
        }

        @Override
        public String getParameter(String name) {
            String[] values = getParameterValues(name);
            return values == null || values.length == 0 ? null : values[0];
        }

        @Override
        public String[] getParameterValues(String name) {
            String[] values = super.getParameterValues(name);
            int fromAddress = inQuery.getOrDefault(name, 0);
            if (values != null && values.length > fromAddress)
                return Arrays.copyOfRange(values, fromAddress, values.length);
            return field.equals(name) ? new String[] { value } : values;
        }

        @Override
        public Map<String, String[]> getParameterMap() {
            Map<String, String[]> map = new LinkedHashMap<>();
            for (String name : super.getParameterMap().keySet())
                map.put(name, getParameterValues(name));
            map.put(field, getParameterValues(field));
            return Collections.unmodifiableMap(map);
        }

        @Override
        public Enumeration<String> getParameterNames() {
            return Collections.enumeration(getParameterMap().keySet());
        }
    }

    private static final class HostServlet extends HttpServlet {
        private static final long serialVersionUID = 1L;

        @Override
        protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            req.setCharacterEncoding("UTF-8");
            resp.setCharacterEncoding("UTF-8");
            String path = req.getPathInfo();
            if (path == null) {
                path = req.getServletPath();
            }
            ISession current = getSession();
            String device = req.getParameter("device");
            if ("phone".equals(device)) {
                current.setPhone(true);
            } else if ("pc".equals(device)) {
                current.setPhone(false);
            }
            try {
                if (path == null || path.isEmpty() || "/".equals(path)) {
                    index(resp);
                } else if (path.startsWith("/forms/")) {
                    form(req, resp, current, path.substring("/forms/".length()));
                } else if (path.startsWith("/services/")) {
                    service(req, resp, current, path.substring("/services/".length()));
                } else if (path.startsWith("/i.")) {
                    // a QR code's short link: the paper decoder form with parameter code, for a visitor
                    String code = path.substring("/i.".length());
                    ISession visitor = new ISession(current.getCorpNo(), "", "");
                    IHandle handle = new SessionHolder();
                    handle.setSession(visitor);
                    DataSet qrcode = CspServer.target(ApiQRCode.class).download(handle, DataRow.of("code_", code));
                    if (!qrcode.eof())
                        visitor.setCorpNo(qrcode.getString("corp_no_"));
                    req.getSession().setAttribute(VISITOR, visitor);
                    form(new DialogRequest(req, "code", code), resp, current, "FrmPaperDecoder");
                } else if (path.startsWith("/files/")) {
                    file(resp, path.substring("/files/".length()));
                } else if ((path.startsWith("/js/") || path.startsWith("/css/") || path.startsWith("/images/"))
                        && !path.contains("..")) {
                    // the pages' own scripts and stylesheets, and images, that ship with the program
                    resource(resp, path);
                } else {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!resp.isCommitted()) {
                    resp.resetBuffer();
                    resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    resp.setContentType("text/html;charset=UTF-8");
                    String message = e.getMessage() == null ? e.getClass().getName() : e.getMessage();
                    resp.getWriter().print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Error</title></head>"
                            + "<body><h1>Error</h1><p class=\"error\">" + HtmlWriter.escape(message) + "</p></body></html>");
                }
            }
        }

        private void index(HttpServletResponse resp) throws IOException {
            resp.setContentType("text/html;charset=UTF-8");
            PrintWriter out = resp.getWriter();
            out.print("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>HR</title></head><body><ul>");
            for (String module : MODULES) {
                Object bean = Application.getBeanBySimpleName(module);
                String name = module;
                if (bean != null) {
                    Webform webform = ClassUtils.getUserClass(bean.getClass()).getAnnotation(Webform.class);
                    if (webform != null) {
                        name = webform.name();
                    }
                }
                out.print("<li><a href=\"/forms/" + module + "\">" + HtmlWriter.escape(name) + "</a></li>");
            }
            out.print("</ul></body></html>");
        }

        private void form(HttpServletRequest req, HttpServletResponse resp, ISession current, String site)
                throws Exception {
            int dot = site.indexOf('.');
            String formId = dot < 0 ? site : site.substring(0, dot);
            String method = dot < 0 ? "" : site.substring(dot + 1);
            Object bean = formId.isEmpty() ? null : Application.getBeanBySimpleName(formId);
            if (bean == null && !formId.isEmpty()) // linked with a small first letter, as the module "hr"
                bean = Application.getBeanBySimpleName(Character.toUpperCase(formId.charAt(0)) + formId.substring(1));
            if (!(bean instanceof AbstractForm form)) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, "form not found: " + formId);
                return;
            }
            if (!granted(current, ClassUtils.getUserClass(form.getClass()))) {
                resp.sendError(HttpServletResponse.SC_FORBIDDEN, "permission denied: " + formId);
                return;
            }
            Permission permission = ClassUtils.getUserClass(form.getClass()).getAnnotation(Permission.class);
            if (req.getSession(false) != null && req.getSession(false).getAttribute(VISITOR) instanceof ISession visitor
                    && permission != null && Permission.GUEST.equals(permission.value()))
                current = visitor; // the QR link's visitor is not signed in
            HttpServletRequest request = req;
            String selectTarget = req.getParameter("selectTarget");
            if (selectTarget != null) {
                try (MemoryBuffer buff = new MemoryBuffer(BufferType.getUserForm, current.getUserCode(), formId)) {
                    buff.setValue("selectTarget", selectTarget);
                    String selectTitle = req.getParameter("selectTitle");
                    if (selectTitle != null) {
                        buff.setValue("selectTitle", selectTitle);
                    }
                }
                String values = req.getParameter("dialogForm");
                if (values != null) { // the link's form values (openDialog) go there and back with the choice
                    StringBuilder url = new StringBuilder(req.getRequestURI()).append('?');
                    for (Map.Entry<String, String[]> e : req.getParameterMap().entrySet())
                        if (!"dialogForm".equals(e.getKey()) && !"selectTarget".equals(e.getKey()))
                            url.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                                    .append(URLEncoder.encode(e.getValue()[0], StandardCharsets.UTF_8)).append('&');
                    String target = selectTarget + (values.isEmpty() ? "" : "&" + values);
                    resp.setStatus(HttpServletResponse.SC_SEE_OTHER);
                    resp.setHeader("Location", url + "selectTarget=" + URLEncoder.encode(target, StandardCharsets.UTF_8));
                    return;
                }
                req.setAttribute("selectTarget", selectTarget);
            }
            req.setAttribute("actionForm", site);
            String dialogField = req.getParameter("dialogField");
            String workerCode = req.getParameter("workerCode");
            if (dialogField != null && !dialogField.isEmpty() && workerCode != null) {
                request = new DialogRequest(req, dialogField, workerCode);
            }
            resp.setContentType("text/html;charset=UTF-8");
            form.setRequest(request);
            form.setResponse(resp);
            form.setSession(current);
            String result = form._call(method);
            if (result != null && !resp.isCommitted()) {
                resp.getWriter().print(result);
            }
        }

        private void service(HttpServletRequest req, HttpServletResponse resp, ISession current, String id)
                throws IOException {
            IHandle handle = new SessionHolder();
            handle.setSession(current);
            ServiceSign sign;
            String contentType = req.getContentType();
            if (contentType != null && contentType.startsWith("application/json")) {
                DataSet dataIn = new DataSet();
                String body = new String(req.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (!body.isBlank()) {
                    dataIn.setJson(body);
                }
                sign = new ServiceSign(id).callLocal(handle, dataIn);
            } else {
                DataRow headIn = new DataRow();
                for (Map.Entry<String, String[]> entry : req.getParameterMap().entrySet()) {
                    if (!"device".equals(entry.getKey()) && entry.getValue().length > 0) {
                        headIn.setValue(entry.getKey(), entry.getValue()[0]);
                    }
                }
                sign = new ServiceSign(id).callLocal(handle, headIn);
            }
            resp.setContentType("application/json;charset=UTF-8");
            resp.getWriter().print(sign.dataOut().json());
        }

        private void resource(HttpServletResponse resp, String path) throws IOException {
            try (InputStream in = Host.class.getResourceAsStream("/static" + path)) {
                if (in == null) {
                    resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                    return;
                }
                resp.setContentType(path.endsWith(".js") ? "text/javascript;charset=UTF-8"
                        : path.endsWith(".css") ? "text/css;charset=UTF-8" : "image/png");
                in.transferTo(resp.getOutputStream());
            }
        }

        private void file(HttpServletResponse resp, String key) throws IOException {
            Path root = filesDir();
            Path target = root.resolve(key).normalize();
            if (!target.startsWith(root) || !Files.isRegularFile(target)) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            String type = Files.probeContentType(target);
            resp.setContentType(type == null ? "application/octet-stream" : type);
            resp.setContentLengthLong(Files.size(target));
            Files.copy(target, resp.getOutputStream());
        }
    }
}
