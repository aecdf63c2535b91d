/*
 * Holds an app configuration record: update messages and version thresholds, share text, a launch
 * image, and several lists of entries typed by nested static classes (menu, toolbar, login,
 * main-view). Apart from setLaunchImage, nothing in the outer class assigns its fields, so they
 * arrive already filled from outside it. Only AppMenuData can pass through an Android Parcel.
 * AppMenu repeats its fields with setters and keeps its children as AppMenuData, so children taken
 * from an AppMenu can still be parcelled. The toString methods turn the tree into text, and nested
 * lists print through their elements' toString.
 */
package com.meltazo.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * No field has an initialiser, so a list getter returns null, not an empty list, when that list
 * was never filled.
 */
public class AppConfigData {

    private String sysVersion;
    private String updateTitle;
    private String forceUpdateMsg;

    private String optionalUpdateMsg;
    private String updateUrl;

    /**
     * Returns an int, so an absent value reads as 0 rather than null, and a missing value cannot
     * be told apart from a zero.
     */
    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    private int latestVersionCode;

    private String latestVersionChecksum;

    public int getMinVersionCode() {
        return minVersionCode;
    }

    /**
     * Same int default of 0 as latestVersionCode when nothing was assigned.
     */
    private int minVersionCode;

    private String fuelCardDiscount;

    private String shareImage;
    private String shareTitle;
    private String shareDesc;
    /**
     * Has the same element type as SettingMenuArray, but the two lists are kept and returned
     * separately.
     */
    private List<AppMenuData> SettingMenuForTable;

    /**
     * Every list getter hands back the stored reference, so a caller that adds or removes entries
     * changes this object.
     */
    public List<AppMenuData> getSettingMenuForTable() {
        return SettingMenuForTable;
    }

    public List<AppMenuData> getSettingMenuArray() {
        return SettingMenuArray;
    }

    /**
     * Entries are AppMenu, not AppMenuData, so they can be changed through setters but cannot be
     * written to a Parcel themselves.
     */
    public List<AppMenu> getMainMenuArray() {
        return MainMenuArray;
    }

    public List<AppToolBarData> getToolbarArray() {
        return toolbarArray;
    }

    public List<AppLoginData> getLogin() {
        return login;
    }

    public List<AppMainViewData> getMainView() {
        return mainView;
    }

    private List<AppMenuData> SettingMenuArray;
    private List<AppMenu> MainMenuArray;
    private List<AppToolBarData> toolbarArray;
    private List<AppLoginData> login;
    private List<AppMainViewData> mainView;

    private String launchImage;

    public String getSysVersion() {
        return sysVersion;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public String getForceUpdateMsg() {
        return forceUpdateMsg;
    }

    public String getOptionalUpdateMsg() {
        return optionalUpdateMsg;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getLatestVersionChecksum() {
        return latestVersionChecksum;
    }

    public String getFuelCardDiscount() {
        return fuelCardDiscount;
    }

    public String getShareImage() {
        return shareImage;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    /**
     * Parcelable menu entry that can nest, because subItems holds more AppMenuData. A whole
     * subtree goes into a Parcel and comes back out in one call.
     */
    public static class AppMenuData implements Parcelable {

        /**
         * These are String codes that match the String type of urlType. Compare them with equals,
         * because urlType is a separate String instance.
         */
        public static final String TYPE_HAS_SUB = "1";
        public static final String TYPE_WEBVIEW = "2";
        public static final String TYPE_NATIVE = "3";

        public String getTelString() {
            return telString;
        }

        /**
         * This is the only setter in AppMenuData, so telString is the one field a caller can
         * change after the object is built.
         */
        public void setTelString(String telString) {
            this.telString = telString;
        }

        private String id;
        private String title;
        private String icon;
        private String url;
        private String urlType;
        private String imageUrl;
        private String telString;

        public ArrayList<AppMenuData> getSubItems() {
            return subItems;
        }

        /**
         * Kept as an ArrayList because createTypedArrayList in the Parcel constructor returns an
         * ArrayList.
         */
        private ArrayList<AppMenuData> subItems;

        private String is_store;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }

        public String getUrlType() {
            return urlType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getIs_store() {
            return is_store;
        }

        /**
         * subItems prints through each child's own toString, so a deep tree gives one long nested
         * string.
         */
        @Override
        public String toString() {
            return "AppMenuData{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", icon='" + icon + '\'' +
                    ", url='" + url + '\'' +
                    ", urlType='" + urlType + '\'' +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", telString='" + telString + '\'' +
                    ", subItems=" + subItems +
                    ", is_store='" + is_store + '\'' +
                    '}';
        }

        /**
         * Leaves every field null, including subItems.
         */
        public AppMenuData() {


        }

        /**
         * Reads fields in exactly the order writeToParcel writes them. If one side changes and the
         * other does not, every later field shifts: dropping the icon read would put the url value
         * into icon, and so on down the list.
         */
        protected AppMenuData(Parcel in) {
            id = in.readString();
            title = in.readString();
            icon = in.readString();
            url = in.readString();
            urlType = in.readString();
            imageUrl = in.readString();
            telString = in.readString();
            // createTypedArrayList rebuilds each child through CREATOR, which calls this same
            // constructor, so nesting of any depth is restored. A list written as null by
            // writeTypedList comes back as null.
            subItems = in.createTypedArrayList(AppMenuData.CREATOR);
            is_store = in.readString();
        }

        /**
         * Returns 0 because no file descriptors are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(title);
            dest.writeString(icon);
            dest.writeString(url);
            dest.writeString(urlType);
            dest.writeString(imageUrl);
            dest.writeString(telString);
            // writeTypedList writes the list size, then each child through its own writeToParcel,
            // so the recursion here matches the one in the constructor.
            dest.writeTypedList(subItems);
            dest.writeString(is_store);
        }

        /**
         * Android looks up this public static field by the name CREATOR when it unparcels, and the
         * constructor above also uses it for children.
         */
        public static final Parcelable.Creator<AppMenuData> CREATOR = new Parcelable.Creator<AppMenuData>() {
            @Override
            public AppMenuData createFromParcel(Parcel in) {
                return new AppMenuData(in);
            }

            @Override
            public AppMenuData[] newArray(int size) {
                return new AppMenuData[size];
            }
        };
    }

    /**
     * Has the same fields as AppMenuData, with setters for each, but is not Parcelable and has no
     * toString.
     */
    public static class AppMenu {
        private String id;
        private String title;
        private String icon;
        private String url;
        private String urlType;
        private String imageUrl;
        private String telString;
        /**
         * Children are typed as AppMenuData, not AppMenu, so they can be parcelled directly.
         */
        private ArrayList<AppConfigData.AppMenuData> subItems;
        private String is_store;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public ArrayList<AppConfigData.AppMenuData> getSubItems() {
            return subItems;
        }

        public void setSubItems(ArrayList<AppConfigData.AppMenuData> subItems) {
            this.subItems = subItems;
        }

        public String getUrlType() {
            return urlType;
        }

        public void setUrlType(String urlType) {
            this.urlType = urlType;
        }

        public String getTelString() {
            return telString;
        }

        public void setTelString(String telString) {
            this.telString = telString;
        }

        public String getIs_store() {
            return is_store;
        }

        public void setIs_Store(String is_store) {
            this.is_store = is_store;
        }
    }

    /**
     * Read-only toolbar entry: it has getters only, so its values are assigned from outside the
     * class.
     */
    public static class AppToolBarData {
        private String id;
        private String title;
        private String icon_u;
        private String icon_s;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getIcon_u() {
            return icon_u;
        }

        public String getIcon_s() {
            return icon_s;
        }

        @Override
        public String toString() {
            return "AppToolBarData{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", icon_u='" + icon_u + '\'' +
                    ", icon_s='" + icon_s + '\'' +
                    '}';
        }
    }

    /**
     * Read-only holder of ten String values with getters only. Nothing in the class sets them.
     */
    public static class AppLoginData {
        private String id;
        private String title;

        private String labelNum;
        private String labelCode;
        private String codeBtn;
        private String forgetLb;
        private String payLb;
        private String sendBtn;
        private String icon;
        private String background;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getLabelNum() {
            return labelNum;
        }

        public String getLabelCode() {
            return labelCode;
        }

        public String getCodeBtn() {
            return codeBtn;
        }

        public String getForgetLb() {
            return forgetLb;
        }

        public String getPayLb() {
            return payLb;
        }

        public String getSendBtn() {
            return sendBtn;
        }

        public String getIcon() {
            return icon;
        }

        public String getBackground() {
            return background;
        }

        @Override
        public String toString() {
            return "AppLoginData{" +
                    "id='" + id + '\'' +
                    ", title='" + title + '\'' +
                    ", labelNum='" + labelNum + '\'' +
                    ", labelCode='" + labelCode + '\'' +
                    ", codeBtn='" + codeBtn + '\'' +
                    ", forgetLb='" + forgetLb + '\'' +
                    ", payLb='" + payLb + '\'' +
                    ", sendBtn='" + sendBtn + '\'' +
                    ", icon='" + icon + '\'' +
                    ", background='" + background + '\'' +
                    '}';
        }
    }

    public String getLaunchImage() {
        return launchImage;
    }

    /**
     * This is the only setter on the outer class, so launchImage is the one top-level value a
     * caller can replace.
     */
    public void setLaunchImage(String launchImage) {
        this.launchImage = launchImage;
    }

    /**
     * Has a single banner value. Its toString labels itself MainViewData, not the class name.
     */
    public static class AppMainViewData {
        private String banner;

        public String getBanner() {
            return banner;
        }

        @Override
        public String toString() {
            return "MainViewData{" +
                    "banner='" + banner + '\'' +
                    '}';
        }
    }

    /**
     * List fields print through their elements' toString. AppMenu has none, so MainMenuArray
     * entries appear in the default Object form.
     */
    @Override
    public String toString() {
        return "AppConfigData{" +
                "sysVersion='" + sysVersion + '\'' +
                ", updateTitle='" + updateTitle + '\'' +
                ", forceUpdateMsg='" + forceUpdateMsg + '\'' +
                ", optionalUpdateMsg='" + optionalUpdateMsg + '\'' +
                ", updateUrl='" + updateUrl + '\'' +
                ", fuelCardDiscount='" + fuelCardDiscount + '\'' +
                ", shareImage='" + shareImage + '\'' +
                ", shareTitle='" + shareTitle + '\'' +
                ", shareDesc='" + shareDesc + '\'' +
                ", SettingMenuForTable=" + SettingMenuForTable +
                ", SettingMenuArray=" + SettingMenuArray +
                ", MainMenuArray=" + MainMenuArray +
                ", toolbarArray=" + toolbarArray +
                ", login=" + login +
                ", mainView=" + mainView +
                '}';
    }
}
