package com.ixrinia.sahajdatabase.DBModel.IxriniaDBModel;

/**
 * Text of a token rejection code. The code is the table's key, so saving a code again replaces
 * its text.
 */
public class IxriniaTokenRejectionReasonTable {
    private int rejectionCode;
    private String rejectionReason;

    public IxriniaTokenRejectionReasonTable() {
    }

    public IxriniaTokenRejectionReasonTable(int rejectionCode, String rejectionReason) {
        this.rejectionCode = rejectionCode;
        this.rejectionReason = rejectionReason;
    }

    public int getRejectionCode() {
        return rejectionCode;
    }

    public void setRejectionCode(int rejectionCode) {
        this.rejectionCode = rejectionCode;
    }

    public String getRejectionReason() {
        return rejectionReason;
    }

    public void setRejectionReason(String rejectionReason) {
        this.rejectionReason = rejectionReason;
    }
}
