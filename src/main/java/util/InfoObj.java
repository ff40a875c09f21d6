/*
 * Holds a parsed update reply. Its fields are package-private, so HttpClientUtil fills them
 * directly and other packages read them through getters.
 */
package util;

/**
 * 热更新服务器的应答
 */
public class InfoObj {
    boolean error;
    WebObj webObj;
    /**
     * This is null when the reply had no patchObj or the request failed.
     */
    PatchObj patchObj;

    public boolean getError() {
        return error;
    }

    public WebObj getWebObj() {
        return webObj;
    }

    public PatchObj getPatchObj() {
        return patchObj;
    }

    /**
     * 更新方式: "0" 最新, "1" 一般, "2" 静默, "3" 强制
     */
    public static class WebObj {
        String updateType;

        public String getUpdateType() {
            return updateType;
        }
    }

    /**
     * 热更新文件的下载地址
     */
    public static class PatchObj {
        String url;

        public String getUrl() {
            return url;
        }
    }
}
