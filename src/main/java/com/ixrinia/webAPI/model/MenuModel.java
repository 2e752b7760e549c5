/*
 * Describes one Android menu entry: a label, an int image id and the View.OnClickListener to run
 * when the entry is clicked.
 */
package com.ixrinia.webAPI.model;

import android.view.View;

public class MenuModel {

    private String course_name;
    private int imgid;
    private View.OnClickListener onMenuClick;

    /**
     * The listener may be supplied here or replaced later through the one-argument
     * setClickListener. Nothing checks it for null.
     */
    public MenuModel(String course_name, int imgid, View.OnClickListener onMenuClick) {
        this.course_name = course_name;
        this.imgid = imgid;
        this.onMenuClick = onMenuClick;
    }

    public String getCourse_name() {
        return course_name;
    }

    public int getImgid() {
        return imgid;
    }

    public void setClickListener(View.OnClickListener onMenuClick) {
        this.onMenuClick = onMenuClick;
    }

    public void setCourse_name(String course_name) {
        this.course_name = course_name;
    }

    public void setImgid(int imgid) {
        this.imgid = imgid;
    }

    /**
     * This no-argument setClickListener overload returns the stored listener instead of changing
     * it. The one-argument overload is the one that replaces it.
     */
    public View.OnClickListener setClickListener(){return onMenuClick;}

}
