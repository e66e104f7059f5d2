/*
 * Swing window that lets a user pick a start and a target database version, plus a language and a
 * city when configured, and then generate upgrade scripts through CreateUpdatedScripts. The
 * constructor reads config.properties first, because its flags decide which combo boxes the
 * content pane builds. It then builds the layout and finally fills the version boxes from
 * update_path.txt. Version choices come from the parsed upgrade-path entries, with
 * finalVersion.txt optionally narrowing the targets and provinces.txt supplying city choices.
 * Changing either version box rewrites the shared text area with explanation text, and the
 * generate button replaces that text with the generator's message or a stack trace.
 */
package com.star.sms.tool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class CreateUpdatedScriptsFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private JPanel jContentPane = null;
	private JComboBox curVersionCb = null;
	private JComboBox finalVersionCb = null;
	private JLabel jLabel = null;
	private JLabel jLabel1 = null;
	private JButton generateDbScriptBt = null;
	private JScrollPane jScrollPane = null;
	private JTextArea jTextArea = null;
	private JComboBox languageCB = null;
	private JComboBox cityCB = null;
	private JButton specialExplainBt = null;
	/**
	 * Defaults to true when config.properties has no isSupportMultiLanguage line; it decides
	 * whether the language box is built.
	 */
	private boolean isMultiLanguage = true;
	/**
	 * A new list is created on each generate click and handed to the generator; whatever it holds
	 * afterwards is listed by showUtf8Files.
	 */
	private List<String> utf8Files;
	/**
	 * Read from config.properties; when true, the city box offers a single all entry instead of
	 * the cities from provinces.txt.
	 */
	private boolean isShowAllProvince;
	
	/**
	 * This method initializes curVersionCb	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getCurVersionCb() {
		if (curVersionCb == null) {
			curVersionCb = new JComboBox();
			// Swing fires itemStateChanged for both the deselected and the newly selected item, so
			// the text is rebuilt on each event; it also fires when initVersionCb adds the first
			// item.
			curVersionCb.addItemListener(new ItemListener() { 
				@Override
				public void itemStateChanged(ItemEvent e) {
					showVersionInfo();
				}
			});
		}
		return curVersionCb;
	}

	/**
	 * This method initializes finalVersionCb	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getFinalVersionCb() {
		if (finalVersionCb == null) {
			finalVersionCb = new JComboBox();
			// Same refresh as the start box, so a change in either selection updates the
			// explanation.
			finalVersionCb.addItemListener(new ItemListener() {
				@Override
				public void itemStateChanged(ItemEvent e) {
					showVersionInfo();
				}
			});
		}
		return finalVersionCb;
	}
	
	
	/**
	 * Collects up to two selected versions, start then target, skipping a box with no selection,
	 * and replaces the text with the explanation SpecialExplainUtils builds for them. While
	 * initVersionCb fills the target box, the start box is still empty, so the list then holds
	 * only the target.
	 */
	private void showVersionInfo(){
		List<String> versions = new ArrayList<String>();
		String beginV = (String) curVersionCb.getSelectedItem();
		if (beginV != null)
			versions.add(beginV);
		String endV = (String) finalVersionCb.getSelectedItem();
		if (endV != null)
			versions.add(endV);
		jTextArea.removeAll();
		jTextArea.setText(SpecialExplainUtils.getCommonAndSpecialVersionExplain(versions));
	}
	/**
	 * Must run after getJContentPane has created both boxes and the text area, because each
	 * addItem can trigger showVersionInfo. Both lists get a plain string sort first and are then
	 * reordered by VersionUtils.sortVersionAsc.
	 */
	private void initVersionCb(){
		List<UpdatePah> updatePaths = getUpdatePathList();
		List<String> finalVs = getFinalVersions(updatePaths);
		VersionUtils.sortVersionAsc(finalVs);
		for (String v : finalVs) {
			finalVersionCb.addItem(v);
		}
		List<String> curVs = getCurVersions(updatePaths);
		VersionUtils.sortVersionAsc(curVs);
		for (String v : curVs){
			curVersionCb.addItem(v);
		}
		curVersionCb.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
			}
		});
	}
	/**
	 * Start choices are every version on either side of any path entry, with the language suffix
	 * stripped by getVersion; the map keys remove duplicates. For example, entries 3.4.0->3.4.1
	 * and 3.4.1->3.5.0 give 3.4.0, 3.4.1 and 3.5.0.
	 */
	private List<String> getCurVersions(List<UpdatePah> updatePaths) {
		
		Map<String, String> map = new HashMap<String, String>();
		for (UpdatePah up : updatePaths) {
			map.put(getVersion(up.lastVersion), "");
			map.put(getVersion(up.curVersion), "");
		}
		List<String> cvs = new ArrayList<String>(map.keySet());
		Collections.sort(cvs);
		return cvs;
	}
	
	private List<String> getFinalVersions(List<UpdatePah> updatePaths) {
		File f = new File("finalVersion.txt");
		if (f.exists()) {
			List<String> content = getPathFileContent("finalVersion.txt");
			if (content.size() > 0) {
				List<String> finalVersions = new ArrayList<String>();
				for (String c : content) {
					for (UpdatePah up : updatePaths) {
						String version = getVersion(up.curVersion);
						if (version.startsWith(c)) {
							if (!isExists(finalVersions, version)){
								finalVersions.add(version);
							}
						}
					}
				}
				return finalVersions;
			}
		}
		// With no usable filter file, every distinct target version is offered.
		Map<String, String> map = new HashMap<String, String>();
		for (UpdatePah up : updatePaths) {
			map.put(getVersion(up.curVersion), "");
		}
		List<String> fvs = new ArrayList<String>(map.keySet());
		Collections.sort(fvs);
		return fvs;
	}

	private boolean isExists(List<String> versions, String version) {

		for (String v : versions) {
			if (v.equals(version))
				return true;
		}
		return false;
	}
	
	/**
	 * Drops the last three characters when the version ends with en, e.g. 3.4.0_en becomes 3.4.0,
	 * so a language variant maps onto its base version.
	 */
	private String getVersion(String version) {
		if (version.endsWith("en"))
			return version.substring(0, version.length()-3);
		return version;
	}
	/**
	 * This method initializes jButton	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getOkJButton() {
		if (generateDbScriptBt == null) {
			generateDbScriptBt = new SpecialButton("生成脚本");
			generateDbScriptBt.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// A new list per click, so file names from an earlier run are not reported
					// again.
					utf8Files = new ArrayList<String>();
					try {
						String start = (String)CreateUpdatedScriptsFrame.this.curVersionCb.getSelectedItem();
						String end = (String)CreateUpdatedScriptsFrame.this.finalVersionCb.getSelectedItem();
						// Chinese is used when the language box was never built because
						// multi-language support is off.
						Language language = new Language(Locale.CHINESE);
						if (languageCB != null) {
							Object languageObj = languageCB.getSelectedItem();
							// The box's first entry is null, so an untouched box stops here with a
							// prompt.
							if (languageObj == null) {
								JOptionPane.showMessageDialog(null, "请选择语言版本!");
								return;
							}
							language = (Language)languageObj;
						}
						// Stays null when provinces.txt is absent and no city box exists.
						Province province = null;
						if (cityCB != null) {
							Object cityObj = cityCB.getSelectedItem();
							if (cityObj == null) {
								JOptionPane.showMessageDialog(null, "请选择实施地市，如果没有对应地市，选“其他”!");
								return;
							}
							province = (Province)cityObj;
						}
						CreateUpdatedScripts c = new CreateUpdatedScripts();
						c.resetUtf8Files(utf8Files);
						String msg = c.generateDbScripts(start, end, language.getLocale(), province);
						jTextArea.setText(msg);
						showUtf8Files(utf8Files);
					} catch (CusException cus){
						JOptionPane.showMessageDialog(null, cus.getMessage());
					} catch (Exception exception) {
						StringWriter s = new StringWriter();
						exception.printStackTrace(new PrintWriter(s));
						jTextArea.setText(s.toString());
					}
				}
			});
		}
		return generateDbScriptBt;
	}

	/**
	 * Shows a single dialog that lists each collected file name on its own line; an empty list
	 * shows nothing.
	 */
	private void showUtf8Files(List<String> utf8Files) {
		if (!utf8Files.isEmpty()){
			StringBuffer s = new StringBuffer();
			s.append("如下文件的编码格式是UTF-8，请修改为ANSI格式：\n");
			for (String file : utf8Files){
				s.append(file+"\n");
			}
			JOptionPane.showMessageDialog(this, s.toString());
		}
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJTextArea());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jTextArea	
	 * 	
	 * @return javax.swing.JTextArea	
	 */
	private JTextArea getJTextArea() {
		if (jTextArea == null) {
			jTextArea = new JTextArea();
			jTextArea.setEditable(false);
			// Starts with the general explanation text, and the caret is set to 0 so the view
			// opens scrolled to the beginning.
			jTextArea.setText(SpecialExplainUtils.getCommonExplain());
			jTextArea.setCaretPosition(0);
			jTextArea.setLineWrap(true);
		}
		return jTextArea;
	}
	
	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getLanguageComboBox() {
		if (languageCB == null) {
			languageCB = new JComboBox();
			languageCB.setBounds(new Rectangle(413, 6, 96, 27));
			// A leading null entry means no language is selected at first, which the generate
			// handler rejects.
			languageCB.addItem(null);
			languageCB.addItem(new Language(Locale.CHINESE));
			languageCB.addItem(new Language(Locale.ENGLISH));
		}
		return languageCB;
	}
	
	/**
	 * This method initializes jComboBox	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getCityComboBox() {
		if (cityCB == null) {
			cityCB = new JComboBox();
			cityCB.setBounds(new Rectangle(413, 6, 96, 27));
			cityCB.addItem(null);
			// Offers either the cities from provinces.txt, sorted by Province's own ordering, or
			// one entry with code all; both follow a leading null, so the user must make a choice.
			if (!isShowAllProvince) {
				List<Province> ps = getProvince();
				Collections.sort(ps);
				for (Province p : ps){
					cityCB.addItem(p);
				}
			} else {
				Province p = new Province();
				p.setCode("all");
				p.setName("全部");
				cityCB.addItem(p);
			}
			
		}
		return cityCB;
	}
	
	/**
	 * Each content line is split on ; into code and name, e.g. gz;Name gives code gz. An entry
	 * with code other is always appended, so a place outside the list can still be chosen.
	 */
	private List<Province> getProvince(){
		List<Province> provinces = new ArrayList<Province>();
		File f = new File("provinces.txt");
		if (f.exists()) {
			List<String> content = getPathFileContent("provinces.txt");
			for (String item : content){
				String[] ps = item.split(";");
				Province p = new Province();
				p.setCode(ps[0]);
				p.setName(ps[1]);
				provinces.add(p);
			}
		}
		Province p = new Province();
		p.setCode("other");
		p.setName("其他");
		provinces.add(p);
		return provinces;
	}
	
	public static void main(String[] args){
		
		// Builds and shows the frame on the event dispatch thread, where Swing components are
		// meant to be created.
		SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	CreateUpdatedScriptsFrame thisClass = new CreateUpdatedScriptsFrame();
                thisClass.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                thisClass.setVisible(true);
            }
        });
		
	}
	
	/**
	 * This is the default constructor
	 */
	public CreateUpdatedScriptsFrame() {
		// The look and feel is set before any component is created, so new components pick it up.
		this.setLookAndFeel();
		initialize();
		this.setLocation(200, 150);
	}
	/**
	 * A failure to set the system look and feel is only printed, and the default one stays in use.
	 */
	private void setLookAndFeel(){
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// Must come first, because the flags it reads decide which boxes getJContentPane adds;
		// initVersionCb runs last because it fills boxes that the content pane creates.
		this.initConfigData();
		this.setSize(920, 443);
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setContentPane(getJContentPane());
		this.setTitle("数据库升级脚本生成工具");
		this.setIconImage(this.getImage());
		this.initVersionCb();
		
	}
	private Image getImage(){
		Toolkit kit = Toolkit.getDefaultToolkit(); 
	    Image img = kit.getImage(getClass().getResource("/logo.gif"));
	    return img;
	}
	/**
	 * getPathFileContent already throws when the file cannot be opened, so this check covers a
	 * file with no setting lines. Only lines that start with the two known keys are parsed.
	 * Boolean.parseBoolean turns anything except true, in any case, into false. A key line without
	 * = fails with that line in the message.
	 */
	private void initConfigData(){
		List<String> content = this.getPathFileContent("config.properties");
		if (content.isEmpty())
			throw new RuntimeException("'config.properties' not found.");
		for (String str : content){
			try{
				if (str.startsWith("isSupportMultiLanguage")){
					String[] strs = str.split("=");
					isMultiLanguage = Boolean.parseBoolean(strs[1].trim());
				} else if (str.startsWith("isShowAllProvince")){
					String[] strs = str.split("=");
					isShowAllProvince = Boolean.parseBoolean(strs[1].trim());
				}
			}catch(Exception e){
				throw new RuntimeException("错误的配置信息："+str);
			}
		}
		
	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			JPanel topPane = new JPanel();
			topPane.setLayout(new FlowLayout());
            jLabel = new JLabel();
			jLabel.setBounds(new Rectangle(17, 10, 85, 18));
			jLabel.setText("数据库从");
			topPane.add(jLabel);
			topPane.add(getCurVersionCb(), null);
			jLabel1 = new JLabel();
			jLabel1.setBounds(new Rectangle(260, 11, 71, 18));
			jLabel1.setText("升级到");
			topPane.add(jLabel1);
			topPane.add(getFinalVersionCb(), null);
			// The language and city boxes are added only when the config flag or provinces.txt
			// allows them; the generate handler treats a missing box as a default.
			if (this.isMultiLanguage){
				topPane.add(new JLabel("版本，语言类型"), null);
				topPane.add(getLanguageComboBox(), null);
			}
			if (this.hasProvince()){
				topPane.add(new JLabel("实施地市"), null);
				topPane.add(getCityComboBox(), null);
			}
			topPane.add(getOkJButton(), null);
			topPane.add(getSpecialExplainBt(), null);
			JLabel jLabel2 = new JLabel();
			jLabel2.setBounds(new Rectangle(15, 41, 114, 26));
			jLabel2.setText("执行结果：");
			
			JPanel northPane = new JPanel();
			northPane.setLayout(new GridLayout(1,1));
			northPane.add(topPane);
			
			jContentPane = new JPanel();
			jContentPane.setLayout(new BorderLayout());
			jContentPane.add(northPane, BorderLayout.NORTH);
			
			JPanel centerPane = new JPanel();
			centerPane.setLayout(new BorderLayout());
			centerPane.add(getJScrollPane(), BorderLayout.CENTER);
			jContentPane.add(centerPane, BorderLayout.CENTER);
			
			JPanel southPanel = new JPanel();
			southPanel.setLayout(new GridLayout(1,4));
			JPanel southEastpanel = new JPanel();
			southPanel.add(southEastpanel, BorderLayout.EAST);
			jContentPane.add(southPanel, BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	
	/**
	 * The city box appears whenever provinces.txt exists, even when isShowAllProvince means its
	 * cities are not read.
	 */
	private boolean hasProvince(){
		File f = new File("provinces.txt");
		return f.exists();
	}
	
	/**
	 * Creates a new button on each call, unlike the lazy getters; it is called once, while the
	 * content pane is built.
	 */
	private JButton getSpecialExplainBt() {
		specialExplainBt = new JButton("帮助");
		specialExplainBt.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				showSpecialDlg();
			}
		});
		return specialExplainBt;
	}
	
	/**
	 * 显示特殊说明对话框
	 */
	private void showSpecialDlg() {
		String beginV = (String) curVersionCb.getSelectedItem();
		String endV = (String) finalVersionCb.getSelectedItem();
		SpecialExplainDlg dlg = new SpecialExplainDlg(CreateUpdatedScriptsFrame.this, beginV, endV);
		dlg.setVisible(true);
	}

	/**
	 * Returns trimmed lines, dropping blank ones and those that start with #. Any read failure,
	 * including a missing file, is rethrown unchecked.
	 */
	private List<String> getPathFileContent(String path){
		try {
			List<String> fileContent = new ArrayList<String>();
			BufferedReader r = new BufferedReader(new FileReader(path));
			String line = null;
			while ((line = r.readLine()) != null){
				line = line.trim();
				if (line.startsWith("#") || line.length() == 0){
					continue;
				}
				fileContent.add(line);
			}
			r.close();
			return fileContent;
		} catch (Exception e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * Lines are ignored until one that starts with dbScripts relation. Each later line becomes an
	 * entry, parsed relative to the previous entry and linked to all earlier ones. The counter i
	 * numbers lines after comments and blanks are removed, so error messages count those lines,
	 * not raw file lines.
	 */
	private  List<UpdatePah> getUpdatePathList() {
		// 读取update_path.txt，构建升级路径列表
		try {
			int i = 0;
			boolean isBegin = false;
			UpdatePah last = null;
			List<UpdatePah> updatePathList = new ArrayList<UpdatePah>();
			for (String str : this.getPathFileContent("update_path.txt")) {
				i++;
				if (str.startsWith("dbScripts relation")) {
					isBegin = true;
					continue;
				}
				if (isBegin){
					last =  parseline(str, last, i);
					this.linkUpdatePath(last, updatePathList);
					updatePathList.add(last);
				}
			}
			return updatePathList;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Runs before the new entry is added, so an entry never links to itself. An earlier entry
	 * whose target equals the new entry's source goes into the new entry's link list. The new
	 * entry joins the link list of any earlier entry whose source equals its target. As a result,
	 * each link list holds the entries that upgrade into that entry's source version.
	 */
	private void linkUpdatePath(UpdatePah last, List<UpdatePah> mList) {
		for (UpdatePah t : mList) {
			if (t.curVersion.equals(last.lastVersion)) {
				last.link.add(t);
			}
			if (t.lastVersion.equals(last.curVersion)) {
				t.link.add(last);
			}
		}
	}
	
	/**
	 * Each line must contain exactly one colon, separating the version spec from the
	 * comma-separated script list.
	 */
	private UpdatePah parseline(String line, UpdatePah last, int i) {
		UpdatePah result = new UpdatePah();
		String[] p = line.split(":");
		if (p.length !=2) {
			throw new RuntimeException("update_path.txt 内容格式非法1，问题行为第 " + i + " 行 ："
					+ line);
		}
		
		// 判断需要处理的字符串如  v1<-v0:v1.script
		if (p[0].indexOf("<-") != -1) {
			// This is the target<-source form. Splitting with -1 keeps an empty source, e.g.
			// v1<-:a.sql, which then takes the previous entry's target.
			String[] rs = p[0].split("<-", -1);
			if (rs.length > 2) {
				throw new RuntimeException("update_path.txt 内容格式非法2，问题行为第 " + i + " 行 ："
						+ line);
			}
			result.lastVersion = rs[1].trim().length() > 0 ? rs[1].trim()
					: last.curVersion;
			result.curVersion = rs[0].trim();
		}
		// 判断需要处理的字符串如  v2->v3:v3.script
		else if (p[0].indexOf("->") != -1) {
			// This is the source->target form; an empty source, e.g. ->v3:a.sql, also takes the
			// previous entry's target.
			String[] rs = p[0].split("->");
			if (rs.length > 2) {
				throw new RuntimeException("update_path.txt 内容格式非法2，问题行为第 " + i + " 行 ："
						+ line);
			}
			result.lastVersion = rs[0].trim().length() > 0 ? rs[0].trim()
					: last.curVersion;
			result.curVersion = rs[1].trim();
		}
		// 判断需要处理的字符串如  v2:v3.script
		else {
			// The bare target form chains from the previous entry's target, and last is null
			// before the first entry, so the first entry after the header must name its source.
			result.lastVersion = last.curVersion;
			result.curVersion = p[0].trim();
		}
		// Script names are trimmed and a .sql suffix is dropped, e.g. a.sql, b gives a and b.
		String[] ss = p[1].trim().split(",");
		List<String> scriptList = new ArrayList<String>();
		for (int j = 0; j < ss.length; j++) {
			String s = ss[j].trim();
			if (s.endsWith(".sql")) {
				s = s.substring(0, s.length() - 4);
			}
			scriptList.add(s);
		}
		result.scriptList = scriptList;
		
		return result;
	}
	
}  //  @jve:decl-index=0:visual-constraint="10,10"
