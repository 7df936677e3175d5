/*
 * Holds six screen parts copied from a ComponentsBuilder, each cast to a concrete type. If a
 * builder field holds another type, the constructor throws ClassCastException.
 */
package unnamed;

public final class ScreenComponents {
    public final ItemAdapter banner;
    public final FirmwareVerifier drawer;
    public final MpvVideoScreenBridge footer;
    public final LeftMenuFragment header;
    public final SettingsViewModel sidebar;
    public final GActivity toolbar;

    public ScreenComponents(ComponentsBuilder uIHelper) {
        // The field names differ from the builder's: header reads mTitleBar and footer reads
        // mTitleBar2.
        this.header = (LeftMenuFragment) uIHelper.mTitleBar;
        this.footer = (MpvVideoScreenBridge) uIHelper.mTitleBar2;
        this.sidebar = (SettingsViewModel) uIHelper.bannerItemAdapter;
        this.toolbar = (GActivity) uIHelper.imgFileNameList;
        this.banner = (ItemAdapter) uIHelper.subTitleSourceSwitch;
        this.drawer = (FirmwareVerifier) uIHelper.imgFilename;
    }
}
