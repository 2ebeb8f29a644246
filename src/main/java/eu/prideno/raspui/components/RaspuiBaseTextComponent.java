package eu.prideno.raspui.components;

import javax.swing.JLabel;

/**
 * Raspui base text component.
 */
public class RaspuiBaseTextComponent extends JLabel {

}
