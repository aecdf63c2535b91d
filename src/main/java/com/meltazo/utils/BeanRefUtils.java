/*
 * Builds a map of field names to values by reflection, walking from the bean's class up through
 * its superclasses.
 */
package com.meltazo.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数JavaBean转为Map
 */
public class BeanRefUtils {

    /**
     * 取bean及其父类声明的字段名和值（不含静态、编译器生成的字段和值为null的字段），值保持原类型
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> valueMap = new HashMap<String, Object>();
        // Stops before Object. Subclass fields are put first, so a same-named superclass field
        // overwrites them in the map.
        for (Class<?> cls = bean.getClass(); cls != null && cls != Object.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    // Lets private fields be read; a field that still cannot be read is logged and
                    // skipped.
                    field.setAccessible(true);
                    Object value = field.get(bean);
                    if (value != null) {
                        valueMap.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return valueMap;
    }
}
