/*
 * Provides the top-level Swing window for the touch UI. It centres a fixed-size TouchScreen, sized
 * from the graphics theme, over a full-window background that is painted by an optional drawer or
 * in black. start() places the frame on the display chosen in DBHelper's database, installs the
 * look and feel and the layout, and shows the frame. It then queues the animation timer and the
 * application reset on the event thread. Debug mode and the theme are read from static state, so
 * they must be set before construction.
 */
package eu.prideno.raspui.base;

import eu.prideno.common.components.LayoutAdapter;
import eu.prideno.common.logging.Log;
import eu.prideno.raspui.base.data.DBHelper;
import eu.prideno.raspui.components.GraphicsTheme;
import eu.prideno.raspui.components.GraphicsThemeIntf;
import eu.prideno.raspui.components.TouchScreen;
import eu.prideno.raspui.components.UIAnimationTimer;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * The main window of the RASPUI framework
 */
public class MainFrame extends JFrame {
	/**
	 * Fills the whole frame, ignoring the insets, behind the touch screen.
	 */
	JComponent background = new JComponent() {
		@Override
		public void paintComponent(Graphics g) {
			if(backgroundDraw!=null) {
				backgroundDraw.draw(g, this);
			} else {
				g.setColor(Color.black);
				g.fillRect(0,0,getWidth(),getHeight());
			}
		}
	};
	TouchScreen touchScreen;
	DebugPanel debugPanel = null;
	
	LayoutManager layoutManager = new LayoutAdapter() {
		@Override
		public void layoutContainer(Container parent) {
			background.setBounds(0,0,getWidth(), getHeight());
			// Centres the desktop inside the insets. For example, a 1024-wide area and an 800-wide
			// desktop give x = 112, and a smaller area gives a negative offset that clips both
			// sides evenly.
			int w = getWidth()-getInsets().right-getInsets().left;
			int x = (w - desktopWidth)/2;
			int h = getHeight()-getInsets().bottom-getInsets().top;
			int y = (h - desktopHeight)/2;
			touchScreen.setBounds(x, y, desktopWidth, desktopHeight);
		}
		@Override
		public Dimension preferredLayoutSize(Container parent){
			// In debug mode the preferred size is the theme's screen size, so pack() fits the
			// content to the emulated screen.
			if(RaspuiApplication.isDebugMode()) {
				return new Dimension(RaspuiApplication.getGraphicsTheme().getScreenWidth(),RaspuiApplication.getGraphicsTheme().getScreenHeight());
			} else {
				return super.preferredLayoutSize(parent);
			}
		}
	};
	
	final int desktopWidth, desktopHeight;
	final GraphicsThemeIntf theme;
	
	RaspuiApplication.DrawBackgroundIntf backgroundDraw;
	
	public MainFrame() throws HeadlessException {
		touchScreen = new TouchScreen(!RaspuiApplication.isDebugMode());
		theme = GraphicsTheme.getGraphicsThemeIntf();
		desktopWidth = theme.getScreenWidth();
		desktopHeight = theme.getScreenHeight();
	}
	
	void start() {
		// Desktop size
		setupDesktop();
		// setUndecorated must be called while the frame is not yet displayable, which holds
		// because setVisible comes later.
		if(RaspuiApplication.isDebugMode()){
			setUndecorated(false);
			setExtendedState(JFrame.NORMAL);
		} else {
			setUndecorated(true);
			setExtendedState(JFrame.MAXIMIZED_BOTH);
		}
		// Default close operation
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Platform GUI
		setupLookAndFeel();
		background.setOpaque(true);
		// Layout
		setLayout(layoutManager);
		// Add components
		add(touchScreen);
		// It is added after touchScreen, so it gets the higher index, which Swing paints first,
		// and it ends up underneath.
		add(background);
		
		if(RaspuiApplication.isDebugMode()) pack();
		
		// Start
		setVisible(true);
		// Both tasks run after the current event, so the first page is shown once the frame is
		// visible.
		EventQueue.invokeLater(()->UIAnimationTimer.start());
		EventQueue.invokeLater(()->startUI());
	}
	
	/**
	 * Setup desktop size
	 */
	private void setupDesktop(){
		Log.debug("Acquiring graphics environment");
		GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		Log.debug("Acquiring default screen device");
		GraphicsDevice graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
		Log.debug("Default device is " + graphicsDevice.getIDstring() + ". Checking current configuration");
		GraphicsConfiguration graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
		Rectangle r = graphicsConfiguration.getBounds();
		
		Log.info("Currenct display mode is " + r.toString() + ", " + graphicsConfiguration.getColorModel().toString());
		
		// Use the configured display if it exists
		int displayNumber = DBHelper.getDB().getPropertyInt("com.display");
		if(graphicsEnvironment.getScreenDevices().length>displayNumber){
			r.setBounds(graphicsEnvironment.getScreenDevices()[displayNumber].getDefaultConfiguration().getBounds());
		}
		
		Log.debug("Setting up desktop...");
		setBounds(r);
	}
	
	/**
	 * Setup the Java look & feel
	 */
	private void setupLookAndFeel(){
		Log.debug("UIManager: Setting look and feel to cross-platform");
		try {
			UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException ex) {
			Log.error(ex);
			Log.info("UIManager: Setting cross platform look and feel failed. Falling back to system look and feel");
			// Fallback
			try {
				UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			} catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException ex2) {
				Log.error(ex2);
				Log.info("UIManager: Setting platform-specific look and feel failed. The application must look funny right now...");
				// Fall back is useless
			}		}
	}
	
	private void startUI() {
		// Runs the registered reset hooks, then shows the start or not-ready page according to the
		// database's ready flag.
		RaspuiApplication.getApplication().reset();
	}
	
	public TouchScreen getTouchScreen() {
		return touchScreen;
	}
	
	/**
	 * The drawer is read on every background repaint, so a new one takes effect at the next paint.
	 */
	void setBackgroundDraw(RaspuiApplication.DrawBackgroundIntf backgroundDraw) {
		this.backgroundDraw = backgroundDraw;
	}
}
