package eu.prideno.wwwsrv;

import static eu.prideno.wwwsrv.WebFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import eu.prideno.common.files.StringList;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class GxRulesTest {

    @AfterAll
    static void dropDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/postgres", "postgres", "postgres")) {
            c.createStatement().execute("drop database if exists web_gx with (force)");
        }
    }

    @Test
    void statementsModifiersAndErrors() throws Exception {
        WebFixture web = new WebFixture();
        web.setCacheCrumb("v1");
        web.setDefaultDb(new SdbClientConnection(SdbManagementSystem.Postgres, "web_gx"));
        web.start();

        String page = web.get("/rules.gx");
        assertEquals(200, status(page), page);
        assertEquals("[&lt;a&amp;b&gt;|a+b%26c|say \\\"hi\\\"|-|x|<a&b>|Yes|checked|1.5 kB|1.5 KiB|07:08:09]\n"
                + "Y2\nZ2\nOR3\nE1\nE2\nE3\nNOT4\nNONE\nR1\n-a\n-b\nR2\n-a\n-b\nsum 3\n"
                + "<script type=\"text/javascript\" src=\"/compile/compiled-javascript.__v1__x.js\"></script>\n"
                + "PAnn\nPBob\n", body(page).replace("\r\n", "\n"));

        String denied = web.get("/perm.gx");
        assertEquals(403, status(denied));
        assertTrue(body(denied).contains("403 403 Access denied"), denied);

        String unclosed = web.get("/unclosed.gx");
        assertEquals(503, status(unclosed));
        assertTrue(body(unclosed).contains("@rend"), unclosed);

        String link = body(web.get("/sact.gx"));
        String hash = link.substring(link.indexOf("__saction/") + 10, link.indexOf("\">go"));
        assertTrue(link.contains("href=\"~/__saction/" + hash), link);
        assertEquals("<b>saved 5</b>", body(web.get("/~/__saction/" + hash + "?id=5")).trim());
    }

    @Test
    void ifAroundRepeatWithItsOwnIfAndHeaderParameters() throws Exception {
        DataValues data = new DataValues(null, null);
        data.inlineCollection("rows").addRecord().set("n", "1").addRecord().set("n", "2");
        StringList page = new StringList(), out = new StringList();
        for (String l : "@if 1==1;|@repeat:rows;|@if @{rows:n}==2;|two|@else;|not @{rows:n}|@endif;|@rend;|after|@endif;".split("\\|"))
            page.add(l);
        new GxProcessor(data).process(page, out);
        assertEquals("not 1|two|after", String.join("|", out.getLines()));

        String attach = new WebFixture().start().get("/attach.gx");
        assertEquals("attachment; filename=x.txt", header(attach, "Content-Disposition"), attach);
        assertEquals("text/plain; charset=utf-8", header(attach, "Content-Type"), attach);
    }
}
