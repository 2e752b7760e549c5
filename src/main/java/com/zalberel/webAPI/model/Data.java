/*
 * Payload block carrying a consumer object and a sumoID, bound by Gson from the keys "consumer"
 * and "sumoID".
 */
package com.zalberel.webAPI.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Data implements Serializable {

    @Expose
    @SerializedName("consumer")
    private Consumer consumer;
    /**
     * Boxed Integer, so an absent key leaves null rather than 0, and unboxing it to int would
     * throw.
     */
    @Expose
    @SerializedName("sumoID")
    private Integer sumoID;

    public Consumer getConsumer() {
        return consumer;
    }

    public Integer getSumoID() {
        return sumoID;
    }

    public void setConsumer(Consumer consumer) {
        this.consumer = consumer;
    }

    public void setSumoID(Integer sumoID) {
        this.sumoID = sumoID;
    }
}
