package com.meltazo.entity;

/**
 * 修改手势密码(op=modifySign)的结果, 其内容没有调用方读取
 */
public class ResultForChangeHandPassword {
}
