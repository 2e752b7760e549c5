/*
 * Request body of two ints, written to JSON as groupId and refGroupId. Both go out as 0 if they
 * are never set. The class is Serializable, so it can be passed where Java serialization is
 * needed.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CitizenInfoDataRequest implements Serializable {
    @Expose
    @SerializedName("groupId")
    private int groupId;
    @Expose
    @SerializedName("refGroupId")
    private int refGroupId;

    public int getGroupId() {
        return groupId;
    }
    public int getRefGroupId() {
        return refGroupId;
    }


    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    public void setRefGroupId(int refGroupId) {
        this.refGroupId = refGroupId;
    }
}
