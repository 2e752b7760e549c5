/*
 * Two public lists: HeaderDatum header rows and ConsumptionPattern points.
 */
package com.zalberel.webAPI.model;

import java.util.ArrayList;

public class ConsumPatternResponseData {
    public ArrayList<HeaderDatum> headerData;
    public ArrayList<ConsumptionPattern>consumptionPattern;
}
