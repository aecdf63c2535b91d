package com.meltazo.entity;

/**
 * 校验手势密码(op=checkSign)结果的datas, 其内容没有调用方读取
 */
public class DataForIsHandPasswordRight {
}
