package eu.prideno.raspui.base.debug;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.raspui.base.pays.basis.PreBasePage;
import eu.prideno.raspui.components.BaseGraphicsTheme;
import eu.prideno.raspui.components.Button;
import eu.prideno.raspui.components.Label;

/**
 * A program built on the framework that opens the debug/test API: port 49089 (HTTP JSON routes)
 * and port 49088 (status push). args[0]: emulation (default true); args[1]: database name
 * (default raspui_debug_demo) on the PostgreSQL server at 127.0.0.1:5432.
 */
public class DebugServerDemo {

    public static void main(String[] args) throws Exception {
        boolean emulation = args.length == 0 || Boolean.parseBoolean(args[0]);
        String database = args.length > 1 ? args[1] : "raspui_debug_demo";

        SdbClientConnection db = new SdbClientConnection(SdbManagementSystem.Postgres, database, "127.0.0.1", 5432, "postgres", "postgres");
        DBHelper.init(db);
        db.setProperty("com.display", 0);
        db.setProperty("com.ready", true);
        db.setProperty("com.emulation", emulation);

        RaspuiApplication app = RaspuiApplication.create("DebugServerDemo", false, true);
        app.registerStartPage(DemoStartPage.class);
        app.registerNotReadyPage(DemoStartPage.class);
        app.registerDatabase(db);
        app.registerGraphicsTheme(DemoTheme.class);
        app.run();

        app.openDebugServer();
    }

    /** The Xvfb screen size. */
    public static class DemoTheme extends BaseGraphicsTheme {
        @Override
        public int getScreenWidth() {
            return 768;
        }

        @Override
        public int getScreenHeight() {
            return 768;
        }
    }

    public static class DemoStartPage extends PreBasePage {
        public DemoStartPage() {
            Label title = new Label();
            title.setName("title");
            title.setText("Start");
            add(title);
            title.setBounds(50, 40, 200, 30);

            Button next = new Button();
            next.setName("next");
            next.setText("Next");
            next.addActionListener(e -> switchToPage(new DemoSecondPage()));
            add(next);
            next.setBounds(50, 100, 100, 40);
        }
    }

    public static class DemoSecondPage extends PreBasePage {
        public DemoSecondPage() {
            Label title = new Label();
            title.setName("title");
            title.setText("Second");
            add(title);
            title.setBounds(50, 40, 200, 30);
        }
    }
}
