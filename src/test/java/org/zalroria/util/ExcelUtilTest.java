/*
 * Exports two sheets through ExcelUtil and reads the file back with jxl to check the layout. Sheet
 * order follows the LinkedHashMap's key order, and "/" and ":" in a key become "_". Each array
 * element lands at its own column and row, with no shifting.
 */
package org.zalroria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void exportsSheetsInOrderKeepingCellPositions() throws Exception {
        Map<String, Vector<String[]>> data = new LinkedHashMap<String, Vector<String[]>>();
        Vector<String[]> lines = new Vector<String[]>();
        lines.add(new String[] { "x", " ", "y" });
        // This row is shorter than the first, and its null first element still keeps "z" in column
        // 1.
        lines.add(new String[] { null, "z" });
        data.put("lines", lines);
        data.put("a/b:c", new Vector<String[]>());
        File file = folder.newFile("out.xls");

        ExcelUtil.exportExcel(new FileOutputStream(file), data);

        Workbook workbook = Workbook.getWorkbook(file);
        assertArrayEquals(new String[] { "lines", "a_b_c" }, workbook.getSheetNames());
        Sheet sheet = workbook.getSheet(0);
        assertEquals("x", sheet.getCell(0, 0).getContents());
        // A cell given as a single space reads back as empty.
        assertEquals("", sheet.getCell(1, 0).getContents());
        assertEquals("y", sheet.getCell(2, 0).getContents());
        // getCell takes the column first, so (0, 1) is the null slot in the second row.
        assertEquals("", sheet.getCell(0, 1).getContents());
        assertEquals("z", sheet.getCell(1, 1).getContents());
        // An empty row vector still produces a sheet, with zero rows.
        assertEquals(0, workbook.getSheet(1).getRows());
        workbook.close();
    }
}
