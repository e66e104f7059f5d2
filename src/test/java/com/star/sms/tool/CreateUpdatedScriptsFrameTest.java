/*
 * Drives the real window end to end: each test starts it through CreateUpdatedScriptsFrame.main,
 * finds its widgets by walking the component tree, sets the combos on the event thread, clicks
 * buttons by label, and reads the text area or the modal dialog that appears. setUp rewrites the
 * shared working files and deletes earlier outputs, and tearDown disposes every window so the next
 * test finds only its own frame. open must run before combo, click or textArea, since all of them
 * read the frame field it sets.
 */
package com.star.sms.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs under a display (xvfb-run). Modal dialogs are found among the open windows and closed.
 */
public class CreateUpdatedScriptsFrameTest {

	/**
	 * Null until open runs; every helper that searches the frame depends on it.
	 */
	private CreateUpdatedScriptsFrame frame;

	@BeforeClass
	public static void writeWindowFiles() throws Exception {
		// The file lists the 4.0.0 section before the 3.9.1 section, so the help test can check
		// that the dialog sorts sections into ascending version order.
		TestFiles.write("SpecialExplain.txt", "Back up first.", "--@4.0.0", "Needs SYSTEM.", "--@3.9.1",
				"Cust scripts run per city.");
		// Each line is "code;name"; provinces are sorted by code, which is why combo index 1 is
		// sz.
		TestFiles.write("provinces.txt", "sz;Shenzhen", "gz;Guangzhou");
	}

	@Before
	public void setUp() throws Exception {
		TestFiles.writeWorkingSet();
		// Deleting outputs first means the existence checks see only what the current test
		// produced; finalVersion.txt is written only by the test that needs it.
		new File("finalVersion.txt").delete();
		new File("update_db_sms_3.9.0_to_4.0.0.sql").delete();
		new File("update_db_sms_3.9.0_to_4.0.0.bat").delete();
	}

	@After
	public void tearDown() throws Exception {
		// invokeAndWait makes disposal finish before the next test opens a frame, and disposing
		// every window also closes any dialog a failed test left open.
		onEdt(new Runnable() {
			public void run() {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			}
		});
	}

	private static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	private void open() throws Exception {
		CreateUpdatedScriptsFrame.main(new String[0]);
		// This search runs on the event thread after work already queued there; isDisplayable
		// skips frames disposed in earlier tests, and if several match, the last one found is
		// kept.
		onEdt(new Runnable() {
			public void run() {
				for (Frame f : Frame.getFrames()) {
					if (f instanceof CreateUpdatedScriptsFrame && f.isDisplayable()) {
						frame = (CreateUpdatedScriptsFrame) f;
					}
				}
			}
		});
	}

	/**
	 * Depth-first in child order, adding a match before its descendants; combo(i) and textArea
	 * rely on this order being stable.
	 */
	private static <T> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(find((Container) child, type));
			}
		}
		return found;
	}

	/**
	 * Index i follows the depth-first order, which choose uses as 0 start version, 1 end version,
	 * 2 language, 3 city.
	 */
	private JComboBox combo(int i) {
		return find(frame, JComboBox.class).get(i);
	}

	private static List<Object> items(JComboBox cb) {
		List<Object> items = new ArrayList<Object>();
		for (int i = 0; i < cb.getItemCount(); i++) {
			items.add(cb.getItemAt(i));
		}
		return items;
	}

	private String textArea(Container c) {
		return find(c, JTextArea.class).get(0).getText();
	}

	/**
	 * invokeLater, not invokeAndWait: the click may open a modal dialog that blocks the event
	 * thread, and the test thread must stay free to find and close it. Every button carrying the
	 * label is clicked.
	 */
	private void click(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				for (AbstractButton b : find(frame, AbstractButton.class)) {
					if (text.equals(b.getText())) {
						b.doClick();
					}
				}
			}
		});
	}

	/**
	 * Polls every 100 ms for up to 100 rounds, about ten seconds, returning the first showing
	 * JDialog.
	 */
	private static JDialog waitForDialog() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					return (JDialog) w;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * Disposing the dialog ends its modal loop, letting the clicked handler go on to fill the
	 * frame's text area.
	 */
	private static String closeMessageDialog() throws Exception {
		JDialog dlg = waitForDialog();
		String message = (String) find(dlg, JOptionPane.class).get(0).getMessage();
		dlg.dispose();
		return message;
	}

	/**
	 * Language index 0 is the case the no-language test expects to be refused.
	 */
	private void choose(final int language) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				combo(0).setSelectedItem("3.9.0");
				combo(1).setSelectedItem("4.0.0");
				combo(2).setSelectedIndex(language);
				// provinces.txt lists sz first: the list is sorted by code, so gz comes first.
				combo(3).setSelectedIndex(1);
			}
		});
	}

	@Test
	public void opensWithTheVersionListsAndTheExplanationOfTheSelectedVersions() throws Exception {
		// With finalVersion.txt present the end combo offers 3.9.1 and 4.0.0, whereas without it
		// the next test sees 3.9.0, 3.9.1 and 4.0.0.
		TestFiles.write("finalVersion.txt", "4", "3.9.1");
		open();

		assertEquals(Arrays.asList("0.0.0", "3.9.0", "3.9.1", "4.0.0"), items(combo(0)));
		assertEquals(Arrays.asList("3.9.1", "4.0.0"), items(combo(1)));
		assertEquals("Back up first.\r\n[3.9.1]\r\nCust scripts run per city.\r\n", textArea(frame));
	}

	@Test
	public void generateWritesTheScriptsShowsTheSummaryAndNamesTheUtf8Scripts() throws Exception {
		// Three encodings: UTF-8 without a mark, GBK, and a UTF-8 byte order mark; getCharset
		// yields UTF-8, GBK and UTF-8, so the warning names the first and third files only.
		TestFiles.write("s3/sms_3.9.1.0.sql", "-- 中文".getBytes("UTF-8"));
		TestFiles.write("s3/sms_3.9.1.1_gz-cust.sql", "-- 中文".getBytes("GBK"));
		TestFiles.write("s4/report_4.0.0.0.sql", new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF, '-', '-' });
		open();
		assertEquals(Arrays.asList("3.9.0", "3.9.1", "4.0.0"), items(combo(1)));
		choose(1);
		click("生成脚本");

		assertEquals("如下文件的编码格式是UTF-8，请修改为ANSI格式：\ns3/sms_3.9.1.0.sql\ns4/report_4.0.0.0.sql\n",
				closeMessageDialog());
		assertTrue(textArea(frame).startsWith("【生成的升级脚本是】：update_db_sms_3.9.0_to_4.0.0.bat"));
		assertTrue(textArea(frame).contains("3.9.0->3.9.1->4.0.0"));
		// City index 1 is gz, so the gz cust script is included.
		assertTrue(TestFiles.read("update_db_sms_3.9.0_to_4.0.0.sql").contains("@s3/sms_3.9.1.1_gz-cust.sql"));
		assertTrue(new File("update_db_sms_3.9.0_to_4.0.0.bat").exists());
	}

	@Test
	public void generateWithoutALanguageAsksForOneAndWritesNothing() throws Exception {
		open();
		choose(0);
		click("生成脚本");

		assertEquals("请选择语言版本!", closeMessageDialog());
		assertFalse(new File("update_db_sms_3.9.0_to_4.0.0.sql").exists());
	}

	@Test
	public void helpShowsTheWholeExplanationFileInVersionOrder() throws Exception {
		open();
		click("帮助");

		JDialog dlg = waitForDialog();
		assertTrue(dlg instanceof SpecialExplainDlg);
		assertEquals("Back up first.\r\n[3.9.1]\r\nCust scripts run per city.\r\n\r\n[4.0.0]\r\nNeeds SYSTEM.\r\n",
				textArea(dlg));
	}
}
