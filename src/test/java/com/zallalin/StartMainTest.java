/*
 * Runs end-to-end tests against the Swing window that StartMain.main opens, using a MySQL table
 * rebuilt once per class. Each test points user.home at a fresh temporary folder, launches the
 * window, fills its four text fields on the event thread, clicks a button, then polls for the
 * modal dialog the click opens, reads it and dismisses it. Components are found by walking the
 * container tree depth-first, so field indexes follow the order the window holds them in. After
 * each test all windows are disposed, so the next launch finds only its own frame.
 */
package com.zallalin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicFileChooserUI;
import javax.swing.plaf.synth.SynthUI;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window as a user does; needs a display and the model_test database of .ci/run.
 */
public class StartMainTest {

	/**
	 * Expected generated source for the order_item table below: one field per column in column
	 * order, _flag appearing as flag, DATETIME as String and DOUBLE as Double, then a comment
	 * block holding insert, delete, select and update statements.
	 */
	static final String CLASS_TEXT = "import java.io.Serializable;\n\n"
			+ "public class OrderItem implements Serializable {\n"
			+ "\tprivate Integer id;\n\tprivate Integer flag;\n\tprivate String itemName;\n\tprivate Double unitPrice;\n"
			+ "\tprivate String createdTime;\n\tprivate Integer buyerId;\n\tprivate String remark;\n\tprivate Double total;\n\n"
			+ "\t/* sql insert delete select update\n\n"
			+ "\tINSERT INTO order_item(id,_flag,item_name,unit_price,created_time,buyer_id,remark,total) \n"
			+ "\tVALUES(#{id},#{flag},#{itemName},#{unitPrice},#{createdTime},#{buyerId},#{remark},#{total})\n\n"
			+ "\tDELETE FROM order_item WHERE id = #{id}\n\n"
			+ "\tSELECT id,_flag AS flag,item_name AS itemName,unit_price AS unitPrice,created_time AS createdTime,buyer_id AS buyerId,\n"
			+ "\tremark,\n\ttotal AS total FROM order_item WHERE id = #{id}\n\n"
			+ "\tUPDATE order_item SET _flag = #{flag},\n\titem_name = #{itemName},\n\tunit_price = #{unitPrice},\n"
			+ "\tcreated_time = #{createdTime},\n\tbuyer_id = #{buyerId},\n\tremark = #{remark},\n"
			+ "\ttotal = #{total} WHERE id = #{id}\n\n"
			+ "\t*/\n}";

	/**
	 * A new folder per test that serves as user.home, so the zero-length listings later prove the
	 * program wrote nothing under the home directory.
	 */
	@Rule
	public TemporaryFolder home = new TemporaryFolder();

	List<JTextField> fields;
	JFrame frame;

	@BeforeClass
	public static void createTable() throws Exception {
		// Dropping and recreating keeps column order and types matching CLASS_TEXT on every run.
		try (Connection connection = connect()) {
			connection.createStatement().execute("DROP TABLE IF EXISTS order_item");
			connection.createStatement().execute("CREATE TABLE order_item (id INT PRIMARY KEY, _flag INT, item_name VARCHAR(50),"
					+ " unit_price DOUBLE, created_time DATETIME, buyer_id INT, remark VARCHAR(200), total DOUBLE)");
		}
	}

	@Before
	public void start() throws Exception {
		// Set before launch so any home-based path the program builds points into the temporary
		// folder.
		System.setProperty("user.home", home.getRoot().getPath());
		StartMain.main(new String[0]);
		// If several frames were showing, the last one would be kept; close disposes earlier
		// windows so normally only one is.
		for (Frame each : Frame.getFrames()) {
			if (each.isShowing()) {
				frame = (JFrame) each;
			}
		}
		// Indexes follow what fill writes: 0 database, 1 table, 2 user, 3 password.
		fields = find(frame, JTextField.class);
	}

	@After
	public void close() throws Exception {
		// Waiting on the event thread makes disposal finish before the next test launches a new
		// window.
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	@Test
	public void opensTheWindowWithNimbusButtons() {
		assertEquals("model生成工具", frame.getTitle());
		assertEquals(4, fields.size());
		assertEquals("root", fields.get(2).getText());
		assertEquals("root", fields.get(3).getText());
		for (JTextField field : fields) {
			// Nimbus is a Synth look, so these checks show the text fields kept the default look
			// while the two buttons below got Nimbus.
			assertFalse(field.getUI() instanceof SynthUI);
		}
		assertTrue(button("生成到默认路径").getUI() instanceof SynthUI);
		assertTrue(button("选择生成路径").getUI() instanceof SynthUI);
	}

	@Test
	public void writesTheClassToTheDefaultFolder() throws Exception {
		File folder = new File(home.getRoot(), "Documents" + File.separator + "LxiData");
		// mkdirs must return true, so the folder did not exist before; the error test leaves it
		// absent and expects a path error.
		assertTrue(folder.mkdirs());
		fill("model_test", "order_item", "model_pass");
		try (Connection connection = connect()) {
			click("生成到默认路径");
			File written = new File(folder, "OrderItem.java");
			assertArrayEquals(new String[] {"创建成功", "文件路径:" + written.getPath()}, answer());
			assertEquals(CLASS_TEXT, new String(Files.readAllBytes(written.toPath())));
			// The program's own session is gone once the class is written; only this one is left.
			for (int i = 0; i < 60 && sessions(connection) > 1; i++) {
				Thread.sleep(50);
			}
			// The loop above allows up to 60 × 50 ms = 3 s for the server to drop the program's
			// session; afterwards only the test's own connection may remain.
			assertEquals(1, sessions(connection));
		}
	}

	@Test
	public void writesTheClassToTheChosenFile() throws Exception {
		File chosen = home.newFolder("chosen");
		fill("model_test", "order_item", "model_pass");
		click("选择生成路径");
		JFileChooser chooser = find(dialog(), JFileChooser.class).get(0);
		JTextField name = find(chooser, JTextField.class).get(0);
		assertEquals("OrderItem.java", name.getText());
		SwingUtilities.invokeAndWait(chooser::cancelSelection);
		// An empty task queued behind the cancel returns only after the events the cancel queued
		// have run, so the checks below see the settled state.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(new File("OrderItem.java").exists());
		assertNull(showing());

		click("选择生成路径");
		JFileChooser again = find(dialog(), JFileChooser.class).get(0);
		SwingUtilities.invokeAndWait(() -> {
			again.setCurrentDirectory(chosen);
			find(again, JTextField.class).get(0).setText("MyOrder");
			((BasicFileChooserUI) again.getUI()).getDefaultButton(again).doClick();
		});
		// The name was typed without an extension, yet the file is expected with .java added.
		File written = new File(chosen, "MyOrder.java");
		assertArrayEquals(new String[] {"创建成功", "文件路径:" + written.getPath()}, answer());
		assertEquals(CLASS_TEXT, new String(Files.readAllBytes(written.toPath())));
		// Exactly one entry means nothing else was written beside the class file.
		assertEquals(1, chosen.list().length);
	}

	@Test
	public void anEmptyTableNameIsReported() throws Exception {
		// A single space must count as empty; both buttons report it before any chooser opens.
		fill("model_test", " ", "model_pass");
		click("选择生成路径");
		assertEquals("表名不能为空", answer()[1]);
		click("生成到默认路径");
		assertEquals("表名不能为空", answer()[1]);
		assertEquals(0, home.getRoot().list().length);
	}

	@Test
	public void errorsAreShownAndNothingIsWritten() throws Exception {
		// Three failures in order: a wrong password, an unknown table, then valid input with no
		// default folder, since this test never creates it.
		fill("model_test", "order_item", "wrong");
		click("生成到默认路径");
		assertEquals("请检查数据库名与密码", answer()[0]);
		fill("model_test", "no_such_table", "model_pass");
		click("生成到默认路径");
		assertEquals("请检查表名是否错误", answer()[0]);
		fill("model_test", "order_item", "model_pass");
		click("生成到默认路径");
		assertEquals("请检查路径是否存在", answer()[1]);
		assertEquals(0, home.getRoot().list().length);
	}

	static Connection connect() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/model_test", "model_user", "model_pass");
	}

	static int sessions(Connection connection) throws Exception {
		// Counts every server session of model_user, including the connection passed in.
		PreparedStatement query = connection.prepareStatement("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE USER = ?");
		query.setString(1, "model_user");
		ResultSet count = query.executeQuery();
		count.next();
		return count.getInt(1);
	}

	void fill(String dataBase, String table, String password) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText(dataBase);
			fields.get(1).setText(table);
			fields.get(2).setText("model_user");
			fields.get(3).setText(password);
		});
	}

	JButton button(String text) {
		for (JButton button : find(frame, JButton.class)) {
			if (button.getText().equals(text)) {
				return button;
			}
		}
		// Fails the test with the missing button text as the message.
		throw new AssertionError(text);
	}

	/**
	 * 	The listener opens modal dialogs, so the click runs later on the event thread.
	 */
	void click(String text) {
		JButton button = button(text);
		SwingUtilities.invokeLater(button::doClick);
	}

	JDialog showing() {
		for (Window window : Window.getWindows()) {
			// Returns the first showing dialog in Window.getWindows order, or null when none is
			// showing.
			if (window instanceof JDialog && window.isShowing()) {
				return (JDialog) window;
			}
		}
		return null;
	}

	JDialog dialog() throws InterruptedException {
		// Polls up to 300 × 50 ms = 15 s for the dialog to appear.
		for (int i = 0; i < 300; i++) {
			JDialog dialog = showing();
			if (dialog != null) {
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	/**
	 * 	Closes the message dialog and returns its title and message.
	 */
	String[] answer() throws Exception {
		JDialog dialog = dialog();
		JOptionPane pane = find(dialog, JOptionPane.class).get(0);
		// Title and message are read before dismissal, while the pane is still showing.
		String[] shown = {dialog.getTitle(), String.valueOf(pane.getMessage())};
		SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
		// Lets events queued by closing the dialog run, so the next lookup does not find it still
		// showing.
		SwingUtilities.invokeAndWait(() -> { });
		return shown;
	}

	/**
	 * Depth-first, checking each component before its children, so nested matches come in tree
	 * order and the first entry is the outermost earliest match.
	 */
	static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}

}
