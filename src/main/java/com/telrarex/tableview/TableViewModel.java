/*
 * Turns a list of daily charge calculation records into the three lists a table view needs. The
 * constructor formats every record field into per-field string lists, keyed "1" to "12". The cell
 * grid then reads those lists back by 1-based key, with one row per entry of the supplied header
 * list and one column per record. Column headers number the records as days, and row headers take
 * their text from the same header list, so the rows stay matched to their headers.
 */
package com.telrarex.tableview;

import androidx.annotation.NonNull;

import com.telrarex.tableview.model.Cell;
import com.telrarex.tableview.model.ColumnHeader;
import com.telrarex.tableview.model.RowHeader;
import com.telrarex.utility.Utils;
import com.telrarex.webAPI.model.ChargeCalculationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Builds the cells and headers of the table view from the charge calculation data.
 *
 */

public class TableViewModel {

    private List<ChargeCalculationData> data;
    /**
     * Keys are 1-based string indexes; each list holds one formatted value per record, in record
     * order.
     */
    private HashMap<String, ArrayList<String>> dataList;

    /**
     * Supplies both the row header texts and the number of cell rows; row i reads the list under
     * key i + 1.
     */
    private ArrayList<String> headerList;
    private ArrayList<String> rowHeadings;


    public TableViewModel(List<ChargeCalculationData> data, ArrayList<String> headerList) {
        this.data = data;
        this.headerList = headerList;
        rowHeadings = new ArrayList<>();
        rowHeadings.add("Date");
        rowHeadings.add("Total amount deducted(₹)");
        rowHeadings.add("Electricity charges(₹)");
        rowHeadings.add("Fixed charges(₹)");
        rowHeadings.add("Arrear deducted(₹)");
        rowHeadings.add("Deferment deducted(₹)");
        rowHeadings.add("Recharge amount(₹)");
        rowHeadings.add("Credit added(₹)");
        rowHeadings.add("Closing balance(₹)");
        rowHeadings.add("Current reading(₹)");
        rowHeadings.add("Arrear balance(₹)");
        rowHeadings.add("Deferment balance(₹)");
        dataList = new HashMap<>();
        // Must run here, because every cell getter reads dataList and would otherwise find it
        // empty.
        populateDataList();
    }

    @NonNull
    private List<List<Cell>> getCellListForSortingTest() {
        List<List<Cell>> list = new ArrayList<>();

        // Each header index i selects the list under key i + 1, so a header list longer than the
        // twelve filled keys gets null for the extra rows.
        for (int i = 0; i < headerList.size(); i++) {
            List<Cell> cellList = new ArrayList<>();
            // The column count comes from the date list, whose size equals the number of records.
            for (int j = 0; j < dataList.get("1").size(); j++) {
                Object text;
                text = dataList.get(String.valueOf(i + 1)).get(j);
                // The id is column then row, e.g. the third day in the second row gives "2-1".
                String id = j + "-" + i;
                Cell cell;
                cell = new Cell(id, text);
                cellList.add(cell);
            }
            list.add(cellList);
        }
        return list;
    }

    @NonNull
    private List<ColumnHeader> getRandomColumnHeaderList() {
        List<ColumnHeader> list = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            // Ids start at 0 while labels start at 1, e.g. index 0 gives id "0" and label "Day 1".
            list.add(new ColumnHeader(String.valueOf(i), "Day " + (i + 1)));
        }
        return list;
    }

    @NonNull
    private List<RowHeader> getSimpleRowHeaderList() {
        List<RowHeader> list = new ArrayList<>();
        for (int i = 0; i < headerList.size(); i++) {
            RowHeader header = new RowHeader(String.valueOf(i), headerList.get(i));
            list.add(header);
        }
        return list;
    }

    void populateDataList() {
        ArrayList<String> dateList = new ArrayList<>();
        ArrayList<String> totalChargeList = new ArrayList<>();
        ArrayList<String> elecChargeList = new ArrayList<>();
        ArrayList<String> fxdChargeList = new ArrayList<>();
        ArrayList<String> arrearDedList = new ArrayList<>();
        ArrayList<String> defermentDedList = new ArrayList<>();
        ArrayList<String> vendAmtList = new ArrayList<>();
        ArrayList<String> freeVendAmountList = new ArrayList<>();
        ArrayList<String> closingAccBalList = new ArrayList<>();
        ArrayList<String> currentMeterReadingList = new ArrayList<>();
        ArrayList<String> debt1BalanceList = new ArrayList<>();
        ArrayList<String> debt2BalanceList = new ArrayList<>();

        // Money values are passed through Utils.roundOff as strings, while the meter reading is
        // added unrounded.
        for (int i = 0; i < data.size(); i++) {
            dateList.add(Utils.getFormat_dd_MMM(Utils.getStringToDate(data.get(i).getMeterReadingDate())));
            totalChargeList.add(Utils.roundOff(data.get(i).getTotalAmtDeducted() + ""));
            elecChargeList.add(Utils.roundOff(data.get(i).getElectricityCharges() + ""));
            fxdChargeList.add(Utils.roundOff(data.get(i).getFixedCharges() + ""));
            arrearDedList.add(Utils.roundOff(data.get(i).getDebt1Deducted() + ""));
            defermentDedList.add(Utils.roundOff(data.get(i).getDebt2Deducted() + ""));
            vendAmtList.add(Utils.roundOff(data.get(i).getVendAmount() + ""));
            freeVendAmountList.add(Utils.roundOff(data.get(i).getFreeVenAmount() + ""));
            closingAccBalList.add(Utils.roundOff(data.get(i).getClosingAccBalance() + ""));
            currentMeterReadingList.add("" + data.get(i).getCurrentReading());
            debt1BalanceList.add(Utils.roundOff(data.get(i).getDebt1Balance() + ""));
            debt2BalanceList.add(Utils.roundOff(data.get(i).getDebt2Balance() + ""));
        }
        // These keys fix the row order that the cell grid reads back by 1-based index.
        dataList.put("1", dateList);
        dataList.put("2", totalChargeList);
        dataList.put("3", elecChargeList);
        dataList.put("4", fxdChargeList);
        dataList.put("5", arrearDedList);
        dataList.put("6", defermentDedList);
        dataList.put("7", vendAmtList);
        dataList.put("8", freeVendAmountList);
        dataList.put("9", closingAccBalList);
        dataList.put("10", currentMeterReadingList);
        dataList.put("11", debt1BalanceList);
        dataList.put("12", debt2BalanceList);
    }

    @NonNull
    public List<List<Cell>> getCellList() {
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
