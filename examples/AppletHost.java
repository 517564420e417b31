// Stands in for the applet viewer, which this JDK no longer has: it does a host's part for the
// OdeLorenz applet and no more. showStatus() text goes to a Label under the applet, as on a
// browser's status line. Run it after the build with
//	java -cp target/classes examples/AppletHost.java
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

import evbevo.demo.OdeLorenz;

/**
 * The java.applet types are marked for removal, so each use would otherwise raise a warning.
 */
@SuppressWarnings("removal")
public class AppletHost implements AppletStub, AppletContext {
	private Label status = new Label();

	public static void main(String[] args) {
		AppletHost host = new AppletHost();
		OdeLorenz applet = new OdeLorenz();
		// The stub is set before init(), so calls the applet makes through its stub during init()
		// or start() reach this host.
		applet.setStub(host);
		Frame frame = new Frame("OdeLorenz applet");
		frame.add(applet, BorderLayout.CENTER);
		frame.add(host.status, BorderLayout.SOUTH);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// stop() comes before destroy(). Closing the window does not dispose the frame, so
				// the VM is ended explicitly.
				applet.stop();
				applet.destroy();
				System.exit(0);
			}
		});
		// init() and start() run once each, before the window is sized and shown.
		applet.init();
		applet.start();
		frame.setSize(600, 630);
		frame.setVisible(true);
	}

	// AppletStub
	public boolean isActive() { return true; }
	/**
	 * No document, code base or parameters: the applet gets null for each.
	 */
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public String getParameter(String name) { return null; }
	/**
	 * This host is also the context, so the applet's showStatus() text lands on the label.
	 */
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	// AppletContext
	public void showStatus(String text) { status.setText(text); }
	/**
	 * Context services other than showStatus() do nothing or return null.
	 */
	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return null; }
	public void showDocument(URL url) {}
	public void showDocument(URL url, String target) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return null; }
}
