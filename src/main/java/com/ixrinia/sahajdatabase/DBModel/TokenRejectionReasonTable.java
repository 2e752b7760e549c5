/*
 * Plain data holder that pairs an integer rejection code with its reason text and a string
 * timestamp, with an empty constructor, a constructor that sets all three fields, and a getter and
 * setter for each.
 */
package com.ixrinia.sahajdatabase.DBModel;

public class TokenRejectionReasonTable {

    private int RejectionCode;
    private String RejectionReason;
    /**
     * Kept as a String, so no date format is checked or parsed here.
     */
    private String Timestamp;

    public TokenRejectionReasonTable(){

    }

    public TokenRejectionReasonTable(int RejectionCode, String RejectionReason, String Timestamp){
        this.RejectionCode = RejectionCode;
        this.RejectionReason = RejectionReason;
        this.Timestamp = Timestamp;
    }

    public int getRejectionCode(){
        return RejectionCode;
    }

    public String getRejectionReason(){
        return RejectionReason;
    }

    public String getTimestamp(){
        return Timestamp;
    }

    public void setRejectionCode(int RejectionCode){
        this.RejectionCode = RejectionCode;
    }

    public void setRejectionReason(String RejectionReason){
        this.RejectionReason = RejectionReason;
    }

    public void setTimestamp(String Timestamp){
        this.Timestamp = Timestamp;
    }

}
