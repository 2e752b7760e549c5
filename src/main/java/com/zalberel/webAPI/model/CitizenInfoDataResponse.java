/*
 * Holds one gateway entry as Gson maps it from the JSON keys named in each @SerializedName, with
 * plain getters and setters and no checks, defaults or derived values.
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One payment gateway of the citizen configuration list. Numeric fields stay null when the JSON
 * lacks their key.
 */
public class CitizenInfoDataResponse implements Serializable {
    @Expose
    @SerializedName("id")
    private Integer id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("groupId")
    private Integer groupId;
    /**
     * Gson matches this key string exactly, so it has to stay spelled as written for the field to
     * be filled.
     */
    @Expose
    @SerializedName("langaugeId")
    private Integer langaugeId;
    @Expose
    @SerializedName("organizationId")
    private Integer organizationId;
    /**
     * Kept as the raw JSON string; nothing here parses it, so its format is whatever the response
     * carries.
     */
    @Expose
    @SerializedName("createdOn")
    private String createdOn;
    @Expose
    @SerializedName("createdBy")
    private Integer createdBy;
    @Expose
    @SerializedName("refGroupId")
    private Integer refGroupId;
    @Expose
    @SerializedName("controlId")
    private Integer controlId;

    /**
     * Each getter returns the boxed value as stored, so unboxing a missing key's null into an int
     * throws a NullPointerException.
     */
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public Integer getLangaugeId() {
        return langaugeId;
    }

    public Integer getOrganizationId() {
        return organizationId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public Integer getCreatedBy() {
        return createdBy;
    }

    public Integer getRefGroupId() {
        return refGroupId;
    }

    public Integer getControlId() {
        return controlId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public void setLangaugeId(Integer langaugeId) {
        this.langaugeId = langaugeId;
    }

    public void setOrganizationId(Integer organizationId) {
        this.organizationId = organizationId;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public void setCreatedBy(Integer createdBy) {
        this.createdBy = createdBy;
    }

    public void setRefGroupId(Integer refGroupId) {
        this.refGroupId = refGroupId;
    }

    public void setControlId(Integer controlId) {
        this.controlId = controlId;
    }
}
