package eu.prideno.raspui.reports;

import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.raspui.components.Ui;
import eu.prideno.raspui.reports.grid.ReportCellTextAlignment;
import eu.prideno.raspui.reports.grid.ReportGrid;
import eu.prideno.raspui.reports.grid.ReportGridCell;
import eu.prideno.raspui.reports.grid.ReportGridLayout;
import eu.prideno.raspui.reports.grid.ReportGridListener;

import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class ReportTest {

    final List<String> calls = new ArrayList<>();

    final Report.ReportPrintListener listener = new Report.ReportPrintListener() {
        @Override
        public void error(Report report, PrinterJob printJob, Exception ex) {
            calls.add("error " + ex.getMessage());
        }

        @Override
        public void done(Report report, PrinterJob printJob) {
            calls.add("done");
        }
    };

    static ReportLabel label(String text, int x, int y, int w, int h) {
        ReportLabel l = new ReportLabel();
        l.setText(text);
        l.setBold(true);
        l.setBounds(x, y, w, h);
        return l;
    }

    static boolean black(BufferedImage img, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++)
            for (int y = y0; y < y1; y++)
                if ((img.getRGB(x, y) & 0xFFFFFF) == 0) return true;
        return false;
    }

    @Test
    void laysOutAndPrintsToScreen() throws Exception {
        Report report = new Report();
        ReportStaticBand band = new ReportStaticBand();
        band.add(label("Total 12.34", 40, 10, 200, 20));
        report.add(band);
        report.doLayout();
        assertEquals(new Rectangle(0, 30, report.getWidth(), 64), band.getBounds());
        assertEquals(30 + 321 + 128, report.getPreferredSize().width);
        BufferedImage img = report.prepareReportImage();
        assertEquals(643, img.getWidth());
        assertEquals(138, img.getHeight());
        assertTrue(black(img, 20, 20, 420, 50));
        assertFalse(black(img, 6, 60, 643, 138));
        assertTrue(black(img, 0, 100, 6, 138));

        BufferedImage dot = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        ReportImage picture = new ReportImage();
        picture.setImage(new ImageIcon(dot));
        picture.setBounds(130, 5, 20, 20);
        ReportRepeaterBand pictureBand = new ReportRepeaterBand();
        pictureBand.setPreferredSize(new java.awt.Dimension(64, 40));
        pictureBand.add(picture);
        ReportAutoHeightBand gridBand = new ReportAutoHeightBand();
        gridBand.add(new ReportGrid());
        gridBand.getComponent(0).setBounds(30, 0, 321, 64);
        report.add(pictureBand);
        report.add(gridBand);
        report.doLayout();
        assertEquals(94, pictureBand.getY());
        assertEquals(134, gridBand.getY());
        assertEquals(198, report.getPreferredSize().height);
        report.setSize(report.getPreferredSize());

        Ui.edt(() -> report.printReport("screen", listener));
        assertEquals(List.of("done"), calls);
        JFrame out = null;
        for (Frame f : Frame.getFrames()) if ("Print result".equals(f.getTitle())) out = (JFrame) f;
        assertTrue(out.isVisible());
        BufferedImage shown = ((ReportScreenOutput) out).image;
        for (int i = 0; i < 50 && out.getContentPane().getWidth() < 2; i++) Thread.sleep(100);
        assertEquals(out.getContentPane().getSize(), new java.awt.Dimension(shown.getWidth(), shown.getHeight()));
        assertTrue(black(shown, 205, 135, 235, 165));
        assertTrue(shown.getHeight() >= 208 + 5 * 34 + 10, "height " + shown.getHeight());
        assertTrue(black(shown, 10, 220, 400, shown.getHeight() - 10));
    }

    @Test
    void failedPrintIsLoggedAsFailed() {
        List<Object> logged = new ArrayList<>();
        Report.setImageLogger((report, printer, image, printedOut, error) -> {
            logged.add(printedOut);
            logged.add(error);
        });
        Report report = new Report();
        report.add(new ReportStaticBand());
        report.doLayout();
        report.printReport("NoSuchPrinter", listener);
        assertEquals(1, calls.size());
        assertTrue(calls.get(0).startsWith("error Printer NoSuchPrinter was not found! Available printers:"));
        assertEquals(false, logged.get(0));
        assertTrue(((Exception) logged.get(1)).getMessage().contains("NoSuchPrinter was not found"));
    }

    @Test
    void labelsFontsAndPaperPrintAsAsked() {
        assertEquals(Font.PLAIN, ReportCommonDraw.getFont(false, false, false, true).getStyle());
        assertEquals(Font.ITALIC, ReportCommonDraw.getFont(true, false, true, true).getStyle());
        assertEquals(643, new Report(204, Report.DisplayUnit.Cm).prepareReportImage().getWidth());

        BufferedImage img = new BufferedImage(400, 300, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.fillRect(0, 0, 400, 300);
        ReportLabel empty = label("", 0, 0, 200, 20);
        empty.setAlignment(ReportCellTextAlignment.LeftWordBreak);
        assertEquals(100, empty.printToReport(null, g, 0, 100, 400, 40));
        ReportLabel centred = label("Total", 0, 0, 200, 20);
        centred.setAlignment(ReportCellTextAlignment.CenterWordBreak);
        assertTrue(centred.printToReport(null, g, 0, 100, 400, 40) > 120);
        assertTrue(black(img, 150, 100, 250, 140));
        assertFalse(black(img, 0, 100, 120, 140));
    }

    @Test
    void gridCellsShareTheRowHeight() {
        ReportGrid grid = new ReportGrid();
        grid.setGridListener(new ReportGridListener() {
            public void onBuildHeader(ReportGridLayout l) {}
            public void onBuildFooter(ReportGridLayout l) {}
            public void drawCell(ReportGridCell cell) {}
            public void onBuildData(ReportGridLayout l) {
                l.addRow().addCell(100, "1").addCell(100, "a long text that wraps over several lines").addCell(100, "2");
            }
        });
        grid.build();
        BufferedImage img = new BufferedImage(300, 400, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D g = img.createGraphics();
        g.fillRect(0, 0, 300, 400);
        g.setFont(ReportCommonDraw.getFont(true, false, false, false));
        grid.printToReport(null, g, 0, 0, 300, 128);
        int first = 5, last = 5;
        while (!black(img, 50, first, 51, first + 1)) first++;
        while (!black(img, 250, last, 251, last + 1)) last++;
        assertTrue(last > 60, "bottom " + last);
        assertEquals(last, first);
    }

    @Test
    void gridPrintsRowsByMeasuredHeight() {
        ReportGrid grid = new ReportGrid();
        grid.setBounds(30, 0, 321, 64);
        Graphics2D g = new BufferedImage(200, 400, BufferedImage.TYPE_BYTE_BINARY).createGraphics();
        int end = grid.printToReport(new Report(), g, 0, 100, 200, 128);
        assertTrue(end > 100 + 5 * 34, "end " + end);
    }
}
