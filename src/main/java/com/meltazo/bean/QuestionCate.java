/*
 * Plain category record with public fields; every field is a String except deep, an int that
 * defaults to 0.
 */
package com.meltazo.bean;

public class QuestionCate {
    public String ac_id;
    public String ac_parent_id;
    public String ac_sort;
    public String ac_name;
    public String ac_type;
    public String ac_code;
    public int deep;
}
