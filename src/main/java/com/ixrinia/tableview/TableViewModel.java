/*
 * Turns a list of charge calculation records into the cell, column header and row header lists
 * that the table view needs. Each record becomes one column labelled by day, and each entry of
 * headerList becomes one row. The constructor calls populateDataList, which turns every record
 * field into a formatted string and groups the strings by field under the keys "1" to "12". The
 * getters then read those groups, so row j shows the group under key j+1, and a fresh set of lists
 * is built on every call.
 */
package com.ixrinia.tableview;

import androidx.annotation.NonNull;

import com.ixrinia.tableview.model.Cell;
import com.ixrinia.tableview.model.ColumnHeader;
import com.ixrinia.tableview.model.RowHeader;
import com.ixrinia.utility.TelrarexUtils;
import com.ixrinia.webAPI.model.ChargeCalculationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableViewModel {
    /**
     * One record per table column, in list order.
     */
    private List<ChargeCalculationData> data;
    /**
     * Row header labels, whose order must match the dataList keys "1" to "12".
     */
    private ArrayList<String> headerList;
    private ArrayList<String> rowHeadings;

    /**
     * Maps the keys "1" to "12" to one string per record, so every list has data.size() entries.
     */
    private HashMap<String, ArrayList<String>> dataList;

    public TableViewModel(List<ChargeCalculationData> data, ArrayList<String> headerList) {
        this.data = data;
        this.headerList = headerList;
        rowHeadings = new ArrayList<>();
        rowHeadings.add("Date");
        rowHeadings.add("Total amount deducted(\u20B9)");
        rowHeadings.add("Electricity charges(\u20B9)");
        rowHeadings.add("Fixed charges(\u20B9)");
        rowHeadings.add("Arrear deducted(\u20B9)");
        rowHeadings.add("Deferment deducted(\u20B9)");
        rowHeadings.add("Recharge amount(\u20B9)");
        rowHeadings.add("Credit added(\u20B9)");
        rowHeadings.add("Closing balance(\u20B9)");
        rowHeadings.add("Current reading(\u20B9)");
        rowHeadings.add("Arrear balance(\u20B9)");
        rowHeadings.add("Deferment balance(\u20B9)");
        dataList = new HashMap<>();
        // Has to run after dataList is created on the line above, because it puts its lists into
        // that map.
        populateDataList();
    }

    @NonNull
    private List<List<Cell>> getCellListForSortingTest() {
        List<List<Cell>> list = new ArrayList<>();
        // Row j reads key j+1, and only keys up to "12" exist, so headerList may hold at most
        // twelve labels.
        for (int j = 0; j < headerList.size(); j++) {
            List<Cell> cellList = new ArrayList<>();
            // Key "1" always exists and has one entry per record, so its size is the column count.
            for (int i = 0; i < dataList.get("1").size(); i++) {
                Object cellData = dataList.get(String.valueOf(j + 1)).get(i);
                // The id is column then row, so with two records and three headers, the first
                // record's total deducted sits in row 1 with id "0-1" and value
                // dataList.get("2").get(0).
                String id = i + "-" + j;
                cellList.add(new Cell(id, cellData));
            }
            list.add(cellList);
        }

        return list;
    }

    @NonNull
    private List<ColumnHeader> getRandomColumnHeaderList() {

        List<ColumnHeader> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Ids are zero-based and labels one-based, so record 0 becomes "Day 1"; the order
            // follows the list, not the reading date.
            list.add(new ColumnHeader(String.valueOf(i), "Day " + (i + 1)));
        }

        return list;
    }

    @NonNull
    private List<RowHeader> getSimpleRowHeaderList() {
        List<RowHeader> list = new ArrayList<>();
        for (int i = 0; i < headerList.size(); i++) {
            // Each row header's id is its index, and its label is the matching headerList entry.
            list.add(new RowHeader(String.valueOf(i), headerList.get(i)));
        }
        return list;
    }

    void populateDataList() {
        ArrayList<String> dateList = new ArrayList<>();
        ArrayList<String> totalAmountDeducted = new ArrayList<>();
        ArrayList<String> electricityCharge = new ArrayList<>();
        ArrayList<String> fixedCharge = new ArrayList<>();
        ArrayList<String> arrearDeducted = new ArrayList<>();
        ArrayList<String> defermentDeducted = new ArrayList<>();
        ArrayList<String> rechargeAmount = new ArrayList<>();
        ArrayList<String> creditAdded = new ArrayList<>();
        ArrayList<String> closingBalance = new ArrayList<>();
        ArrayList<String> currentReading = new ArrayList<>();
        ArrayList<String> arrearBalance = new ArrayList<>();
        ArrayList<String> defermentBalance = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            // Parses the meter reading date string and reformats it as day and short month.
            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));
            // Each amount is turned into a string by concatenating it with "" and then passed to
            // roundOff.
            totalAmountDeducted.add(TelrarexUtils.roundOff("" + data.get(i).getTotalAmtDeducted()));
            electricityCharge.add(TelrarexUtils.roundOff("" + data.get(i).getElectricityCharges()));
            fixedCharge.add(TelrarexUtils.roundOff("" + data.get(i).getFixedCharges()));
            arrearDeducted.add(TelrarexUtils.roundOff("" + data.get(i).getDebt1Deducted()));
            defermentDeducted.add(TelrarexUtils.roundOff("" + data.get(i).getDebt2Deducted()));
            rechargeAmount.add(TelrarexUtils.roundOff("" + data.get(i).getVendAmount()));
            creditAdded.add(TelrarexUtils.roundOff("" + data.get(i).getFreeVenAmount()));
            closingBalance.add(TelrarexUtils.roundOff("" + data.get(i).getClosingAccBalance()));
            // The current reading is the only value kept without rounding.
            currentReading.add("" + data.get(i).getCurrentReading());
            arrearBalance.add(TelrarexUtils.roundOff("" + data.get(i).getDebt1Balance()));
            defermentBalance.add(TelrarexUtils.roundOff("" + data.get(i).getDebt2Balance()));
        }
        // The string keys here are exactly what getCellListForSortingTest builds with
        // String.valueOf(j + 1).
        dataList.put("1", dateList);
        dataList.put("2", totalAmountDeducted);
        dataList.put("3", electricityCharge);
        dataList.put("4", fixedCharge);
        dataList.put("5", arrearDeducted);
        dataList.put("6", defermentDeducted);
        dataList.put("7", rechargeAmount);
        dataList.put("8", creditAdded);
        dataList.put("9", closingBalance);
        dataList.put("10", currentReading);
        dataList.put("11", arrearBalance);
        dataList.put("12", defermentBalance);
    }

    @NonNull
    public List<List<Cell>> getCellList() {
        // Builds new Cell objects on every call rather than reusing earlier ones.
        return getCellListForSortingTest();
    }

    @NonNull
    public List<ColumnHeader> getColumnHeaderList() {
        return getRandomColumnHeaderList();
    }

    @NonNull
    public List<RowHeader> getRowHeaderList() {
        return getSimpleRowHeaderList();
    }

}
