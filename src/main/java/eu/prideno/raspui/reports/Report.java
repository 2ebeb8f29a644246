/*
 * A design and print surface for a narrow strip report. On screen it draws rulers, a white paper
 * strip and a grid, and it only accepts ReportBand children, which a ReportLayout arranges. Screen
 * pixels are half of printer dots (DISPLAY_MTPL 0.5), offset by MARGIN. printReport runs
 * beforePrint, renders the ReportControl children into a one-bit image with prepareReportImage,
 * and sends that image either to ReportScreenOutput (for the name "screen") or to a ReportPrinter.
 * It then passes the image and the outcome to the static image logger if one is set. Exceptions
 * stop inside printReport and reach callers only through the listener and the logger.
 */
package eu.prideno.raspui.reports;

import eu.prideno.common.logging.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.print.PrintService;
import javax.swing.JComponent;

public class Report extends JComponent {

    public interface ReportImageLogger {

        void logImage(Report report, String printer, BufferedImage image, boolean printedOut, Exception printError);

    }

    public enum DisplayUnit {

        /**
         * Display sizes in inches.
         *
         */
        Inch,
        /**
         * Display sizes in centimeters.
         *
         */
        Cm,
        /**
         * Display sizes in pixels.
         *
         */
        Pixel;

    }

    /**
     * Printer resolution in dots per inch, used by every size conversion below.
     */
    int reportDpi = 204;
    DisplayUnit displayUnit = DisplayUnit.Cm;
    /**
     * Paper width in centimetres; the conversions divide it by CM_PER_INCH before multiplying by
     * the dpi.
     */
    float reportWidth = 8;
    boolean showGrid = true;

    public static final int MARGIN = 30;
    public static final float DISPLAY_MTPL = 0.5f;
    public static final float CM_PER_INCH = 2.54f;
    public static final float INCHES_PER_CM = 0.3937007874015748f;

    /**
     * The field is initialised before the constructor body runs, so the constructor's setLayout
     * call already has a layout to install.
     */
    LayoutManager layoutManager = new ReportLayout(this);

    @Override
    public void setLayout(LayoutManager mgr) {
        // The argument is ignored, so the report always keeps its own ReportLayout.
        super.setLayout(layoutManager);
    }

    @Override
    public Component add(Component comp) {
        if (!(comp instanceof ReportBand)) {
            throw new ReportError("Only band components are accepted on the report page");
        }
        return super.add(comp);
    }

    public int getPaperWidthPix() {
        // With the defaults, 8 * 204 / 2.54 = 642.5 printer dots, which is halved to 321.26 and
        // rounded to 321 screen pixels.
        return Math.round((reportWidth * reportDpi / CM_PER_INCH) * DISPLAY_MTPL);
    }

    private int getTex(int v) {
        // Converts a screen coordinate to printer dots by removing the margin and then doubling:
        // 130 becomes (130 - 30) / 0.5 = 200.
        return (int) ((v - MARGIN) / DISPLAY_MTPL);
    }

    private int getTexSize(int v) {
        return (int) (v / DISPLAY_MTPL);
    }

    private int getPaperWidthTex() {
        // The same paper width as getPaperWidthPix but in printer dots: 643 with the defaults.
        return Math.round(reportWidth * reportDpi / CM_PER_INCH);
    }

    /**
     * Calculate report height in pixels for texture. This should be the same as
     * screen height though.
     */
    private int getPaperHeightTex() {
        // Finds the lowest child bottom edge; for example, a band at y 40 with height 100 gives
        // 140, which is (140 - 30) / 0.5 = 220 dots.
        int maxh = 0;
        for (Component c : getComponents()) {
            if (maxh < c.getHeight() + c.getY()) {
                maxh = c.getY() + c.getHeight();
            }
        }
        return getTex(maxh);
    }

    public Report() {
        super();
        setLayout(layoutManager);
    }

    public Report(int reportDpi, DisplayUnit displayUnit) {
        this();
        this.reportDpi = reportDpi;
        this.displayUnit = displayUnit;
        // Both constructors give the 8 cm paper width of the field default.
        this.reportWidth = 8;
    }

    /**
     * Builds a neutral grey from one intensity between 0 and 1 used for all three channels.
     */
    private static Color getIntencity(double i) {
        return new Color((float) i, (float) i, (float) i);
    }

    private static Color clRulerBck = getIntencity(0.3),
            clRulerUnit = getIntencity(0.5),
            clRulerLine = getIntencity(0.5),
            clPaper = getIntencity(1f),
            clGridBig = getIntencity(0.94),
            clGridSmall = getIntencity(0.97);

    private static Font ftRuler = new Font("Dialog", Font.PLAIN, 10);

    @Override
    protected void paintComponent(Graphics g) {
        // draw ruler
        g.setColor(clRulerBck);
        g.fillRect(0, 0, getWidth(), getHeight());
        // draw paper
        g.setColor(clPaper);
        int pw = getPaperWidthPix();
        int ax = MARGIN;
        int ay = MARGIN;
        int bx = ax + pw;
        // The paper runs from the margin to the bottom of the component and is one paper width
        // wide.
        g.fillRect(ax, ay, pw, getHeight() - ay);
        // ruler units
        g.setColor(clRulerLine);
        g.drawLine(ax, ay, getWidth(), ay);
        g.drawLine(ax, ay, ax, getHeight());
        g.setColor(clRulerUnit);
        int intU = -1;
        g.setFont(ftRuler);
        FontMetrics fm = g.getFontMetrics();
        // horisontal units ruler
        g.drawString(displayUnit.name(), 2, 15);
        // One loop serves both rulers, so it runs to the larger of the width and the height and
        // checks each axis separately.
        int nMax = getWidth();

        if (getHeight() > nMax) {
            nMax = getHeight();
        }
        for (int n = MARGIN; n < nMax; n++) {
            float u = n - MARGIN;
            switch (displayUnit) {
                case Cm:
                    // u is in tenths of the display unit. For Cm at 204 dpi, n - MARGIN = 40 gives
                    // 40 / 204 * 2.54 / 0.5 * 10 = 9.96, so 9, and 41 gives 10.2, so 10, which is
                    // the "1" cm mark.
                    u = (((u / reportDpi) * CM_PER_INCH) / DISPLAY_MTPL) * 10f;
                    break;
                case Inch:
                    u = ((u / reportDpi) / DISPLAY_MTPL) * 10f;
                    break;
                case Pixel:
                    // In Pixel mode each 10 screen pixels is one tenth, so the labels count
                    // hundreds of screen pixels.
                    u = u / 10;
                    break;
            }
            int lastIntU = intU;
            intU = (int) u;
            // Drawing only happens when the whole tenth changes, so each tenth gets exactly one
            // tick and grid line.
            if (lastIntU != intU) {
                g.setColor(clRulerUnit);
                // Every tenth tick is labelled with the whole unit, and it switches the paper grid
                // colour to the darker major shade.
                if (intU % 10 == 0) {
                    String td = String.valueOf(intU / 10);
                    if (n < getWidth()) {
                        g.drawLine(n, ay - 8, n, ay - 1);
                        g.drawString(td, n - fm.stringWidth(td) / 2, 15);
                    }
                    if (n < getHeight()) {
                        g.drawLine(ay - 8, n, ax - 1, n);
                        g.drawString(td, 18 - fm.stringWidth(td), n + ftRuler.getSize() / 2 - 1);
                    }
                    g.setColor(clGridBig);
                } else {
                    if (showGrid) {
                        if (n < getWidth()) {
                            g.drawLine(n, ay - 3, n, ay - 1);
                        }
                        if (n < getHeight()) {
                            g.drawLine(ax - 3, n, ax - 1, n);
                        }
                        g.setColor(clGridSmall);
                    }
                }
                // draw grid lines on paper
                if (n > MARGIN) {
                    // Vertical grid lines stop just past the paper's right edge.
                    if (n < getWidth() && n < getPaperWidthPix() + MARGIN) {
                        g.drawLine(n, ay + 1, n, getHeight());
                    }
                    if (n < getHeight()) {
                        // Horizontal grid lines stay inside the paper strip, between its left and
                        // right edges.
                        g.drawLine(ax + 1, n, bx - 1, n);
                    }
                }
            }
        }
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The width argument is ignored: for example, 321 + 30 + 128 = 479 with the defaults.
        width = getPaperWidthPix() + MARGIN + 128;
        super.setBounds(x, y, width, height);
    }

    public int getReportDpi() {
        return reportDpi;
    }

    public void setReportDpi(int reportDpi) {
        this.reportDpi = reportDpi;
        repaint();
    }

    public DisplayUnit getDisplayUnit() {
        return displayUnit;
    }

    public void setDisplayUnit(DisplayUnit displayUnit) {
        this.displayUnit = displayUnit;
        repaint();
    }

    public float getReportWidth() {
        return reportWidth;
    }

    public void setReportWidth(float reportWidth) {
        this.reportWidth = reportWidth;
        // Component.setSize goes through setBounds, so the width ends up recomputed as paper +
        // MARGIN + 128 regardless of what is passed here.
        setSize(getPaperWidthPix(), getHeight());
        repaint();
    }

    public boolean isShowGrid() {
        return showGrid;
    }

    public void setShowGrid(boolean showGrid) {
        this.showGrid = showGrid;
        repaint();
    }

    public static interface ReportPrintListener {

        public void error(Report report, PrinterJob printJob, Exception ex);

        public void done(Report report, PrinterJob printJob);
    }

    private class ReportPrinter implements Printable {

        BufferedImage image;
        ReportPrintListener listener;

        private ReportPrinter(BufferedImage image) {
            this.image = image;
        }

        @Override
        public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
            try {
                // The report is always a single page; NO_SUCH_PAGE for any later index ends the
                // job.
                if (pageIndex > 0) {
                    return NO_SUCH_PAGE;
                }
                Graphics2D g2d = (Graphics2D) g;
                // The identity transform drops the printer's page-unit scaling, so the image is
                // drawn in device pixels.
                g2d.setTransform(new AffineTransform());
                g.drawImage(image, 0, 0, null);

                return PAGE_EXISTS;
            } catch (Exception ex) {
                Log.error(ex);
                // The original exception goes to the log, and the print job sees only a generic
                // PrinterException.
                throw new PrinterException("Error while printing...");
            }
        }

        private void start(String prefferedPrinter, ReportPrintListener listener) throws Exception {
            Log.info("Printing "
                    + Report.this.getClass().getName()
                    + " on "
                    + (prefferedPrinter != null ? "\"" + prefferedPrinter + "\"" : "default system printer"));
            this.listener = listener;
            PrinterJob printerJob = null;
            try {
                printerJob = PrinterJob.getPrinterJob();

                // A null or empty name keeps the job on the default printer.
                if (prefferedPrinter != null && !prefferedPrinter.isEmpty()) {
                    PrintService[] services = PrinterJob.lookupPrintServices();
                    PrintService service = null;
                    ArrayList<String> names = new ArrayList<>();
                    for (PrintService ps : services) {
                        String svcName = ps.getName();
                        names.add(svcName);
                        // The name match ignores case and stops at the first match; when nothing
                        // matches, names holds every service name for the message.
                        if (svcName.equalsIgnoreCase(prefferedPrinter)) {
                            service = ps;
                            break;
                        }
                    }
                    if (service == null) {
                        throw new RuntimeException("Printer " + prefferedPrinter + " was not found! Available printers: " + String.join(", ", names));
                    }
                    printerJob.setPrintService(service);
                }
                PageFormat pageFormat = printerJob.defaultPage();
                Paper paper = pageFormat.getPaper();
                // Sets the printable area to the whole sheet, so an image drawn at 0,0 is not
                // shifted or clipped by the default page margins.
                paper.setImageableArea(0, 0, paper.getWidth(), paper.getHeight());
                pageFormat.setPaper(paper);
                printerJob.setPrintable(this, pageFormat);
                // done is reported only after print() returns without an exception.
                printerJob.print();
                if (listener != null) {
                    listener.done(Report.this, printerJob);
                }
                Log.info("printed");
            } catch (Exception ex) {
                Log.info("print error");
                Log.error(ex);

                if (listener != null) {
                    listener.error(Report.this,
                            printerJob,
                            ex);
                }
                // The exception is rethrown so that printReport records the attempt as failed.
                throw ex;
            }

        }

    }

    public BufferedImage prepareReportImage() {
        // The buffer is a fixed 100 cm tall, 100 * 204 / 2.54 = 8031 rows at the default dpi, and
        // one bit per pixel; it is cropped later.
        BufferedImage img = new BufferedImage(getPaperWidthTex(), Math.round(100f * reportDpi / CM_PER_INCH), BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D imgg = img.createGraphics();
        imgg.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        imgg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        imgg.setColor(Color.white);
        imgg.fillRect(0, 0, img.getWidth(), img.getHeight());
        int currentY = 0;
        // Bands are stacked in component order: each ReportControl returns the Y where the next
        // one starts, and it receives its screen height converted to dots.
        for (int i = 0; i < getComponentCount(); i++) {
            Component c = getComponent(i);
            if (c instanceof ReportControl) {
                ReportControl rc = (ReportControl) c;
                currentY = rc.printToReport(this,
                        imgg,
                        0,
                        currentY,
                        img.getWidth(),
                        getPrintScale(c.getHeight())
                );
            }
        }

        // Crops to the used height plus 10 rows and draws a short diagonal stroke every 5 rows
        // along the left edge; currentY 300 gives 310 rows and 62 strokes.
        BufferedImage img2 = new BufferedImage(img.getWidth(), currentY + 10, BufferedImage.TYPE_BYTE_BINARY);
        Graphics2D img2g = img2.createGraphics();
        img2g.drawImage(img, 0, 0, null);
        img2g.setColor(Color.black);
        for (int i = 0; i < (currentY + 10) / 5; i++) {
            img2g.drawLine(0, i * 5, 5, i * 5 + 5);
        }

        return img2;
    }

    /**
     * A single static logger shared by every Report instance.
     */
    static ReportImageLogger imageLogger;

    public static void setImageLogger(ReportImageLogger imageLogger) {
        Report.imageLogger = imageLogger;
    }

    private void logImage(String printer, BufferedImage image, boolean printedOut, Exception printError) {
        if (imageLogger != null) {
            imageLogger.logImage(this, printer, image, printedOut, printError);
        }
    }

    /**
     * Convert on screen point into report printer point.
     */
    public static int getPrintScale(int screenPoint) {
        // For example, 45 screen pixels become 90 printer dots.
        return Math.round(screenPoint / DISPLAY_MTPL);
    }

    public void printReport(String printerName, ReportPrintListener listener) {
        beforePrint();
        boolean printedOut = false;
        BufferedImage image = null;
        Exception error = null;
        try {
            // prepare report image
            image = prepareReportImage();
            // print
            if ("screen".equalsIgnoreCase(printerName)) {
                ReportScreenOutput.show(image);
                if (listener != null) {
                    listener.done(this, null);
                }
            } else {
                ReportPrinter reportPrinter = new ReportPrinter(image);
                reportPrinter.start(printerName, listener);
            }
            // Only reached when neither image preparation nor output threw an exception.
            printedOut = true;
        } catch (Exception ex) {
            error = ex;
        }

        // The logger runs on both success and failure; image is null if prepareReportImage threw.
        logImage(printerName, image, printedOut, error);
    }

    /**
     * Override this method to refresh report data (like drivers) just in time
     * before report is printed.
     */
    protected void beforePrint() {
    }

}
