/*
 * Collects host, JVM, database and printer figures on a repeating schedule and stores each one as
 * a named state through DBHelper. Each run of execute walks six steps in fixed order (disk, db,
 * ram, cpu, os, spooler). Every step first marks itself enabled, then runs its private monitor
 * method, then marks itself operational with 1 on success or 0 when that method throws. The only
 * shared state is the connection set by provision, which the database step needs and otherwise
 * skips. setUp fixes the name, the start delay and the pause between runs.
 */
package eu.prideno.raspui.base.pays.services;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.common.services.ContinuousService;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.base.data.DBHelper;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.nio.file.FileStore;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.filechooser.FileSystemView;

public class HardwareMonitorService extends ContinuousService {
    
    /**
     * Connection handed in by provision; it stays null when none was provisioned, and then
     * monitorPostgres writes nothing.
     */
    SdbClientConnection db;

    /**
     * Takes the connection from the map keyed by class; the cast succeeds only if the value stored
     * under SdbClientConnection.class really is such a connection.
     */
    @Override
    protected void provision(HashMap<Class, Object> provisionedObjects) {
        db = (SdbClientConnection) provisionedObjects.get(SdbClientConnection.class);
    }
    
    /**
     * Each step has its own try block, so a failure in one is logged and recorded as operational 0
     * without stopping the later steps. The enabled flag is written before the attempt, so it is
     * set even when the step fails.
     */
    @Override
    protected void execute() throws Exception {
        Log.info("Hardware monitoring");
        DBHelper.setState("monitoring.enabled", "disk", 1, true);
        try {
            monitorDiskSpace();
            DBHelper.setState("monitoring.operational", "disk", 1, true);
        }
        catch (Exception ex) {
            Log.warning("Hardware monitoring error on disk space calculation", ex);
            DBHelper.setState("monitoring.operational", "disk", 0, true);
        } 
        DBHelper.setState("monitoring.enabled", "db", 1, true);
        try {
            monitorPostgres();
            DBHelper.setState("monitoring.operational", "db", 1, true);
        }
        catch (Exception ex) {
            Log.warning("Hardware monitoring error on database checks", ex);
            DBHelper.setState("monitoring.operational", "db", 0, true);
        }
        DBHelper.setState("monitoring.enabled", "ram", 1, true); 
        try {
            monitorMemory();
            DBHelper.setState("monitoring.operational", "ram", 1, true);
        }
        catch (Exception ex) {
            Log.warning("Hardware monitoring error on memory usage calculation", ex);
            DBHelper.setState("monitoring.operational", "ram", 0, true);
        }
        DBHelper.setState("monitoring.enabled", "cpu", 1, true);
        try {
            monitorCpu();
            DBHelper.setState("monitoring.operational", "cpu", 1, true);
        }
        catch (Exception ex) {
            Log.warning("Hardware monitoring error on cpu usage calculation", ex);
            DBHelper.setState("monitoring.operational", "cpu", 0, true);
        }
        DBHelper.setState("monitoring.enabled", "os", 1, true);
        try {
            monitorOS();
            DBHelper.setState("monitoring.operational", "os", 1, true);
        }
        catch (Exception ex) {
            Log.warning("Hardware monitoring error on the OS step", ex);
            DBHelper.setState("monitoring.operational", "os", 0, true);
        }
        DBHelper.setState("monitoring.enabled", "spooler", 1, true);
        try {
            monitorSpooler();
            DBHelper.setState("monitoring.operational", "spooler", 1, true);
        }
        catch (Exception ex) {
            Log.warning("Hardware monitoring error of the Spooler step", ex);
            DBHelper.setState("monitoring.operational", "spooler", 0, true);
        }
    }

    /**
     * Debug mode shortens the pause tenfold: 66 * 1000 = 66000 instead of 666 * 1000 = 666000.
     */
    @Override
    protected void setUp(ContinuousService.ContinuousServiceSetup setup) {
        setup.setName("HardwareMonitor");
        setup.setInitialDelay(9000);
        setup.setSleepBetweenIterations((RaspuiApplication.isDebugMode() ? 66 : 666) * 1000);
    }

    /**
     * Records total and usable space in bytes for every writable file-system root, keyed by its
     * absolute path; read-only stores are skipped. An IOException on one root is logged and the
     * loop moves on, so the disk step as a whole still counts as operational.
     */
    private void monitorDiskSpace() {
        File[] roots = File.listRoots();
        FileSystemView fsv = FileSystemView.getFileSystemView();
        for (File root : roots) {
            try {
                FileStore fileStore = Files.getFileStore(root.toPath());
                fsv.getSystemTypeDescription(root);
                if (!fileStore.isReadOnly()) {
                    DBHelper.setState("disk.size", root.getAbsolutePath(), fileStore.getTotalSpace(), false);
                    DBHelper.setState("disk.free", root.getAbsolutePath(), fileStore.getUsableSpace(), false);
                }
            } catch (IOException ex) {
                Logger.getLogger(HardwareMonitorService.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Runs only against a Postgres connection. It stores the server's connection limit, the number
     * of rows in pg_stat_activity as active connections, and the summed size of all non-index
     * relations outside the system catalogs and TOAST schemas.
     */
    private void monitorPostgres() {
        if (db != null && db.getManagementSystem() == SdbManagementSystem.Postgres) {
            int count = db.executeQuery("SELECT 1 FROM pg_stat_activity").getRowCount();
            int max = db.executeQuery("SELECT setting FROM pg_settings WHERE name = 'max_connections'").getInteger("setting");
            DBHelper.setState("db.maxConnections", "postgres", max, false);
            DBHelper.setState("db.activeConnections", "postgres", count, false);
            
            String totalSize = db.executeQuery("SELECT sum(pg_total_relation_size(C.oid)) AS TotalSize FROM pg_class C LEFT JOIN pg_namespace N ON (N.oid = C.relnamespace) WHERE nspname NOT IN ('pg_catalog', 'information_schema') AND C.relkind <> 'i' AND nspname !~ '^pg_toast';").getValue("TotalSize");
            // sum() yields no value when no relation matches, and that case is stored as 0.
            long size = totalSize == null ? 0 : Long.parseLong(totalSize);
            // The l suffix keeps the product in long arithmetic: 1024 * 1024 * 1024 * 4 =
            // 4294967296, which would overflow an int.
            long maxSize = 1024l * 1024 * 1024 * 4;
            DBHelper.setState("db.maxSize", "postgres", maxSize, false);
            DBHelper.setState("db.currentSize", "postgres", size, false);
            
            
        }
    }

    /**
     * Requests a collection first, so free memory is read after unreachable objects have had a
     * chance to be reclaimed. Used is total minus free: 256 MB total and 100 MB free store 156 MB
     * used.
     */
    private void monitorMemory() {
        final Runtime runtime = Runtime.getRuntime();
        runtime.gc();
        
        final long totalJava = runtime.totalMemory();
        final long freeJava = runtime.freeMemory();
        final long maxJava = runtime.maxMemory();
        DBHelper.setState("mem.java.max", null, maxJava, false);
        DBHelper.setState("mem.java.total", null, totalJava, false);
        DBHelper.setState("mem.java.free", null, freeJava, false);
        DBHelper.setState("mem.java.used", null, (totalJava - freeJava), false);
    }

    private void monitorCpu() {
        OperatingSystemMXBean operatingSystemMXBean = ManagementFactory.getOperatingSystemMXBean();
        DBHelper.setState("cpu.count", null, operatingSystemMXBean.getAvailableProcessors(), false);
        // Load average is scaled by 100 and rounded, so 1.234 becomes 123. When the platform has
        // no load average the MXBean returns a negative value, and -1 is stored as -100.
        DBHelper.setState("cpu.load", null, (int) Math.round(operatingSystemMXBean.getSystemLoadAverage() * 100), false);
    }

    /**
     * Copies nine standard system properties verbatim; a property the JVM does not define is
     * passed on as null.
     */
    private void monitorOS() {
        DBHelper.setState("os.name", null, System.getProperty("os.name"), false);
        DBHelper.setState("os.arch", null, System.getProperty("os.arch"), false);
        DBHelper.setState("java.version", null, System.getProperty("java.version"), false);
        DBHelper.setState("java.vendor", null, System.getProperty("java.vendor"), false);
        DBHelper.setState("user.timezone", null, System.getProperty("user.timezone"), false);
        DBHelper.setState("java.vm.name", null, System.getProperty("java.vm.name"), false);
        DBHelper.setState("java.vm.version", null, System.getProperty("java.vm.version"), false);
        DBHelper.setState("java.vm.vendor", null, System.getProperty("java.vm.vendor"), false);
        DBHelper.setState("java.runtime.name", null, System.getProperty("java.runtime.name"), false);
    }

    /**
     * Lists every print service the JVM can see and writes five states per printer, keyed by
     * printer name: available and active as "1", and jammed, empty and nearly as "0". With no
     * printers nothing is written and the step still counts as operational.
     */
    private void monitorSpooler() {
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(null, null);
        System.out.println("Number of print services: " + printServices.length);
        for (PrintService printer : printServices) {
            DBHelper.setState("printer.available", printer.getName(), "1", false);
            DBHelper.setState("printer.active", printer.getName(), "1", false);
            DBHelper.setState("printer.jammed", printer.getName(), "0", false);
            DBHelper.setState("printer.empty", printer.getName(), "0", false);
            DBHelper.setState("printer.nearly", printer.getName(), "0", false);
        }
    }
}
