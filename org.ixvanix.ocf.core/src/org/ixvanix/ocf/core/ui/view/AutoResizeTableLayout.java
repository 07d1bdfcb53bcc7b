/*
 * Table layout whose columns follow the table's width: whenever the table is resized, pixel
 * columns keep their width and the width left over is shared among the weighted columns by
 * weight, each getting at least its minimum width.
 */
package org.ixvanix.ocf.core.ui.view;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLayoutData;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class AutoResizeTableLayout extends TableLayout {
    private final Table table;
    private final List<ColumnLayoutData> columns = new ArrayList<ColumnLayoutData>();

    public AutoResizeTableLayout(Table table) {
        this.table = table;
        table.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(ControlEvent e) {
                layoutColumns();
            }
        });
    }

    /**
     * Data are matched to the table's columns in the order they are added.
     */
    @Override
    public void addColumnData(ColumnLayoutData data) {
        columns.add(data);
        super.addColumnData(data);
    }

    private void layoutColumns() {
        int width = table.getClientArea().width;
        if (width <= 1) {
            return;
        }
        TableColumn[] tableColumns = table.getColumns();
        int count = Math.min(columns.size(), tableColumns.length);
        int totalWeight = 0;
        int free = width;
        for (int i = 0; i < count; i++) {
            ColumnLayoutData data = columns.get(i);
            if (data instanceof ColumnPixelData) {
                free -= ((ColumnPixelData) data).width;
            } else if (data instanceof ColumnWeightData) {
                totalWeight += ((ColumnWeightData) data).weight;
            }
        }
        for (int i = 0; i < count; i++) {
            ColumnLayoutData data = columns.get(i);
            if (data instanceof ColumnPixelData) {
                tableColumns[i].setWidth(((ColumnPixelData) data).width);
            } else if (data instanceof ColumnWeightData) {
                ColumnWeightData weightData = (ColumnWeightData) data;
                int share = totalWeight == 0 ? 0 : Math.max(free, 0) * weightData.weight / totalWeight;
                tableColumns[i].setWidth(Math.max(share, weightData.minimumWidth));
            }
        }
    }
}
