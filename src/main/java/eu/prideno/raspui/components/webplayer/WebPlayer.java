/*
 * An empty Swing component that adds nothing to JComponent.
 */
package eu.prideno.raspui.components.webplayer;

import javax.swing.JComponent;

public class WebPlayer extends JComponent {
}
