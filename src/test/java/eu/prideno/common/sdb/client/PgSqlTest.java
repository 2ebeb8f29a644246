package eu.prideno.common.sdb.client;

import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.common.sdb.Recordset;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.*;

class PgSqlTest {
    static final String DB = "dbt_pgsql_test";
    static final File SRC = new File("src");
    static SdbClientConnection db;

    @BeforeAll
    static void open() throws Exception {
        db = PgTestDb.fresh(DB);
        DBHelper.init(db);
        db.insert("State").addValue("Class", "door").execute();
        db.insert("State").addValue("Class", "lid").execute();
    }

    @AfterAll
    static void cleanUp() throws Exception {
        PgTestDb.close(db, DB);
        try (var files = Files.walk(SRC.toPath())) {
            files.sorted((a, b) -> b.compareTo(a)).map(java.nio.file.Path::toFile).forEach(File::delete);
        }
    }

    @Test
    void queryOnRowZeroAndErrors() {
        var rs = db.executeQuery("select 1 as A, 'x' as B");
        assertEquals(1, rs.getInteger("a"));
        assertEquals("x", rs.getValue("b"));
        assertEquals(1, db.executeQuery("select count(*) as n from state where class = ? and stateid > ?", "door", 0).getInteger("n"));
        SdbError ex = assertThrows(SdbError.class, () -> db.executeQuery("selec 1"));
        assertTrue(ex.getMessage().startsWith("SQL Exception: code: 0, state: 42601, message : ERROR: syntax error"), ex.getMessage());
    }

    @Test
    void sqlFiles() throws Exception {
        RuntimeException noBase = assertThrows(RuntimeException.class, () -> db.executeQueryFile("count_state", "door"));
        assertTrue(noBase.getMessage().endsWith("Base sql package not set."), noBase.getMessage());

        db.setBaseForSqlFiles(PgSqlTest.class);
        assertEquals(1, db.executeQueryFile("count_state", "door").getInteger("n"));
        RuntimeException absent = assertThrows(RuntimeException.class, () -> db.executeQueryFile("x"));
        assertEquals("Sql file x not found!", absent.getMessage());

        File dir = new File(SRC, "eu/prideno/common/sdb/client/sql");
        new File(dir, "sub").mkdirs();
        Files.writeString(new File(dir, "count_state.sql").toPath(), "select count(*) + 10 as N from State where Class <> ?");
        Files.writeString(new File(dir, "sub/b.sql").toPath(), "select 2 as n");
        assertEquals(11, db.executeQueryFile("count_state", "door").getInteger("n"));
        assertEquals(2, db.executeQueryFile("sub/b").getInteger("n"));
        Set<String> listed = new HashSet<>();
        db.listSqlFiles().forEach(listed::add);
        assertEquals(Set.of("count_state.sql", "sub/b.sql"), listed);

        SdbClientConnection.setCacheSqlFiles(true);
        assertEquals(2, db.executeQueryFile("sub/b").getInteger("n"));
        File other = new File(SRC, "eu/prideno/common/sdb/sql/sub/b.sql");
        other.getParentFile().mkdirs();
        Files.writeString(other.toPath(), "select 3 as n");
        db.setBaseForSqlFiles(Recordset.class);
        assertEquals(3, db.executeQueryFile("sub/b").getInteger("n"));
        SdbClientConnection.setCacheSqlFiles(false);
    }
}
