package de.brimetia.network.model;

public class GridPosition {
    private int row;
    private int column;

    public GridPosition(int column, int row) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public boolean equals(Object otherObject) {
        return (otherObject instanceof GridPosition)
                ? ((GridPosition) otherObject).getColumn() == getColumn()
                        && ((GridPosition) otherObject).getRow() == getRow()
                : super.equals(otherObject);
    }
}
