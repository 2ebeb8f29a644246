package eu.prideno.raspui.base.pays.services;

import eu.prideno.common.sdb.client.PgTestDb;
import eu.prideno.common.sdb.client.SdbClientConnection;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class MediaServiceDbSupportTest {

    @Test
    void declaresMediaTables() throws Exception {
        SdbClientConnection db = PgTestDb.fresh("svc_mediadb_test");
        MediaServiceDbSupport.initializeMediaService(db);
        assertTrue(db.select("MediaPlayList").eof());
        assertTrue(db.select("MediaFile").eof());
        assertTrue(db.getPropertyBool("mediaListDbSupport.mediaPlayListDefined"));
        // Once the flag is set the tables are not checked again.
        db.executeCommand("drop table MediaFile");
        MediaServiceDbSupport.initializeMediaService(db);
        assertThrows(Exception.class, () -> db.select("MediaFile"));
    }
}
