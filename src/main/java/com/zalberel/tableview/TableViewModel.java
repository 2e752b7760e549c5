/*
 * Turns a list of charge-calculation records into the cell, column-header and row-header lists a
 * table view adapter consumes. The constructor reads its flags once and calls exactly one populate
 * method, which fills dataList with one formatted string list per field, keyed "1", "2" and so on,
 * with key "1" holding the dates. The getters then lay that map out transposed: each table row is
 * one field, taken in headerList order, and each column is one record, labelled "Day n". Every
 * getter builds fresh lists on each call from this stored state.
 */
package com.zalberel.tableview;

import android.content.Context;

import androidx.annotation.NonNull;

import com.zalberel.R;
import com.zalberel.tableview.model.Cell;
import com.zalberel.tableview.model.ColumnHeader;
import com.zalberel.tableview.model.RowHeader;
import com.zalberel.utility.TelrarexUtils;
import com.zalberel.webAPI.model.ChargeCalculationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TableViewModel {
    /**
     * Records in display order, stored as given; its size sets the number of columns and the
     * length of every list in dataList.
     */
    private final List<ChargeCalculationData> data;

    /**
     * Row labels, one per table row; row j reads dataList key j+1, so this list must not have more
     * entries than the chosen populate method writes keys (13 for the charge view; 2, 3 or 5 for
     * the reading views).
     */
    private final ArrayList<String> headerList;

    /**
     * Field number as a decimal string starting at "1", mapped to that field's values, one string
     * per record, in data order.
     */
    private final HashMap<String, ArrayList<String>> dataList;


    public TableViewModel(Context context, List<ChargeCalculationData> data, ArrayList<String> headerList, boolean hour,
                          boolean export_reading, boolean import_reading, boolean kwh) {
        this.data = data;
        this.headerList = headerList;
        ArrayList<String> columnList=new ArrayList<>();
        columnList.add("Date");
        dataList=new HashMap<>();


        // With hour set only energy readings are filled; import_reading is checked first, and kwh
        // matters only when import_reading is false. For example, import true and export false
        // yields import kWh and kVAh under keys "2" and "3" whatever kwh says.
        if (hour) {
            if (import_reading){
                columnList.add( context.getString(R.string.label_import_kwh_));
                columnList.add(context.getString(R.string.label_import_kvah));
                if (export_reading){
                    columnList.add(context.getString(R.string.label_export_kWh));
                    columnList.add( context.getString(R.string.label_export_kvah));
                    populateAllEnergyReadings();
                }else {
                    populateImportKwhAndKvah();
                }
            }
            else if (export_reading){
                if (kwh){
                    columnList.add( context.getString(R.string.label_import_kwh_));
                    columnList.add( context.getString(R.string.label_export_kWh));
                    populateImportAndExportKwh();
                }
                else {
                    columnList.add(  context.getString(R.string.label_import_kvah));
                    columnList.add( context.getString(R.string.label_export_kvah));
                    populateImportAndExportKvah();
                }
            }
            else if (kwh){
                columnList.add( context.getString(R.string.label_import_kwh_));
                populateImportKwh();
            }
            else {
                columnList.add( context.getString(R.string.label_import_kvah));
                populateImportKvah();
            }
        } else {

            columnList.add( context.getString(R.string.title_amount_deducted));
            columnList.add( context.getString(R.string.title_electricity_charges));
            columnList.add( context.getString(R.string.title_fixed_charges));
            columnList.add( context.getString(R.string.title_prepay_rebate));
            columnList.add( context.getString(R.string.title_arrear_deducted));
            columnList.add( context.getString(R.string.title_Deferment_deducted));
            columnList.add( context.getString(R.string.title_recharge_amount));
            columnList.add( context.getString(R.string.title_Credit_added));
            columnList.add( context.getString(R.string.title_closing_balance));
            columnList.add( context.getString(R.string.title_current_reading));
            columnList.add( context.getString(R.string.title_arrear_balance));
            columnList.add( context.getString(R.string.title_deferment_balance));
            populateAllColumns();
        }

    }

    @NonNull
    private List<List<Cell>> getCellListForSortingTest() {
        // Outer loop is the row (field), inner loop the column (record); the column count is taken
        // from the date list, which always has data.size() entries. Cell ids are "column-row":
        // with 3 records and 2 header labels, the third record's value in the second row gets id
        // "2-1" and comes from key "2".
        List<List<Cell>> list = new ArrayList<>();
        for (int j = 0; j < headerList.size(); j++) {
            List<Cell> cellList = new ArrayList<>();
            for (int i = 0; i < dataList.get("1").size(); i++) {
                // The key is j+1 because keys start at "1" while row indices start at 0; a row
                // index with no matching key makes get return null and this line throw
                // NullPointerException.
                Object text = dataList.get(String.valueOf(j+1)).get(i);
                String cellId = i + "-" + j;
                Cell cell = new Cell(cellId, text);
                cellList.add(cell);
            }
            list.add(cellList);
        }
        return list;
    }

    @NonNull
    private List<ColumnHeader> getRandomColumnHeaderList() {
        List<ColumnHeader> list = new ArrayList<>();
        // One header per record, numbered from 1, so columns are labelled by position; the actual
        // dates appear in the row fed by key "1".
        for (int i = 0; i < data.size(); i++) {
            ColumnHeader header = new ColumnHeader(String.valueOf(i), "Day " + (i + 1));
            list.add(header);
        }
        return list;
    }

    @NonNull
    private List<RowHeader> getSimpleRowHeaderList() {
        List<RowHeader> list = new ArrayList<>();
        for (int i = 0; i < headerList.size(); i++) {
            // The id is the zero-based row index as a string and the label is the headerList entry
            // unchanged.
            RowHeader header = new RowHeader(String.valueOf(i),headerList.get(i));
            list.add(header);
        }
        return list;
    }

    /**
     * Walks data once and appends one value per record to each of thirteen parallel lists, so all
     * have equal length and index i always refers to record i. The reading date string is parsed
     * to a date and then formatted in day-and-month form.
     */
    void populateAllColumns(){

        ArrayList<String> dateList=new ArrayList<>();
        ArrayList<String> amtDedList=new ArrayList<>();
        ArrayList<String> electChargeList=new ArrayList<>();
        ArrayList<String> fixedChargeList=new ArrayList<>();
        ArrayList<String> prepayRebateList=new ArrayList<>();
        ArrayList<String> debt1Deducted=new ArrayList<>();
        ArrayList<String> debt2deductedList=new ArrayList<>();
        ArrayList<String> RecAmtList=new ArrayList<>();
        ArrayList<String> freeVenAmtList=new ArrayList<>();
        ArrayList<String> closingBalList=new ArrayList<>();
        ArrayList<String> currentBalList=new ArrayList<>();
        ArrayList<String> debt1BalList=new ArrayList<>();
        ArrayList<String> debt2BalList=new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {

            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));
            amtDedList.add(TelrarexUtils.roundOff("" + data.get(i).getTotalAmtDeducted()));
            electChargeList.add(TelrarexUtils.roundOff("" + data.get(i).getElectricityCharges()));
            fixedChargeList.add(TelrarexUtils.roundOff("" + data.get(i).getFixedCharges()));
            prepayRebateList.add(TelrarexUtils.roundOff("" + data.get(i).getPrepayrebate()));
            debt1Deducted.add(TelrarexUtils.roundOff("" + data.get(i).getDebt1Deducted()));
            debt2deductedList.add(TelrarexUtils.roundOff("" + data.get(i).getDebt2Deducted()));
            RecAmtList.add(TelrarexUtils.roundOff("" + data.get(i).getVendAmount()));
            freeVenAmtList.add(TelrarexUtils.roundOff("" + data.get(i).getFreeVenAmount()));
            closingBalList.add(TelrarexUtils.roundOff("" + data.get(i).getClosingAccBalance()));
            // The current reading is converted by plain string concatenation and does not go
            // through roundOff, unlike the monetary fields around it.
            currentBalList.add(""+data.get(i).getCurrentReading());
            debt1BalList.add(TelrarexUtils.roundOff("" + data.get(i).getDebt1Balance()));
            debt2BalList.add(TelrarexUtils.roundOff("" + data.get(i).getDebt2Balance()));

        }

        // Keys follow the order of the charge labels in the constructor, with dates first;
        // getCellListForSortingTest looks them up by these exact strings.
        dataList.put("1",dateList);
        dataList.put("2",amtDedList);
        dataList.put("3",electChargeList);
        dataList.put("4",fixedChargeList);
        dataList.put("5",prepayRebateList);
        dataList.put("6",debt1Deducted);
        dataList.put("7",debt2deductedList);
        dataList.put("8",RecAmtList);
        dataList.put("9",freeVenAmtList);
        dataList.put("10",closingBalList);
        dataList.put("11",currentBalList);
        dataList.put("12",debt1BalList);
        dataList.put("13",debt2BalList);

    }
    /**
     * Writes two keys, dates then import kVAh, reading the importkvah field directly.
     */
    void populateImportKvah(){

        ArrayList<String> dateList=new ArrayList<>();
        ArrayList<String> kvah=new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {

            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));
            kvah.add(TelrarexUtils.roundOff(""+data.get(i).importkvah));

        }
        dataList.put("1",dateList);
        dataList.put("2",kvah);
    }

    /**
     * Writes two keys, dates then import kWh from the importkwh field.
     */
    void populateImportKwh(){
        ArrayList<String> dateList=new ArrayList<>();
        ArrayList<String> kwh=new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {

            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));
            kwh.add(TelrarexUtils.roundOff(""+data.get(i).importkwh));

        }
        dataList.put("1",dateList);
        dataList.put("2",kwh);
    }

    /**
     * Writes three keys: dates, import kWh, then import kVAh.
     */
    void populateImportKwhAndKvah(){

        ArrayList<String> dateList=new ArrayList<>();
        ArrayList<String> kwh=new ArrayList<>();
        ArrayList<String> kvah=new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {

            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));
            kwh.add(TelrarexUtils.roundOff(""+data.get(i).importkwh));
            kvah.add(TelrarexUtils.roundOff(""+data.get(i).importkvah));

        }
        dataList.put("1",dateList);
        dataList.put("2",kwh);
        dataList.put("3",kvah);
    }

    /**
     * Writes five keys: dates, then import before export, with kWh ahead of kVAh in each pair.
     */
    void populateAllEnergyReadings(){

        ArrayList<String> dateList=new ArrayList<>();
        ArrayList<String> importKwh=new ArrayList<>();
        ArrayList<String> importKvah=new ArrayList<>();
        ArrayList<String> exportKwh=new ArrayList<>();
        ArrayList<String> exportKvah=new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {

            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));
            importKwh.add(TelrarexUtils.roundOff(""+data.get(i).importkwh));
            importKvah.add(TelrarexUtils.roundOff(""+data.get(i).importkvah));
            exportKwh.add(TelrarexUtils.roundOff(""+data.get(i).exportkwh));
            exportKvah.add(TelrarexUtils.roundOff(""+data.get(i).exportkvah));

        }
        dataList.put("1",dateList);
        dataList.put("2",importKwh);
        dataList.put("3",importKvah);
        dataList.put("4",exportKwh);
        dataList.put("5",exportKvah);

    }

    /**
     * Writes three keys: dates, import kVAh, export kVAh.
     */
    void populateImportAndExportKvah(){

        ArrayList<String> dateList=new ArrayList<>();
        ArrayList<String> importKvah=new ArrayList<>();
        ArrayList<String> exportKvah=new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {

            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));

            importKvah.add(TelrarexUtils.roundOff(""+data.get(i).importkvah));
            exportKvah.add(TelrarexUtils.roundOff(""+data.get(i).exportkvah));

        }
        dataList.put("1",dateList);
        dataList.put("2",importKvah);
        dataList.put("3",exportKvah);
    }

    /**
     * Writes three keys: dates, import kWh, export kWh.
     */
    void populateImportAndExportKwh(){

        ArrayList<String> dateList=new ArrayList<>();
        ArrayList<String> importKwh=new ArrayList<>();
        ArrayList<String> exportKwh=new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {

            dateList.add(TelrarexUtils.getFormat_dd_MMM(TelrarexUtils.getStringToDate(data.get(i).getMeterReadingDate())));

            importKwh.add(TelrarexUtils.roundOff(""+data.get(i).importkwh));
            exportKwh.add(TelrarexUtils.roundOff(""+data.get(i).exportkwh));

        }
        dataList.put("1",dateList);
        dataList.put("2",importKwh);
        dataList.put("3",exportKwh);
    }

    /**
     * Rebuilds the whole grid from dataList on each call; dataList itself is only read here.
     */
    @NonNull
    public List<List<Cell>> getCellList() {
        return getCellListForSortingTest();
    }

    /**
     * Produces one "Day n" header per record, rebuilt on every call.
     */
    @NonNull
    public List<ColumnHeader> getColumnHeaderList() {
        return getRandomColumnHeaderList();
    }

    /**
     * Produces one row header per headerList entry, rebuilt on every call.
     */
    @NonNull
    public List<RowHeader> getRowHeaderList() {
        return getSimpleRowHeaderList();
    }

}
