/*
 * Static string checks and conversions: tests for blank, phone, URL and digit strings,
 * display-width counts, digit extraction and list joining. It also sorts contact and group lists
 * in place by name with a Collator for Locale.CHINA. The regex helpers go through matches, which
 * requires the whole string to fit the pattern.
 */
package cn.torsalio.kindergarten.utils;

import cn.torsalio.kindergarten.bean.ContactsGroups;
import cn.torsalio.kindergarten.bean.ContactsInformation;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *
 * 字符串操作工具包
 */
public class StringUtils {

    /**
     * 是否为空以及是否是null
     */
    public static boolean isBlank(String str){
        // The literal text "null" counts as blank, as does any string made only of spaces, tabs,
        // CR and LF; e.g. " \t" gives true and " a" gives false.
        if(str!=null&&!"".equals(str)&&!"null".equals(str)){
            for(int i=0;i<str.length();i++){
                if(str.charAt(i)!=' '&&str.charAt(i)!='\t'&&str.charAt(i)!='\r'&&str.charAt(i)!='\n'){
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    /**
     * 是否是手机号
     */
    public static boolean isPhoneNumber(String phoneNumber){
        // Accepts exactly 11 characters: 1, then one of 3, 4, 5, 7 or 8, then nine characters that
        // are each a digit or '+'; e.g. 13812345678 matches.
        Pattern pattern = Pattern.compile("[1][34578][\\d+]{9}");
        Matcher matcher = pattern.matcher(phoneNumber);
        if (matcher.matches()){
            return true;
        }else {
            return false;
        }
    }


    /**
     * 计算长度，以两个英文字符计算一个汉字
     */
    public static long getDisplayLength(CharSequence cs) {
        double len = 0;
        for (int i = 0; i < cs.length(); i++) {
            char c = cs.charAt(i);
            // Characters 1 through 0x7E count half and all others, including 0 and 0x7F, count
            // one; Math.round rounds halves up, so "ab中" gives 2 and "abc" gives 2 from 1.5.
            if (0 < c && c < 0x7F) {
                len += 0.5;
            } else {
                len += 1;
            }
        }
        return Math.round(len);
    }

    public static int parseDigits(CharSequence caller){
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher match = pattern.matcher(caller);
        // "a1b2" becomes "12"; a string with no digits, or with more digits than an int holds,
        // fails to parse and returns 0.
        String temp = match.replaceAll("").trim();
        int num = 0;
        try {
            num = Integer.valueOf(temp);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            num = 0;
        }
        return num;
    }


    /**
     * 把列表转成去掉方括号的字符串
     */
    public static String join(ArrayList<String> s){
        // List.toString gives "[a, b]", so the result is "a, b"; brackets inside the elements are
        // removed as well.
        String temp = s.toString();
        return temp.replace("[","").replace("]","");
    }

    public static boolean isUrl(String url){
        return StringUtils.matches("^(([hH][tT]{2}[pP][sS]?)|([fF][tT][pP]))\\:\\/\\/[\\w-]+\\.\\w{2,4}(\\/.*)?$"
                , url.toLowerCase());
    }

    public static boolean isNumeric(String s){
        // The * lets the empty string count as numeric.
        return StringUtils.matches("[0-9]*", s);
    }

    public static boolean matches(String patter, String s){
        Pattern pattern = Pattern.compile(patter);
        return pattern.matcher(s).matches();
    }


    /**
     * 中文字符按2计算宽度
     */
    public static int getChineseWidth(String str){
        int temp = 0;
        if(!StringUtils.isBlank(str)){
            for (int i = 0;i < str.length();i++){
                // Each character inside the class range adds 2 and any other character adds 0, so
                // "ab中" gives 2.
                if(str.substring(i,i+1).matches("[Α-￥]")){
                    temp += 2;
                }
            }
        }
        return temp;
    }

    /****************************************排序start****************************************************/
    /**
     * 通讯录中展示的联系人列表排序
     */
    public static void sortContacts(List<ContactsInformation> dataList){
        Collections.sort(dataList, new Comparator<ContactsInformation>() {
            @Override
            public int compare(ContactsInformation lhs, ContactsInformation rhs) {
                Comparator<Object> comparator = Collator.getInstance(Locale.CHINA);
                return comparator.compare(lhs.getName(), rhs.getName());
            }
        });
    }

    /**
     * 通讯录中展示的群列表排序
     */
    public static void sortGroups(List<ContactsGroups> dataList){
        Collections.sort(dataList, new Comparator<ContactsGroups>() {
            @Override
            public int compare(ContactsGroups lhs, ContactsGroups rhs) {
                Comparator<Object> comparator = Collator.getInstance(Locale.CHINA);
                return comparator.compare(lhs.getName(), rhs.getName());
            }
        });
    }



}
