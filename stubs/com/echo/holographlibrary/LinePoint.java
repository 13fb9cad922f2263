/*
 * Stand-in for the point of a line of com.echo.holographlibrary (HoloGraphLibrary), a graph library
 * that no registry serves: one x/y pair in the graph's own units.
 */
package com.echo.holographlibrary;

public class LinePoint {
    final double x;
    final double y;

    public LinePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
