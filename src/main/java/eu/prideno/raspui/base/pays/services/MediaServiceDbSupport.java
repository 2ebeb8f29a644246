/*
 * Declares the MediaPlayList and MediaFile tables once per database, using a stored boolean
 * property as the guard so that later calls skip the table declarations.
 */
package eu.prideno.raspui.base.pays.services;

import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.client.SdbClientConnection;

import java.io.IOException;

public class MediaServiceDbSupport {

    /**
     * The flag is written only after both declarations return, so an IOException from either
     * leaves it unset and the next call tries again. Once the flag is set the tables are not
     * declared here again, so new fields added to these definitions need the property cleared.
     * Every field except Created is a string column, including Seconds and Repeats.
     */
    public static void initializeMediaService(SdbClientConnection db) throws IOException {

        if (!db.getPropertyBool("mediaListDbSupport.mediaPlayListDefined")) {
            db.expectTable("MediaPlayList")
                    .expectField("Name", RecordsetFieldType.StringField)
                    .expectField("Url", RecordsetFieldType.StringField)
                    .expectField("PlayListTime", RecordsetFieldType.StringField)
                    .expectField("PlayListHash", RecordsetFieldType.StringField)
                    .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
            db.expectTable("MediaFile")
                    .expectField("MediaPlayList", RecordsetFieldType.StringField)
                    .expectField("LocalFile", RecordsetFieldType.StringField)
                    .expectField("Type", RecordsetFieldType.StringField)
                    .expectField("RemoteFile", RecordsetFieldType.StringField)
                    .expectField("Seconds", RecordsetFieldType.StringField)
                    .expectField("Repeats", RecordsetFieldType.StringField)
                    .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
        }

        db.setProperty("mediaListDbSupport.mediaPlayListDefined", true);
    }
}
