/*
 * Holds six strings that are read through getText by a lowercase key name.
 */
package com.pelrotro.divineliturgy.utils;

public class DataObject {
    private String dataContent, idText, titleText, endDateText, dataFilter, dateText;

    /**
     * The first argument is the filter, not the id.
     */
    public DataObject(String dataFilter, String idText, String titleText, String dataContent, String dateText, String endDateText) {
        this.dataFilter = dataFilter;
        this.idText = idText;
        this.titleText = titleText;
        this.dataContent = dataContent;
        this.dateText = dateText;
        this.endDateText = endDateText;
    }

    /**
     * Keys are exact and case-sensitive ("enddate", not "endDate"). Any other key returns ""
     * rather than null.
     */
    public String getText(String whichValue) {

        switch (whichValue) {
            case "datacontent":
                return dataContent;

            case "id":
                return idText;

            case "title":
                return titleText;

            case "datafilter":
                return dataFilter;

            case "date":
                return dateText;

            case "enddate":
                return endDateText;

            default:
                return "";
        }
    }
}
