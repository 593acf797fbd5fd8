/** Stand-in for the platform's site config: the external address that QR codes and shared links point at. */
package site.diteng.common.admin.config;

import org.springframework.stereotype.Component;

import cn.cerc.db.core.ServerConfig;

@Component
public class MyConfig {

    /** Setting app.external, else the local host address. */
    public String external() {
        return ServerConfig.getProperty("app.external",
                "http://127.0.0.1:" + ServerConfig.getProperty("http.port", "8080"));
    }
}
