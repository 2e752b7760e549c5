package com.ixrinia.liberty.online.appDTO.ihd;

import com.ixrinia.liberty.online.appDTO.AppVendAmountRangeDTO;

import java.util.List;

/**
 * Limits of a vend amount as shown to the user: caption, bounds, resolution and, where the
 * resolution changes with the amount, its ranges.
 */
public class AppVendAmountInfoDTO {
    public String caption;
    public Double minLimit;
    public Double maxLimit;
    public Double resolution;
    public List<AppVendAmountRangeDTO> appVendAmountRangeDTOList;
}
