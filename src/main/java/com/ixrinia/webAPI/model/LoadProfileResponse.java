/*
 * Groups a load profile reply: a list of LoadProfileResponseData rows, a DataResponse object and a
 * LoadProfileFilterModel. The fields carry no annotations, so a name-based JSON mapper would use
 * data, dataResponse and filterModel as keys.
 */
package com.ixrinia.webAPI.model;

import java.util.List;

public class LoadProfileResponse {

    private List<LoadProfileResponseData> data;
    private DataResponse dataResponse;
    private LoadProfileFilterModel filterModel;

    public List<LoadProfileResponseData> getData() {
        return data;
    }

    public DataResponse getDataResponse() {
        return dataResponse;
    }

    public LoadProfileFilterModel getFilterModel() {
        return filterModel;
    }

    public void setData(List<LoadProfileResponseData> data) {
        this.data = data;
    }

    public void setDataResponse(DataResponse dataResponse) {
        this.dataResponse = dataResponse;
    }

    public void setFilterModel(LoadProfileFilterModel filterModel) {
        this.filterModel = filterModel;
    }
}
