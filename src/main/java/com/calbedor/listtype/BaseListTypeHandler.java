package com.calbedor.listtype;

/** 栏目类型的处理，目前只作声明 */
public abstract class BaseListTypeHandler {
}
