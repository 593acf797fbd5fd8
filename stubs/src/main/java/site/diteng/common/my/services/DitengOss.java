/**
 * Stand-in for the platform's object storage client. Files live in the files.dir folder
 * (cn.cerc.db.mongo.MongoOSS) and the host serves them back under this path, so a file's URL is
 * host() + "/" + its key.
 */
package site.diteng.common.my.services;

import org.springframework.stereotype.Component;

@Component
public class DitengOss {
    public static final String HOST = "/files";

    public String host() {
        return HOST;
    }
}
