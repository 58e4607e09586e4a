package com.view;

import com.mysql.jdbc.Driver;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

public class SerializableUtil {
	
	/**
	 * Creating the object opens the window at once: init lays out the form, makes the frame
	 * visible and wires both buttons.
	 */
	public SerializableUtil() {
		init();
	}
	
	private JFrame jFrame = new JFrame("model生成工具");
	private JTextField dataBaseName = new JTextField();
	private JTextField tableName = new JTextField();
	private JTextField userName = new JTextField("root");
	private JPasswordField password = new JPasswordField("root");
	private JButton defaultPath = new JButton("生成到默认路径");
	private JButton selectPath = new JButton("选择生成路径");
	/**
	 * The same chooser is reused for every save, so it keeps the folder it was last in.
	 */
	private JFileChooser save = new JFileChooser(".");
	/**
	 * Output buffer for the generated class. It is emptied at the start of each generation, so
	 * only one generation can use it at a time.
	 */
	private StringBuilder fields = new StringBuilder(1024 * 1024);						//模板
	/**
	 * Parallel to fieldNames: index i in both lists is the same column, and index 0 is the key in
	 * every WHERE clause.
	 */
	private ArrayList<String> columnNames = new ArrayList<>();							//数据库列名
	private ArrayList<String> fieldNames = new ArrayList<>();							//实体类属性名字

	private void init() {
		LookAndFeelSet.setNimbus(defaultPath);
		LookAndFeelSet.setNimbus(selectPath);
		LookAndFeelSet.setWindowsClassic(save);
		LookAndFeelSet.setDefault();
		
		jFrame.setBounds(900, 150, 330, 500);
		jFrame.setIconImage(new ImageIcon("./img/88.jpg").getImage());
		save.setDialogTitle("请选择");
		save.setFileFilter(new FileNameExtensionFilter("JAVA文件", "java"));		
		JPanel backJPanel = new JPanel();
		Box vBox = Box.createVerticalBox();
		vBox.add(Box.createVerticalStrut(80));
		
		Box dBox = Box.createHorizontalBox();
		// Each row is a spacer, a bold label, the input and a trailing spacer, which pads the
		// input on both sides.
		dBox.add(MyJComponent.getJLabel(30, 20));
		dBox.add(MyJComponent.getJLabel("数据库:", 50, 20, 14, Color.BLACK));
		dataBaseName.setPreferredSize(new Dimension(100, 25));
		dBox.add(dataBaseName);
		dBox.add(MyJComponent.getJLabel(60, 20));
		
		Box tBox = Box.createHorizontalBox();
		tBox.add(MyJComponent.getJLabel(30, 20));
		tBox.add(MyJComponent.getJLabel("表 名:", 50, 20, 14, Color.BLACK));
		tableName.setPreferredSize(new Dimension(100, 25));
		tBox.add(tableName);
		tBox.add(MyJComponent.getJLabel(60, 20));
		
		Box uBox = Box.createHorizontalBox();
		uBox.add(MyJComponent.getJLabel(30, 20));
		uBox.add(MyJComponent.getJLabel("用户名:", 50, 20, 14, Color.BLACK));
		userName.setPreferredSize(new Dimension(100, 25));
		uBox.add(userName);
		uBox.add(MyJComponent.getJLabel(60, 20));
		
		Box pBox = Box.createHorizontalBox();
		// The password row splits 35/45 instead of 30/50, keeping the same 80 pixels before the
		// input.
		pBox.add(MyJComponent.getJLabel(35, 20));
		pBox.add(MyJComponent.getJLabel("密 码:", 45, 20, 14, Color.BLACK));
		password.setPreferredSize(new Dimension(100, 25));
		pBox.add(password);
		pBox.add(MyJComponent.getJLabel(60, 20));
		
		Box butBox = Box.createHorizontalBox();
		defaultPath.setFocusPainted(false);										//去掉点击按钮后的边框
		selectPath.setFocusPainted(false);										//去掉点击按钮后的边框
		butBox.add(defaultPath);
		butBox.add(Box.createHorizontalStrut(80));
		butBox.add(selectPath);
		
		vBox.add(dBox);
		vBox.add(Box.createVerticalStrut(50));
		vBox.add(tBox);
		vBox.add(Box.createVerticalStrut(55));
		vBox.add(uBox);
		vBox.add(Box.createVerticalStrut(60));
		vBox.add(pBox);
		vBox.add(Box.createVerticalStrut(75));
		vBox.add(butBox);
		backJPanel.add(vBox);
		jFrame.add(backJPanel);
		jFrame.setResizable(false);												//不可调整窗口大小
		// Closing disposes only this frame; it does not call System.exit.
		jFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		jFrame.setVisible(true);
		
		//监听事件
		//获取默认生成路径,拼接完sql后直接生成到默认路径
		defaultPath.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String bText = dataBaseName.getText();					//数据库名
				String tText = tableName.getText();						//表名
				String uText = userName.getText();						//用户名
				String pText = new String(password.getPassword());		//密码
				
				// Short-circuit order means only the first empty field is reported; the index
				// picks its name in isNotEmpty's array.
				if(isNotEmpty(bText, 0) && isNotEmpty(tText, 1) && isNotEmpty(uText, 2) && isNotEmpty(pText, 3)) {
					// A null path makes serializableStart write to the default folder.
					serializableStart(bText, uText, pText, tText, null);
				}
				
			}
		});
		//打开文件选择器,选择生成路径,拼接完sql后可选择生成到想要的目录
		selectPath.addActionListener(new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				String bText = dataBaseName.getText();					//数据库名
				String uText = userName.getText();						//用户名
				String pText = new String(password.getPassword());		//密码
				String tText = tableName.getText();
				
				if(isNotEmpty(bText, 0) && isNotEmpty(tText, 1) && isNotEmpty(uText, 2) && isNotEmpty(pText, 3)) {
					// Suggests the class name as the file name; for example, table user_info gives
					// UserInfo.java.
					String filePath = class2Name(tText, true) + ".java";
					
					save.setSelectedFile(new File(filePath));
					// The dialog's return value is not read; what happens next depends only on the
					// selected file afterwards.
					save.showSaveDialog(jFrame);
					
					File selectedFile = save.getSelectedFile();
					File directory = save.getCurrentDirectory();
					
					if(selectedFile != null && directory != null) {
						String path = selectedFile.getPath();
						String fileName = selectedFile.getName();
						// Writes only when the path has a folder part; a path equal to the bare
						// file name is skipped.
						if(!path.equals(fileName)) {
							// Adds the extension when the typed name lacks it, so Foo becomes
							// Foo.java.
							if(!selectedFile.getName().endsWith(".java")) {
								path += ".java";
							}
							
							//存储
							serializableStart(bText, uText, pText, tText, path);
						}
					}
				}
				
			}
		});
		
	}
	
	/**
	 * Rejects null, empty and whitespace-only text and shows a dialog naming the field, so index
	 * must be 0 to 3, in the order database, table, user, password.
	 */
	private boolean isNotEmpty(String text, int index) {
		if(text != null && !text.trim().equals("")) {
			return true;
		}
		
		String[] strings = {"数据库名", "表名", "用户名", "密码"};
		
		JOptionPane.showMessageDialog(jFrame, strings[index] + "不能为空");
		return false;
		
	}
	
	/**
	 * 	开始拼接
	 */
	@SuppressWarnings("deprecation")
	private void serializableStart(String dataBaseName, String user, String password, String tableName, String path) {
		Connection connection;
		try {
			//加载驱动
			new Driver();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// Host and port are fixed; only the database name comes from the form.
		String url = "jdbc:mysql://127.0.0.1:3306/" + dataBaseName;

		try {
			connection = DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			e.printStackTrace();
			// Returns before the buffers are touched, so nothing is written after a failed
			// connection.
			JOptionPane.showMessageDialog(jFrame, e.getMessage(), "请检查数据库名与密码", JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		PreparedStatement preparedStatement;
		ResultSet resultSet;
		String class2Name;
		
		try {
			//清空上一次生成的内容
			fields.setLength(0);
			columnNames.clear();
			fieldNames.clear();
			
			// Any SQL error here, such as an unknown table, goes to the catch below, which shows a
			// dialog and returns without writing a file.
			preparedStatement = connection.prepareStatement("select * from " + tableName);
			//只需要列信息,最多取一行,大表不会整表读进内存
			preparedStatement.setMaxRows(1);
			resultSet = preparedStatement.executeQuery();
			
			class2Name = class2Name(tableName, true);
			
			fields.append("import java.io.Serializable;" + "\n\n" 
					+ "public class " + class2Name + " implements Serializable {"
					+"\n");
			
			String columnName;
			String className;
			String fieldName;
			String typeString;
			
			ResultSetMetaData metaData = resultSet.getMetaData();
			// JDBC columns are 1-based, so the loop runs from 1 to columnCount inclusive.
			int columnCount = metaData.getColumnCount();
			for (int i = 1; i <= columnCount; i++) {
				columnName = metaData.getColumnName(i);
				className = metaData.getColumnClassName(i);
				// An Integer column gives "private Integer id;", while a Timestamp column is
				// emitted as String.
				typeString = typeString(className);
				fieldName = class2Name(columnName, false);
				
				fields.append("\tprivate ").append(typeString)
				.append(" ").append(fieldName).append(";\n");
				//存储
				columnNames.add(columnName);
				fieldNames.add(fieldName);
			}
			fields.append("\n");
			
			// The statements go inside a block comment, so the generated file still compiles.
			fields.append("\t/* sql insert delete select update" + "\n\n");
			
			if(columnNames == null || fieldNames == null) {
				JOptionPane.showMessageDialog(jFrame, "未知错误", "错误", JOptionPane.ERROR_MESSAGE);
				return;
			}
			//插入拼接
			insert(tableName);
			//删除拼接
			delete(tableName);
			//查询拼接
			select(tableName);
			//修改拼接
			update(tableName);
			
			fields.append("\t*/");
			fields.append("\n}");
			
		} catch (SQLException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(jFrame, e.getMessage(), "请检查表名是否错误", JOptionPane.ERROR_MESSAGE);
			return ;
		} finally {
			//关闭连接,同时释放语句与结果集
			try {
				// Runs both on success and after the SQL catch returns.
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		
		try {
			//存储逻辑
			if(path != null) {
				try (FileOutputStream fos = new FileOutputStream(path)) {
					fos.write(fields.toString().getBytes());
				}
			}else {
				// The default target is Documents/LxiData under the user's home. The folder is not
				// created here, so if it is missing the IOException dialog below is shown.
				path = System.getProperty("user.home") + File.separator + "Documents" + File.separator + "LxiData" + File.separator + class2Name + ".java";
				try (FileOutputStream fos = new FileOutputStream(path)) {
					// getBytes uses the platform default charset.
					fos.write(fields.toString().getBytes());
				}
			}
			JOptionPane.showMessageDialog(jFrame, "文件路径:" + path,"创建成功", JOptionPane.INFORMATION_MESSAGE);
			
		} catch (IOException e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(jFrame, "请检查路径是否存在", e.getMessage(), JOptionPane.WARNING_MESSAGE);
		}
		
	}

	

	/**
	 * 	修改模板语句,放到拼接模板中
	 */
	private void update(String tableName) {
		// For columns id, name, age this gives "UPDATE t SET name = #{name},\n\tage = #{age} WHERE
		// id = #{id}".
		fields.append("\tUPDATE ").append(tableName).append(" SET ");
		// Starts at 1 because column 0 is the WHERE key, not a SET target.
		for (int i = 1; i < columnNames.size(); i++) {
			if(i != columnNames.size() - 1) {
				fields.append(columnNames.get(i)).append(" = #{")
				.append(fieldNames.get(i)).append("},\n\t");
			}else {
				fields.append(columnNames.get(i)).append(" = #{")
				.append(fieldNames.get(i)).append("} WHERE ")
				.append(columnNames.get(0)).append(" = #{")
				.append(fieldNames.get(0)).append("}\n\n");
				
				break;
			}
		}
	}
	

	/**
	 * 	查询模板语句,放到拼接模板中
	 */
	private void select(String tableName) {
		// For columns id, user_name this gives "SELECT id,\n\tuser_name AS userName FROM t WHERE
		// id = #{id}".
		fields.append("\tSELECT ");
		for (int i = 0; i < columnNames.size(); i++) {
			
			if(i != columnNames.size() - 1) {
				fields.append(columnNames.get(i));
				
				// An alias is added only when camel-casing changed the name.
				if(!columnNames.get(i).equals(fieldNames.get(i))) {
					fields.append(" AS ").append(fieldNames.get(i));
				}
				fields.append(",");
				
				// Breaks the list after the 6th, 11th and 16th columns; later columns stay on one
				// line.
				if(i == 5 || i == 10 || i == 15) {
					fields.append("\n\t");
				}
				
			}else {
				// The last column always gets its own line and an AS alias, even when the alias
				// equals the column name.
				fields.append("\n\t")
				.append(columnNames.get(i)).append(" AS ")
				.append(fieldNames.get(i))
				
				.append(" FROM ").append(tableName)
				.append(" WHERE ").append(columnNames.get(0))
				.append(" = #{").append(fieldNames.get(0))
				.append("}\n\n");
				
				break;
			}
		}
	}

	/**
	 * 	删除模板语句,放到拼接模板中
	 */
	private void delete(String tableName) {
		// For columns id, user_name this gives "DELETE FROM t WHERE id = #{id}".
		fields.append("\tDELETE FROM ").append(tableName)
			.append(" WHERE ").append(columnNames.get(0))
			.append(" = #{").append(fieldNames.get(0))
			.append("}\n\n");
	}

	
	/**
	 * 	插入模板语句,放到拼接模板中
	 */
	private void insert(String tableName) {
		// For columns id, user_name this gives "INSERT INTO t(id,user_name)
		// \n\tVALUES(#{id},#{userName})".
		fields.append("\tINSERT INTO ").append(tableName).append("(");
		for (int i = 0; i < columnNames.size(); i++) {
			if(i != columnNames.size() - 1) {
				fields.append(columnNames.get(i)).append(",");
			}else {
				fields.append(columnNames.get(i)).append(") \n\tVALUES(");
			}
			
		}
		
		for (int i = 0; i < fieldNames.size(); i++) {
			if(i != fieldNames.size() - 1) {
				fields.append("#{").append(fieldNames.get(i)).append("},");
			}else {
				fields.append("#{").append(fieldNames.get(i)).append("})\n\n");
				break;
			}
		}
		
	}

	/**
	 * 	判断字段属性,转换为相应的类型
	 */
	private String typeString(String type) {
		// Integer, String and Double columns keep their wrapper type; Timestamp and any unlisted
		// class become String.
		switch(type) {
			case ClassTypeString.INT:
				return "Integer";
			case ClassTypeString.VARCHAR:
				return "String";
			case ClassTypeString.DOUBLE:
				return "Double";
			case ClassTypeString.DATETIME:
				return "String";
		}
		return "String";
	}

	
	/* class2Name( String , boolean)
	 *		method 转换驼峰命名
	 * @param str			需要转换的字符串
	 * @param tableName		true 为表名	第一个字母转大写	false为字段名
	 * @return				转换后的字符串
	 */
	private String class2Name(String str, boolean tableName) {
		if(str == null) {
			return null;
		}
		
		byte[] bytes = str.getBytes();
		
		// Only for table names, an ASCII lowercase first letter is uppercased; subtracting 32 maps
		// 'a'..'z' to 'A'..'Z'.
		if(tableName && bytes[0] != '_' && bytes[0] >= 'a' && bytes[0] <= 'z') {
			bytes[0] -= 32;
		}
		
		for (int i = 0; i < bytes.length; i++) {
			// Uppercases a lowercase letter that follows an underscore after index 0; an
			// underscore at index 0 or at the end is left alone.
			if(i > 0 && bytes[i] == '_' && i < bytes.length - 1 
					&& bytes[i + 1] >= 'a' && bytes[i + 1] <= 'z') {
				bytes[i + 1] -= 32; 
			}
		}
		
		// Every underscore is then dropped: user_info as a table gives UserInfo, create_time as a
		// column gives createTime, and _abc gives abc.
		return new String(bytes).replace("_", "");
	}
	
	
}
