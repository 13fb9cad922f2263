/*
 * Stand-in for the line model of com.echo.holographlibrary (HoloGraphLibrary), a graph library that
 * no registry serves. It keeps the colour and the points that LineGraph draws; written from the
 * calls in adapter/GradeDetailAdapter and adapter/GradingSystemAdapter.
 */
package com.echo.holographlibrary;

import java.util.ArrayList;
import java.util.List;

public class Line {
    final List<LinePoint> points = new ArrayList<>();
    int color = 0xff33b5e5;

    public void setColor(int color) {
        this.color = color;
    }

    public void addPoint(LinePoint point) {
        points.add(point);
    }
}
