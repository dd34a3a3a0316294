// Stand-in for the Inno SDK's start options (com.inno.innosdk.pb), which no registry serves.
package com.inno.innosdk.pb;

public class Option {

    boolean reportJSData;

    public void setbReportJSData(boolean reportJSData) {
        this.reportJSData = reportJSData;
    }
}
