/*
 * Matches a command text against rule templates whose slots expand to synonym lists, and reports
 * each matching rule's device type, action and captured slot values. loadRules builds the synonyms
 * table from the caller's "slot = a,b,c" lines plus built-in ones. It then compiles a fixed
 * template list into anchored regexes stored under keys like "yk.1". parseCommand tries every
 * stored regex on the text. Before loadRules runs, patterns is empty and parseCommand returns an
 * empty command list.
 */
package com.zalsatec.sdk.lskj.voice;

import com.zalsatec.sdk.lskj.bean_dao.MyRemoteControlEntry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommandParser {

	private static CommandParser instance;

	/**
	 * Creates one shared instance on the first call; the public constructor still allows separate
	 * instances.
	 */
	public static CommandParser getInstance() {
		if (instance == null) {
			instance = new CommandParser();
		}
		return instance;
	}
	
	// Returns every match of the pattern, or null if matching failed
	static List<String> findAll(String pattern, String str) {
		List<String> result = null;
		try {
			Matcher m = Pattern.compile(pattern).matcher(str);
			result = new ArrayList<String>();
			while (m.find()) {
				result.add(m.group());
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}

	/**
	 * Uses only the first match and returns its capture groups 1..n in order, or an empty list if
	 * nothing matches. A group that took no part, such as an unused optional <set>, is added as
	 * null.
	 */
	static List<String> findGroups(String pattern, String str) {
		Matcher m = Pattern.compile(pattern).matcher(str);		
		List<String> result = new ArrayList<String>();
		if (m.find()) {
			for (int k = 1; k <= m.groupCount(); k++) {
				result.add(m.group(k));
			}
		}
		return result;
	}

	/**
	 * Maps a slot name to its alternatives, each inserted into regexes as written, so entries are
	 * regex fragments (".*?" for any).
	 */
	public Map<String, List<String>> synonyms = new HashMap<String, List<String>>();
	/**
	 * Maps a rule key to all templates compiled for it, in parse order; one key can hold several
	 * word orders.
	 */
	public Map<String, List<CommandPattern>> patterns = new HashMap<String, List<CommandPattern>>();
	public Map<String, MyRemoteControlEntry> remoteEntries = new HashMap<String, MyRemoteControlEntry>();
	/**
	 * Synonym definition lines for the current load: the caller's lines first, then the defaults
	 * appended by addDefaultRules.
	 */
	public List<String> rawLines = new ArrayList<String>();

	public List<String> keywords = new ArrayList<String>();
	
	/**
	 * The three device-name slots are not among the defaults, so only a caller's synonym lines can
	 * define them.
	 */
	public CommandParser() {
		keywords.add("air_name");
		keywords.add("tv_name");
		keywords.add("study_name");
	}

	/**
	 * One compiled template: an anchored regex plus the slot names in capture-group order, so
	 * groups.get(i) names group i+1.
	 */
	static class CommandPattern {
		private String label = "";
		private String regex = "";
		
		public String getRegex() {
			return regex;
		}

		public void setLabel(String label) {
			this.label = label;
		}
		
		public void setGroups(List<String> groups) {
			this.groups = groups;
		}

		public List<String> getGroups() {
			return groups;
		}

		public void setRegex(String regex) {
			this.regex = "^" + regex + "$";
		}

		public List<String> groups = new ArrayList<String>();

		public CommandPattern(String label, String regex) {
			this.label = label;
			setRegex(regex);
		}
	}


	/**
	 * Rebuilds synonyms and patterns from scratch; null lines leave only the defaults. Templates
	 * that use a slot missing from synonyms are dropped, e.g. every air_name template when no
	 * caller line defines air_name.
	 */
	public void loadRules(List<String> lines) {
		rawLines.clear();
		synonyms.clear();
		patterns.clear();
		if (lines != null) {
			for (String line : lines) {
				rawLines.add(line);
			}
		}
	    buildSynonyms();
	    String rules = new StringBuffer()
	    .append("yk.1 = <any><open><air_name><any>").append("\n")
	    .append("yk.1 = <any><air_name><open><any>").append("\n")
	    .append("yk.2 = <any><close><air_name><any>").append("\n")
	    .append("yk.2 = <any><air_name><close><close_end>").append("\n")
	    .append("yk.3 = <any><set>?<any><air_name><any><num><any>").append("\n")
	    .append("yk.3 = <any><air_name><any><set>?<any><num><any>").append("\n")
	    .append("yk.4 = <any><add><air_name><any>").append("\n")
	    .append("yk.4 = <any><air_name><add><any>").append("\n")
	    .append("yk.5 = <any><reduce><air_name><any>").append("\n")
	    .append("yk.5 = <any><air_name><reduce><any>").append("\n")
	    .append("yk.6 = <any><speed><any><air_name><any>").append("\n")
	    .append("yk.6 = <any><air_name><any><speed><any>").append("\n")
	    .append("yk.7 = <any><mode><any><air_name><any>").append("\n")
	    .append("yk.7 = <any><air_name><any><mode><any>").append("\n")
	    .append("yk.8 = <any><orientation><air_name><any>").append("\n")
	    .append("yk.8 = <any><air_name><orientation><any>").append("\n")
	    .append("yk.10 = <any><chang_speed><any><air_name><any>").append("\n")
	    .append("yk.10 = <any><air_name><any><chang_speed><any>").append("\n")
	    .append("yk.power = <any><tv_power><tv_name><any>").append("\n")
	    .append("yk.power = <any><tv_name><tv_power><any>").append("\n")
	    .append("yk.power = <any><open><tv_name><any>").append("\n")
	    .append("yk.power = <any><tv_name><open><any>").append("\n")
	    .append("yk.power = <any><close><tv_name><any>").append("\n")
	    .append("yk.power = <any><tv_name><close><close_end>").append("\n")
	    .append("yk.ch_add = <any><tv_name><ch_add><any>").append("\n")
	    .append("yk.ch_reduce = <any><tv_name><ch_reduce><any>").append("\n")
	    .append("yk.vol_add = <any><tv_name><vol_add><any>").append("\n")
	    .append("yk.vol_reduce = <any><tv_name><vol_reduce><any>").append("\n")
	    .append("yk.mute = <any><tv_name><mute><any>").append("\n")
	    .append("yk.air_study = <any><air_study><any><air_name><any>").append("\n")
	    .append("yk.air_study = <any><air_name><any><air_study><any>").append("\n")
	    .append("yk.study = <any><study><any><study_name><any>").append("\n")
	    .append("yk.study = <any><study_name><any><study><any>").toString(); 
	    parseRules(rules);
	}
	
	// Turns each "key = <slot>..." rule into a regex with the slot synonyms as alternations
	private void parseRules(String rules) {
		String[] parts = rules.split("\n");
		for (String part : parts) {
			Boolean success = true;
			// Only the first match in the line is used. It is then split on "=" and needs exactly
			// two parts.
			List<String> matches = findAll("([\\w\\.]+)\\s*?=\\s?(.*)", part);
			CommandPattern pattern = new CommandPattern("", "");
			if (matches != null && matches.size() > 0) {
				String[] lineParts = matches.get(0).trim().split("=");
				if (lineParts.length == 2) {
					String key = lineParts[0].trim();
					String sentence = lineParts[1].trim();
					if (sentence.length() > 0) {
						String str = sentence;
						List<String> groups = new ArrayList<String>();
						// Each slot occurrence comes back with its brackets, so a repeated slot
						// like <any> appears twice and adds its name to groups twice. This keeps
						// groups aligned with the capture groups.
						List<String> slots = findAll("<(.+?)>", sentence);
						if (slots != null && slots.size() > 0) {
							for (String slot : slots) {
								String s = slot.substring(1, slot.length() - 1);
								if (synonyms.get(s) != null) {
									groups.add(s);
								} else {
									success = false;
									break;
								}
								List<String> synonymsList = new ArrayList<String>();
								if (synonyms.get(s) != null) {
									synonymsList = synonyms.get(s);
								}
								StringBuffer sb = new StringBuffer();
								for (String sl : synonymsList) {
									sb.append(sl).append("|");
								}
								if (sb.length() > 0) {
									// String.replace substitutes every occurrence at once. With
									// open = dakai,kai,kaiqi and any = .*?, "<any><open>" becomes
									// "(.*?)(dakai|kai|kaiqi)", and the second <any> pass finds
									// nothing left to replace.
									str = str.replace(slot, "(" + sb.substring(0, sb.length() - 1) + ")");
								}
							}
						}
						if (success) {
							pattern.setLabel(sentence);
							pattern.setRegex(str);
							pattern.setGroups(groups);
							if (patterns.get(key) == null) {
								List<CommandPattern> commandPatterns = new ArrayList<CommandPattern>();
								commandPatterns.add(pattern);
								patterns.put(key, commandPatterns);
							} else {
								List<CommandPattern> commandPatterns = patterns.get(key);
								commandPatterns.add(pattern);
								patterns.put(key, commandPatterns);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Appends the defaults after the caller's lines, then turns each "key = a,b" line into a
	 * synonyms entry. Lines that do not split on "=" into exactly two parts are skipped.
	 */
	private void buildSynonyms() {
		addDefaultRules();
		List<String> lines = rawLines;
		for (int i = 0; i < lines.size(); i++) {
			List<String> matches = findAll("\\w+\\s*?=\\s?.*", lines.get(i));
			if (matches != null && matches.size() > 0) {
				String line = matches.get(0);
				String[] line_parts = line.trim().split("=");
				if (line_parts.length == 2) {
					String key = line_parts[0].trim();
					// Values are split on commas without trimming, so "a, b" yields " b" with its
					// leading space.
					String[] value_parts = line_parts[1].trim().split(",");
					if (value_parts.length > 0) {
						// A repeated key concatenates in line order: a caller line "open = kai"
						// followed by the default gives [kai, dakai, kai, kaiqi].
						if (synonyms.get(key) == null) {
							synonyms.put(key, Arrays.asList(value_parts));
						} else {
							List<String> temp = new ArrayList<String>();
							temp.addAll(synonyms.get(key));
							for (String s : value_parts) {
								temp.add(s);
							}
							synonyms.put(key, temp);
						}
					}
				}
			}
		}
	}

	/**
	 * Every template whose anchored regex matches the whole text adds one ParsedCommand, so a text
	 * can yield several commands or none. intent is always left empty.
	 */
	public ParseResult parseCommand(String txt) {
		ParseResult result = new ParseResult();
		result.setText(txt);
		result.setIntent("");
		List<ParsedCommand> commands = new ArrayList<ParsedCommand>();
		// HashMap iteration order is unspecified, so the order of commands across keys need not
		// follow the rule order.
		for (Map.Entry<String, List<CommandPattern>> entry : patterns.entrySet()) {
			String key = entry.getKey();
			List<CommandPattern> value = entry.getValue();
			for (CommandPattern cmd : value) {
				List<String> matches = findGroups(cmd.getRegex(), txt);
				if (matches.size() > 0) {
					ParsedCommand command = new ParsedCommand();
					// A key such as "yk.power" gives device type "yk" and action "power".
					String[] commandParts = key.split("\\.");
					command.setDeviceType(commandParts[0]);
					command.setAction(commandParts[1]);
					Map<String, String> slots = new HashMap<String, String>();
					for (int i = 0; i < matches.size(); i++) {
						// Slots are keyed by name, so for a repeated slot like any the later
						// capture overwrites the earlier one. Example: with air_name = kongtiao,
						// "dakaikongtiao" matches ^(.*?)(dakai|kai|kaiqi)(kongtiao)(.*?)$ under
						// yk.1, giving open=dakai, air_name=kongtiao and any="".
						slots.put(cmd.getGroups().get(i), matches.get(i));
					}
					command.setSlots(slots);
					command.setSlots(slots);
					commands.add(command);
				}
			}
		}
		result.setCommands(commands);
		return result;
	}

	/**
	 * One matched template: device type and action taken from the rule key, plus a map from slot
	 * name to captured text.
	 */
	public static class ParsedCommand {
		String deviceType;
		String action;
		Map<String, String> slots = new HashMap<String, String>();

		public Map<String, String> getSlots() {
			return slots;
		}

		public void setSlots(Map<String, String> slots) {
			this.slots = slots;
		}

		public String getAction() {
			return action;
		}

		public void setAction(String action) {
			this.action = action;
		}

		public void setDeviceType(String deviceType) {
			this.deviceType = deviceType;
		}
	}

	/**
	 * Holds the input text, an intent string and the commands that parseCommand found.
	 */
	public static class ParseResult {
		String text;
		String intent;
		List<ParsedCommand> commands;

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setCommands(List<ParsedCommand> commands) {
			this.commands = commands;
		}

		public List<ParsedCommand> getCommands() {
			return commands;
		}

		public void setIntent(String intent) {
			this.intent = intent;
		}
	}
	
	/**
	 * Appends to whatever rawLines already holds. loadRules clears it and adds the caller's lines
	 * first, so these defaults come after them.
	 */
	public void addDefaultRules() {
		// ".*?" is a lazy wildcard, so <any> and <close_end> match any text, including none.
		rawLines.add("any = .*?");
		rawLines.add("open = dakai,kai,kaiqi");
		rawLines.add("close = guanbi,guan");
		
		rawLines.add("set = tiaodao,tiao,tiaowei,shewei,kaidao,shezhi");
		// The num slot matches only these fifteen values, as literal text.
		rawLines.add("num = 16,17,18,19,20,21,22,23,24,25,26,27,28,29,30"); 
		rawLines.add("add = wendutiaogao,wenduzengjia,wendutianjia,wendushenggao");
		// This line still parses without a space before "=", since the key pattern allows zero
		// spaces.
		rawLines.add("reduce= wendutiaodi,wendujianshao,wendujiangdi");
		rawLines.add("speed = gaofeng,zhongfeng,difeng,disu,zhongsu,zongshu,gaosu");
		rawLines.add("mode = zhileng,zhire,tongfeng,chushi");
		rawLines.add("orientation = zuoyousaofeng,shangxiasaofeng");
		rawLines.add("chang_speed = qiehuanfengsu,fengsuqiehuan");
		
		rawLines.add("tv_power = dianyuan");
		rawLines.add("ch_add = pindaojia,xiayigepindao,xiayigejiemu");
		rawLines.add("ch_reduce = pindaojian,shangyigepindao,shangyigejiemu");
		rawLines.add("mute = jingyin");
		rawLines.add("vol_add = yinliangzengjia,yinliangshenggao,yinliangzengda,yinliangtiaoda,yinliangtiaogao,yinlianggaoyidian");
		rawLines.add("vol_reduce = yinliangjiangdi,yinliangjianxiao,yinliangtiaoxiao,yinliangtiaodi,yinliangdiyidian");
		rawLines.add("close_end = .*?");
	}
}
