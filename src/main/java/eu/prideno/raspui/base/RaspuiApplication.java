package eu.prideno.raspui.base;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.services.ContinuousService;
import eu.prideno.common.services.ContinuousServices;
import eu.prideno.raspui.base.debug.RaspuiDebugServer;
import eu.prideno.raspui.base.debug.RaspuiStatus;
import eu.prideno.raspui.base.pays.basis.PreBasePage;
import eu.prideno.raspui.components.GraphicsTheme;
import eu.prideno.raspui.components.GraphicsThemeIntf;
import eu.prideno.raspui.components.RaspuiPage;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.sdk.common.ushm.db.CashContainer;
import eu.prideno.sdk.common.ushm.db.DeviceDbSupport;
import eu.prideno.utils.PIDFile;
import eu.prideno.wwwsrv.impl.json.BasicJsonApiServer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Singleton class for orchestrating the RASPUI application framework
 */
public class RaspuiApplication {
	static RaspuiApplication application = null;
	static GraphicsThemeIntf graphicsTheme = null;
	static Class<? extends PreBasePage> startPage = null;
	static Class<? extends PreBasePage> servicePage = null;
	static Class<? extends PreBasePage> messagePage = null;
	static Class<? extends PreBasePage> notYetReadyPage = null;
	static boolean debugMode = false;
	static boolean deviceSupport = true;
	static DrawBackgroundIntf background;
	static MainFrame mainFrame = null;
	static SdbClientConnection db = null;
	static ArrayList<Runnable> onReset = new ArrayList<>();
	
	static RaspuiApplication designtimeMockApplication = null;
	
	/**
		Get singleton reference; use it to orchestrate start of applications
		@return A reference to the application
	*/
	public static RaspuiApplication getApplication() {
		if(application==null) {
			application = designtimeMockApplication = new RaspuiApplication();
			mainFrame = new MainFrame();
		}
		if(application==designtimeMockApplication) {
			Log.warning("Using designtime mock for application. Call create() to start the application in runtime!");
		}
		return application;
	}
	
	/**
		Displays a message page describing the error given.
		@param header The summary of the reason for the error
		@param message The description of the error
		@param extra Not displayed
	*/
	public static void error(String header, String message, String extra){
		// The extra parameter is ignored.
		getMainFrame().getTouchScreen().switchToPage(getMessagePage(header, message));
	}
	
	/**
	 * Private constructor
	 */
	private RaspuiApplication() {
		Log.info("Application start");
	}
	
	/**
	 * Creates the application in runtime
	 * @param name The name of the application
	 * @return The application instance
	 */
	public static RaspuiApplication create(String name){
		return create(name, false, true);
	}
	
	/**
	 * Creates the application in runtime
	 * @param name The name of the application
	 * @param debugMode Whether it is debug mode
	 * @return The application instance
	 */
	public static RaspuiApplication create(String name, boolean debugMode){
		return create(name, debugMode, true);
	}
	
	/**
	 * Creates the application in runtime
	 * @param name The name of the application
	 * @param debugMode Whether it is debug mode
	 * @return The application instance
	 */
	public static RaspuiApplication create(String name, boolean debugMode, boolean deviceSuppport){
		if(application!=null && application!=designtimeMockApplication) throw new RuntimeException("Application already created");
		application = new RaspuiApplication();
		PIDFile.create(new File("pid"));
		PIDFile.createStopScript();
		// Set only after the PID file and stop script are written, so a failure there leaves the
		// earlier debug mode in place.
		RaspuiApplication.debugMode = debugMode;
		deviceSupport = deviceSuppport;
		return application;
	}
	
	public void run() {
		// The frame is built on the event thread, and the background must be registered before
		// run() for it to be applied.
		java.awt.EventQueue.invokeLater(() -> {
			mainFrame = new MainFrame();
			mainFrame.setBackgroundDraw(background);
			mainFrame.start();
		});
	}
	
	/**
		Register a graphics theme.
		The theme is used for building GUI elements in RASPUI and the developer uses the theme as the high level description glue between the present device and the GUI
		@param graphicsTheme The class of the theme
	*/
	public void registerGraphicsTheme(Class<? extends GraphicsThemeIntf> graphicsTheme) {
		try {
			RaspuiApplication.graphicsTheme = graphicsTheme.newInstance();
			GraphicsTheme.setGraphicsThemeIntf(RaspuiApplication.graphicsTheme);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public void registerService(Class<? extends ContinuousService> serviceClass){
		ContinuousServices.start(serviceClass);
	}
	
	/**
	 * Registers the page that must be shown when the system is not yet ready to start.
	 * It may be a page displaying warning that, for example, the configuration is incorrect or the service is disabled.
	 * @param pageClass The class of the page that must be shown
	 */
	public void registerNotReadyPage(Class<? extends PreBasePage> pageClass){
		notYetReadyPage = pageClass;
	}
	
	public void registerStartPage(Class<? extends PreBasePage> pageClass){
		startPage = pageClass;	
	}
	
	public void registerServicePage(Class<? extends PreBasePage> pageClass){
		servicePage = pageClass;	
	}
	
	public void registerMessagePage(Class<? extends PreBasePage> pageClass){
		messagePage = pageClass;
	}
	
	public void openDebugServer() {
		try {
			RaspuiDebugServer.start(null);
			// Expects registerDatabase() to have been called first, because db is read here.
			RaspuiStatus.getInstance().setEmulationAllowed(db.getPropertyBool("com.emulation"));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public void openDebugServer(Consumer<BasicJsonApiServer> serverConsumer) {
		try {
			RaspuiDebugServer.start(serverConsumer);
			RaspuiStatus.getInstance().setEmulationAllowed(db.getPropertyBool("com.emulation"));
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static RaspuiPage getNotYetReadyPage(){
		try {
			// Each call builds a new page and needs the page class to have been registered; an
			// unregistered class ends in a RuntimeException.
			return notYetReadyPage.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static RaspuiPage getServicePage() {
		try {
			return servicePage.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static RaspuiPage getStartPage() {
		try {
			return startPage.newInstance();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}	
	}
	
	public static RaspuiPage getMessagePage(String header, String message) {
		try {
			// Message pages must have a public (String, String) constructor.
			return messagePage.getConstructor(String.class, String.class).newInstance(header, message);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}
	
	public static MainFrame getMainFrame() {
		return mainFrame;
	}
	
	/**
	 * Register the interface that will draw the background of the main window
	 * @param dbi The interface responsible for drawing the background.
	 */
	public void registerBackground(DrawBackgroundIntf dbi){
		background = dbi;
	}
	
	public void registerDatabase(SdbClientConnection db, boolean deviceSupport) {
		RaspuiApplication.db = db;
		if(deviceSupport) {
			try {
				// The snapshot check runs before the connection is handed to the services, so a
				// failed check stops registration.
				DeviceDbSupport.checkSnapshot(db);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
		}
		ContinuousServices.provisionInstance(SdbClientConnection.class, db);
	}
	
	public void registerDatabase(SdbClientConnection db) {
		registerDatabase(db, true);
	}
	
	public TouchScreen getTouchScreen(){
		if(mainFrame!=null){
			return mainFrame.getTouchScreen();
		} else {
			return null;
		}
	}
	
	public static GraphicsThemeIntf getGraphicsTheme(){
		return graphicsTheme;
	}
	
	public synchronized void addOnReset(Runnable runnable) {
		onReset.add(runnable);
	}
	
	public synchronized void reset() {
		try{
			// The first failing reset hook stops the rest of the list, and the page switch still
			// happens.
			onReset.forEach(r->r.run());
		} catch (Exception ex) {
			Log.warning(ex);
		}
		
		if(deviceSupport) {
			CashContainer.setContext(null, null);
		}
			
		// The "com.ready" property chooses between the start page and the not-ready page.
		if(db.getPropertyBool("com.ready")){
			getTouchScreen().switchToPage(getStartPage());
		} else {
			getTouchScreen().switchToPage(getNotYetReadyPage());
		}	
	}
	
	public static SdbClientConnection getDb() {
		return db;
	}
	
	public static void replaceDb(SdbClientConnection db){
		RaspuiApplication.db = db;
	}
	
	public void showMessage(String header, String message) {
		getTouchScreen().switchToPage(getMessagePage(header, message));
	}
	
	public void showMessage(String message) {
		getTouchScreen().switchToPage(getMessagePage("", message));
	}
	
	/**
	 * @return Whether the debugging mode is on
	 */
	public static boolean isDebugMode(){
		return debugMode;
	}
	
	/**
	 * Interface that allows drawing the background of the main window
	 */
	public interface DrawBackgroundIntf {
		void draw(Graphics g, Component target);
	}
}
