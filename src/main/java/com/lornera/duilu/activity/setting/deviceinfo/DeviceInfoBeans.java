/*
 * Builds the label-and-value rows for a device information screen. Each public method creates a
 * new InfoItemBean, gives it a fixed display title and fills its content from the matching
 * DeviceInfoHelper lookup. Nothing is cached, so every call reads the current value again. The one
 * shared instance holds no state of its own.
 */
package com.lornera.duilu.activity.setting.deviceinfo;

public class DeviceInfoBeans {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking and always returns
     * this same object.
     */
    private static DeviceInfoBeans instance = new DeviceInfoBeans();

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DeviceInfoBeans(){
    }

    public static DeviceInfoBeans getInstance(){
        return instance;
    }

    public InfoItemBean packageNameInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("包名:");
        bean.setContent(DeviceInfoHelper.getPackageName2());

        return bean;
    }

    public InfoItemBean versionInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("版本信息：");
        bean.setContent(DeviceInfoHelper.getVersionName());

        return bean;
    }

    public InfoItemBean versionCodeInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("版本代码：");
        // The helper turns the integer version code into decimal text; for example, 57 becomes
        // "57".
        bean.setContent(DeviceInfoHelper.getVersionCodeString());

        return bean;
    }

    public InfoItemBean buildVersionInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("构建版本号：");
        bean.setContent(DeviceInfoHelper.getBuildNumber());

        return bean;
    }

    public InfoItemBean debugSwitchInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("DEBUG开关：");
        // The content is the text form of a boolean, so this row reads either "true" or "false".
        bean.setContent(DeviceInfoHelper.getDebugFlag());

        return bean;
    }

    public InfoItemBean hostInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("HOST地址：");
        bean.setContent(DeviceInfoHelper.getHostAddress());

        return bean;
    }

    public InfoItemBean fromInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("FROM：");
        bean.setContent(DeviceInfoHelper.getFromChannel());

        return bean;
    }

    public InfoItemBean cFromInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("CFROM：");
        bean.setContent(DeviceInfoHelper.getCFromChannel());

        return bean;
    }

    public InfoItemBean userIdInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("USERID：");
        bean.setContent(DeviceInfoHelper.getUserId());

        return bean;
    }

    public InfoItemBean partnerAppKeyInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("友盟APPKEY：");
        bean.setContent(DeviceInfoHelper.getPartnerAppKey());

        return bean;
    }

    public InfoItemBean rongyunAppKeyInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("融云APPKEY：");
        bean.setContent(DeviceInfoHelper.getRongyunAppKey());

        return bean;
    }


    public InfoItemBean uidInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("UID：");
        bean.setContent(DeviceInfoHelper.getUid());

        return bean;
    }

    public InfoItemBean imeiInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("IMEI:");
        bean.setContent(DeviceInfoHelper.getImei());

        return bean;
    }


    public InfoItemBean screenPixelInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("屏幕像素：");
        // The content is the width, then "x", then the height in pixels, for example "1080x1920".
        bean.setContent(DeviceInfoHelper.getScreenResolution());

        return bean;
    }

    public InfoItemBean screenDensityInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("屏幕密度：");
        bean.setContent(DeviceInfoHelper.getScreenDensity());

        return bean;
    }

    public InfoItemBean sdkVersionInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("SDK版本：");
        // Shows "0" when the platform SDK string cannot be parsed as a number.
        bean.setContent(DeviceInfoHelper.getSdkVersion());

        return bean;
    }

    public InfoItemBean ipAddressInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("IP地址：");
        bean.setContent(DeviceInfoHelper.getIpAddress());

        return bean;
    }

    public InfoItemBean systemVersionInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("系统版本：");
        bean.setContent(DeviceInfoHelper.getSystemVersion());

        return bean;
    }

    public InfoItemBean manufacturerInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("制造厂商：");
        bean.setContent(DeviceInfoHelper.getManufacturer());

        return bean;
    }

    public InfoItemBean phoneModelInfo(){
        InfoItemBean bean = new InfoItemBean();
        bean.setTitle("手机型号：");
        bean.setContent(DeviceInfoHelper.getPhoneModel());

        return bean;
    }
}
