/*
 * Turns typed pinyin into symbols for an input method and classifies single characters. A symbol
 * lookup goes through two static maps. An alias map turns a spelling, often a prefix such as "dou"
 * or "douh", into a canonical name. The symbol table then turns that name into the text to insert:
 * a punctuation mark, digit, bracket pair or emoticon. Separate helpers test the first character
 * of a string against fixed punctuation, symbol or bracket sets, pick popup letters from an
 * initial letter, and convert half-width sentence punctuation to full-width, all from static maps
 * and strings filled once at class load.
 */
package com.dorbetro.inputmethod.pinyin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 符号表：标点、符号、数字及颜文字的拼音查找
 */

public class SymbolTable {
	//候选条目
	private static HashMap<String, String> mSymbolEntry = new HashMap<String, String>() {
		{
			// Only the key "w" is present, so getCandidateEntry returns a value for that single
			// input and null for every other.
			put("w", "网址");
		}
	};

	/**
	 * Alias keys are often abbreviations of the canonical name, and several aliases can share one
	 * target; for example "gant", "tanh" and "gantan" all resolve to "tanhao". A value only
	 * produces a symbol if it is also a key in mSymbolTable.
	 */
	private static HashMap<String, String> mSymbolMap = new HashMap<String, String>() {
		{
			put("dou", "douhao");
			put("douh", "douhao");
			put("douhao", "douhao");
			
			put("ju", "juhao");
			put("juh", "juhao");
			put("juhao", "juhao");
		
			put("wen", "wenhao");
			put("wenh", "wenhao");
			put("wenhao", "wenhao");
			
			put("tan", "tanhao");
			put("gant", "tanhao");
			put("tanh", "tanhao");
			put("gantan", "tanhao");
			put("tanhao", "tanhao");
			
			put("fen", "fenhao");
			put("fenh", "fenhao");
			put("fenhao", "fenhao");
			
			put("mao", "maohao");
			put("maoh", "maohao");
			put("maohao", "maohao");
			
			put("dun", "dunhao");
			put("dunh", "dunhao");
			put("dunhao", "dunhao");
			
			put("kuo", "kuohao");
			put("kuoh", "kuohao");
			put("kuohao", "kuohao");
			
			put("yin", "yinhao");
			put("yinh", "yinhao");
			put("yinhao", "yinhao");
			put("danyin", "danyinhao");
			put("danyinhao", "danyinhao");
			
			put("jiankuo", "jiankuohao");
			put("jiankuohao", "jiankuohao");
			put("zhongkuo", "zhongkuohao");
			put("zhongkuohao", "zhongkuohao");
			put("huakuo", "huakuohao");
			put("huakuohao", "huakuohao");
			put("dakuo", "huakuohao");
			put("dakuohao", "huakuohao");
			
			put("shuming", "shuminghao");
			put("shumingh", "shuminghao");
			put("shuminghao", "shuminghao");
			
			put("xiexian", "xiexian");
			put("xiegang", "xiexian");
			put("shuxian", "shuxian");
			put("shugang", "shuxian");
			put("huo", "shuxian");
			put("fanxiexian", "fanxiexian");
			put("fanxiegang", "fanxiexian");
			put("xiahua", "xiahuaxian");
			put("xiahuaxian", "xiahuaxian");
			
			put("jian", "jianhao");
			put("jianh", "jianhao");
			put("jianhao", "jianhao");
			put("jia", "jiahao");
			put("jiah", "jiahao");
			put("jiahao", "jiahao");
			put("deng", "denghao");
			put("dengh", "denghao");
			put("denghao", "denghao");
			
			put("dian", "dian");
			
			put("xiaoy", "xiaoyuhao");
			put("xiaoyu", "xiaoyuhao");
			put("xiaoyuh", "xiaoyuhao");
			put("xiaoyuhao", "xiaoyuhao");
			put("day", "dayuhao");
			put("dayu", "dayuhao");
			put("dayuh", "dayuhao");
			put("dayuhao", "dayuhao");
			
			put("xing", "xinghao");
			put("xingh", "xinghao");
			put("xinghao", "xinghao");
			
			put("yu", "yu");
			put("quzhi", "yu");
			put("quzhif", "yu");
			put("quzhifu", "yu");
			
			put("jianjiao", "jianjiao");
			put("yihuo", "jianjiao");
			
			put("baifen", "baifenhao");
			put("baifenh", "baifenhao");
			put("baifenhao", "baifenhao");
			
			put("meiy", "meiyuan");
			put("meiyuan", "meiyuan");
			put("yuan", "yuan");
			
			put("yingbang", "yingbang");
			put("yingb", "yingbang");
			
			put("jing", "jinghao");
			put("jingh", "jinghao");
			put("jinghao", "jinghao");
			
			put("xiaolaoshu", "xiaolaoshu");
			put("at", "xiaolaoshu");
			put("zai", "xiaolaoshu");
			
			put("bolang", "bolanghao");
			put("bolangh", "bolanghao");
			put("bolanghao", "bolanghao");
			
			put("zhaozhong", "zhaozhonghao");
			put("zhaozhongh", "zhaozhonghao");
			put("zhaozhonghao", "zhaozhonghao");
			
			put("shenglue", "shengluehao");
			put("shenglueh", "shengluehao");
			put("shengluehao", "shengluehao");
			
			put("pozhe", "pozhehao");
			put("pozheh", "pozhehao");
			put("pozhehao", "pozhehao");
			
			put("xinlang", "sina");
			
			put("ladong", "dorbetro");
			put("guge", "google");
			put("baidu", "baidu");
			
			put("yi", "yi");
			put("er", "er");
			put("san", "san");
			put("si", "si");
			put("wu", "wu");
			put("liu", "liu");
			put("qi", "qi");
			put("ba", "ba");
			put("jiu", "jiu");
			put("ling", "ling");
			put("pai", "pai");
			
			put("sheshi", "sheshidu");
			
			put("xiao", "xiao");
			put("he", "he");
			put("hei", "hei");
			put("wo", "wo");
			put("weixiao", "weixiao");
			put("ai", "ai");
			put("han", "han");
			put("kuanghan", "kuanghan");
			put("kun", "kun");
			put("naohuo", "naohuo");
			put("shenmo", "shenmo");
			put("yun", "yun");
			put("qian", "qian");
			// A put on an existing key overwrites the old value, so the repeated "shenmo" and "ai"
			// entries still leave one mapping each.
			put("shenme", "shenmo");
			put("shenmo", "shenmo");
			put("kongge", "kongge");
			put("zenme", "zenme");
			put("ai", "ai");
			put("ku", "ku");
			put("nu", "nu");
		}
	};

	/**
	 * Values are the text to insert, and a paired mark such as "（）" comes as both halves in one
	 * string. The 颜文字 section reuses pinyin names as keys, so "xiao" yields ":-D" rather than a
	 * character.
	 */
	private static HashMap<String, String> mSymbolTable = new HashMap<String, String>() {
		{
			put("douhao", "，");
			put("juhao", "。");
			put("wenhao", "？");
			put("tanhao", "！");
			put("fenhao", "；");
			put("maohao", "：");
			put("dunhao", "、");
			put("kuohao", "（）");
			put("yinhao", "“”");
			put("danyinhao", "‘’");
			put("jiankuohao", "<>");
			put("zhongkuohao", "[]");
			put("huakuohao", "{}");
			put("shuminghao", "《》");
			put("xiexian", "/");
			put("shuxian", "|");
			put("fanxiexian", "\\");
			put("xiahuaxian", "_");
			put("jianhao", "-");
			put("jiahao", "+");
			put("denghao", "=");
			put("dian", ".");
			put("xiaoyuhao", "<");
			put("dayuhao", ">");
			put("xinghao", "*");
			put("yu", "&");
			put("jianjiao", "^");
			put("baifenhao", "%");
			put("meiyuan", "$");
			put("yuan", "￥");
			put("yingbang", "￡");
			put("ouyuan", "");
			put("jinghao", "#");
			put("xiaolaoshu", "@");
			put("bolanghao", "~");
			put("zhaozhonghao", "`");
			put("shengluehao", "…");
			put("pozhehao", "—");
			put("yi", "1");
			put("er", "2");
			put("san", "3");
			put("si", "4");
			put("wu", "5");
			put("liu", "6");
			put("qi", "7");
			put("ba", "8");
			put("jiu", "9");
			put("ling", "0");
			put("pai", "π");
			put("sheshidu", "℃");
			
			//颜文字
			put("xiao",":-D");
			put("he",":-)");
			put("hei",";-)");
			put("wo",":-O");
			put("weixiao",":)");
			put("ai",":-(");
			put("han","-_-!");
			put("kuanghan","-_-|||");
			put("kun","=_=");
			put("naohuo","-_-#");
			put("qian","$_$");
			put("shenmo","?_?");
			put("yun","'+_+'");
			put("zenme","(⊙_⊙)");
			// This second put for "ai" replaces the ":-(" entry put earlier, so "ai" resolves to
			// this emoticon.
			put("ai","(︶︿︶)");
			put("ku","%>_<%");
			put("nu","(╰_╯)");
		}
	};
	
	//符号搜索
	public final static String getCandidateEntry(String s) {
		return mSymbolEntry.get(s);
	}

	public final static String getCandidateSymbol(String s) {
		// The lookup takes two steps: "douh" maps to "douhao", which maps to "，". An unknown alias
		// makes the first get return null, and because no null key is stored, the second get also
		// returns null.
		return mSymbolTable.get(mSymbolMap.get(s));
	}


	//	得到输入是否是数字
	public final static boolean isNumber(String s) {
		// Only the first character is examined, so "7abc" counts as a number. An empty string
		// throws StringIndexOutOfBoundsException and null throws NullPointerException.
		char c = s.charAt(0);
		if ('0' <= c && '9' >= c)
			return true;
		else
			return false;
	}
	//	得到输入是否是标点 
	public static final String mPunctutationSymbol = ",.。?!:、“’•…—~`";
	/**
	 * Scans mPunctutationSymbol linearly for the first character of s, with the same empty and
	 * null precondition as isNumber. Characters such as "." and "~" also appear in mSymbol, so
	 * they pass both this test and isSymbol.
	 */
	public final static boolean isBiaoDian(String s) {
		boolean match = false;
		char c = s.charAt(0);
		for (int i = 0; i < mPunctutationSymbol.length(); i++) {
			if (c == mPunctutationSymbol.charAt(i)) {
				match = true;
				break;
			}
		}
		return match;
	}
	public static final int PUNCTUATION_SYMBOL_NUM = 16;

	//  得到输入是否是符号
	public static final String mSymbol = "@_.-#$%^&*+=~`\\|/";
	/**
	 * Uses the same first-character scan as isBiaoDian, over mSymbol. The doubled backslash in
	 * that literal is a single character.
	 */
	public final static boolean isSymbol(String s) {
		boolean match = false;
		char c = s.charAt(0);
		for (int i = 0; i < mSymbol.length(); i++) {
			if (c == mSymbol.charAt(i)) {
				match = true;
				break;
			}
		}
		return match;

	}

	//  得到输入是否是括号
	public static final String mKuoHao = "()[]{}〈〉《》「」『』〖〗【】";
	/**
	 * Either half of a bracket pair matches, ASCII or CJK, because every opening and closing mark
	 * is its own character in mKuoHao.
	 */
	public final static boolean isKuoHao(String s) {
		boolean match = false;
		char c = s.charAt(0);
		for (int i = 0; i < mKuoHao.length(); i++) {
			if (c == mKuoHao.charAt(i)) {
				match = true;
				break;
			}
		}
		return match;

	}
	//	数学符号
	public static final String mMathSymbol = "1234567890.+-=*×÷／±";
	public static final int MATH_SYMBOL_NUM = 17;
	public static final int ALL_SYMBOL_NUM = 20;
	public static final int NUMERIC_SYMBOL_NUM = 10;
	
	
	//得到符号的弹出字母
	private static HashMap<String, String> mPopupCharacter = new HashMap<String, String>() {
		{
			// Keys are groups of initial letters, and no two groups share a letter, so HashMap
			// iteration order cannot change which value getPopupCharacter finds. Letters in no
			// group, such as "i" or "v", make it return null.
			put("abdfghjkmopqrtuwxy", "neaiou");
			put("csz", "heaiou");
			put("e", "neriou");
			put("ln", "veaiou");
		}
	};
	public final static String getPopupCharacter(String s) {
		String returnValue = null;
		if (s == null) {
			return returnValue;
		}

		Iterator<Map.Entry<String, String>> it = mPopupCharacter.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			String currentKey = pairs.getKey();
			// Only the lowercased first letter is tested against each group. For "Zhang" the
			// letter is "z", which is found in "csz", so the method returns "heaiou". An empty
			// string makes substring throw.
			if (currentKey.contains(s.substring(0, 1).toLowerCase())) {
				returnValue = pairs.getValue();
				return returnValue;
			}
		}

		return returnValue;
	}

	//半角转全角
	private static HashMap<String, String> mHalfToFullMap = new HashMap<String, String>() {
		{
			// Only half-width sentence punctuation is mapped here; any other input passes through
			// getFullSymbol unchanged.
			put(",", "，");
			put(".", "。");
			put("?", "？");
			put("!", "！");
			put(":", "：");
			put(";", "；");
		}
	};
	public static String getFullSymbol(String s) {
		if (s != null) {
			Iterator<Map.Entry<String, String>> it = mHalfToFullMap.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				String currentKey = pairs.getKey();
				// Every key is one character, so an input longer than one character never matches
				// and is returned as is. For example "?" returns "？", while "a" and ",," come back
				// unchanged.
				if (currentKey.contains(s)) {
					return pairs.getValue();
				}
			}
			return s;
		} else {
			return null;
		}
	}

}
