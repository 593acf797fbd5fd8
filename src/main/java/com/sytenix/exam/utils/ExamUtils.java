/*
 * Stateless helpers that split option text and answers on commas, semicolons (ASCII or full-width)
 * and line breaks. format pairs the tokens into an option map in input order. formatAnswer turns
 * an answer into a sorted, deduplicated, comma-joined list of keys.
 */
package com.sytenix.exam.utils;

import cn.cerc.db.core.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * 问卷题目工具：解析答题选项、规范答案格式
 */
public class ExamUtils {
    // 选项与答案的分隔符，兼容中英文逗号、分号以及换行
    private static final String SEPARATOR = "[,;，；\\r\\n]";

    /**
     * 解析答题选项，格式为：选项序,选项描述;选项序,选项描述
     * <p>
     * 例如 "A,苹果;B,香蕉" 得到 {A=苹果, B=香蕉}，"1,正确,2,错误" 得到 {1=正确, 2=错误}，按录入顺序返回
     */
    public static Map<String, String> format(String content) {
        Map<String, String> items = new LinkedHashMap<>();
        if (Utils.isEmpty(content))
            return items;
        List<String> words = new ArrayList<>();
        // Blank tokens from doubled or trailing separators are dropped before pairing, so
        // "A,x;;B,y;" still gives two options.
        for (String word : content.split(SEPARATOR)) {
            if (!word.trim().isEmpty())
                words.add(word.trim());
        }
        // 依次两两配对：选项序、选项描述，末尾落单的选项序描述为空
        for (int i = 0; i < words.size(); i += 2) {
            String key = words.get(i);
            // A repeated key overwrites the earlier value but keeps its position: "A,x;A,y" gives
            // {A=y}.
            String value = i + 1 < words.size() ? words.get(i + 1) : "";
            items.put(key, value);
        }
        return items;
    }

    /**
     * 规范答案格式：去除空白与重复的选项序，排序后以英文逗号连接
     * <p>
     * 例如 "C，A, B" 得到 "A,B,C"，用于考生答案与参考答案的比较
     */
    public static String formatAnswer(String answer) {
        if (Utils.isEmpty(answer))
            return "";
        // TreeSet sorts by string order, so "10" comes before "2". Example: "B;A;B" gives "A,B".
        TreeSet<String> items = new TreeSet<>();
        for (String word : answer.split(SEPARATOR)) {
            if (!word.trim().isEmpty())
                items.add(word.trim());
        }
        return String.join(",", items);
    }
}
