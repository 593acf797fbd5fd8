/** Stand-in for the platform's site config: the external address that QR codes and shared links point at. */
package site.diteng.common.admin.config;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.ServerConfig;

@Component
public class MyConfig {

    /** Setting app.external, else the local host address (the port the host listens on). */
    public String external() {
        int port = cn.cerc.mis.core.Host.getPort();
        return ServerConfig.getProperty("app.external",
                "http://127.0.0.1:" + (port > 0 ? String.valueOf(port) : ServerConfig.getProperty("http.port", "8080")));
    }
}
