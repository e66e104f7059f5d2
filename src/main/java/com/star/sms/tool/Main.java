/*
 * Command-line entry point that generates scripts without the window. It requires exactly four
 * arguments: start version, end version, language (2 selects English, anything else Chinese) and
 * city code, and the province carries only that code. It echoes the inputs, then prints the
 * generator's message or a stack trace.
 */
package com.star.sms.tool;

import java.util.Locale;

/**
 * 数据脚本生成Main类
 */
public class Main {

	public static void main(String[] args) {
		
		if (args == null || args.length != 4){
			System.out.println("参数错误，输入的参数有4个，分别是：\n" +
					"开始版本、\n" +
					"截止版本、\n" +
					"语言(1.中文；2.英文)、\n" +
					"实施地市代码(‘provinces.txt’文件中地市的英文代码，如果没有对应地市，输入‘other’)");
			return;
		}
		
		String start = args[0];
		String end = args[1];
		Locale locale = Locale.CHINESE;
		if (args[2].trim().equals("2"))
			locale = Locale.ENGLISH;
		Province province = new Province();
		province.setCode(args[3]);
		
		System.out.println("开始版本:"+start);
		System.out.println("截止版本:"+end);
		System.out.println("语言:"+locale);
		System.out.println("实施地市代码:"+province.getCode());
		try {
			CreateUpdatedScripts c = new CreateUpdatedScripts();
			String msg = c.generateDbScripts(start, end, locale, province);
			System.out.println(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
