/*
 * Tamper and event flags for a meter, nested in FavouriteSessionData as Tampers.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;

public class AppMeterEvents {
    /**
     * Primitive booleans: any flag missing from the JSON reads as false.
     */
    @Expose
    public boolean IsFrontCoverOpen;

    @Expose
    public boolean IsMagnetTamper;

    @Expose
    public boolean IsMeterOverloaded;

    @Expose
    public boolean IsMeterTilt;

    @Expose
    public boolean IsValveLeak;

    @Expose
    public boolean IsTimeDrift;
}
