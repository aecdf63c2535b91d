/*
 * Public String fields for one article: ids, title, content, time, sort and show values, type and
 * URL.
 */
package com.meltazo.bean;

public class ArticleItem {
    public String article_id;

    public String ac_id;

    public String article_title;

    public String article_content;

    public String article_time;
    public String article_sort;
    public String article_show;

    public String article_type;
    public String article_url;
}
