/*
 * Window that shows a rendered report image at its natural size, with no resizing, and disposes
 * itself when closed. It is opened through show.
 */
package eu.prideno.raspui.reports;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JFrame;

@SuppressWarnings("serial")
public class ReportScreenOutput extends JFrame {
	BufferedImage image;
	/**
	 * Inner component sized to the image; it reads the outer image field in its constructor.
	 */
	class ImageShow extends JComponent {
		public ImageShow() {
			setPreferredSize(new Dimension(image.getWidth(), image.getHeight()));
		}
		@Override
		protected void paintComponent(Graphics g) {
			g.drawImage(image, 0, 0, null);
		}
	}
	public ReportScreenOutput(BufferedImage image) {
		// The image must be stored before ImageShow is constructed, because that constructor takes
		// its preferred size from it.
		this.image = image;
		setVisible(true);
		setResizable(false);
		setTitle("Print result");
		setLayout(new BorderLayout());
		add(new ImageShow(), BorderLayout.CENTER);
		pack();
		setLocation(100, 100);
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}
	static void show(BufferedImage image) {
		new ReportScreenOutput(image);
	}
}
