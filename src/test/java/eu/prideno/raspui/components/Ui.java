package eu.prideno.raspui.components;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JFrame;

/** Test support: runs work on the EDT and dispatches mouse presses to lightweight components. */
public final class Ui {

    public interface Work {
        void run() throws Exception;
    }

    public static void edt(Work w) throws Exception {
        AtomicReference<Exception> err = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                w.run();
            } catch (Exception e) {
                err.set(e);
            }
        });
        if (err.get() != null) throw err.get();
    }

    public static <T> T get(Callable<T> c) throws Exception {
        AtomicReference<T> r = new AtomicReference<>();
        edt(() -> r.set(c.call()));
        return r.get();
    }

    /** Lets work posted with invokeLater (twice nested) run. */
    public static void flush() throws Exception {
        edt(() -> { });
        edt(() -> { });
    }

    public static void mouse(Component c, int id, int x, int y) {
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
                x, y, 1, false, MouseEvent.BUTTON1));
    }

    /** Press and release at (x, y), then flush posted work. */
    public static void click(Component c, int x, int y) throws Exception {
        edt(() -> {
            mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
            mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
        });
        flush();
    }

    public static void click(Component c) throws Exception {
        click(c, 2, 2);
    }

    /** An undecorated frame at (0, 0) holding the component at the given size. */
    public static JFrame frame(Component c, int w, int h) throws Exception {
        return get(() -> {
            JFrame f = new JFrame();
            f.setUndecorated(true);
            f.setLayout(null);
            f.getContentPane().setLayout(null);
            f.getContentPane().add(c);
            c.setBounds(0, 0, w, h);
            f.setBounds(0, 0, w, h);
            f.setVisible(true);
            return f;
        });
    }
}
