/*
 * Orders strings alphabetically without regard to case, so "apple" and "Apple" compare as 0.
 */
package com.telvivo.modulebase.common.widget.expandablelistview;

import java.util.Comparator;

/**
 * 忽略大小写比较字符串
 */

public class LanguageComparator_EN implements Comparator<String> {

    public LanguageComparator_EN() {

    }

    @Override
    public int compare(String ostr1, String ostr2) {
        // A null on either side throws NullPointerException.
        return ostr1.compareToIgnoreCase(ostr2);
    }
}
