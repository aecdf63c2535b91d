/*
 * Holds four lists of String-to-String maps, named area, cate, company and class. The getters
 * return the stored lists themselves, and a list that was never assigned stays null.
 */
package com.meltazo.bean;

import java.util.ArrayList;
import java.util.HashMap;

public class FilterProperties {

    private ArrayList<HashMap<String, String>> area_list;
    private ArrayList<HashMap<String, String>> cate_list;
    private ArrayList<HashMap<String, String>> company_list;
    private ArrayList<HashMap<String, String>> class_list;

    public ArrayList<HashMap<String, String>> getArea_list() {
        return area_list;
    }

    public ArrayList<HashMap<String, String>> getCate_list() {
        return cate_list;
    }

    public ArrayList<HashMap<String, String>> getCompany_list() {
        return company_list;
    }

    public ArrayList<HashMap<String, String>> getClass_list() {
        return class_list;
    }
}
