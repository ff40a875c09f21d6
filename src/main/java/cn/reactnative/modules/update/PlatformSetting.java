package cn.reactnative.modules.update;

/**
 * 热更新服务器设置
 */
public class PlatformSetting {
    /** 热更新信息的地址 */
    public static String InfoUrl = "http://localhost:8080/info";
}
