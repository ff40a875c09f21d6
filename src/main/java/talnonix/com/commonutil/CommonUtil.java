package talnonix.com.commonutil;

/**
 * 公共参数
 */
public class CommonUtil {
    /** 应用在更新服务器上的ID */
    public static final String appId = "3590";
}
