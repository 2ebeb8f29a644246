/*
 * Periodically makes sure the media tables exist, rebuilds a MediaList from the configured feed,
 * and reloads the media files only when the feed's hash differs from the newest stored playlist.
 */
package eu.prideno.raspui.base.services;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousService;
import eu.prideno.raspui.base.pays.services.MediaServiceDbSupport;
import eu.prideno.raspui.base.utils.MediaList;

public class MediaService extends ContinuousService {

    private final SdbClientConnection db;
    public MediaList mediaList;
    
    public MediaService(SdbClientConnection db) {
        this.db = db;
        
    }
    
    @Override
    protected void execute() throws Exception {
        MediaServiceDbSupport.initializeMediaService(db);
        // A new list is built on every run, replacing mediaList; if the constructor throws, the
        // assignment is skipped and the previous list stays.
        mediaList = new MediaList(db, "default");
        if (!mediaList.isUpToDate()) {
            mediaList.reloadFiles();
        }
    }

    @Override
    protected void setUp(ContinuousService.ContinuousServiceSetup setup) {
        setup.setName("Media");
        setup.setInitialDelay(15000);
        // 1000 * 50 * 60 = 3000000 between runs.
        setup.setSleepBetweenIterations(1000 * 50 * 60);
    }
}
