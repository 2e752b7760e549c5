/*
 * Plain data holder with ten private fields: ids for the entry itself, its group, reference group,
 * control, organization, langauge and creator, plus a name, a description and a creation time kept
 * as text. Each field has a getter and a setter, and the fields are filled either all at once by
 * the full constructor or one by one after the no-argument constructor.
 */
package com.ixrinia.sahajdatabase.DBModel.ZalbeRelDBModel;

public class PaymentGateway {

    /**
     * Primitive long, so no null can mark an unset id; a fresh no-argument instance reports 0.
     */
    private long id;

    private String name;

    private String description;

    private long groupId;

    private long langaugeId;

    private long organizationId;

    /**
     * Held as a String, not a Date, so nothing here parses or checks its format; the text set is
     * returned unchanged.
     */
    private String createdOn;

    private long createdBy;

    private long refGroupId;

    private long controlId;

    /**
     * Arguments are assigned by position, and several neighbouring parameters are longs, so
     * swapping arguments such as groupId and langaugeId still compiles.
     */
    public PaymentGateway(long id, String name, String description,
            long groupId, long langaugeId, long organizationId, String createdOn,
            long createdBy, long refGroupId, long controlId) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.groupId = groupId;
        this.langaugeId = langaugeId;
        this.organizationId = organizationId;
        this.createdOn = createdOn;
        this.createdBy = createdBy;
        this.refGroupId = refGroupId;
        this.controlId = controlId;
    }

    /**
     * Leaves name, description and createdOn null and every long at 0.
     */
    public PaymentGateway() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getLangaugeId() {
        return langaugeId;
    }

    public void setLangaugeId(long langaugeId) {
        this.langaugeId = langaugeId;
    }

    public long getOrganizationId() {
        return organizationId;
    }

    public void setOrganizationId(long organizationId) {
        this.organizationId = organizationId;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public long getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(long createdBy) {
        this.createdBy = createdBy;
    }

    public long getRefGroupId() {
        return refGroupId;
    }

    public void setRefGroupId(long refGroupId) {
        this.refGroupId = refGroupId;
    }

    public long getControlId() {
        return controlId;
    }

    public void setControlId(long controlId) {
        this.controlId = controlId;
    }

}
