/*
 * Stand-in for the bar model of com.echo.holographlibrary (HoloGraphLibrary), a graph library that
 * no registry serves. It keeps what BarGraph draws for one bar; written from the calls in
 * adapter/GradeDashboardAdapter.
 */
package com.echo.holographlibrary;

public class Bar {
    String name = "";
    String valueString;
    float value;
    int color = 0xff33b5e5;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public void setValueString(String valueString) {
        this.valueString = valueString;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
