package eu.prideno.raspui.base;

import javax.swing.JComponent;

/**
 * Panel type of MainFrame's debugPanel field; nothing creates one.
 */
public class DebugPanel extends JComponent {
}
