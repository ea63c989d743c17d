package belsara.bkm.fullscreennavigationgestures.objects;

/**
 * One launchable app in the pick dialog. The icon is an android.resource URI string.
 */
public class BELSARA_AppObject {
    private String appLabel;
    private String pkgName;
    private String icon;

    public BELSARA_AppObject(String appLabel, String pkgName, String icon) {
        this.appLabel = appLabel;
        this.pkgName = pkgName;
        this.icon = icon;
    }

    public String getAppLabel() {
        return appLabel;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getIcon() {
        return icon;
    }
}
