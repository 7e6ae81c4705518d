package com.zensatra.dnd.sdkutils;

/**
 * 解析字符串的工具
 */
public class SdkUtil {

    /**
     * 根据特定字符串分割出数据
     * @param params    待分割的字符串
     * @param splitChar 分隔符
     */
    public static String[] format(String params,String splitChar){
        // The separator is a regular expression, and trailing empty fields are dropped, so "a|b||"
        // yields two values; a null params throws.
        return params.split(splitChar);
    }

    /**
     * 检查数据是否够
     * @param values    处理好的数据
     * @param paramsNum 分隔好的参数
     */
    public static boolean check(String[] values,int paramsNum){
        if(values != null && values.length >= paramsNum ){
            return true;
        }else {
            return false;
        }
    }
}
