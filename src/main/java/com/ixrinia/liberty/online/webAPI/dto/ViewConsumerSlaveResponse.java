/*
 * Lists ConsumerSlave records with XStatusLocal's status.
 */
package com.ixrinia.liberty.online.webAPI.dto;

import com.google.gson.annotations.Expose;
import com.ixrinia.liberty.online.webAPI.vo.XStatusLocal;

import java.util.List;

public class ViewConsumerSlaveResponse extends XStatusLocal {
    @Expose
    private List<ConsumerSlave> ConsumerSlavesInfo;

    /**
     * Returns the list itself, or null when the key was absent.
     */
    public List<ConsumerSlave> getConsumerSlavesInfo() {
        return ConsumerSlavesInfo;
    }
}
