/*
 * Shows an Edit whose visible text is a row of asterisks, one per character of the real text. It
 * also hides the value in the snapshot given to the testing layer. The mask is cached and rebuilt
 * only when the text length changes. The snapshot locates the field relative to its enclosing
 * page, like the other components.
 */
package eu.prideno.raspui.components;

import eu.prideno.raspui.testable.PageElementSnapshot;

import java.awt.Container;
import java.awt.Point;
import java.util.Arrays;
import java.util.UUID;

import javax.swing.SwingUtilities;

/**
 * RASPUI lightweight implementation of password edit component (single line).
 */
public class PasswordEdit extends Edit {

	/**
	 * Masked text shown instead of the password.
	 */
	String displayText = "";

	/**
	 * Returns displayable password edit text.
	 */
	@Override
	protected String getDisplayableText() {

		// Null text shows as empty rather than as a mask.
		if (text == null) {
			return "";
		}

		// Fill display text
		if (displayText.length() != text.length()) {
			// Only the length matters, because every character is masked. For example "abc"
			// becomes "***", and a later "xyz" reuses the cached mask.
			char[] cc = new char[text.length()];
			Arrays.fill(cc, '*');
			displayText = new String(cc);
		}
		return displayText;
	}

	/**
	 * finds out and returns a direct parent RaspuiPage.
	 * 
	 * @return parent RaspuiPage if found or null.
	 */
	@Override
	RaspuiPage getParentPage() {

		Container c = this.getParent();

		// Climbs the parent chain and returns null when no RaspuiPage encloses the field.
		while (c != null && !(c instanceof RaspuiPage)) {
			c = c.getParent();
		}

		return (RaspuiPage) c;
	}

	String guid = UUID.randomUUID().toString();

	/**
	 * getSnapshot returns the object snapshot for machine vision. The password
	 * edit snapshot is the three asterisks.
	 */
	@Override
	public PageElementSnapshot getSnapshot() {

		PageElementSnapshot es = new PageElementSnapshot();

		// find out the page
		Point p = new Point();
		p.setLocation(this.getLocation());
		// Uses the parent as source and the enclosing page as destination, giving
		// page-relative coordinates.
		p = SwingUtilities.convertPoint(getParent(), p, getParentPage());

		// the object is inside an object, we need a relative position
		es.setX(p.x);
		es.setY(p.y);
		es.setWidth(this.getWidth());
		es.setHeight(this.getHeight());
		es.setGuid(guid);

		String name = this.getName();

		if (name == null) {
			// Unnamed fields report the simple class name, "PasswordEdit".
			name = getClass().getSimpleName();
		}

		es.setName(name);
		// we run secure
		es.setValue("***");

		return es;
	}
}
