/*
 * Writes a map of sheet names to rows into an Excel workbook with JExcelAPI (jxl). Each map key
 * becomes one sheet, in the map's iteration order, and each string array becomes a row with one
 * cell per element. The output stream is closed in every case.
 */
package org.zalroria.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Vector;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExcelUtil {
    public static void exportExcel(OutputStream outputStream, Map<String, Vector<String[]>> data)
            throws IOException, RowsExceededException, WriteException {
        WritableWorkbook workbook = Workbook.createWorkbook(outputStream);
        try {
            int s = 0;
            for (String label : data.keySet()) {
                // Replaces [ ] \ : ? / with underscores, so "Q1/Q2" becomes sheet "Q1_Q2"; s
                // numbers the sheets 0, 1, 2 in order.
                WritableSheet sheet = workbook.createSheet(label.replaceAll("\\[|\\]|\\\\|\\:|\\?|\\/", "_"), s++);
                Vector<String[]> value = data.get(label);
                for (int i = 0; i < value.size(); i++) {
                    String[] items = value.elementAt(i);
                    for (int m = 0; m < items.length; m++) {
                        // Null or blank values leave the cell empty.
                        if (items[m] != null && !items[m].trim().equals("")) {
                            // Label takes column then row: element m of row i goes to column m,
                            // row i.
                            sheet.addCell(new Label(m, i, items[m]));
                        }
                    }
                }
            }
            // The workbook must be written before it is closed; the finally block still closes the
            // stream if either step throws.
            workbook.write();
            workbook.close();
        } finally {
            outputStream.close();
        }
    }
}
