/*
 * Holds fixed pinyin syllable and final tables and answers three questions about them: whether a
 * string is a syllable, what the longest leading syllable or final of some letters is, and how a
 * whole spelling splits into syllables. The static block runs once at class load. It derives the
 * set of syllable prefixes that are not themselves syllables, which the splitter uses to accept a
 * half-typed last syllable. Splitting is a depth-first search that tries the longest part first
 * and backs off one letter at a time, so it prefers long syllables early in the spelling. All
 * state is static and is only read after class initialisation.
 */
package com.dorbetro.inputmethod.pinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The pinyin syllable table (ü written v): splits a spelling into syllables for the decoder and
 * makes pinyin of the letters collected while sliding over keys.
 */
public class PinyinParser {
	/**
	 * Lower-case syllables. The longest entries, such as "chuang", "shuang" and "zhuang", have six
	 * letters, which MAX_SYLLABLE_LEN must match.
	 */
	private static final String[] SYLLABLES = { "a", "ai", "an", "ang", "ao", "ba", "bai", "ban", "bang", "bao",
			"bei", "ben", "beng", "bi", "bian", "biao", "bie", "bin", "bing", "bo", "bu", "ca", "cai", "can", "cang",
			"cao", "ce", "cen", "ceng", "cha", "chai", "chan", "chang", "chao", "che", "chen", "cheng", "chi",
			"chong", "chou", "chu", "chua", "chuai", "chuan", "chuang", "chui", "chun", "chuo", "ci", "cong", "cou",
			"cu", "cuan", "cui", "cun", "cuo", "da", "dai", "dan", "dang", "dao", "de", "dei", "den", "deng", "di",
			"dia", "dian", "diao", "die", "ding", "diu", "dong", "dou", "du", "duan", "dui", "dun", "duo", "e", "ei",
			"en", "eng", "er", "fa", "fan", "fang", "fei", "fen", "feng", "fo", "fou", "fu", "ga", "gai", "gan",
			"gang", "gao", "ge", "gei", "gen", "geng", "gong", "gou", "gu", "gua", "guai", "guan", "guang", "gui",
			"gun", "guo", "ha", "hai", "han", "hang", "hao", "he", "hei", "hen", "heng", "hong", "hou", "hu", "hua",
			"huai", "huan", "huang", "hui", "hun", "huo", "ji", "jia", "jian", "jiang", "jiao", "jie", "jin", "jing",
			"jiong", "jiu", "ju", "juan", "jue", "jun", "ka", "kai", "kan", "kang", "kao", "ke", "kei", "ken", "keng",
			"kong", "kou", "ku", "kua", "kuai", "kuan", "kuang", "kui", "kun", "kuo", "la", "lai", "lan", "lang",
			"lao", "le", "lei", "leng", "li", "lia", "lian", "liang", "liao", "lie", "lin", "ling", "liu", "lo",
			"long", "lou", "lu", "luan", "lue", "lun", "luo", "lv", "lve", "ma", "mai", "man", "mang", "mao", "me",
			"mei", "men", "meng", "mi", "mian", "miao", "mie", "min", "ming", "miu", "mo", "mou", "mu", "na", "nai",
			"nan", "nang", "nao", "ne", "nei", "nen", "neng", "ni", "nian", "niang", "niao", "nie", "nin", "ning",
			"niu", "nong", "nou", "nu", "nuan", "nue", "nuo", "nv", "nve", "o", "ou", "pa", "pai", "pan", "pang",
			"pao", "pei", "pen", "peng", "pi", "pian", "piao", "pie", "pin", "ping", "po", "pou", "pu", "qi", "qia",
			"qian", "qiang", "qiao", "qie", "qin", "qing", "qiong", "qiu", "qu", "quan", "que", "qun", "ran", "rang",
			"rao", "re", "ren", "reng", "ri", "rong", "rou", "ru", "rua", "ruan", "rui", "run", "ruo", "sa", "sai",
			"san", "sang", "sao", "se", "sen", "seng", "sha", "shai", "shan", "shang", "shao", "she", "shei", "shen",
			"sheng", "shi", "shou", "shu", "shua", "shuai", "shuan", "shuang", "shui", "shun", "shuo", "si", "song",
			"sou", "su", "suan", "sui", "sun", "suo", "ta", "tai", "tan", "tang", "tao", "te", "tei", "teng", "ti",
			"tian", "tiao", "tie", "ting", "tong", "tou", "tu", "tuan", "tui", "tun", "tuo", "wa", "wai", "wan",
			"wang", "wei", "wen", "weng", "wo", "wu", "xi", "xia", "xian", "xiang", "xiao", "xie", "xin", "xing",
			"xiong", "xiu", "xu", "xuan", "xue", "xun", "ya", "yan", "yang", "yao", "ye", "yi", "yin", "ying", "yo",
			"yong", "you", "yu", "yuan", "yue", "yun", "za", "zai", "zan", "zang", "zao", "ze", "zei", "zen", "zeng",
			"zha", "zhai", "zhan", "zhang", "zhao", "zhe", "zhei", "zhen", "zheng", "zhi", "zhong", "zhou", "zhu",
			"zhua", "zhuai", "zhuan", "zhuang", "zhui", "zhun", "zhuo", "zi", "zong", "zou", "zu", "zuan", "zui",
			"zun", "zuo" };

	/** Finals, as the finals popup offers them after an initial. */
	private static final String[] FINALS = { "a", "o", "e", "ai", "ei", "ao", "ou", "an", "en", "ang", "eng", "ong",
			"er", "i", "ia", "ie", "iao", "iu", "ian", "in", "iang", "ing", "iong", "u", "ua", "uo", "uai", "ui",
			"uan", "un", "uang", "ue", "v", "ve" };

	/**
	 * Both search loops start at this length, so a syllable longer than this value would never be
	 * matched.
	 */
	private static final int MAX_SYLLABLE_LEN = 6;

	/**
	 * Hash sets give the search loops constant-time membership tests.
	 */
	private static final Set<String> sSyllables = new HashSet<String>(Arrays.asList(SYLLABLES));

	private static final Set<String> sFinals = new HashSet<String>(Arrays.asList(FINALS));

	/** Every beginning of a syllable that is not a whole syllable, such as "zh" or "xio". */
	private static final Set<String> sSyllableStarts = new HashSet<String>();

	static {
		for (String syllable : SYLLABLES) {
			for (int len = 1; len < syllable.length(); len++) {
				String start = syllable.substring(0, len);
				// For "zhuang" the prefixes are z, zh, zhu, zhua and zhuan. "zhu", "zhua" and
				// "zhuan" are syllables, so only "z" and "zh" come from it.
				if (!sSyllables.contains(start)) {
					sSyllableStarts.add(start);
				}
			}
		}
	}

	/**
	 * The longest leading part of letters that is a syllable or a final, or "" when none is.
	 */
	public static String getPinyinString(String letters) {
		// Tries lengths from min(length, 6) down to 1 and returns the first hit. For "xiangq" it
		// returns "xiang", and for "iangq" it returns the final "iang".
		for (int len = Math.min(letters.length(), MAX_SYLLABLE_LEN); len > 0; len--) {
			String part = letters.substring(0, len);
			if (sSyllables.contains(part) || sFinals.contains(part)) {
				return part;
			}
		}
		// Empty input, or letters that begin no syllable or final, give the empty string and never
		// null.
		return "";
	}

	public static boolean isSyllable(String s) {
		return sSyllables.contains(s);
	}

	/**
	 * Splits a spelling into syllables, longest first, backing off where the rest would not split.
	 * Only the last part may be a syllable that is only begun. Returns null when the spelling does
	 * not split.
	 */
	public static List<String> splitSpelling(String spelling) {
		List<String> syllables = new ArrayList<String>();
		// The recursive search fills the list in place and removes every part again on failure, so
		// failure returns null rather than an empty list. An empty spelling splits into an empty
		// list.
		return split(spelling, 0, syllables) ? syllables : null;
	}

	private static boolean split(String spelling, int start, List<String> syllables) {
		// Reaching the end exactly means every letter has been assigned to a syllable.
		if (start == spelling.length()) {
			return true;
		}
		// Example "fangu": "fangu" and "fang" are tried first, but the remaining "u" neither is
		// nor begins a syllable, so the search backs off to "fan" + "gu".
		for (int end = Math.min(spelling.length(), start + MAX_SYLLABLE_LEN); end > start; end--) {
			String part = spelling.substring(start, end);
			if (sSyllables.contains(part)) {
				syllables.add(part);
				if (split(spelling, end, syllables)) {
					return true;
				}
				// Undoes the add so the list stays in step with the recursion before a shorter
				// part is tried.
				syllables.remove(syllables.size() - 1);
			}
		}
		// Reached only when no whole syllable starting here leads to a full split. Accepting the
		// rest as an unfinished syllable ends the search, which is why only the last part can be
		// partial; "nih" splits into "ni" and "h".
		String rest = spelling.substring(start);
		if (sSyllableStarts.contains(rest)) {
			syllables.add(rest);
			return true;
		}
		return false;
	}
}
