package com.galnozo.fpjava.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager2;

/**
 * This class implements a Layout manager that implements a 2 dimensional grid
 * layout.
 */
public class VariableGridLayout implements LayoutManager2
{
    // Number of rows, columns
    Component[][] myComponents;

    int rowCount;

    int colCount;

    int[] rowHeight;

    int[] colWidth;

    int prefHeight;

    int prefWidth;

    boolean changed = true;

    // cursor for Add
    int addRow = 0;

    int addCol = 0;

    // cushion in pixels
    int vCush = 0;

    int hCush = 0;

    public VariableGridLayout(int rows, int cols, int vc, int hc)
    {
        this.rowCount = rows;
        this.colCount = cols;
        this.vCush = vc;
        this.hCush = hc;
        this.myComponents = new Component[rows][cols];
        this.rowHeight = new int[rows];
        this.colWidth = new int[cols];
    }

    /**
     * Use this method to place components into the grid, row by row.
     * 
     * @see java.awt.LayoutManager2#addLayoutComponent(java.awt.Component,
     *      java.lang.Object)
     */
    public void addLayoutComponent(Component comp, Object contraints)
    {
        // Once the grid is full, further adds are ignored. The cursor never moves back, so cells
        // emptied by removal are not refilled.
        if (addRow == rowCount) return;     // nothing

        this.myComponents[addRow][addCol] = comp;
        ++addCol;
        if (addCol == colCount)
        {
            addCol = 0;
            addRow++;
        }
        this.changed = true;
    }

    public void addLayoutComponent(String name, Component comp)
    {
        addLayoutComponent(comp, null);
    }

    public float getLayoutAlignmentX(Container target)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target)
    {
        return 0.5f;
    }

    public void invalidateLayout(Container target)
    {
        this.changed = true;
    }

    public void removeLayoutComponent(Component comp)
    {
        // Every cell holding comp is cleared, and the add cursor is left where it is.
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                if (this.myComponents[row][col] != null)
                {
                    if (this.myComponents[row][col] == comp)
                    {
                        this.myComponents[row][col] = null;
                        this.changed = true;
                    }
                }
            }
        }
    }

    public Dimension preferredLayoutSize(Container par)
    {

        // The cached size is reused until an add, remove or invalidate sets changed.
        if (this.changed)
        {
            // we have to recompute:
            // iterate over components, getting biggest height/width for each
            // row/col
            // because of container, we never shrink collections
            for (int row = 0; row < rowCount; row++)
            {
                this.rowHeight[row] = 0;
            }
            for (int col = 0; col < colCount; col++)
            {
                this.colWidth[col] = 0;
            }
            // walk rows, cols
            for (int row = 0; row < rowCount; row++)
            {
                for (int col = 0; col < colCount; col++)
                {
                    if (this.myComponents[row][col] != null)
                    {
                        // ahh.. something there.
                        Dimension d = myComponents[row][col].getPreferredSize();
                        int h = d.height;
                        int w = d.width;
                        // if bigger, set it
                        if (h > this.rowHeight[row]) this.rowHeight[row] = h;
                        if (w > this.colWidth[col]) this.colWidth[col] = w;

                    }
                }
            }
            // now figure overall row col
            this.prefWidth = 0;
            this.prefHeight = 0;
            // A cushion is added after every row and column, including the last. Example: rows of
            // 20 and 30 with vCush 5 give a height of 60.
            for (int row = 0; row < rowCount; row++)
            {
                this.prefHeight += rowHeight[row];
                this.prefHeight += this.vCush;
            }
            for (int col = 0; col < colCount; col++)
            {
                this.prefWidth += this.colWidth[col];
                this.prefWidth += this.hCush;
            }
            this.changed = false;
        }
        // else: return existing
        return new Dimension(prefWidth, prefHeight);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        // Minimum and maximum equal the preferred size, so the grid does not stretch or shrink its
        // cells.
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public void layoutContainer(Container par)
    {
        // walk through each component, give it its preferred size and
        // place it in its cell according to its horizontal alignment.

        if (this.changed)
        {
            // init row/col stuff
            preferredLayoutSize(par);
        }
        // iterate rows,cols.

        // current start of row/col
        int xpos = 0;
        int ypos = 0;
        for (int row = 0; row < rowCount; row++)
        {
            for (int col = 0; col < colCount; col++)
            {
                if (this.myComponents[row][col] != null)
                {
                    // set size, place
                    this.myComponents[row][col].setSize(this.myComponents[row][col].getPreferredSize());
                    // tricky bit -> if alignment is "left" - that means ignore
                    // everything except top
                    // alignment -> means set horizontally
                    int xposx = xpos;
                    // Vertically, every component sits at the top of its cell.
                    int yposx = ypos;
                    // get alignment
                    float alignX = this.myComponents[row][col].getAlignmentX();
                    // This is an exact float comparison, so any alignment other than center or
                    // right is placed at the left. Example: a 100 px column and a 40 px component
                    // give an x offset of 30 for center and 60 for right.
                    if (alignX == Component.CENTER_ALIGNMENT)
                    {
                        // We mod to the location
                        xposx = (int) (xposx + (this.colWidth[col] / 2) - (this.myComponents[row][col].getSize().getWidth() / 2.0));
                    }
                    if (alignX == Component.RIGHT_ALIGNMENT)
                    {
                        // We mod to the location
                        xposx = (int) ((xposx + this.colWidth[col]) - (this.myComponents[row][col].getSize().getWidth()));
                    }
                    this.myComponents[row][col].setLocation(xposx, yposx);
                }
                // next pos is it
                xpos += this.colWidth[col];
                xpos += this.hCush;
            }
            // at end of row, reset pos, goto next row
            xpos = 0;
            ypos += this.rowHeight[row];
            ypos += this.vCush;
        }

    }
}
