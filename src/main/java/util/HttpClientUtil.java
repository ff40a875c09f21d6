/*
 * Asks the update server about this app by sending its id and bundle MD5 as query parameters, then
 * parses the JSON reply into an InfoObj.
 */
package util;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * 访问热更新服务器
 */
public class HttpClientUtil {

    /**
     * 获取热更新的数据; 出错时 getError() 为 true
     */
    public InfoObj getInfo(String url, String appWebId, String md5) {
        InfoObj info = new InfoObj();
        try (InputStream in = new URL(url + "?appWebId=" + appWebId + "&md5=" + md5).openStream()) {
            JSONObject json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            info.error = json.getBoolean("error");
            info.webObj = new InfoObj.WebObj();
            info.webObj.updateType = json.getJSONObject("webObj").getString("updateType");
            // patchObj is optional, so getPatchObj() can return null even when error is false.
            JSONObject patch = json.optJSONObject("patchObj");
            if (patch != null) {
                info.patchObj = new InfoObj.PatchObj();
                info.patchObj.url = patch.getString("url");
            }
        } catch (Exception e) {
            // Network, parse or missing-key failures all set error, which can leave webObj or
            // patchObj null.
            info.error = true;
        }
        return info;
    }
}
