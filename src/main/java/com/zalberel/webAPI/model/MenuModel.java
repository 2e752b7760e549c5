/*
 * Menu entry holding a display name, an image id and the click listener run for it.
 */
package com.zalberel.webAPI.model;

import android.view.View;

public class MenuModel {

    private String course_name;
    private int imgid;
    private View.OnClickListener onMenuClick;


    /**
     * The listener may be null; nothing here checks it.
     */
    public MenuModel(String course_name, int imgid, View.OnClickListener OnClick) {
        this.course_name = course_name;
        this.imgid = imgid;
        this.onMenuClick = OnClick;

    }

    public String getCourse_name() {
        return course_name;
    }
    public int getImgid() {
        return imgid;
    }
    public void setClickListener(View.OnClickListener OnClick) {
        this.onMenuClick = OnClick;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }
    public void setImgid(int imgid) {
        this.imgid = imgid;
    }
    /**
     * This no-argument setClickListener returns the stored listener, while the one-argument
     * overload replaces it; it returns null if null was passed and nothing was set since.
     */
    public View.OnClickListener setClickListener() {
        return onMenuClick;
    }

}
