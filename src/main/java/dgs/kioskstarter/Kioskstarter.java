/*
 * Entry point that sets up logging, opens the database and starts the kiosk UI application with
 * its start page, theme and background. The database must be started before DB.getDB() is handed
 * to the application.
 */
package dgs.kioskstarter;

import dgs.kioskstarter.db.DB;
import dgs.kioskstarter.pages.StartPage;

import eu.prideno.common.logging.ConsoleLog;
import eu.prideno.common.logging.ConsoleLogDestination;
import eu.prideno.common.logging.ConsoleLogRollup;
import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.ImageUtils;
import eu.prideno.common.utils.ResourceUtils;
import eu.prideno.raspui.base.RaspuiApplication;

import java.awt.image.BufferedImage;

public class Kioskstarter
{
    /**
     * Loaded once when the class initialises, before main runs, and reused by every background
     * repaint.
     */
    private static final BufferedImage IMG = ResourceUtils.loadImage("/dgs/kioskstarter/res/back.jpg");

    public static void main(String[] args)
    {
        //Redirects the console output to daily rolled logs in the logs subfolder
        ConsoleLog.bind(ConsoleLogDestination.LogsSubfolder, ConsoleLogRollup.Daily);

        Log.important("Starting kiosk-starter 2020-12.r42 <cirunlinux 4.15.0-118-generic x86_64 GNU/Linux>");
        Log.info("Starting database connection");
        DB.startDatabase();

        RaspuiApplication application = RaspuiApplication.create("Kioskstarter", false, false);

        application.registerStartPage(StartPage.class);
        // The start page also serves as the page shown when the application is not ready.
        application.registerNotReadyPage(StartPage.class);
        application.registerDatabase(DB.getDB(), false);
        application.registerGraphicsTheme(GraphicsTheme.class);

        application.registerBackground((g, c) -> ImageUtils.drawCoverRotate(g, IMG, c.getWidth(), c.getHeight()));

        application.run();
    }
}
