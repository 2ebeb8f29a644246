/*
 * Exposes a running touch-screen application to remote test tooling over two sockets: a JSON API
 * on port 49089 and a status stream on port 49088. The API's named methods take screenshots,
 * inspect and click the visible Swing page, reset the app, inject cash, GPIO and device events,
 * and shut the machine down. Inspection and clicks run on the event dispatch thread through
 * invokeAndWait, and both walk the component tree with the same visibility and bounds filter.
 * RaspuiStatus holds this server and calls updateStatus on each real change, which bumps a counter
 * shared under statusLock. Every status connection thread polls that counter and pushes the status
 * JSON when it has grown.
 */
package eu.prideno.raspui.base.debug;

import eu.prideno.common.logging.Log;
import eu.prideno.common.net.SocketIO;
import eu.prideno.common.utils.ThreadUtils;
import eu.prideno.raspui.base.RaspuiApplication;
import eu.prideno.raspui.base.debug.dto.CashEventDTO;
import eu.prideno.raspui.base.debug.dto.DeviceStatusDTO;
import eu.prideno.raspui.base.debug.dto.GpioRequestDTO;
import eu.prideno.raspui.base.devices.CashAccept;
import eu.prideno.raspui.base.devices.Switches;
import eu.prideno.raspui.base.pays.basis.PreBasePage;
import eu.prideno.raspui.components.RaspuiPage;
import eu.prideno.raspui.testable.IRaspuiTestable;
import eu.prideno.raspui.testable.IRaspuiTestableParent;
import eu.prideno.raspui.testable.PageClickReport;
import eu.prideno.raspui.testable.PageElementSnapshot;
import eu.prideno.raspui.testable.PageSnapshot;
import eu.prideno.raspui.testable.RaspuiActionBuffer;
import eu.prideno.raspui.testable.RaspuiClickRequest;
import eu.prideno.sdk.common.Currency;
import eu.prideno.wwwsrv.impl.json.BasicJsonApiServer;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

public class RaspuiDebugServer {

	BasicJsonApiServer apiServer = null;
	ServerSocket statusSocket = null;

	/**
	 * Each call builds a fresh instance, so apiServer is always null when startServer runs and
	 * both servers bind their ports anew.
	 */
	public static void start(Consumer<BasicJsonApiServer> serverConsumer ) throws IOException {
		new RaspuiDebugServer().startServer(serverConsumer);
	}

	private void startServer(Consumer<BasicJsonApiServer> serverConsumer ) throws IOException {
		// Registered before the sockets open, so from here on every status change made elsewhere
		// bumps the counter.
		RaspuiStatus.getInstance().setServer(this);
		if( apiServer == null ) {
			apiServer = new BasicJsonApiServer();
			apiServer.addMethod("screen", () -> {
				Log.info("Screenshot requested by debug api server");
				return getScreenshot();
			});
			apiServer.addMethod("wait", () -> {
				Log.info("Waiting for AWT toolkit idleness due to the debug api request");
				waitForIdleness();
				return null;
			});
			apiServer.addMethod("page", () -> {
				return getPageSnapshot();
			});
			apiServer.addMethod("busy", () -> {
				return isBusy();
			});
			apiServer.addMethod("click", RaspuiClickRequest.class, (rcr)->{
				return tryToClick(rcr);
			});
			apiServer.addMethod("record", () -> {
				final List<PageClickReport> clicks = new ArrayList<>();
				RaspuiActionBuffer.flush(clicks);
				return clicks;
			});
			apiServer.addMethod("reset", () -> {
				Log.info("Application reset requested by debug api server");
				// The switch is queued on the event thread, so the reply is returned before the
				// page has actually changed.
				EventQueue.invokeLater(()->{
					RaspuiApplication.getMainFrame().getTouchScreen().switchToPage(
							RaspuiApplication.getStartPage());
				});
				return null;
			});
			apiServer.addMethod("x-terminate", () -> {
				Log.warning("Application termination requested by debug api server");
				// halt ends the JVM with exit status 5 without running shutdown hooks; queuing it
				// lets this handler return instead of halting inside it.
				EventQueue.invokeLater(()->Runtime.getRuntime().halt(5));
				return null;
			});
			apiServer.addMethod("x-reboot", () -> {
				Log.warning("System reboot requested by debug api server");
				// Forces applications closed and restarts the machine after a 15-second delay;
				// x-cancel aborts such a pending restart with /a.
				final ProcessBuilder pb = new ProcessBuilder("shutdown", "/f","/r","/t", "15");
				pb.start();
				return null;
			});
			apiServer.addMethod("x-cancel", () -> {
				Log.warning("System reboot cancelled by debug api server");
				final ProcessBuilder pb = new ProcessBuilder("shutdown", "/a");
				pb.start();
				return null;
			});
			apiServer.addMethod("cash-in", CashEventDTO.class, (ce) -> {
				Log.info("Cash in requested by debug api server (container = " + ce.getContainer() + ", value = "
						+ ce.getValue() + ", count = " + ce.getCount() + ")");
				// The currency is fixed at PLN for every injected cash event.
				CashAccept.debugCashOperation(ce.getContainer(), ce.getValue(), ce.getCount(), Currency.PLN);
				return null;
			});
			apiServer.addMethod("cash-done", () -> {
				Log.info("Cash out done by debug server");
				CashAccept.debugCashOperationDone();
				return null;
			});
			apiServer.addMethod("gpio", GpioRequestDTO.class, (gr) -> {
				Log.info("GPIO forcedby debug server");
				Switches.debugSwitch(gr.getId(), gr.isValue());
				return null;
			});
			apiServer.addMethod("dev-status", DeviceStatusDTO.class, (ds) -> {
				CashAccept.debugDeviceStatus(ds.getDevice(), ds.getRegister(), ds.isValue());
				return null;
			});
			// Lets the caller register extra methods before the HTTP listener starts on 49089.
			if( serverConsumer != null ) {
				serverConsumer.accept(apiServer);
			}
			apiServer.startHttp(49089);
		}
		// This call sits outside the null check, so the status socket on 49088 is opened on every
		// startServer call.
		startStatusServer();
	}

	public void stop() {
		apiServer = null;
	}

	private BufferedImage getScreenshot() throws Exception {
		final GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
		// The "com.display" property selects which screen device is captured; an index beyond the
		// device array throws ArrayIndexOutOfBoundsException.
		final int displayNumber = RaspuiApplication.getDb().getPropertyInt("com.display");
		final Rectangle bounds = localGraphicsEnvironment.getScreenDevices()[displayNumber].getDefaultConfiguration()
				.getBounds();
		final Robot robot = new Robot();
		return robot.createScreenCapture(bounds);
	}

	/**
	 * Robot.waitForIdle blocks until the AWT event queue has been drained, and throws
	 * IllegalThreadStateException if called on the event dispatch thread.
	 */
	private void waitForIdleness() throws AWTException {
		final Robot robot = new Robot();
		robot.waitForIdle();
	}

	private boolean isBusy() throws Exception {
		// A local mutable holder is needed because the lambda can only capture effectively final
		// variables; invokeAndWait finishes the write before busy is read.
		class Status {
			boolean busy = false;
		}
		final Status s = new Status();
		EventQueue.invokeAndWait(() -> {
			RaspuiPage selectedPage = RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage();
			// Only PreBasePage pages report busyness; any other page yields false.
			if (selectedPage instanceof PreBasePage) {
				PreBasePage pbp = (PreBasePage) selectedPage;
				s.busy = pbp.isBusy();
			}
		});
		return s.busy;
	}

	private PageSnapshot getPageSnapshot() throws Exception {
		final PageSnapshot pageSnapshot = new PageSnapshot();
		EventQueue.invokeAndWait(() -> {
			RaspuiPage selectedPage = RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage();
			pageSnapshot.setName(selectedPage.getClass().getSimpleName());
			addComponent(selectedPage, pageSnapshot);
		});
		return pageSnapshot;
	}

	/**
	 * Walks the tree depth-first in pre-order, in getComponents order, and appends a snapshot of
	 * each testable component to pageSnapshot. It is called on the event thread from
	 * getPageSnapshot.
	 */
	private void addComponent(JComponent component, PageSnapshot pageSnapshot) {
		// Check visibility
		if (!component.isVisible() || component.getParent() == null) {
			return;
		}
		// Check rectangles intersection
		if (component.getX() > component.getParent().getWidth() || component.getY() > component.getParent().getHeight()
				|| component.getX() + component.getWidth() < 0 || component.getY() + component.getHeight() < 0) {
			return;
		}
		// Check if this is IRaspuiTestable
		if (component instanceof IRaspuiTestable) {
			IRaspuiTestable t = (IRaspuiTestable) component;
			PageElementSnapshot element = t.getSnapshot();
			if (component instanceof RaspuiPage) {
				element.setType("Page");
			} else {
				element.setType(component.getClass().getSimpleName());
			}
			pageSnapshot.getElements().add(element);
		}
		// Check if this is a compound IRaspuiTestableParent
		// to decide if we should add children elements
		if (component instanceof IRaspuiTestableParent) {
			IRaspuiTestableParent tp = (IRaspuiTestableParent) component;
			if (!tp.listChildrenDebug()) {
				return;
			}
		}
		// Add children of this component
		for (Component c : component.getComponents()) {
			// Non-Swing children and their whole subtrees are not visited.
			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				addComponent(jc, pageSnapshot);
			}
		}

	}

	/**
	 * Uses the same holder pattern as isBusy. The search runs on the event thread, and the caller
	 * learns whether any component was clicked.
	 */
	private boolean tryToClick(RaspuiClickRequest rcr) throws Exception {
		class Status {
			boolean clicked = false;
		}
		final Status s = new Status();
		EventQueue.invokeAndWait(() -> {
			final RaspuiPage selectedPage = RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage();
			s.clicked = findComponentToClick(selectedPage, rcr);
		});
		return s.clicked;
	}

	/**
	 * Uses the same visibility and bounds filter as addComponent but ignores listChildrenDebug, so
	 * children hidden from the snapshot can still be clicked. A parent is tested before its
	 * children, and the first match clicks and ends the search, so at most one component is
	 * clicked per request.
	 */
	private boolean findComponentToClick(JComponent component, RaspuiClickRequest rcr) {
		// Check visibility
		if (!component.isVisible() || component.getParent() == null) {
			return false;
		}
		// Check rectangles intersection
		if (component.getX() > component.getParent().getWidth() || component.getY() > component.getParent().getHeight()
				|| component.getX() + component.getWidth() < 0 || component.getY() + component.getHeight() < 0) {
			return false;
		}
		// Check if this is IRaspuiTestable
		if (component instanceof IRaspuiTestable) {
			IRaspuiTestable t = (IRaspuiTestable) component;
			PageElementSnapshot element = t.getSnapshot();
			if (foundComponentToClick(element, rcr)) {
				// The request's coordinates are passed on unchanged, also for name, value and guid
				// matches.
				t.debugClick(rcr.getX(), rcr.getY());
				return true;
			}
		}
		// Continue search in children components
		for (Component c : component.getComponents()) {
			if (c instanceof JComponent) {
				JComponent jc = (JComponent) c;
				if (findComponentToClick(jc, rcr)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean foundComponentToClick(PageElementSnapshot element, RaspuiClickRequest rcr) {
		// The factor is matched case-insensitively; an unknown factor matches nothing.
		if (rcr.getFactor().equalsIgnoreCase("value")) {
			return element.getValue().equalsIgnoreCase(rcr.getValue());
		} else if (rcr.getFactor().equalsIgnoreCase("name")) {
			return element.getName().equalsIgnoreCase(rcr.getValue());
		} else if (rcr.getFactor().equalsIgnoreCase("guid")) {
			return element.getGuid().equalsIgnoreCase(rcr.getValue());
		} else if (rcr.getFactor().equalsIgnoreCase("point")) {
			// The bounds are inclusive: an element at x = 10 with width 50 matches click x values
			// 10 through 60.
			return element.getX() <= rcr.getX() && element.getX() + element.getWidth() >= rcr.getX()
					&& element.getY() <= rcr.getY() && element.getY() + element.getHeight() >= rcr.getY();
		} else {
			return false;
		}
	}

	private void startStatusServer() throws IOException {
		// One acceptor thread hands each client its own thread; accept failures are swallowed and
		// the loop retries.
		statusSocket = new ServerSocket(49088);
		final Thread clientsThread = new Thread(() -> {
			// Server socket loop
			while (true) {
				try {
					final Socket s = statusSocket.accept();
					final Thread t = new Thread(() -> {
						try {
							processStatusConnection(s);
						} catch (IOException ex) {
							// An I/O error on the connection, such as the client closing it, ends
							// that client's thread after a one-second pause.
							ThreadUtils.sleep(1000);
						}
					});
					t.start();
				} catch (Exception e) {
				}
			}
			// End of server socket loop
		}, "status-server");
		clientsThread.start();
	}

	/**
	 * Guards statusCounter, which updateStatus increments and every connection thread reads.
	 */
	final Object statusLock = new Object();
	/**
	 * Starts at 1 while each connection's lastKnownStatus starts at 0, so every new client
	 * receives the current status at once.
	 */
	long statusCounter = 1;

	private void processStatusConnection(Socket s) throws IOException {
		try (SocketIO io = new SocketIO(s)) {
			long lastKnownStatus = 0;
			int timeout = 100;
			while (true) {
				boolean send = false;
				synchronized (statusLock) {
					// Only the counters are compared, so several changes between two polls
					// collapse into one message that carries the latest JSON.
					if (statusCounter > lastKnownStatus) {
						lastKnownStatus = statusCounter;
						send = true;
					}
				}
				if (send) {
					// A status frame is the int 1 followed by the JSON string, and the client must
					// answer with an int before the loop goes on.
					io.writeInt(1);
					// getAsJson is called after statusLock is released. The setters hold the
					// RaspuiStatus monitor while they take statusLock, so taking the locks in the
					// opposite nesting here could deadlock.
					io.writeString(RaspuiStatus.getInstance().getAsJson());
					io.readInt();
				} else {
					// Periodic keep-alive when nothing changed
					timeout--;
					if (timeout <= 0) {
						io.writeInt(0);
						io.readInt();
						timeout = 100;
					}
				}
				ThreadUtils.sleep(282);
			}
		}
	}

	void updateStatus() {
		synchronized (statusLock) {
			statusCounter++;
		}
	}
}
