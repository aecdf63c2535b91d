/*
 * Holds one item's display data, such as titles, image name, link, sort key, show flag and
 * timestamps, as read-only Strings. There is no constructor or setter, so each getter returns null
 * unless the fields were filled from outside the class.
 */
package com.meltazo.bean;

public class ProjectHomeItem {

    private String id;
    private String project_type;
    private String is_show;
    private String type;
    /**
     * Text, not a number: "10" sorts before "9" unless it is converted first.
     */
    private String sort;
    private String image_name;
    private String url;
    private String title;
    private String content;
    private String edit_time;
    private String add_time;
    private String start_time;
    private String remark;
    private String sub_title;

    public String getId() {
        return id;
    }

    public String getProject_type() {
        return project_type;
    }

    public String getIs_show() {
        return is_show;
    }

    public String getType() {
        return type;
    }

    public String getSort() {
        return sort;
    }

    public String getImage_name() {
        return image_name;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getEdit_time() {
        return edit_time;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getStart_time() {
        return start_time;
    }

    public String getRemark() {
        return remark;
    }

    public String getSub_title() {
        return sub_title;
    }
}
