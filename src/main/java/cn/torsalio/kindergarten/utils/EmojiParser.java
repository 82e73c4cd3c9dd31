package cn.torsalio.kindergarten.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table shared by the chat input (EmoticonHelper) and the message views: each emoji
 * travels as a text code such as [微笑] and is shown as its Unicode face.
 */
public class EmojiParser {
    /** Names of the faces U+1F600 to U+1F637, in order. */
    static final String[] NAMES = {
            "嘿嘿", "呲牙", "笑哭", "开心", "大笑", "汗笑", "哈哈", "天使", "坏笑", "眨眼",
            "微笑", "馋", "满足", "色", "酷", "得意", "无语", "面无表情", "不屑", "流汗",
            "失落", "困惑", "纠结", "亲亲", "飞吻", "亲", "羞亲", "吐舌", "调皮", "鬼脸",
            "失望", "担心", "生气", "发怒", "流泪", "难受", "哼", "伤心", "皱眉", "痛苦",
            "害怕", "疲惫", "困", "累", "尴尬", "大哭", "惊讶", "安静", "冷汗", "惊恐",
            "震惊", "脸红", "睡觉", "晕", "闭嘴", "口罩"};
    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
    private static EmojiParser instance;
    private final Map<String, String> faces = new HashMap<String, String>();

    private EmojiParser() {
        for (int i = 0; i < NAMES.length; i++) {
            faces.put(getCode(i), getFace(i));
        }
    }

    public static synchronized EmojiParser getInstance() {
        if (instance == null) {
            instance = new EmojiParser();
        }
        return instance;
    }

    static String getCode(int index) {
        return "[" + NAMES[index] + "]";
    }

    static String getFace(int index) {
        return new String(Character.toChars(0x1F600 + index));
    }

    /** The text in pieces, each a CharSequence: plain runs, and a face for each known code. */
    public ArrayList<Object> parse(String text) {
        ArrayList<Object> pieces = new ArrayList<Object>();
        if (text == null) {
            return pieces;
        }
        Matcher matcher = CODE.matcher(text);
        int start = 0;
        while (matcher.find()) {
            String face = faces.get(matcher.group());
            if (face != null) {
                if (matcher.start() > start) {
                    pieces.add(text.substring(start, matcher.start()));
                }
                pieces.add(face);
                start = matcher.end();
            }
        }
        if (start < text.length()) {
            pieces.add(text.substring(start));
        }
        return pieces;
    }
}
