package gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.TrayIcon;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds the program's windows and components as a user sees them, and closes its modal dialogs.
 */
public class Dialogs {

	/** The first showing window of the type that passes the test, waited for up to 30 s. */
	public static <T extends Window> T await(Class<T> type, Predicate<T> test) throws Exception {
		for (int i = 0; i < 300; i++) {
			for (Window w : Window.getWindows()) {
				if (type.isInstance(w) && w.isShowing() && test.test(type.cast(w))) return type.cast(w);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " is showing");
	}

	/** Waits for the message dialog that holds the text, closes it and returns its message. */
	public static String closeMessage(String text) throws Exception {
		JDialog dialog = await(JDialog.class, d -> message(d).contains(text));
		String message = message(dialog);
		SwingUtilities.invokeAndWait(dialog::dispose);
		return message;
	}

	static String message(Container c) {
		JOptionPane pane = find(c, JOptionPane.class, p -> true);
		return pane == null ? "" : String.valueOf(pane.getMessage());
	}

	/** A component inside the container, menus included. */
	public static <T extends Component> T find(Container c, Class<T> type, Predicate<T> test) {
		Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
		for (Component child : children) {
			if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, test);
				if (found != null) return found;
			}
		}
		return null;
	}

	/** Opens the tray icon's menu as a right click does, and clicks its item with that text. */
	public static void clickTray(TrayIcon icon, String text) throws Exception {
		MouseEvent release = new MouseEvent(new JLabel(), MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, true);
		SwingUtilities.invokeAndWait(() -> icon.getMouseListeners()[0].mouseReleased(release));
		click(await(Window.class, w -> find(w, JMenuItem.class, i -> text.equals(i.getText())) != null), text);
	}

	/** Clicks the button or menu item with that text, later on the event thread: it may open a modal dialog. */
	public static void click(Container c, String text) {
		AbstractButton button = find(c, AbstractButton.class, b -> text.equals(b.getText()));
		SwingUtilities.invokeLater(button::doClick);
	}
}
