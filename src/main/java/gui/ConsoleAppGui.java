/*
 * Holds the shared look of the gui dialogs as static constants, each created once when the class
 * loads: two panel colours, a label colour, an etched border and an 11-point plain Tahoma font.
 */
package gui;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Colours, border and font shared by the dialogs of gui/.
 */
public class ConsoleAppGui {
	public static final Color INFO_PANEL_TOP_COLOR = new Color(255, 255, 255);
	public static final Color INFO_PANEL_BOTTOM_COLOR = new Color(200, 210, 230);
	public static final Color SECTION_LABEL_FONT_COLOR = new Color(40, 60, 110);
	public static final Border DIALOG_PANEL_BORDER = BorderFactory.createEtchedBorder();
	public static final Font DEFAULT_FONT = new Font("Tahoma", Font.PLAIN, 11);
}
